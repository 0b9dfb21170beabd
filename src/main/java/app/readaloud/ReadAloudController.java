/*
 * Defines the read-only queries on read-aloud tasks and playback state, listener registration, and
 * access to the speech player; none of its methods change a task.
 */
package app.readaloud;

import app.browser.common.util.SpeechPlayer;

import java.util.List;

public interface ReadAloudController {

    boolean isCurrentTask(String taskId);

    boolean isTaskPlaying(String taskId);

    boolean isPlaying();

    ReadAloudTask getCurrentTask();

    ReadAloudTask getTask(String taskId);

    List<ReadAloudTask> getTasks();

    String getSentence(ReadAloudTask task);

    void addListener(ReadAloudListener listener);

    void removeListener(ReadAloudListener listener);

    SpeechPlayer getPlayer();
}
