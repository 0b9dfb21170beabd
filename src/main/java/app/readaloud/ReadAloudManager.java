/*
 * Holds one process-wide manager, bound to the application context, that owns the read-aloud
 * tasks, a speech player and a notifier. start() clears any earlier task and adds one built from
 * sentence-split text. play() speaks the current sentence and starts the foreground service. Each
 * finished utterance calls onSpoken, which advances the index and speaks the next sentence until
 * the task is finished. Every change goes through update(), which refreshes the notification and
 * then tells the listeners.
 */
package app.readaloud;

import android.content.Context;
import android.content.Intent;

import app.browser.common.util.SpeechPlayer;
import app.browser.data.prefs.AppSettings;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reading: the page's text as a task of sentences, spoken one after another by the speech
 * player from the current one, with the notification following each change.
 */
public class ReadAloudManager implements ReadAloudController {
    /**
     * Written only inside the synchronized getInstance; peek reads it without locking.
     */
    private static ReadAloudManager instance;

    private final Context context;
    private final List<ReadAloudTask> tasks = new ArrayList<>();
    /**
     * Copy-on-write lets a listener add or remove listeners while update iterates, without a
     * ConcurrentModificationException.
     */
    private final List<ReadAloudListener> listeners = new CopyOnWriteArrayList<>();
    private final SpeechPlayer player;
    /**
     * Package-private so ReadAloudService can put the same notification in the foreground.
     */
    final ReadAloudNotifier notifier;

    private ReadAloudManager(Context context) {
        this.context = context;
        // The player reports each finished utterance id back to onSpoken.
        this.player = new SpeechPlayer(context, this::onSpoken);
        // The speech rate is read once, at construction.
        this.player.setSpeechRate(AppSettings.getInstance().getSpeechRate());
        this.notifier = new ReadAloudNotifier(context);
    }

    public static synchronized ReadAloudManager getInstance(Context context) {
        // A different application context replaces the instance, which drops its tasks and
        // listeners.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ReadAloudManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The manager when reading has been started, else null. */
    public static ReadAloudManager peek() {
        return instance;
    }

    /** A new task for the page's text, split into sentences, replacing any earlier one. */
    public ReadAloudTask start(String url, String title, String text) {
        // stop() clears the list, so the new task is the only one and is current.
        stop();
        ReadAloudTask task = new ReadAloudTask(UUID.randomUUID().toString(), url, title, split(text), 0);
        tasks.add(task);
        return task;
    }

    /**
     * Splits each line separately, so a sentence never spans a newline, then trims pieces and
     * drops empty ones. For example, "Hi there. Bye\n\nOk." gives "Hi there.", "Bye" and "Ok.";
     * null gives an empty list.
     */
    static List<String> split(String text) {
        List<String> sentences = new ArrayList<>();
        if (text == null) {
            return sentences;
        }
        BreakIterator iterator = BreakIterator.getSentenceInstance(Locale.getDefault());
        for (String paragraph : text.split("\n")) {
            iterator.setText(paragraph);
            // Walks consecutive boundaries and stops when next() returns DONE; an empty line
            // yields no sentences.
            for (int start = iterator.first(), end = iterator.next(); end != BreakIterator.DONE;
                 start = end, end = iterator.next()) {
                String sentence = paragraph.substring(start, end).trim();
                if (!sentence.isEmpty()) {
                    sentences.add(sentence);
                }
            }
        }
        return sentences;
    }

    /** Speaks the task from its sentence; a finished one starts over. */
    public void play(String taskId) {
        ReadAloudTask task = getTask(taskId);
        if (task == null || task.getSentences().isEmpty()) {
            return;
        }
        // A finished task is rewound to its first sentence.
        if (task.isFinished()) {
            task.setCurrentIndex(0);
        }
        // Only this task is marked as playing.
        for (ReadAloudTask other : tasks) {
            other.setPlaying(other == task);
        }
        speak(task);
        // The service must then call startForeground, which ReadAloudService does in
        // onStartCommand.
        context.startForegroundService(new Intent(context, ReadAloudService.class));
        update(task);
    }

    public void pause(String taskId) {
        // A null id targets the current task.
        ReadAloudTask task = taskId == null ? getCurrentTask() : getTask(taskId);
        if (task == null || !task.isPlaying()) {
            return;
        }
        task.setPlaying(false);
        player.stop();
        update(task);
    }

    public void seekTo(String taskId, int index) {
        ReadAloudTask task = getTask(taskId);
        if (task == null || task.getSentence(index) == null) {
            return;
        }
        task.setCurrentIndex(index);
        // A paused task only moves its index; speech picks up from there on play.
        if (task.isPlaying()) {
            speak(task);
        }
        update(task);
    }

    /** Ends the reading: speech stops, the notification goes. */
    public void stop() {
        player.stop();
        tasks.clear();
        // Removes the read-aloud notification by its fixed id.
        notifier.notificationManager.cancel(2);
        context.stopService(new Intent(context, ReadAloudService.class));
    }

    private void speak(ReadAloudTask task) {
        // The utterance id has the form taskId#index, for example "abc#3", so onSpoken can tell
        // which sentence ended.
        player.speak(task.getSentence(task.getCurrentIndex()), task.getTaskId() + "#" + task.getCurrentIndex());
    }

    /** The sentence with this utterance id is spoken: on to the next, or the task is done. */
    private void onSpoken(String utteranceId) {
        ReadAloudTask task = getCurrentTask();
        // Stale callbacks are ignored. For example, after a seek from 3 to 7, a late "id#3" no
        // longer matches "id#7" and does not skip ahead.
        if (task == null || !task.isPlaying()
                || !utteranceId.equals(task.getTaskId() + "#" + task.getCurrentIndex())) {
            return;
        }
        task.setCurrentIndex(task.getCurrentIndex() + 1);
        // Once the advanced index reaches the end, the task stops playing instead of speaking.
        if (task.isFinished()) {
            task.setPlaying(false);
        } else {
            speak(task);
        }
        update(task);
    }

    private void update(ReadAloudTask task) {
        // The notification is refreshed first, then each listener is told.
        notifier.showNotification(task);
        for (ReadAloudListener listener : listeners) {
            listener.onTaskUpdated(task);
        }
    }

    @Override
    public boolean isCurrentTask(String taskId) {
        ReadAloudTask task = getCurrentTask();
        return task != null && task.getTaskId().equals(taskId);
    }

    @Override
    public boolean isTaskPlaying(String taskId) {
        ReadAloudTask task = getTask(taskId);
        return task != null && task.isPlaying();
    }

    @Override
    public boolean isPlaying() {
        ReadAloudTask task = getCurrentTask();
        return task != null && task.isPlaying();
    }

    @Override
    public ReadAloudTask getCurrentTask() {
        // Only the first task counts as current.
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    @Override
    public ReadAloudTask getTask(String taskId) {
        for (ReadAloudTask task : tasks) {
            if (task.getTaskId().equals(taskId)) {
                return task;
            }
        }
        return null;
    }

    @Override
    public List<ReadAloudTask> getTasks() {
        // Returns the live list, not a copy.
        return tasks;
    }

    @Override
    public String getSentence(ReadAloudTask task) {
        return task.getSentence(task.getCurrentIndex());
    }

    @Override
    public void addListener(ReadAloudListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ReadAloudListener listener) {
        listeners.remove(listener);
    }

    @Override
    public SpeechPlayer getPlayer() {
        return player;
    }
}
