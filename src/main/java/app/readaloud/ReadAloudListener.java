/*
 * Listeners register through addListener and are called from every update.
 */
package app.readaloud;

/**
 * Told each time a read-aloud task changes: its sentence, or playing and paused.
 */
public interface ReadAloudListener {

    void onTaskUpdated(ReadAloudTask task);
}
