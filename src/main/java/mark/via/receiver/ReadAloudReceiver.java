/*
 * Routes the notification's play and pause broadcasts to ReadAloudActions, passing the intent's id
 * extra along.
 */
package mark.via.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.readaloud.ReadAloudActions;

/**
 * The read-aloud notification's play and pause button.
 */
public class ReadAloudReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read before the action is matched; it is null when the sender adds no id. An action
        // matching neither string is ignored.
        String id = intent.getStringExtra("id");
        if ("mark.via.gp.receiver.ReadAloudReceiver.PLAY".equals(intent.getAction())) {
            ReadAloudActions.play(context, id);
        } else if ("mark.via.gp.receiver.ReadAloudReceiver.PAUSE".equals(intent.getAction())) {
            ReadAloudActions.pause(context, id);
        }
    }
}
