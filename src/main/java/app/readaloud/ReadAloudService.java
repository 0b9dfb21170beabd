/*
 * A foreground service started by play(). On each start command it hands the current task to the
 * manager's notifier for startForeground. It is not restarted after being killed, and it cannot be
 * bound.
 */
package app.readaloud;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app in the foreground, with the read-aloud notification, while a page is read.
 */
public class ReadAloudService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // getInstance(this) resolves to the application context, so this is the same manager that
        // started the service.
        ReadAloudManager manager = ReadAloudManager.getInstance(this);
        manager.notifier.startForeground(this, manager.getCurrentTask());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
