package app.readaloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

import app.browser.data.prefs.AppSettings;
import mark.via.Shell;
import mark.via.Trampoline;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {

    /**
     * Kept alongside the activity so that tests can deliver new intents to the same instance and
     * walk it through pause, stop and destroy.
     */
    private ActivityController<Shell> controller;
    private Shell shell;

    /** Shell reads a page whose text is two lines, three sentences. */
    private ReadAloudDialog startReading() {
        controller = Robolectric.buildActivity(Shell.class).setup();
        shell = controller.get();
        // Asking for this address makes the shell evaluate JavaScript on its WebView, and the
        // captured callback is answered below with the page text.
        shell.submitInput("v://readaloud");
        shadowOf(shell.webView).getLastEvaluatedJavascriptCallback()
                .onReceiveValue("\"The first sentence. The second one.\\nA third line\"");
        // Reporting SUCCESS to the init listener is what lets speaking begin; the third test
        // leaves this step out.
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Flushes posted work so that the dialog is attached before dialog() looks it up by tag.
        idle();
        return dialog();
    }

    private ReadAloudDialog dialog() {
        return (ReadAloudDialog) shell.getSupportFragmentManager().findFragmentByTag("read_aloud");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowTextToSpeech tts() {
        // Returns the shadow of the most recently created engine, so it always follows whichever
        // instance the feature made last.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private static void finishSpeaking(String utteranceId) {
        tts().getUtteranceProgressListener().onDone(utteranceId);
        idle();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) shell.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted with id 2, which is null once it has been cancelled;
        // the last test relies on that.
        return shadowOf(manager).getNotification(2);
    }

    private static final String FIRST = "The first sentence.";
    private static final String SECOND = "The second one.";
    private static final String THIRD = "A third line";

    /** Robolectric's engine speaks each sentence at once; the list is all it said. */
    private static java.util.List<String> spoken() {
        return tts().getSpokenTextList();
    }

    @Test
    public void readsThePageSentenceBySentenceWithItsControls() {
        ReadAloudDialog dialog = startReading();
        ReadAloudTask task = ReadAloudManager.getInstance(shell).getCurrentTask();
        RecyclerView list = dialog.recyclerView;
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(java.util.Arrays.asList(FIRST, SECOND, THIRD), spoken());
        // Because every utterance completes at once, the task has already run past the last
        // sentence by the time startReading returns.
        assertTrue(task.isFinished());

        // Tapping the second row only moves the dialog's selection; nothing new is spoken until
        // the next click and idle.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, dialog.currentPosition);
        dialog.requireView().findViewById(R.id.c_).performClick();
        idle();
        // Reading resumed from row 1, so only SECOND and THIRD are appended after the first full
        // pass.
        assertEquals(java.util.Arrays.asList(FIRST, SECOND, THIRD, SECOND, THIRD), spoken());

        // Starting from position 1, these three clicks leave the dialog at position 2.
        dialog.requireView().findViewById(R.id.c1).performClick();
        dialog.requireView().findViewById(R.id.cc).performClick();
        dialog.requireView().findViewById(R.id.cc).performClick();
        assertEquals(2, dialog.currentPosition);
        // The task's index is checked only after the main looper advances 300 ms, which gives any
        // delayed seek time to reach the task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, task.getCurrentIndex());

        dialog.requireView().findViewById(R.id.c_).performClick();
        // There is no idle between the two clicks: playing is true right after the first click,
        // and the second click plus an idle stops it, with the engine stopped and the index left
        // at 2.
        assertTrue(task.isPlaying());
        dialog.requireView().findViewById(R.id.c_).performClick();
        idle();
        assertFalse(task.isPlaying());
        assertTrue(tts().isStopped());
        assertEquals(2, task.getCurrentIndex());

        SeekBar speed = dialog.requireView().findViewById(R.id.dd);
        // The rate is asserted only after onStopTrackingTouch is called by hand, because a
        // programmatic setProgress involves no touch. Progress 7 ends as a stored rate of 2.0,
        // shown as 2.00x.
        speed.setProgress(7);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        assertEquals(2f, AppSettings.getInstance().getSpeechRate(), 0f);
        assertEquals("2.00x", ((android.widget.TextView) dialog.requireView().findViewById(R.id.f_)).getText());
    }

    @Test
    public void notificationControlsTheReadingAndBringsTheDialogBack() throws Exception {
        startReading();
        ReadAloudTask task = ReadAloudManager.getInstance(shell).getCurrentTask();
        // While reading is finished the notification is not ongoing, so it can be swiped away, and
        // its first action carries the g0 label.
        assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(shell.getString(R.string.g0), notification().actions[0].title.toString());

        // Sending the action's PendingIntent and running exactly one looper task is enough to
        // resume playback, after which the first action's label becomes fz. A second send followed
        // by a full idle pauses playback again.
        notification().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(task.isPlaying());
        assertEquals(shell.getString(R.string.fz), notification().actions[0].title.toString());
        notification().actions[0].actionIntent.send();
        idle();
        assertFalse(task.isPlaying());

        // The reference is kept after dismissal to show that the dismissed dialog no longer
        // follows the task.
        ReadAloudDialog closed = dialog();
        closed.dismiss();
        idle();
        assertNull(dialog());
        // Seeking the task to 1 through the actions helper leaves the dismissed dialog at position
        // 0.
        ReadAloudActions.seekTo(shell, task.getTaskId(), 1);
        assertEquals(0, closed.currentPosition);
        // The notification tap is replayed by hand. Its saved intent starts Trampoline, and the
        // activity that Trampoline launches is delivered to the existing shell as a new intent,
        // which has to bring the dialog back.
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        Trampoline trampoline = Robolectric.buildActivity(Trampoline.class, tap).setup().get();
        controller.newIntent(shadowOf(trampoline).getNextStartedActivity());
        idle();
        assertNotNull(dialog());
    }

    @Test
    public void closingTheDialogWhileItReadsLeavesThePlaybackControls() {
        // Builds its own shell instead of calling startReading and skips the engine init callback
        // that startReading sends.
        controller = Robolectric.buildActivity(Shell.class).setup();
        shell = controller.get();
        shell.submitInput("v://readaloud");
        shadowOf(shell.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"One. Two.\"");
        idle();
        // The dialog is cancelled rather than its fragment dismissed, and that path must leave
        // ControlPanelFragment in the screen container.
        dialog().getDialog().cancel();
        idle();
        assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.screen_container) instanceof app.translate.ControlPanelFragment);
    }

    @Test
    public void closingTheBrowserStopsSpeechAndTheNotification() {
        startReading();
        // Finishing the activity and then walking it through pause, stop and destroy must stop the
        // engine and cancel the notification with id 2.
        shell.finish();
        controller.pause().stop().destroy();
        assertTrue(tts().isStopped());
        assertNull(notification());
    }
}
