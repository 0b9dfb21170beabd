/*
 * Shows the home page in a scaled-down WebView that ignores touches, with a radio tab strip that
 * slides an overlay up to host one of five appearance fragments. onViewCreated builds the WebView,
 * loads the URL emitted by HomepageFiles.prepareHomepage, and subscribes to four HomeViewModel
 * LiveData streams. Those streams refresh the design, reload the background, clear the cache or
 * close the overlay. The WebView's own background is the chosen image or color with a black
 * dimming layer on top, and requests ending in homepage.css are answered from the app's files
 * directory.
 */
package app.home;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.core.view.ViewCompat;

import androidx.lifecycle.ViewModelProvider;

import app.webutil.WebViewUtils;

import core.kit.ui.helper.ClickListener;

import lib.view.widget.util.DrawableBuilder;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ResUtils;
import lib.common.ui.util.ThemeUtils;

import app.widget.ToolbarView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Maybe;

import io.reactivex.rxjava3.schedulers.Schedulers;

import app.homepage.HomepageFiles;

import app.ui.appearance.BackgroundFragment;
import app.ui.appearance.DimensionFragment;
import app.ui.appearance.DisplaySettingsFragment;
import app.ui.appearance.GeneralSettingsFragment;
import app.ui.appearance.LogoFragment;

import app.url.util.BitmapUtils;
import app.url.util.CompatUtils;
import app.url.util.HintUtils;

import app.core.SettingsProvider;
import app.browser.common.rx.LifecycleTransformer;
import app.browser.common.style.AnimationUtils;
import app.core.ui.base.BaseFragment2;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.AppStateManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

import timber.log.Timber;

import via.mod.R;

public class HomeFragment extends BaseFragment2 {

	public final int defaultColor = -14540254;
	public FrameLayout webContainer;
	public RadioGroup tabGroup;
	public WebView webView;
	public FrameLayout overlayContainer;
	/**
	 * Id of the tab whose panel is open, or -1 when none is; RadioGroup.check(-1) clears the
	 * selection, so the initial value restores an unchecked strip.
	 */
	public int selectedTabId = -1;
	public HomeViewModel viewModel;
	public AppSettings preferences;
	public int[] themeColors;
	/**
	 * Base layer under the dimming layer; while null, updateBackgroundLayer shows a plain theme
	 * color instead.
	 */
	public Drawable backgroundDrawable = null;
	/**
	 * Alpha of the last dimming layer applied. Computed alphas are at least 0, so -1 never matches
	 * one and forces the next updateBackgroundLayer to rebuild.
	 */
	public int backgroundAlpha = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.p, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadThemeColors();
		CompatUtils.setStatusBarColor(requireContext(), defaultColor);
		final int navigationColor = ThemeUtils.resolveColor(requireContext(), R.attr.a3);
		CompatUtils.setNavigationBarColor(requireContext(), navigationColor);
		FocusUtils.setBackgroundCompat(appBar, new ColorDrawable(defaultColor));
		webContainer = view.findViewById(R.id.bc);
		overlayContainer = view.findViewById(R.id.bd);
		tabGroup = view.findViewById(R.id.d6);
		tabGroup.check(selectedTabId);
		tabGroup.setClipToPadding(true);
		CompatUtils.attachViews(appBar, null, tabGroup);
		final Drawable toolbar = new DrawableBuilder()
				.setColor(ThemeUtils.resolveColor(requireContext(), R.attr.a3))
				.setShadow(AnimationUtils.getShadowRadius(requireContext()), 0.0f)
				.build();
		FocusUtils.setBackgroundCompat(tabGroup, toolbar);
		FocusUtils.setBackgroundCompat(overlayContainer, toolbar);
		// Each tab toggles: tapping the already selected tab closes the overlay and unchecks it,
		// while tapping another tab opens its panel.
		for (int i = 0, childCount = tabGroup.getChildCount(); i < childCount; i++) {
			tabGroup.getChildAt(i).setOnClickListener(new ClickListener() {
				@Override
				public void onClicked(View view) {
					if (getSelectedTabId(HomeFragment.this) == view.getId()) {
						selectTab(HomeFragment.this, -1);
						getTabGroup(HomeFragment.this).clearCheck();
					} else {
						selectTab(HomeFragment.this, view.getId());
						getTabGroup(HomeFragment.this).check(view.getId());
					}
				}
			});
		}
		setupWebView();
		// The emitted path is handled on the main thread, and the subscription is bound to the
		// view lifecycle so it stops once the view is gone.
		HomepageFiles.prepareHomepage(requireContext())
				.observeOn(AndroidSchedulers.mainThread())
				.to(LifecycleTransformer.bindTo(this.getViewLifecycleOwner()))
				.subscribe(
						path -> loadHomeUrl(path),
						error -> Timber.e(error)
				);
		// designChanged maps to refreshDesign, reset to loadBackground, reload to a cache clear,
		// and apply to selectTab(-1), which closes the overlay.
		viewModel.designChangedData.observe(this.getViewLifecycleOwner(), theme -> onDesignChanged(theme));
		viewModel.resetData.observe(this.getViewLifecycleOwner(), v -> onResetRequested(v));
		viewModel.reloadData.observe(this.getViewLifecycleOwner(), v -> onClearCacheRequested(v));
		viewModel.applyData.observe(this.getViewLifecycleOwner(), value -> onApplyRequested(value));
		// Deferred because loadBackground reads the WebView's width and height to size the decoded
		// bitmap, and these are only known once it has been laid out.
		webView.post(new Runnable() {
			@Override
			public void run() {
				loadBackground();
			}
		});
		// The cover stays hidden once the home page preference is about:home. Tapping f6 fades the
		// cover up and away, then stores about:home so it stays hidden next time.
		if ("about:home".equals(preferences.getHomePage())) {
			view.findViewById(R.id.cq).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.cq).setVisibility(View.VISIBLE);
			view.findViewById(R.id.f6).setOnClickListener(new ClickListener() {
				@Override
				public void onClicked(View view) {
					final View parentView = getView();
					// getView() is null if the view was destroyed before the tap was handled, so
					// the animation is skipped then while the preference is still written.
					if (parentView != null) {
						final View coverView = parentView.findViewById(R.id.cq);
						ViewCompat.animate(coverView)
								.alpha(0.0f)
								.translationY(-100.0f)
								.setDuration(240)
								.withEndAction(() -> coverView.setVisibility(View.GONE))
								.start();
					}
					getPreferences(HomeFragment.this).setHomePage("about:home");
					AppStateManager.getInstance().setHomeVisited(true);
				}
			});
		}
	}

	@Override
	public void A1(Bundle savedInstanceState) {
		super.A1(savedInstanceState);
		viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
		preferences = SettingsProvider.getSettings();
		AppStateManager.getInstance()
				.setLoading(true)
				.setDirty(true);
	}

	/**
	 * Streams files/homepage.css as text/css. If the file is missing, the exception is printed and
	 * null is returned, which WebView treats as not intercepted and loads the request normally.
	 */
	public final WebResourceResponse buildCssResponse() {
		WebResourceResponse response = null;
		try {
			response = new WebResourceResponse(
					"text/css",
					"UTF-8",
					new BufferedInputStream(
							new FileInputStream(
									new File(requireContext().getFilesDir(), "homepage.css").getAbsolutePath()
							)
					)
			);
			// setResponseHeaders exists only from API 21; the headers stop caching of the
			// stylesheet and allow any origin to read it.
			if (Build.VERSION.SDK_INT >= 21) {
				final HashMap<String, String> headers = new HashMap<>();
				headers.put("Cache-Control", "no-cache");
				headers.put("Access-Control-Allow-Origin", "*");
				headers.put("Content-Type", "text/css");
				response.setResponseHeaders(headers);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return response;
	}

	private void setBackgroundImage(final BitmapDrawable drawable) {
		backgroundDrawable = drawable;
		// Reset so updateBackgroundLayer rebuilds even when the dim alpha is unchanged; otherwise
		// the new image would be ignored.
		backgroundAlpha = -1;
		updateBackgroundLayer();
	}

	private void onClearCacheRequested(Boolean value) {
		// false clears only the in-memory cache and keeps disk files.
		webView.clearCache(false);
	}

	private void onResetRequested(Void value) {
		loadBackground();
	}

	@Override
	public void F1() {
		AppStateManager.getInstance().setLoading(true);
		webContainer.removeAllViews();
		WebViewUtils.destroyWebView(webView);
		webView = null;
		super.F1();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
	public final void setupWebView() {
		webView = new WebView(this.requireContext());
		webContainer.addView(webView);
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// Transparent, so the image or color layers set as the view's background show through the
		// page.
		webView.setBackgroundColor(0);
		webView.setScaleX(0.95f);
		webView.setScaleY(0.95f);
		webView.setClickable(false);
		webView.setFocusable(false);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccess(true);
		// setAllowFileAccessFromFileURLs was added in API 16.
		if (Build.VERSION.SDK_INT >= 16) {
			webSettings.setAllowFileAccessFromFileURLs(true);
		}
		// The home page stylesheet is served from the app's files directory.
		webView.setWebViewClient(new WebViewClient() {

			// This overload is called from API 21. The String overload below serves older
			// versions, and both match by suffix, so a URL with a query after the file name is not
			// intercepted.
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				final String url = request.getUrl().toString();
				if (url.endsWith("homepage.css")) {
					return getCssResponse(HomeFragment.this);
				}
				return null;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				if (url == null) return null;
				if (url.endsWith("homepage.css")) {
					return getCssResponse(HomeFragment.this);
				}
				return null;
			}

		});
		// Outlines exist from API 21; clipping to a rounded rectangle rounds the page corners.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ResUtils.getDimension(requireContext(), R.dimen.ae));
				}
			});
			webView.setClipToOutline(true);
		}
	}

	private void loadHomeUrl(final String path) {
		webView.loadUrl(path);
	}

	@Override
	public void onResume() {
		// webView is null after F1 has destroyed it.
		if (webView != null) {
			webView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (webView != null) {
			webView.onPause();
		}
		super.onPause();
	}

	@Override
	public boolean hasCustomToolbar() {
		return false;
	}

	@Override
	public void styleToolbar(ToolbarView toolbar) {
		super.styleToolbar(toolbar);
		HintUtils.setTitle(toolbar, R.string.qz);
		toolbar.setBackgroundColor(defaultColor);
		toolbar.setContentColor(Color.WHITE);
	}

	/**
	 * Closing (-1) slides the overlay down by its own height and hides it at the end; opening from
	 * GONE makes it visible at the start and slides it to 0. Ids other than the five tabs return
	 * before selectedTabId changes or a fragment is swapped.
	 */
	public final void selectTab(final int id) {
		if (id == -1) {
			if (overlayContainer.getVisibility() == View.VISIBLE) {
				ViewCompat.animate(overlayContainer)
						.translationY(overlayContainer.getHeight())
						.withEndAction(() -> hideOverlay())
						.setDuration(200)
						.setInterpolator(AnimationUtils.getInterpolator())
						.start();
			}
			selectedTabId = id;
			return;
		} else if (overlayContainer.getVisibility() == View.GONE) {
			ViewCompat.animate(overlayContainer)
					.translationY(0.0f)
					.withStartAction(() -> showOverlay())
					.withEndAction(() -> showTabGroupBackground())
					.setDuration(200)
					.setInterpolator(AnimationUtils.getInterpolator())
					.start();
		}
		Class targetFragment = null;
		if (id == R.id.d4) {
			targetFragment = LogoFragment.class;
		} else if (id == R.id.d2) {
			targetFragment = BackgroundFragment.class;
		} else if (id == R.id.d3) {
			targetFragment = DimensionFragment.class;
		} else if (id == R.id.d5) {
			targetFragment = DisplaySettingsFragment.class;
		} else if (id == R.id.d1) {
			targetFragment = GeneralSettingsFragment.class;
		}
		if (targetFragment == null) return;
		selectedTabId = id;
		// R.id.bd is overlayContainer, so the chosen panel is placed inside the sliding overlay,
		// replacing the previous one.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.bd, targetFragment, null, null)
				.commit();
	}

	/**
	 * While the overlay is open, the tab strip background has no shadow; hideOverlay restores the
	 * shadowed version.
	 */
	private void showTabGroupBackground() {
		final Drawable drawable = new DrawableBuilder()
				.setColor(ThemeUtils.resolveColor(requireContext(), R.attr.a3))
				.build();
		FocusUtils.setBackgroundCompat(tabGroup, drawable);
	}

	private void hideOverlay() {
		FocusUtils.setBackgroundCompat(
				tabGroup,
				new DrawableBuilder()
						.setColor(ThemeUtils.resolveColor(requireContext(), R.attr.a3))
						.setShadow(AnimationUtils.getShadowRadius(requireContext()), 0.0f)
						.build()
		);
		overlayContainer.setVisibility(View.GONE);
	}

	private void showOverlay() {
		overlayContainer.setVisibility(View.VISIBLE);
	}

	private void onDesignChanged(Boolean value) {
		refreshDesign();
	}

	private void onApplyRequested(Boolean value) {
		selectTab(-1);
	}

	/**
	 * Rebuilds the background layer, prepares the homepage again and then reloads the page. The
	 * emitted path is ignored, because the WebView reloads whatever it already shows.
	 */
	public final void refreshDesign() {
		updateBackgroundLayer();
		HomepageFiles.prepareHomepage(this.requireContext())
				.observeOn(AndroidSchedulers.mainThread())
				.to(LifecycleTransformer.bindTo(this.getViewLifecycleOwner()))
				.subscribe(
						path -> reloadWebView(path),
						error -> Timber.e(error)
				);
	}

	private void reloadWebView(String path) {
		webView.reload();
	}

	/**
	 * Does nothing while the WebView is missing or detached. An empty path or a missing file falls
	 * back to a stored color; otherwise the image is decoded off the main thread.
	 */
	public final void loadBackground() {
		if (webView == null || webView.getParent() == null) return;
		final String backgroundPath = preferences.getBackgroundImagePath();
		final File backgroundFile = (backgroundPath == null || backgroundPath.isEmpty()) ? null : new File(backgroundPath);
		if (backgroundFile == null || !backgroundFile.exists()) {
			int backgroundColor = preferences.getHomeBackgroundColor();
			// -1 is the value resetDesign stores, meaning no custom color, so the theme color is
			// used.
			if (backgroundColor == -1) {
				backgroundColor = ThemeUtils.resolveColor(requireContext(), R.attr.a2);
			}
			backgroundDrawable = new ColorDrawable(backgroundColor);
			backgroundAlpha = -1;
			updateBackgroundLayer();
		} else {
			final int height = webView.getHeight();
			final int width = webView.getWidth();
			// A null bitmap makes the Maybe complete empty, so setBackgroundImage is not called
			// and the current background stays.
			Maybe.fromCallable(() -> {
						final Bitmap bitmap = BitmapUtils.decodeSampledBitmap(backgroundPath, width, height);
						return bitmap != null ? new BitmapDrawable(bitmap) : null;
					}
			)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.to(LifecycleTransformer.bindTo(this.getViewLifecycleOwner()))
					.subscribe(
							image -> setBackgroundImage(image),
							error -> Timber.e(error)
					);
		}
	}

	public final void updateBackgroundLayer() {
		if (webView == null) return;
		if (backgroundDrawable == null) {
			ViewCompat.setBackground(webView,
					new ColorDrawable(ThemeUtils.resolveColor(requireContext(), R.attr.a2))
			);
			return;
		}
		// A black layer dims the background; with dimming enabled it never goes below a floor.
		final int minimum = FocusUtils.isDark(preferences.getHomeBackgroundColor()) ? 128 : 64;
		// Example: dimming on, a light background color (floor 64) and dimLevel 40 give max(64,
		// 102) = 102; dimLevel 10 gives max(64, 25) = 64; with dimming off the same 10 gives 25.
		final int currentAlpha = Math.max(!preferences.isBackgroundDimmed() ? 0 : minimum, (int) (viewModel.getBackgroundDesign().getDimLevel() / 100.0f * 255));
		// Skips the rebuild when the alpha is unchanged, which is why callers that swap
		// backgroundDrawable first reset backgroundAlpha.
		if (backgroundAlpha == currentAlpha) return;
		backgroundAlpha = currentAlpha;
		final Drawable backgroundFilter = new ColorDrawable(Color.argb(backgroundAlpha, 0, 0, 0));
		final Drawable[] layers = new Drawable[2];
		// Layer order matters: the black layer is drawn over the image or color.
		layers[0] = backgroundDrawable;
		layers[1] = backgroundFilter;
		ViewCompat.setBackground(webView, new LayerDrawable(layers));
	}

	/**
	 * Writes back the array read by loadThemeColors in onViewCreated; H1 calls this.
	 */
	public final void applyThemeColors() {
		CompatUtils.saveThemeColors(requireContext(), themeColors);
	}

	public final void loadThemeColors() {
		themeColors = CompatUtils.loadThemeColors(requireContext());
	}

	@Override
	public void H1() {
		super.H1();
		applyThemeColors();
	}

	/**
	 * These static accessors let the anonymous listener classes above reach the fragment's
	 * members.
	 */
	public static WebResourceResponse getCssResponse(HomeFragment fragment) {
		return fragment.buildCssResponse();
	}

	public static void selectTab(HomeFragment fragment, int i) {
		fragment.selectTab(i);
	}

	public static AppSettings getPreferences(HomeFragment fragment) {
		return fragment.preferences;
	}

	public static int getSelectedTabId(HomeFragment fragment) {
		return fragment.selectedTabId;
	}

	public static RadioGroup getTabGroup(HomeFragment fragment) {
		return fragment.tabGroup;
	}
}
