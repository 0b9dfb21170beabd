/*
 * Base fragment that wraps subclass content in a full-size FrameLayout and pins it to an edge or
 * corner by gravity, with a set width and height and a themed rounded background. onAttach reads
 * gravity, width, height and homepage from the arguments. onCreateView then builds the container
 * and places the content, and setGravity can later move the content behind a fade. Enter and exit
 * run a combined fade and vertical slide whose direction follows the current gravity.
 */
package app.translate;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.browser.common.base.BaseFragment;

import androidx.core.view.ViewCompat;

import lib.view.widget.util.DrawableBuilder;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ThemeUtils;

import app.browser.common.style.AnimationUtils;

import via.mod.R;

/**
 * 自定义Gravity的Fragment
 */
public abstract class GravityFragment extends BaseFragment {
    /**
     * Defaults used when the arguments lack these keys: the bottom-end corner, sized to the
     * content.
     */
    public int gravity = Gravity.BOTTOM | Gravity.END;
    public int width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ViewGroup.LayoutParams.WRAP_CONTENT;
    public ViewGroup container;
    public View content;
    /**
     * When true, both radii passed to the drawable builder use the corner size, whatever the
     * gravity.
     */
    public boolean homepage = false;

    /**
     * Subclasses return the view to place. It receives the container supplied by the host, not the
     * FrameLayout created in onCreateView.
     */
    public abstract View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    public void setGravity(int gravity) {
        final int prev = this.gravity;
        // Does nothing when the gravity is unchanged or before onCreateView has built the
        // container and content. In that case the field is not updated either.
        if (prev == gravity || container == null || content == null) {
            return;
        }
        this.gravity = gravity;
        final Bundle args = getArguments();

        // Written back into the arguments so that a later onAttach, which reloads gravity from
        // them, keeps the new position.
        if (null != args) {
            args.putInt("gravity", gravity);
        }
        // Fades out over 120 ms first; the re-layout runs in the end action so the jump is hidden.
        ViewCompat.animate(content).alpha(0.0f).setDuration(120).withEndAction(() -> {
            applyGravity(gravity);
        }).start();
    }
    private void applyGravity(final int gravity) {
        // Re-adding the content with fresh FrameLayout params is what applies the new gravity;
        // width and height come from the fields.
        container.removeView(content);
        final FrameLayout.LayoutParams lpContent = new FrameLayout.LayoutParams(width, height, gravity);
        container.addView(content, lpContent);

        final int corner = AnimationUtils.getCornerRadius(requireContext());

        // round corners.
        final boolean bottom = (gravity & Gravity.BOTTOM) == Gravity.BOTTOM;
        // With a bottom gravity such as BOTTOM|END, the corner size goes to the first radius
        // argument and 0 to the second. Top or centre-vertical gravity swaps them, because
        // (gravity & BOTTOM) equals BOTTOM only when both bottom bits are set.
        final Drawable contentBackground = new DrawableBuilder().color(ThemeUtils.resolveColor(requireContext(), R.attr.a3))
                .setCornerRadii(bottom ? corner : 0, bottom ? 0 : corner).build();
        FocusUtils.setBackground(content, contentBackground);
        // Fades back in over 120 ms once the new background is set.
        ViewCompat.animate(content).alpha(1.0f).setDuration(120).start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // container;
        this.container = new FrameLayout(requireContext());
        // content
        content = createContent(inflater, container, savedInstanceState);
        // The container fills the host, and the content sits inside it with the configured size
        // and gravity.
        final FrameLayout.LayoutParams lpContainer = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.container.setLayoutParams(lpContainer);

        final FrameLayout.LayoutParams lpContent = new FrameLayout.LayoutParams(width, height, gravity);
        this.container.addView(content, lpContent);

        // add content.
        final int corner = AnimationUtils.getCornerRadius(requireContext());

        // round corners.
        final boolean bottom = (gravity & Gravity.BOTTOM) == Gravity.BOTTOM;
        // Homepage content uses the corner size for both radii; otherwise the same bottom/top
        // split as in applyGravity applies.
        final Drawable contentBackground = new DrawableBuilder().color(ThemeUtils.resolveColor(requireContext(), R.attr.a3))
                // if it's main content always round edges.
                .setCornerRadii(homepage ? corner : (bottom ? corner : 0), homepage ? corner : (bottom ? 0 : corner)).build();
        FocusUtils.setBackground(content, contentBackground);

        return this.container;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
        // Returning null lets the fragment framework fall through to onCreateAnimator.
        return null;
    }

    @Override
    public Animator onCreateAnimator(final int transit, final boolean enter, final int nextAnim) {
        // Without a view there is nothing to animate.
        if (getView() == null) return null;

        // if it's on the top bottom will be false.
        final boolean up = (gravity & Gravity.BOTTOM) == Gravity.BOTTOM;
        // Bottom-anchored content slides 120 px up from below on enter and back down on exit;
        // top-anchored content uses -120 and slides from above. The fade and the slide run
        // together for 160 ms with an accelerating curve.
        final float translation = 120f;

        final Animator alpha = enter
                ? ObjectAnimator.ofFloat(getView(), "alpha", 0, 1)
                : ObjectAnimator.ofFloat(getView(), "alpha", 1, 0);
        final Animator move = enter
                ? ObjectAnimator.ofFloat(getView(), "translationY", up ? translation : -translation, 0)
                : ObjectAnimator.ofFloat(getView(), "translationY", 0, up ? translation : -translation);

        AnimatorSet set = new AnimatorSet();
        set.play(alpha).with(move);
        set.setDuration(160);
        set.setInterpolator(new AccelerateInterpolator());
        return set;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        final Bundle args = getArguments();
        // Missing or empty arguments keep the field defaults, and each absent key falls back to
        // the field's current value.
        if (null == args || args.isEmpty()) return;
        gravity = args.getInt("gravity", gravity);
        width = args.getInt("width", width);
        height = args.getInt("height", height);
        homepage = args.getBoolean("homepage", homepage);
    }
}
