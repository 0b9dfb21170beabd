/*
 * Base for the settings tests, driving screens in a real Shell as a user would. Screens are opened
 * and found by their visible text or hint, views are pressed, and the test waits for background
 * work. Nearly every step ends with idle(), which runs the main looper and lays out the window at
 * a fixed 720 by 4000. That layout is what lets find see list rows that have been bound. Dialogs
 * are reached through the latest Robolectric dialog. Pickers started for a result are answered
 * through ShadowActivity.
 */
package app.settings;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import mark.via.Shell;

/** Drives the settings screens in Shell the way a user does: open, find by text, tap, type. */
public class Screens {
    /**
     * JUnit makes a new instance for each test, so every test gets its own freshly set-up Shell.
     */
    public final Shell shell = Robolectric.buildActivity(Shell.class).setup().get();

    /** Opens a screen in Shell's screen container and lays it out. */
    public Fragment open(Fragment screen) {
        shell.openScreen(screen);
        idle();
        return screen;
    }

    /** Opens a general settings row as the user does: main menu, settings, general settings, the row. */
    public void openFromMenu(String row) {
        // Opens the main menu and presses one of its entries through MainMenuTest's helpers, then
        // taps the row titled by string qv.
        browser.menu.MainMenuTest.press(browser.menu.MainMenuTest.open(shell), 10, false);
        tap(shell.getString(via.mod.R.string.qv));
        tap(row);
    }

    public void idle() {
        // Runs pending main-thread work, then measures exactly 720 by 4000. The tall height makes
        // lists bind most of their rows so find can reach them.
        shadowOf(Looper.getMainLooper()).idle();
        View root = shell.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 4000);
    }

    /** The visible view showing exactly this text on the top screen, or null. */
    public View find(String text) {
        return find(topView(), text);
    }

    public View topView() {
        return topScreen().requireView();
    }

    /** The screen shown on top. */
    public Fragment topScreen() {
        // The fragment added last is taken as the top one; this fails if no fragment is shown.
        java.util.List<Fragment> shown = shell.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1);
    }

    public static View find(View view, String text) {
        // Views that are not VISIBLE are skipped with their whole subtree, so text in hidden or
        // gone views is never found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the whole text only; "Cook" does not find "Cookies". The first match in
        // depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row that shows this text. */
    public View row(String text) {
        View row = find(text);
        // Climbs to the direct child of the RecyclerView. This throws if the text is not found or
        // is not inside a RecyclerView.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the list row (or the button) that shows this text. */
    public void tap(String text) {
        press(find(text));
    }

    /** Clicks the view, or the nearest ancestor that takes clicks (a list row at the most). */
    public void press(View view) {
        assertNotNull(view);
        // Climbs to the first view with a click listener. The climb stops at a child of a
        // RecyclerView or AdapterView, because list rows there may take clicks without their own
        // listener.
        while (view.getParent() instanceof View && !(view.getParent() instanceof RecyclerView)
                && !(view.getParent() instanceof AdapterView) && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        // AdapterView rows, as in choice dialogs, are clicked through performItemClick so the
        // list's item listener runs with the right position and id.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle();
    }

    /** The latest dialog's views, laid out. */
    public View dialog() {
        idle();
        View root = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // AT_MOST 2000 lets the dialog take its own content height, which is then used for layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 720, root.getMeasuredHeight());
        return root;
    }

    /** Waits for the screen's background loads to show this text. */
    public void settle(String text) throws InterruptedException {
        // Does not fail on timeout; the caller's next find or assert does.
        for (int i = 0; i < 250 && find(text) == null; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Waits for background work to take this text off the screen. */
    public void gone(String text) throws InterruptedException {
        // Like settle, gives up silently after about five seconds.
        for (int i = 0; i < 250 && find(text) != null; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Idles until done holds (background work finishing); fails after about five seconds. */
    public void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Checks once more, so a timeout fails here with an assert and not later with a confusing
        // error.
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    /** Answers the system image picker that Shell opened last with a one-colour PNG. */
    public void answerImagePicker(int color) {
        android.content.Intent picker = shadowOf(shell).getNextStartedActivityForResult().intent;
        org.junit.Assert.assertEquals(android.content.Intent.ACTION_GET_CONTENT, picker.getAction());
        // A 16 by 16 PNG filled with the colour is enough for a picked image.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // The URI carries the colour in hex, so answers for different colours do not share a
        // registered stream.
        android.net.Uri uri = android.net.Uri.parse("content://pictures/" + Integer.toHexString(color) + ".png");
        shadowOf(shell.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(png.toByteArray()));
        // The screen reads the image through the content resolver, which now returns the
        // registered PNG bytes.
        shadowOf(shell).receiveResult(picker, android.app.Activity.RESULT_OK, new android.content.Intent().setData(uri));
    }

    public void fill(String hint, String text) {
        // Throws if no field on the top screen has this hint.
        findHint(topView(), hint).setText(text);
    }

    static EditText findHint(View view, String hint) {
        // Matches the whole hint exactly and does not skip hidden views, unlike find.
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findHint(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
