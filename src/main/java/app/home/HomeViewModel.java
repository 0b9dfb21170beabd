/*
 * Holds the home page design objects, read from AppSettings once when the view model is created,
 * and exposes four LiveData signals that HomeFragment observes. Each setter copies data into the
 * held object, persists it and marks AppStateManager dirty. Except setBackgroundDesign with
 * immediate false, each setter then posts designChanged. resetDesign restores every design, clears
 * images and the background color, then fires all four signals. setValue must run on the main
 * thread, so these methods must too.
 */
package app.home;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.core.SettingsProvider;
import app.core.home.design.BackgroundDesignInfo;
import app.ui.settings.style.BookmarkStyle;
import app.core.home.design.CustomDesignInfo;
import app.core.home.design.LogoSettings;
import app.core.home.design.PreferenceStore;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.AppStateManager;

import timber.log.Timber;

public class HomeViewModel extends ViewModel {

	/**
	 * Mutable signals are written only here; the fragment observes the read-only views assigned
	 * from them below.
	 */
	public final MutableLiveData<Boolean> designChanged = new MutableLiveData<>();
	public final MutableLiveData<Void> resetSignal = new MutableLiveData<>();
	public final MutableLiveData<Boolean> reloadSignal = new MutableLiveData<>();
	public final MutableLiveData<Boolean> applySignal = new MutableLiveData<>();
	public final BookmarkStyle favoriteDesign;
	public final CustomDesignInfo customDesign;
	public final BackgroundDesignInfo backgroundDesign;
	public final LogoSettings logoDesign;
	public final PreferenceStore searchBarDesign;
	public final AppSettings preferences;
	public LiveData<Boolean> designChangedData = designChanged;
	public LiveData<Void> resetData = resetSignal;
	public LiveData<Boolean> reloadData = reloadSignal;
	public LiveData<Boolean> applyData = applySignal;

	{
		// The held design objects are the instances returned by settings. Setters update them in
		// place through setData instead of replacing them.
		preferences = SettingsProvider.getSettings();
		favoriteDesign = preferences.getBookmarkStyle();
		logoDesign = preferences.getLogoSettings();
		searchBarDesign = preferences.getPreferenceStore();
		customDesign = preferences.getCustomDesign();
		backgroundDesign = preferences.getBackgroundDesign();
	}

	public void notifyDesignChanged() {
		designChanged.setValue(true);
	}

	public void requestReload() {
		reloadSignal.setValue(true);
	}

	public void resetDesign() {
		preferences.setLogoImage(null);
		preferences.setLogoType(0);
		// Each design is reset through setData with a fixed packed value and then written back to
		// settings.
		logoDesign.setData(0xb8ca400);
		preferences.setLogoDesign(logoDesign);
		preferences.setFavoriteDesign(favoriteDesign);
		searchBarDesign.setData(0x260064);
		preferences.setSearchBarDesign(searchBarDesign);
		preferences.setSearchBarImage(null);
		// -1 makes HomeFragment.loadBackground fall back to the theme color.
		preferences.setHomeBackgroundColor(-1);
		favoriteDesign.setData(0x19002e);
		preferences.setFavoriteDesign(favoriteDesign);
		customDesign.setData(0);
		preferences.setCustomDesign(customDesign);
		backgroundDesign.setData(0);
		preferences.setBackgroundDesign(backgroundDesign);
		preferences.setBackgroundImage(null);
		AppStateManager.getInstance()
				.setDirty(true)
				.setLoading(true);
		// In the fragment, reload clears the WebView cache, designChanged refreshes the page,
		// apply closes the overlay, and clearReset then triggers loadBackground.
		reloadSignal.setValue(true);
		designChanged.setValue(true);
		applySignal.setValue(true);
		clearReset();
	}

	public void setLogoDesign(LogoSettings logoDesign) {
		this.logoDesign.setData(logoDesign.getData());
		preferences.setLogoDesign(this.logoDesign);
		Timber.d("logo design info: %s", this.logoDesign);
		AppStateManager.getInstance().setDirty(true);
		designChanged.setValue(true);
	}

	public PreferenceStore getSearchBarDesign() {
		return searchBarDesign;
	}

	public void setSearchBarDesign(PreferenceStore design) {
		searchBarDesign.setData(design.getData());
		preferences.setSearchBarDesign(searchBarDesign);
		Timber.d("search bar design info: %s", searchBarDesign);
		AppStateManager.getInstance().setDirty(true);
		designChanged.setValue(true);
	}

	public BookmarkStyle getFavoriteDesign() {
		return favoriteDesign;
	}

	public void setFavoriteDesign(BookmarkStyle design) {
		favoriteDesign.setData(design.getData());
		preferences.setFavoriteDesign(favoriteDesign);
		Timber.d("favorite design info: %s", favoriteDesign);
		AppStateManager.getInstance().setDirty(true);
		designChanged.setValue(true);
	}

	public BackgroundDesignInfo getBackgroundDesign() {
		return backgroundDesign;
	}

	/**
	 * With immediate false, the design is persisted and marked dirty without notifying, so the
	 * fragment refreshes only on a later designChanged.
	 */
	public void setBackgroundDesign(BackgroundDesignInfo design, boolean immediate) {
		backgroundDesign.setData(design.getData());
		preferences.setBackgroundDesign(backgroundDesign);
		Timber.d("background design info: %s", backgroundDesign);
		AppStateManager.getInstance().setDirty(true);
		if (immediate) {
			designChanged.setValue(true);
		}
	}

	public void setCustomDesign(CustomDesignInfo design) {
		customDesign.setData(design.getData());
		preferences.setCustomDesign(customDesign);
		Timber.d("custom design info: %s", customDesign);
		AppStateManager.getInstance().setDirty(true);
		designChanged.setValue(true);
	}

	public CustomDesignInfo getCustomDesign() {
		return customDesign;
	}

	public LogoSettings getLogoDesign() {
		return logoDesign;
	}

	/**
	 * setValue(null) still notifies active observers; null is the only value a Void LiveData can
	 * carry, and the fragment reloads the background on it.
	 */
	public void clearReset() {
		resetSignal.setValue(null);
	}
}
