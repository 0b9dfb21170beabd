package app.browser.common.util;

import android.content.Intent;

/**
 * Intents of system screens.
 */
public class IntentUtils {

    /** The system's text-to-speech settings. */
    public static Intent getSpeechSettingsIntent() {
        return new Intent("com.android.settings.TTS_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
