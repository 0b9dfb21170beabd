/*
 * Builds intents for system screens and other apps: viewing a download or a URL, sharing a file or
 * text, and opening the speech settings. Intents that carry a file add
 * FLAG_GRANT_READ_URI_PERMISSION so the receiving app can read a content URI. Some methods only
 * build the intent and leave starting it to the caller. shareFile, shareText and openWith start it
 * themselves through the chooser.
 */
package app.browser.common.util;

import android.content.Intent;

/**
 * Intents of system screens.
 */
public class IntentUtils {

    /** The system's text-to-speech settings. */
    public static Intent getSpeechSettingsIntent() {
        // FLAG_ACTIVITY_NEW_TASK lets it start from a context that is not an activity.
        return new Intent("com.android.settings.TTS_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Opens a downloaded file in the app that shows its type. */
    public static Intent createViewIntent(dev.kit.download.data.model.TaskRequest item) {
        // setDataAndType sets both in one call; setData and setType each clear the other.
        return new Intent(Intent.ACTION_VIEW).setDataAndType(item.getFileUri(), item.getMimeType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** Shares a file through the share sheet; false when there is no file. */
    public static boolean shareFile(android.content.Context context, android.net.Uri uri, String mimeType) {
        // Existence is checked through DocumentUtils.exists, which opens the URI for reading, so
        // an unreadable document also gives false.
        if (uri == null || !app.browser.common.util.DocumentUtils.exists(context, uri)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title leaves the chooser's default heading.
        context.startActivity(Intent.createChooser(intent, null));
        return true;
    }

    public static void shareText(android.content.Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /** A share intent for a file of this app (readable by the receiver). */
    public static Intent createShareIntent(android.content.Context context, android.net.Uri uri, String mimeType) {
        return new Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** Lets the user pick an app to open the file with. */
    public static void openWith(android.content.Context context, android.net.Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // A failure to start, such as no app for the type, is only logged.
            context.startActivity(Intent.createChooser(intent, null));
        } catch (Exception e) {
            timber.log.Timber.w(e);
        }
    }

    /** Views the URL (of the MIME type, when given) in another app. */
    public static Intent createViewIntent(String url, String mimeType) {
        android.net.Uri uri = android.net.Uri.parse(url);
        // With no MIME type the intent carries only the URI, so matching goes by the URI alone.
        return mimeType == null ? new Intent(Intent.ACTION_VIEW, uri) : new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType);
    }
}
