package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.browser.data.prefs.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SearchSettingsTest extends Screens {

    @Test
    public void choosingAnEngineChangesWhereSearchesGo() throws Exception {
        open(new ProxyModeFragment());
        settle("Google");
        tap("Search engine");
        tap("Bing");
        shell.goBack();
        settle("Bing");
        assertNotNull(find("Bing"));
        shell.submitInput("cats");
        assertTrue(shadowOf(shell.webView).getLastLoadedUrl().startsWith("https://www.bing.com/"));
    }

    @Test
    public void customEngineAddedEditedAndDeleted() throws Exception {
        open(new ProxyEngineListFragment());
        tap("Add site");
        fill("Name", "Mine");
        fill("https://example.com/search?q=%s", "example.org/find");
        tap("Save");
        assertNotNull(find("Save"));
        fill("https://example.com/search?q=%s", "https://example.org/find?q=%s");
        tap("Save");
        settle("Mine");
        tap("Mine");
        shell.submitInput("red fox");
        assertEquals("https://example.org/find?q=red%20fox", shadowOf(shell.webView).getLastLoadedUrl());
        View row = find("Mine");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        press(find(dialog(), "Remove"));
        assertNull(find("Mine"));
        assertTrue(AppSettings.getInstance().getSearchEngineId() < 0);
        assertTrue(app.core.SettingsProvider.getEngineManager().getEngineDao().findByType(2).isEmpty());
    }

    @Test
    public void sourcesMaskAndEngineSwitchesAreStored() throws Exception {
        AppSettings.getInstance().setSearchEngineId(-1);
        open(new ProxyModeFragment());
        settle("Suggestions");
        tap("Suggestions");
        View dialog = dialog();
        press(find(dialog, "History"));
        press(find(dialog, "OK"));
        assertEquals(63 & ~1, AppSettings.getInstance().getProxyMode());
        tap("Engine switcher");
        settle("Bing");
        tap("Offer only the checked engines");
        tap("Bing");
        tap("Google"); // the current engine stays on
        assertEquals("-3", AppSettings.getInstance().getBypassList());
    }
}
