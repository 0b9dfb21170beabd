/*
 * Builds a tab's page view in code. A RelativeLayout holds the web container, the progress bar, a
 * dimming overlay, a frame layer, a top bar, a footer and a floating icon. A
 * LayeredBackgroundDrawable is registered with BackgroundManager and shown either on the window or
 * on a FilteredImageView inserted behind the layout. Switching between the two replaces it with a
 * copy that is registered again, so no reference to it should be held across
 * setImageBackgroundEnabled calls.
 */
package app.web;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import lib.common.ui.util.ThemeUtils;
import lib.common.ui.util.ResUtils;
import lib.view.widget.util.DrawableBuilder;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.builder.ViewBuilder;
import lib.kit.ui.progress.ProgressController;

import app.BackgroundManager;
import app.core.SettingsProvider;
import app.browser.common.style.AnimationUtils;
import app.url.util.WindowUtils;
import app.url.widget.FilteredImageView;

import timber.log.Timber;

import via.mod.R;

public class WebPageView extends Page {

    public LayeredBackgroundDrawable windowBackground;
    public FrameLayout container;
    public RelativeLayout root;
    public ProgressController progressController;
    public ImageView backgroundImage;

    public ProgressBar progressBar;
    public View overlay;
    public FrameLayout frameLayer;
    public LinearLayout topBar;
    public LinearLayout footer;
    public ImageView icon;


    /**
     * The background must exist before initViews, because initViews registers it.
     */
    public WebPageView(Context context) {
        super(context);
        windowBackground = new LayeredBackgroundDrawable();
        initViews();
    }

    public final void initViews() {
        root = new ViewBuilder<>(new RelativeLayout(getContext()),
                new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .build();

        // Anchored by id to the top bar (fi) and the footer (eb), so those views must keep those
        // ids. frameLayer uses the same anchors.
        container = new ViewBuilder<>(new FrameLayout(getContext()),
                new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .id(R.id.bi)
                .alignTo(32, R.id.fi)
                .alignTo(64, R.id.eb)
                .enabled(true)
                .build();

        progressBar = new ViewBuilder<>(new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal),
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .heightIn(1, 3)
                .alignTo(32, R.id.fi)
                .enabled(true)
                .backgroundColor(0)
                .apply(WebPageView.this::styleProgressBar)
                .build();

        Drawable colorBackground = new DrawableBuilder()
                .color(ResUtils.getColor(getContext(), R.color.a8))
                .pressedColor(0x70808080)
                .build();

        // It starts hidden and fully transparent, so the first show fades in from zero.
        overlay = new ViewBuilder<>(new View(getContext()),
                new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .id(R.id.fj)
                .alignTo(144, R.id.bi)
                .contentDescription(R.string.j1)
                .background(colorBackground)
                .apply(view -> {
                    view.setAlpha(0);
                    view.setVisibility(GONE);
                })
                .build();

        frameLayer = new ViewBuilder<>(new FrameLayout(getContext()),
                new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .id(R.id.ba)
                .alignTo(32, R.id.fi)
                .alignTo(64, R.id.eb)
                .build();

        topBar = new ViewBuilder<>(new LinearLayout(getContext()),
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .id(R.id.fi)
                .apply(linearLayout -> linearLayout.setOrientation(LinearLayout.VERTICAL))
                .build();

        footer = new ViewBuilder<>(new LinearLayout(getContext()),
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .id(R.id.eb)
                .alignParent(128)
                .backgroundColor(ThemeUtils.resolveColor(getContext(), R.attr.a2))
                .apply(linearLayout -> linearLayout.setOrientation(LinearLayout.VERTICAL))
                .build();

        icon = new ViewBuilder<>(new ImageView(getContext()),
                new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                                .width(ResUtils.getDimension(getContext(), R.dimen.ag))
                .height(ResUtils.getDimension(getContext(), R.dimen.ai))
                                .marginIn(1, 20)
                .contentDescription(R.string.qw)
                .alignParent(144)
                .margin(ResUtils.getDimension(getContext(), R.dimen.ah))
                .imageResource(R.drawable.aj)
                .apply(WebPageView.this::styleIcon)
                .build();

        // Children are drawn in the order they are added. The overlay covers the container and
        // progress bar but stays under the frame layer, the bars and the icon.
        root.addView(container);
        root.addView(progressBar);
        root.addView(overlay);
        root.addView(frameLayer);
        root.addView(topBar);
        root.addView(footer);
        root.addView(icon);
        addView(root);

        progressController = new ProgressController(progressBar);

        BackgroundManager.getInstance().register(windowBackground);
    }

    /**
     * The insets move only the content layer; both color layers still fill the bounds.
     */
    public void setBackgroundInsets(int left, int top, int right, int bottom) {
        windowBackground.setLayerInsets(left, top, right, bottom);
    }

    /**
     * Progress runs from 0 to 100, and the bar starts hidden with a determinate drawable.
     */
    private void styleProgressBar(ProgressBar view) {
        view.setProgress(0);
        view.setMax(100);
        view.setIndeterminate(false);
        view.setVisibility(GONE);
        view.setProgressDrawable(AnimationUtils.getProgressDrawable(getContext()));
    }

    private void styleIcon(ImageView view) {
        view.setVisibility(INVISIBLE);
        FocusUtils.setTint(Color.WHITE, view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(FocusUtils.dpToPx(getContext(), 12));
        }
    }

    public boolean hasCustomBackground() {
        return windowBackground.hasCustomImage();
    }

    private void hideOverlay() {
        overlay.setVisibility(GONE);
    }

    /**
     * Returns false when already hidden. Focus goes back to the page, and the view is set to GONE
     * only when the fade ends, so until then it still reports VISIBLE.
     */
    public boolean hideOverlayAnimated() {
        if (overlay.getVisibility() == GONE) {
            return false;
        }
        container.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        ViewCompat.animate(overlay).alpha(0.0f).setDuration(getResources().getInteger(R.integer.d)).withEndAction(this::hideOverlay).start();
        WindowUtils.removeBlur(container, backgroundImage);
        return true;
    }

    private void showOverlay() {
        overlay.setVisibility(VISIBLE);
    }

    /**
     * Blocking and clearing descendant focus keeps input away from the page under the overlay. The
     * overlay goes to half opacity when blur was applied and to full opacity otherwise.
     */
    public boolean showOverlayAnimated() {
        if (overlay.getVisibility() == VISIBLE) {
            return false;
        }
        container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        container.clearFocus();
        float alpha = WindowUtils.applyBlur(container, backgroundImage) ? 0.5f : 1.0f;
        ViewCompat.animate(overlay).alpha(alpha).setDuration(getResources().getInteger(R.integer.d)).withStartAction(this::showOverlay).start();
        return true;
    }

    public void setBlurEnabled(boolean z) {
        WindowUtils.setBlurEnabled(this, z);
    }

    /**
     * In image mode the current outer color is first pushed to the window as a plain color, while
     * backgroundImage is set, and then the copied layered drawable goes into the image view at
     * child index 0. With image mode off the image view is removed and a copy becomes the window
     * background. If no window is found, nothing moves.
     */
    public void setImageBackgroundEnabled(boolean enabled) {
        if (enabled) {
            if (backgroundImage == null) {
                backgroundImage = new FilteredImageView(getContext());
                backgroundImage.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                addView(backgroundImage, 0);
            }
            if (windowBackground != backgroundImage.getBackground()) {
                setWindowBackgroundColor(windowBackground.getOuterColor(), false);
                windowBackground = windowBackground.copyWithColor(AnimationUtils.getBackgroundColor(getContext()));
                BackgroundManager.getInstance().register(windowBackground);
                backgroundImage.setImageDrawable(windowBackground);
                Timber.d("set view background");
            }
        } else {
            if (backgroundImage != null) {
                FocusUtils.setBackground(backgroundImage, null);
                ViewGroup viewGroup = (ViewGroup) backgroundImage.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(backgroundImage);
                }
                backgroundImage = null;
            }

            Window window = FocusUtils.getWindow(getContext());
            if (window == null) {
                return;
            }
            if (windowBackground != window.getDecorView().getBackground()) {
                windowBackground = windowBackground.copyWithColor(AnimationUtils.getBackgroundColor(getContext()));
                BackgroundManager.getInstance().register(windowBackground);
                window.setBackgroundDrawable(windowBackground);
                Timber.d("set window background");
            }
        }
    }

    /**
     * Reloads the progress drawable from the current context, so it follows the active theme.
     */
    public void setNightModeEnabled(boolean isDarkTheme) {
        progressBar.setProgressDrawable(AnimationUtils.getProgressDrawable(getContext()));
    }

    public void setProgress(int i) {
        progressController.setProgress(i);
    }

    /**
     * The outer layer is always updated, but the window is repainted only when visible is false
     * and image mode is on. For example, i = 0 uses the configured color, and when that is -1 it
     * falls back to the theme color. An opaque white setting (0xFFFFFFFF, which equals -1) falls
     * back the same way.
     */
    public void setWindowBackgroundColor(int i, boolean visible) {
        windowBackground.setOuterColor(i);
        if (!visible && backgroundImage != null) {
            Window window = FocusUtils.getWindow(getContext());
            if (window == null) {
                return;
            }

            if (i == Color.TRANSPARENT) {
                // -1 means no color is configured; fall back to the theme color
                i = SettingsProvider.getInstance().getWindowBackgroundColor();
                if (i == -1) {
                    i = AnimationUtils.getBackgroundColor(getContext());
                }
            }
            window.setBackgroundDrawable(new ColorDrawable(i));
        }
    }

    /**
     * The FilteredImageView is refreshed so it shows the new content.
     */
    public void setWindowBackgroundImage(Drawable drawable) {
        windowBackground.setContentDrawable(drawable);
        if (backgroundImage instanceof FilteredImageView) {
            ((FilteredImageView)backgroundImage).refresh();
        }
    }

    public void setWindowFilterColor(int color) {
        windowBackground.setInnerColor(color);
    }
}
