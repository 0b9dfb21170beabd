/*
 * Shared test helpers that drain the main looper, poll for work finished off the main thread, lay
 * out a RecyclerView so its rows exist, and flatten the texts of a view tree. `row` and `waitFor`
 * both call `idle`, so posted main-thread work is run before anything is checked.
 */
package app.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

/** Reaches list rows and texts of the screens under test, and waits for background work. */
public class Rows {

    /**
     * Runs every task already queued on the paused main looper.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 250 times, sleeping 20 ms and idling each time, which is about 5 s. The final
     * assert turns a timeout into a test failure.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The row at the position, laid out. */
    public static View row(RecyclerView list, int position) {
        idle();
        // An exact 1000×4000 layout makes the RecyclerView bind rows. A position outside that
        // space has no view holder, and the call below then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** All texts under the view, each followed by "|". */
    public static String texts(View view) {
        // Any TextView subclass, such as an EditText or a Button, ends the descent with its own
        // text. A view that is neither a TextView nor a ViewGroup adds nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        // Walks the children depth-first in order, so the texts come out in on-screen child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
