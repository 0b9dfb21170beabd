/*
 * Holds one counter-and-timestamp pair for main-frame alerts and another for all other frames;
 * every accessor picks a pair by its mainFrame flag. JsAlertLimiter keeps one record per URL, and
 * toString prints the plain pair before the main pair.
 */
package i.a.w.alertguard;

public class AlertRecord {
    public int plainCount;
    public long plainTime;

    public int mainCount;
    public long mainTime;

    public int getCount(boolean mainFrame) {
        return mainFrame ? mainCount : plainCount;
    }

    public long getTime(boolean mainFrame) {
        return mainFrame ? mainTime : plainTime;
    }

    public void setCount(boolean mainFrame, int count) {
        if (mainFrame) {
            mainCount = count;
        } else {
            plainCount = count;
        }
    }

    public void setTime(boolean mainFrame, long time) {
        if (mainFrame) {
            mainTime = time;
        } else {
            plainTime = time;
        }
    }

    @Override
    public String toString() {
        return "JsAlertRecord{" +
                plainCount + ':' + plainTime +
                ", " + mainCount + ':' + mainTime +
                '}';
    }
}
