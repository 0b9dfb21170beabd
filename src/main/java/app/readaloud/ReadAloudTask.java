/*
 * Holds one read-aloud job: an id, page URL, title and sentence list fixed at construction, plus a
 * current index and a playing flag that callers change through setters. Being finished is derived
 * from the index against the list and is independent of the playing flag.
 */
package app.readaloud;

import java.util.List;

/**
 * TTS 朗读任务。
 */
public class ReadAloudTask {
    public final String taskId;
    public final String url;
    public final String title;

    /**
     * 解析完整的句子列表。
     */
    public final List<String> sentences;
    /**
     * Index of the sentence being read; it may be set outside the list, which isFinished then
     * reports.
     */
    public int currentIndex;
    /**
     * Set only through setPlaying; nothing here clears it when the index runs off the end.
     */
    public boolean playing = false;

    public ReadAloudTask(String taskId,
                         String url,
                         String title,
                         List<String> sentences,
                         int currentIndex) {
        this.taskId = taskId;
        this.url = url;
        this.title = title;
        this.sentences = sentences;
        this.currentIndex = currentIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * Returns null instead of throwing for a null list or an out-of-range index.
     */
    public String getSentence(int index) {
        if (sentences == null ||
                index < 0 || index >= sentences.size()) return null;

        return sentences.get(index);
    }

    public List<String> getSentences() {
        return sentences;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * @return 当前句位置是否已不在句子列表内（列表为 null 时也视为结束）。
     */
    public boolean isFinished() {
        // With 5 sentences, index 5 or -1 counts as finished, while index 4 does not.
        return sentences == null || currentIndex < 0 ||
                currentIndex >= sentences.size();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setPlaying(boolean newState) {
        playing = newState;
    }

    @Override
    public String toString() {
        return "ReadAloudTask{" +
                "id='" + taskId + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", sentences=" + (sentences == null ? "null" : String.valueOf(sentences.size())) +
                ", currentIndex=" + currentIndex +
                ", isPlaying=" + playing +
                '}';
    }
}
