/*
 * Checks how a user script's title is derived: from the `@name` in a UserScript header, else from
 * a leading block comment, else from the code itself.
 */
package app.url.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScriptTitleParserTest {

    @Test
    public void userScriptHeaderGivesItsName() {
        // A leading newline and the extra spaces after `@name` are dropped.
        assertEquals("Dark mode", ScriptTitleParser.parseTitle(
                "\n// ==UserScript==\n// @name   Dark mode\n// ==/UserScript==\nalert(1);"));
        // `@namespace` is not taken for `@name`, even though it starts with the same letters.
        assertEquals("Dark mode", ScriptTitleParser.parseTitle(
                "// ==UserScript==\n// @namespace https://example.org\n// @name Dark mode\n// ==/UserScript=="));
    }

    @Test
    public void blockCommentPrefersNameThenFirstLine() {
        // A `name:` line wins over an earlier `title:` line.
        assertEquals("Reader", ScriptTitleParser.parseTitle("/* title: Other\n name: Reader\n */ run();"));
        assertEquals("Plain header", ScriptTitleParser.parseTitle("/* Plain header */ run();"));
    }

    @Test
    public void withoutHeaderTheCodeItselfIsTheTitle() {
        // Newlines in the code become single spaces.
        assertEquals("a(); b();", ScriptTitleParser.parseTitle("a();\nb();"));
        // 300 characters of code give a title cut to 128.
        assertEquals(128, ScriptTitleParser.parseTitle(new String(new char[300]).replace('\0', 'x')).length());
        // Null input gives "" instead of throwing.
        assertEquals("", ScriptTitleParser.parseTitle(null));
    }
}
