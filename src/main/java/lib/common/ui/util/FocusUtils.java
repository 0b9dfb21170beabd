/*
 * Static helpers for three things: turning dp and sp into pixels with the context's display
 * metrics, reading screen and window facts, and small view tweaks for focus, touch area, padding,
 * tint and new view ids. The methods act at once on what they are given and keep no state. The
 * only field is an id generated when the class loads. Many methods delegate to one implementation,
 * so a change to dp2px, isLight, expandTouchArea or requestFocus(View) reaches all of their
 * aliases.
 */
package lib.common.ui.util;

import androidx.fragment.app.Fragment;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * Screen metrics and small view helpers.
 */
public class FocusUtils {

    /**
     * Rounds to the nearest pixel: 10dp at density 1.5 is 15, and 1dp at density 1.5 is 1.5, which
     * rounds to 2.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Widens the int and delegates, so dpToPx(int), dpToPx(float) and dp all give the same result.
     */
    public static int dpToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Each side in pixels divided by its dpi gives inches, and the diagonal follows from
     * Pythagoras: 1080 by 1920 at 420 dpi on both axes is about 2.57 by 4.57 inches, or about 5.25
     * inches across.
     */
    public static double getScreenInches(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks the platform dimension up by name at run time; getIdentifier returns 0 when it is
        // not found, and the method then returns 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The window of the activity behind the context, or null when there is none. */
    public static Window getWindow(Context context) {
        // Unwraps ContextWrapper layers until it meets an Activity, so themed or wrapped contexts
        // work. An application context ends the loop without an Activity and gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return ((Activity) context).getWindow();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Draws attention to a view with a short shake. */
    public static void highlight(View view) {
        if (view != null) {
            // Moves right by a twentieth of the width over 80 ms, then back to 0 over another 80
            // ms; a 400px view moves 20px. A view that has not been laid out has width 0 and does
            // not move.
            view.animate().translationX(view.getWidth() / 20f).setDuration(80)
                    .withEndAction(() -> view.animate().translationX(0).setDuration(80).start()).start();
        }
    }

    /** The height the view takes at the given width. */
    public static int measureHeight(View view, int width) {
        // AT_MOST caps the width at the given value and UNSPECIFIED lets the height grow, so the
        // result is the natural height when wrapped to that width. This overwrites the view's
        // measured size.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static boolean isLightColor(int color) {
        return isLight(color);
    }

    /**
     * The exact negation of isLight, so a luminance of exactly 0.5 counts as dark.
     */
    public static boolean isDark(int color) {
        return !isLight(color);
    }

    /**
     * Left and right are applied as relative start and end, so in a right-to-left layout left
     * lands on the right side.
     */
    public static void setPadding(View view, int left, int top, int right, int bottom) {
        view.setPaddingRelative(left, top, right, bottom);
    }

    public static void setTint(int color, ImageView view) {
        view.setImageTintList(ColorStateList.valueOf(color));
    }

    /** A fresh view id for views and menu items made in code. */
    public static int nextId() {
        // Every id helper here calls View.generateViewId, which draws from one shared counter, so
        // they never hand out the same id twice in a process.
        return View.generateViewId();
    }

    /** The screen's root, focusable so that it takes key events. */
    public static View prepareRootView(Fragment fragment, View root, boolean focusable, boolean clickable) {
        // Focus in touch mode follows the same flag as focus, so a focusable root keeps taking
        // focus and keys after a touch.
        root.setFocusable(focusable);
        root.setFocusableInTouchMode(focusable);
        root.setClickable(clickable);
        return root;
    }

    public static void setForegroundColor(View view, int color) {
        // Views that are not ImageViews are left as they are.
        if (view instanceof ImageView) {
            setTint(color, (ImageView) view);
        }
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /** Scrolls the list so that the row is in view. */
    public static void scrollTo(androidx.recyclerview.widget.RecyclerView list, int position) {
        // Negative positions, such as NO_POSITION (-1), are ignored; scrollToItem passes any
        // position through unchecked.
        if (position >= 0) {
            list.scrollToPosition(position);
        }
    }

    public static void showKeyboard(android.widget.EditText editText) {
        editText.requestFocus();
        // Posted so that the keyboard request runs after the focus request has been handled.
        editText.post(() -> ((android.view.inputmethod.InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0));
    }

    /** Scrolls a list so that row position shows. */
    public static void scrollToItem(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
    }

    /** Lets a small view take taps extra pixels around it (within its parent). */
    public static void expandTouchArea(View view, int extra) {
        View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        // Posted so that the hit rect is read after layout has given the view its bounds. A 24 by
        // 24 view at (10, 10) with extra 12 gets a touch area from (-2, -2) to (46, 46).
        parent.post(() -> {
            android.graphics.Rect rect = new android.graphics.Rect();
            view.getHitRect(rect);
            rect.inset(-extra, -extra);
            // A parent holds only one TouchDelegate, so expanding a second child of the same
            // parent replaces the first.
            parent.setTouchDelegate(new android.view.TouchDelegate(rect, view));
        });
    }

    /** The id of the swipe-back layout that holds a draggable page. */
    public static final int GESTURE_LAYOUT_ID = View.generateViewId();

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** Puts a drawable at the end of an edit field. */
    public static void setEndDrawable(android.widget.EditText field, Drawable drawable) {
        field.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Not rounded, and it follows the user's font scale; the int overload rounds.
     */
    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /** A new view id that no other view uses. */
    public static int generateId() {
        return View.generateViewId();
    }

    /** Lets the list take focus for key navigation, its rows after it. */
    public static void makeFocusable(View view) {
        // The cast needs a ViewGroup. FOCUS_AFTER_DESCENDANTS lets the group itself take focus
        // only when none of its descendants wants it.
        view.setFocusable(true);
        ((android.view.ViewGroup) view).setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /** A new view id that nothing uses yet (for a title bar action). */
    public static int empty() {
        return View.generateViewId();
    }

    public static int newViewId() {
        return View.generateViewId();
    }

    public static int spToPx(Context context, int sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    public static int newId() {
        return View.generateViewId();
    }

    /** Gives the view focus so keys go on working in it; at the bottom it takes focus in touch mode too. */
    public static void requestFocus(View view, boolean inTouchMode) {
        // The view is made focusable first because requestFocus does nothing on a view that cannot
        // take focus. With inTouchMode false, the request can still fail while the device is in
        // touch mode.
        view.setFocusable(true);
        view.setFocusableInTouchMode(inTouchMode);
        view.requestFocus();
    }
    public static void requestFocus(View view) {
        // Does not change focusability, so it succeeds only for a view that can already take
        // focus.
        view.requestFocus();
    }

    public static void requestFocusView(View view) {
        requestFocus(view);
    }

    /** Puts the drawable at the start of the text, at its own size. */
    public static void setStartDrawable(android.widget.TextView view, Drawable drawable) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    public static void focus(View view) {
        requestFocus(view);
    }

    /** Whether a colour is light enough for dark text on it. */
    public static boolean isLight(int color) {
        // Relative luminance runs from 0 to 1: white is 1.0 and counts as light, black is 0, and
        // pure red (about 0.21) counts as dark.
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
    }

    public static void setTouchSize(View view, int extra) {
        expandTouchArea(view, extra);
    }
}
