/*
 * Builds the translation language lists from a fixed code table and resolves saved codes back to
 * list entries. It also performs a blocking HTTP GET against the configured service. Each list
 * call creates fresh Language objects named through LocaleSource, so callers may change what they
 * get. translate reads the address from AppSettings on every call, so a changed setting applies to
 * the next request. Because it does network I/O, it must run off Android's main thread.
 */
package app.core.service.translation;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.browser.data.prefs.AppSettings;
import timber.log.Timber;

/**
 * Translates text through the web translation service at the address in the settings:
 * GET address?sl=SOURCE&tl=TARGET&q=TEXT answers {"text": translation, "src": detected source}.
 */
public class Translator {
    /**
     * Order here is the order shown, and the first entry is the fallback target (see find).
     */
    private static final String[] CODES = {"en", "zh", "zh_HANT", "ja", "ko", "fr", "de", "es", "it", "pt", "ru", "ar"};
    private final LocaleSource localeSource;

    public Translator(LocaleSource localeSource) {
        this.localeSource = localeSource;
    }

    /** Source languages: "auto" (detect) first, then the target languages. */
    public List<Language> getSourceLanguages() {
        // This is a fresh list, so inserting at index 0 leaves the target lists untouched and
        // makes auto the fallback source.
        List<Language> languages = getTargetLanguages();
        languages.add(0, new Language("auto", "auto"));
        return languages;
    }

    public List<Language> getTargetLanguages() {
        List<Language> languages = new ArrayList<>();
        for (String code : CODES) {
            languages.add(new Language(code, localeSource.getDisplayName(code)));
        }
        return languages;
    }

    /** The source language with the code, else "auto". */
    public Language findSourceLanguage(String code) {
        return find(getSourceLanguages(), code);
    }

    /** The target language with the code, else English. */
    public Language findTargetLanguage(String code) {
        return find(getTargetLanguages(), code);
    }

    private static Language find(List<Language> languages, String code) {
        for (Language language : languages) {
            if (language.getCode().equals(code)) {
                return language;
            }
        }
        // Unknown or null codes give the list's first entry: auto for sources, en for targets.
        return languages.get(0);
    }

    /** The translation, or null when the service is not set, cannot be reached or gives no answer. */
    public Translation translate(String text, String sourceCode, String targetCode) {
        String address = AppSettings.getInstance().getTranslatorUrl();
        if (address.isEmpty()) {
            return null;
        }
        // The Uri builder percent-encodes each value, so text with spaces or ampersands arrives
        // intact.
        String url = Uri.parse(address).buildUpon().appendQueryParameter("sl", sourceCode)
                .appendQueryParameter("tl", targetCode).appendQueryParameter("q", text).build().toString();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the whole body; read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            JSONObject answer = new JSONObject(body.toString(StandardCharsets.UTF_8.name()));
            // A missing text field throws JSONException and yields null. A missing src keeps the
            // requested code, so auto stays auto.
            return new Translation(answer.getString("text"), answer.optString("src", sourceCode));
        } catch (IOException | JSONException e) {
            Timber.w(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
