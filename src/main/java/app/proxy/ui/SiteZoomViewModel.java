/*
 * Keeps the per-host text zoom values for the zoom screen in one HashMap that mirrors active store
 * entries with a positive zoom. loadSiteZooms fills the map from the store. setSiteZoom and
 * removeSiteZoom first change the store entry and set the AppStateManager changed flag, then
 * update the map and republish the same map instance through zoomLiveData. The default zoom and
 * the switch live in AppSettings and are written without any LiveData update.
 */
package app.proxy.ui;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.AppStateManager;
import app.browser.data.prefs.PrefsEditor;
import app.galvobex.GalvoBex;
import app.galvobex.GalvoBexEditor;
import app.browser.data.galvobex.store.ProxyAppStore;
import app.core.proxy.ui.filter.AppKeyUtils;

import java.util.HashMap;
import java.util.Map;

import mark.via.common.rx.AutoDisposeViewModel;

public class SiteZoomViewModel extends AutoDisposeViewModel {
    public final ProxyAppStore store;
    public int defaultZoom = 100;
    public final AppSettings settings;
    /**
     * Shared by reference: the same instance is published every time and is also returned directly
     * by getSiteZoomMap.
     */
    public final HashMap<String, Integer> siteZoomMap;
    public final MutableLiveData<Map<String, Integer>> zoomLiveData;

    public SiteZoomViewModel(ProxyAppStore store, AppSettings settings) {
        this.siteZoomMap = new HashMap<>();
        this.zoomLiveData = new MutableLiveData<>();

        this.store = store;
        this.settings = settings;
    }

    public void setSiteZoom(String siteUrl, int zoom) {
        // Sites are reduced to a key with AppKeyUtils.toKey; a null or empty key makes the call a
        // no-op.
        String domain = AppKeyUtils.toKey(siteUrl);
        if (domain == null || domain.isEmpty()) {
            return;
        }

        GalvoBexEditor editor = this.store.edit(domain);
        editor.setActive(true);
        editor.setTextZoom(zoom);
        this.store.save(domain, editor);

        // Each zoom write in this class sets the shared changed flag after the store update.
        AppStateManager.getInstance().setChanged(true);

        this.siteZoomMap.put(domain, zoom);
        this.zoomLiveData.setValue(this.siteZoomMap);
    }

    public int getDefaultZoom() {
        return settings.getTextZoom();
    }

    public Map<String, Integer> getSiteZoomMap() {
        return this.siteZoomMap;
    }

    public LiveData<Map<String, Integer>> getZoomLiveData() {
        return this.zoomLiveData;
    }

    public boolean isDefaultSetting() {
        return this.settings.getPrefs()
                .isZoomSwitchOn();
    }

    public void loadSiteZooms() {
        for (String site : this.store.getHosts()) {
            GalvoBex conf = this.store.get(site);
            // A missing zoom reads as 0, and only active entries with a zoom above 0 are kept, so
            // 0 means no per-host zoom. The map is not cleared first, so a repeated load adds or
            // overwrites entries.
            int textSize = 0;
            if (conf != null) {
                textSize = conf.getTextZoom(0);
            }
            if (conf != null && conf.isActive() && textSize > 0) {
                this.siteZoomMap.put(site, textSize);
            }
        }
        this.zoomLiveData.setValue(this.siteZoomMap);
    }

    public void removeSiteZoom(String siteUrl) {
        String domain = AppKeyUtils.toKey(siteUrl);
        // Only hosts already in the map are removed, so an unknown key never reaches the store.
        if (domain == null || domain.isEmpty() || !siteZoomMap.containsKey(domain)) {
            return;
        }

        GalvoBexEditor editor = store.edit(domain);
        // Zoom 0 is the value loadSiteZooms skips. The entry is deleted if nothing else remains in
        // it; otherwise it is saved without the zoom.
        editor.setTextZoom(0);
        if (editor.isEmpty()) {
            store.delete(domain);
        } else {
            store.save(domain, editor);
        }

        AppStateManager.getInstance().setChanged(true);
        siteZoomMap.remove(domain);
        zoomLiveData.setValue(siteZoomMap);
    }

    public void setDefaultZoomLevel(int zoom) {
        // Zero or negative levels are ignored.
        if (zoom <= 0) {
            return;
        }
        settings.setTextZoom(zoom);
        AppStateManager.getInstance().setChanged(true);
    }

    /**
     * A read-modify-write of the preferences; nothing is published, so the fragment updates its
     * switch row itself.
     */
    public void setFeatureEnabled(boolean isEnabled) {
        PrefsEditor editor = settings.getPrefs();
        editor.setZoomSwitchOn(isEnabled);
        settings.setPrefs(editor);
    }
}
