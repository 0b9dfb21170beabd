/*
 * Builds and posts the read-aloud notification. It shows the task's title and root domain, a tap
 * opens the read-aloud screen through Trampoline, and one action button broadcasts PLAY or PAUSE
 * with the task id to ReadAloudReceiver. The constructor sets up the channel that every
 * notification uses. startForeground and showNotification both post under id 2, so either one
 * replaces whatever the other last posted. A null task is replaced by a placeholder task with a
 * random id, about:blank and no sentences.
 */
package app.readaloud;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.webutil.UrlUtils;

import java.util.Collections;
import java.util.UUID;

import mark.via.Trampoline;
import mark.via.receiver.ReadAloudReceiver;

import via.mod.R;

public class ReadAloudNotifier {
    /**
     * FLAG_IMMUTABLE is added from API 23 on. FLAG_UPDATE_CURRENT makes each rebuild with request
     * code 0 replace the extras of the existing PendingIntent, so the broadcast always carries the
     * latest task id.
     */
    public final static int pendingIntentFlags =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                    PendingIntent.FLAG_UPDATE_CURRENT;
    public final Context context;
    public final NotificationManager notificationManager;

    public ReadAloudNotifier(Context context) {
        this.context = context;
        this.notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 26 on, the older channel id is deleted before the current one is created at low
        // importance; before that, channels do not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.
                    deleteNotificationChannel("mark.via.gp.CHANNEL.READ_ALOUD");
            NotificationChannel channel = new NotificationChannel(
                    "mark.via.gp.CHANNEL.READ_ALOUD2",
                    context.getString(R.string.ot),
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public final Notification buildNotification(
            ReadAloudTask task) {
        if (task == null) {
            String url = "about:blank";
            String title = context.getString(R.string.wx);
            task = new ReadAloudTask(UUID.randomUUID().toString(),
                    url, title, Collections.emptyList(), 0);
        }

        boolean playing = task.isPlaying();

        // The category strings match Notification.CATEGORY_PROGRESS and CATEGORY_STATUS. The
        // notification is ongoing only while playing, so a paused one can be dismissed.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "mark.via.gp.CHANNEL.READ_ALOUD2")
                        .setSmallIcon(R.drawable.dl)
                        .setContentTitle(task.getTitle())
                        .setContentText(UrlUtils.getRootDomain(task.getUrl()))
                        .setCategory(playing ? "progress" : "status")
                        .setOngoing(playing);

        // 点击通知时经 Trampoline 打开朗读界面
        Intent trampoline = new Intent(context, Trampoline.class);
        trampoline.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        trampoline.setAction("mark.via.READ_ALOUD");
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, trampoline, pendingIntentFlags);
        builder.setContentIntent(pendingIntent);

        // 播放/暂停按钮，广播给 ReadAloudReceiver
        Intent pi = new Intent(context, ReadAloudReceiver.class);
        // The button offers the opposite of the current state. Its label below uses the same
        // string pair as the dialog's play button.
        pi.setAction(playing ? "mark.via.gp.receiver.ReadAloudReceiver.PAUSE"
                : "mark.via.gp.receiver.ReadAloudReceiver.PLAY");
        pi.putExtra("id", task.getTaskId());

        pendingIntent = PendingIntent.getBroadcast(context,
                0, pi, pendingIntentFlags);

        int icon = playing ? R.drawable.dj : R.drawable.dk;
        String action = context.getString(playing ? R.string.fz : R.string.g0);
        NotificationCompat.Action.Builder ab =
                new NotificationCompat.Action.Builder(icon, action, pendingIntent);
        builder.addAction(ab.build());

        return builder.build();
    }

    public void startForeground(
            Service service, ReadAloudTask task) {
        service.startForeground(2,
                buildNotification(task));
    }

    public void showNotification(
            ReadAloudTask task) {
        notificationManager.notify(2,
                buildNotification(task));
    }
}
