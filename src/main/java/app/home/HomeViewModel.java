package app.home;

import androidx.lifecycle.LiveData;

import b.j.MutableLiveData;
import b.j.ViewModel;

import app.core.settings.SettingsProvider;
import app.core.home.design.BackgroundDesignInfo;
import app.core.home.design.BookmarkStyle;
import app.core.home.design.CustomDesignInfo;
import app.core.home.design.LogoSettings;
import app.core.home.design.PreferenceStore;
import app.core.data.prefs.AppSettings;
import app.core.data.prefs.AppStateManager;

import m.a.a_2;

/**
 * Holds the home page design objects; each setter writes the copy into preferences, marks state
 * dirty and signals the fragment through LiveData.
 */
public class HomeViewModel extends ViewModel {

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
	/**
	 * Observers subscribe to these read-only views; only this class posts values.
	 */
	public LiveData<Boolean> designChangedData = designChanged;
	public LiveData<Void> resetData = resetSignal;
	public LiveData<Boolean> reloadData = reloadSignal;
	public LiveData<Boolean> applyData = applySignal;

	{
		preferences = SettingsProvider.getSettings();
		favoriteDesign = preferences.getFavoriteDesign();
		logoDesign = preferences.getLogoDesign();
		searchBarDesign = preferences.getSearchBarDesign();
		customDesign = preferences.getCustomDesign();
		backgroundDesign = preferences.getBackgroundDesign();
	}

	public void notifyDesignChanged() {
		designChanged.l(true);
	}

	public void requestReload() {
		reloadSignal.l(true);
	}

	/**
	 * Restores default designs, clears images and the custom color (-1), then signals reload,
	 * redesign and overlay close.
	 */
	public void resetDesign() {
		preferences.setLogoImage(null);
		preferences.setLogoType(0);
		logoDesign.setData(0xb8ca400);
		preferences.setLogoDesign(logoDesign);
		// Saved here and again below after its data is reset, so the final stored value is the
		// reset one.
		preferences.setFavoriteDesign(favoriteDesign);
		searchBarDesign.setData(0x260064);
		preferences.setSearchBarDesign(searchBarDesign);
		preferences.setSearchBarImage(null);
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
		reloadSignal.l(true);
		designChanged.l(true);
		applySignal.l(true);
		// Posts null so that any later observer of the reset signal gets no stale value.
		clearReset();
	}

	public void setLogoDesign(LogoSettings logoDesign) {
		// Copies only the data into the shared instance, so the references held elsewhere stay
		// valid.
		this.logoDesign.setData(logoDesign.getData());
		preferences.setLogoDesign(this.logoDesign);
		a_2.a("logo design info: %s", this.logoDesign);
		AppStateManager.getInstance().setDirty(true);
		designChanged.l(true);
	}

	public PreferenceStore getSearchBarDesign() {
		return searchBarDesign;
	}

	public void setSearchBarDesign(PreferenceStore design) {
		searchBarDesign.setData(design.getData());
		preferences.setSearchBarDesign(searchBarDesign);
		a_2.a("search bar design info: %s", searchBarDesign);
		AppStateManager.getInstance().setDirty(true);
		designChanged.l(true);
	}

	public BookmarkStyle getFavoriteDesign() {
		return favoriteDesign;
	}

	public void setFavoriteDesign(BookmarkStyle design) {
		favoriteDesign.setData(design.getData());
		preferences.setFavoriteDesign(favoriteDesign);
		a_2.a("favorite design info: %s", favoriteDesign);
		AppStateManager.getInstance().setDirty(true);
		designChanged.l(true);
	}

	public BackgroundDesignInfo getBackgroundDesign() {
		return backgroundDesign;
	}

	public void setBackgroundDesign(BackgroundDesignInfo design, boolean immediate) {
		backgroundDesign.setData(design.getData());
		preferences.setBackgroundDesign(backgroundDesign);
		a_2.a("background design info: %s", backgroundDesign);
		AppStateManager.getInstance().setDirty(true);
		// When immediate is false the value is stored but the preview is not refreshed, e.g. while
		// a control is still being adjusted.
		if (immediate) {
			designChanged.l(true);
		}
	}

	public void setCustomDesign(CustomDesignInfo design) {
		customDesign.setData(design.getData());
		preferences.setCustomDesign(customDesign);
		a_2.a("custom design info: %s", customDesign);
		AppStateManager.getInstance().setDirty(true);
		designChanged.l(true);
	}

	public CustomDesignInfo getCustomDesign() {
		return customDesign;
	}

	public LogoSettings getLogoDesign() {
		return logoDesign;
	}

	public void clearReset() {
		resetSignal.l(null);
	}
}
