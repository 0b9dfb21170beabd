/*
 * Immutable result of one translation request: the translated text and the source language code,
 * which is the detected one when the service reports it.
 */
package app.core.service.translation;

/**
 * A translated text, with the source language the service read it in.
 */
public class Translation {
    private final String text;
    private final String sourceCode;

    public Translation(String text, String sourceCode) {
        this.text = text;
        this.sourceCode = sourceCode;
    }

    public String getText() {
        return text;
    }

    public String getSourceCode() {
        return sourceCode;
    }
}
