package app.url.util;

import java.util.Scanner;

import logging.core.Logger;

/**
 * Extracts a display title from a script.
 */
public class ScriptTitleParser {

    /**
     * Extract the title from a script.
     * A leading block comment is searched for a "name"/"title" entry (else its first line is used),
     * a "// ==UserScript==" header for its @name line; otherwise the first 128 chars are used.
     *
     * @param script the full script text
     * @return extracted title (may be empty, never null)
     */
    public static String parseTitle(String script) {
        if (script == null) return "";
        // Surrounding whitespace is dropped first, so the startsWith checks below see the first
        // real character.
        script = script.trim();
        if (script.isEmpty()) return "";

        String title;
        if (script.startsWith("/*")) {
            // Block comment header: /* ... */
            int idx = script.indexOf("*/");
            if (idx > 0) {
                script = script.substring(0, idx + 2);
            }
            int pos = -1;
            String[] prefixes = {"name:", "title:", "name ", "title "};
            // The prefixes are tried in order and the first hit wins, so "name:" takes priority
            // over "title:" even if "title:" comes earlier in the text.
            for (int i = 0; pos < 0 && i < prefixes.length; i++) {
                pos = script.indexOf(prefixes[i]);
                if (pos >= 0) {
                    pos += prefixes[i].length();
                }
            }
            pos = Math.max(2, pos);
            int eol = script.indexOf("\n", pos);
            title = script.substring(pos, eol < 0 ? (idx > 0 ? script.length() - 2 : script.length()) : eol);
        } else {
            // Line comment header: lines starting with //
            boolean inBlock = false;
            try (Scanner scanner = new Scanner(script)) {
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine().trim();
                    if (line.isEmpty()) continue;
                    if (!line.startsWith("//")) break;
                    if ("// ==UserScript==".equals(line)) {
                        inBlock = true;
                    } else if (inBlock) {
                        int pos = line.indexOf("@name");
                        // Requires pos > 0, so "@name" must come after the leading "//" rather
                        // than open the line.
                        if (pos > 0 && (line.length() == pos + 5 || Character.isWhitespace(line.charAt(pos + 5)))) {
                            return line.substring(pos + 5).trim();
                        }
                    }
                    // Checked after the @name test, so the closing marker ends the scan only when
                    // no name was found.
                    if ("// ==/UserScript==".equals(line)) {
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
            // Used when no @name was found in the header; the title falls back to the raw script,
            // capped at 128 chars, with newlines turned into spaces.
            title = script.length() > 128 ? script.substring(0, 128) : script;
            title = title.replace("\n", " ");
        }
        return title.trim();
    }

}
