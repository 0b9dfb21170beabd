/*
 * Wraps one TextToSpeech engine, made in the constructor, which reports both its setup (onInit)
 * and each utterance's progress back to this object. speak keeps the latest text as pending and
 * sends it at once when the engine is ready; otherwise onInit sends whatever is still pending.
 * Every end, errors included, reaches the Callback on the main thread.
 */
package app.browser.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

/**
 * Speaks one text at a time through Android's text-to-speech engine and says on the main thread
 * when it is done. A text asked for before the engine is ready is spoken once it is.
 */
public class SpeechPlayer extends UtteranceProgressListener implements TextToSpeech.OnInitListener {

    public interface Callback {
        void onDone(String utteranceId);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Callback callback;
    private final TextToSpeech tts;
    private boolean ready;
    private float rate = 1f;
    /**
     * Before init only the last request survives, since each speak overwrites these.
     */
    private String pendingText;
    private String pendingId;

    public SpeechPlayer(Context context, Callback callback) {
        this.callback = callback;
        this.tts = new TextToSpeech(context, this);
        this.tts.setOnUtteranceProgressListener(this);
    }

    public void speak(String text, String utteranceId) {
        pendingText = text;
        pendingId = utteranceId;
        if (ready) {
            tts.setSpeechRate(rate);
            // QUEUE_FLUSH drops whatever is being spoken or queued, so each call replaces the one
            // before.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            pendingText = null;
        }
    }

    public void stop() {
        pendingText = null;
        if (ready) {
            tts.stop();
        }
    }

    public void setSpeechRate(float rate) {
        // Takes effect on the next speak, not on speech already playing.
        this.rate = rate;
    }

    @Override
    public void onInit(int status) {
        // After a failed init ready stays false, so pending text is never spoken.
        ready = status == TextToSpeech.SUCCESS;
        if (ready && pendingText != null) {
            speak(pendingText, pendingId);
        }
    }

    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public void onDone(String utteranceId) {
        // Posting moves the callback to the main looper, whatever thread the engine reports on.
        mainHandler.post(() -> callback.onDone(utteranceId));
    }

    @Override
    public void onError(String utteranceId) {
        // Errors end the utterance the same way, so callers wait for one signal only.
        onDone(utteranceId);
    }
}
