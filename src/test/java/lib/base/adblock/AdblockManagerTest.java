/*
 * Checks AdblockManager's matching of custom rules, FilterEngine's parsing of single lines, the
 * on/off switch, and subscription download and scheduled update against a local HttpServer.
 * manager() resets what each test depends on in the instance from getInstance: ad blocking on, the
 * custom filter file, an empty subscription list, the whitelist and the subscription update
 * interval. Custom rules reach matching through the filter file. Subscriptions reach it through
 * downloaded files that FilterEngine.reload reads.
 */
package lib.base.adblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import app.browser.common.util.FileUtils;
import app.browser.data.prefs.AppSettings;
import app.main.data.prefs.PrefsEditor;
import lib.base.adblock.filter.FilterEngine;
import lib.base.adblock.model.Subscription;

@RunWith(RobolectricTestRunner.class)
public class AdblockManagerTest {

    private AdblockManager manager(String customRules) {
        AdblockManager manager = AdblockManager.getInstance(RuntimeEnvironment.getApplication());
        AppSettings.getInstance().setAdblockPrefs(new PrefsEditor(true, false));
        FileUtils.writeText(new File(manager.getCustomFilterPath()), customRules);
        manager.saveSubscriptions(Collections.emptyList());
        manager.setWhitelistEnabled(true);
        AppSettings.getInstance().setUpdateInterval("filter_subscriptions", 0);
        return manager;
    }

    @Test
    public void rulesBlockMatchingRequestsAndExceptionsLetThemThrough() {
        AdblockManager m = manager("||ads.example^\n/banner/*.gif\n@@||ads.example/ok/\n"
                + "||track.test^$third-party\n||popup.test^$domain=news.test|~sport.news.test\nexample.org##.ad\n");
        // ||ads.example^ matches the host and its subdomains, so cdn.ads.example is blocked.
        assertTrue(m.isBlocked("https://cdn.ads.example/x.js", "https://site.test/"));
        assertTrue(m.isBlocked("http://site.test/banner/big.gif", "http://site.test/"));
        assertFalse(m.isBlocked("http://site.test/banner/big.png", "http://site.test/"));
        // The @@ exception lets ads.example/ok/ through only while the whitelist is enabled, as
        // the next two checks show.
        assertFalse(m.isBlocked("https://ads.example/ok/a.js", "https://site.test/"));
        m.setWhitelistEnabled(false);
        assertTrue(m.isBlocked("https://ads.example/ok/a.js", "https://site.test/"));
        m.setWhitelistEnabled(true);
        assertTrue(m.isBlocked("https://track.test/p", "https://site.test/"));
        assertFalse(m.isBlocked("https://track.test/p", "https://www.track.test/"));
        assertTrue(m.isBlocked("https://popup.test/p", "https://news.test/"));
        // $domain=news.test|~sport.news.test applies on news.test, is excluded on sport.news.test
        // and does not apply on other.test.
        assertFalse(m.isBlocked("https://popup.test/p", "https://sport.news.test/"));
        assertFalse(m.isBlocked("https://popup.test/p", "https://other.test/"));
        // The ## rule hides elements and blocks no request.
        assertFalse(m.isBlocked("https://example.org/ad", "https://example.org/"));
        assertTrue(m.isHostBlocked("ads.example"));
        // Six lines give six rules, and the ## rule is counted among them.
        assertEquals(6, m.getRuleCount());
    }

    @Test
    public void invalidLinesDoNotParse() {
        // A comment, an unclosed regex, an unknown $ option and an empty selector each give null,
        // while a hosts-file line gives a rule.
        assertNull(FilterEngine.parse("! comment"));
        assertNull(FilterEngine.parse("/ad[/"));
        assertNull(FilterEngine.parse("||ads.example^$nosuchoption"));
        assertNull(FilterEngine.parse("example.org##"));
        assertTrue(FilterEngine.parse("0.0.0.0 ads.example") != null);
    }

    @Test
    public void nothingIsBlockedWithAdBlockingOff() {
        AdblockManager m = manager("||ads.example^\n");
        AppSettings.getInstance().setAdblockPrefs(new PrefsEditor(false, false));
        assertFalse(m.isBlocked("https://ads.example/x.js", "https://site.test/"));
    }

    @Test
    public void downloadedListBlocksFailedDownloadKeepsOldListAndDueListsUpdate() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.txt", ex -> {
            // The header line is not a rule, so the downloaded list counts one.
            byte[] body = "[Adblock Plus 2.0]\n||served.example^\n".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            AdblockManager m = manager("");
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Subscription s = new Subscription("t", base + "/list.txt", FileUtils.getFilterFile(RuntimeEnvironment.getApplication(), "t.txt"), true);
            assertTrue(FilterEngine.download(s.getUrl(), s.getPath()));
            FilterEngine.reload(s);
            m.saveSubscriptions(Collections.singletonList(s));
            assertEquals(1, s.getCount());
            assertTrue(m.isBlocked("https://served.example/a.js", "https://site.test/"));
            // A 404 makes download return false and leaves the earlier file in place, so blocking
            // goes on.
            assertFalse(FilterEngine.download(base + "/missing.txt", s.getPath()));
            assertTrue(m.isBlocked("https://served.example/a.js", "https://site.test/"));

            // With the file gone, a 24-hour interval and a last update two days ago make the
            // subscriptions due. The reload and the isBlocked call are expected to start an update
            // that writes the file again in the background.
            new File(s.getPath()).delete();
            AppSettings.getInstance().setUpdateInterval("filter_subscriptions", 24 * 3600 * 1000L);
            AppSettings.getInstance().setLastUpdated("filter_subscriptions", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
            m.reloadCustomFilters();
            m.isBlocked("https://x.example/", null);
            // Waits up to 100 × 20 ms, about 2 s, for the file to be written again.
            for (int i = 0; i < 100 && !new File(s.getPath()).exists(); i++) {
                Thread.sleep(20);
            }
            assertTrue(new File(s.getPath()).exists());
        } finally {
            // stop(0) closes the server at once, even when an assertion has failed.
            server.stop(0);
        }
    }
}
