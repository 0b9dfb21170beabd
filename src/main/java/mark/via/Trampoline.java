/*
 * Forwards only the launching intent's action to Shell, then finishes, so this activity never
 * stays on the back stack.
 */
package mark.via;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the read-aloud notification: hands its action to Shell, which shows the read-aloud
 * dialog, and closes.
 */
public class Trampoline extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CLEAR_TOP with SINGLE_TOP lets a running Shell receive the action through onNewIntent
        // instead of a second copy being stacked; extras are not copied.
        startActivity(new Intent(this, Shell.class).setAction(getIntent().getAction())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
