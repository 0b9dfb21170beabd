/*
 * Static helpers that find and tap views on the newest dialog and in view trees, so tests need not
 * know each layout. collect walks a tree depth first, visiting each view before its children, and
 * both edits and texts are built on it.
 */
package testing;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import via.mod.R;

/** What a test reads and taps on the app's screens and DialogBuilder dialogs. */
public final class Screens {
    private Screens() {
    }

    public static Dialog dialog() {
        // Returns the most recently shown dialog as Robolectric tracks it.
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Dialog dialog, int id) {
        // The id must name a TextView in this dialog, or the cast or getText throws.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the dialog's OK button (the one setNeutralButton fills). */
    public static void ok(Dialog dialog) {
        dialog.findViewById(R.id.ej).performClick();
    }

    /** Taps item position of the dialog's list. */
    public static void pick(Dialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.cs);
        // The item view comes from the adapter, and the position and item id are passed as a real
        // tap passes them, so the list's item click listener gets the same arguments.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    public static List<EditText> edits(View root) {
        List<EditText> found = new ArrayList<>();
        collect(root, EditText.class, found);
        return found;
    }

    /** The texts of every TextView under root, in layout order. */
    public static List<String> texts(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            // Only the view's own visibility is checked, so a visible TextView inside a hidden
            // parent still counts. Empty texts are left out.
            if (view.getVisibility() == View.VISIBLE && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            // The unchecked cast follows the isInstance check.
            out.add((T) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
