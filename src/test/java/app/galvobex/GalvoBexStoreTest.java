/*
 * Exercises the per-host settings store and the decoder for the older JSON form. The store tests
 * write through an editor from `edit`, commit with `save`, then read back with `getGalvoBex`. That
 * read merges a subdomain's entry with its parent domain's entry, while `edit` returns only the
 * host's own values. All three tests reach the store through `ProxyAppStore.getInstance()`, so
 * they share one store object.
 */
package app.galvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.browser.data.galvobex.store.ProxyAppStore;

@RunWith(RobolectricTestRunner.class)
public class GalvoBexStoreTest {

    @Test
    public void storeKeepsEachHostsSettingsAndDeletesThem() {
        // The same singleton is used for editing, saving, listing and deleting, so a save is
        // visible to every later read in the test.
        ProxyAppStore store = ProxyAppStore.getInstance();
        // The host is given in mixed case here and read back in lower case below; the `getAll`
        // check shows the entry is kept under "example.com".
        GalvoBexEditor editor = store.edit("Example.com");
        // A host with no entry yet yields an empty editor.
        assertTrue(editor.isEmpty());
        editor.setEnabled(true);
        editor.setCameraPolicy(3);
        editor.setFlag1024Not(false);
        editor.setTextSize(150);
        // The choice is set to -999, yet `getUserAgent` below still returns the custom text.
        editor.setUserAgentChoice(-999);
        // The stray spaces and line break are expected to come back as "My Agent": trimmed, with
        // the break turned into a space.
        editor.setCustomUserAgent(" My\nAgent ");
        store.save("Example.com", editor);

        GalvoBex read = store.getGalvoBex("example.com");
        // The saved editor and the read conf compare equal, so the save kept every value that was
        // set.
        assertEquals(editor, read);
        assertEquals(3, read.getCameraPolicy());
        // Images were switched off through `setFlag1024Not(false)`, so the default `true` passed
        // in here is overridden.
        assertFalse(read.isLoadImages(true));
        assertEquals("My Agent", read.getUserAgent(null));
        assertEquals(Collections.singletonList("example.com"), store.getAll());
        // Deleting by the lower-case host removes the entry that was saved as "Example.com".
        store.delete("example.com");
        assertNull(store.getGalvoBex("example.com"));
    }

    @Test
    public void legacyFormatsAreRead() {
        // Pairs (enabled, value) from the low end: active on, option 2 off, option 4 on; the
        // last pair 3 is the extra state of option 64.
        int flag = 3 | (2 << 2) | (3 << 4) | (3 << 12);
        GalvoBex legacy = GalvoBexUtils.parseJson("{\"flag\":" + flag + ",\"uac\":0,\"ua\":\"UA\"}");
        assertTrue(legacy.getFlag1());
        // `isFlag2Set` is true while `getFlag2(true)` is false, so a pair that is enabled with
        // value off still beats the caller's default.
        assertTrue(legacy.isFlag2Set());
        assertFalse(legacy.getFlag2(true));
        assertTrue(legacy.getFlag4(false));
        assertEquals(3, legacy.getState64());
        assertEquals("UA", legacy.getCustomUserAgentOr(null));
        // Only the active pair still gives an active conf.
        assertTrue(GalvoBexUtils.parseJson("{\"uachoice\":2,\"flag\":3}").getFlag1());
        // Text that is not JSON decodes to null rather than throwing.
        assertNull(GalvoBexUtils.parseJson("{oops"));
    }

    @Test
    public void aSubdomainTakesWhatItLeavesUnsetFromItsDomain() {
        ProxyAppStore store = ProxyAppStore.getInstance();
        GalvoBexEditor parent = store.edit("example.com");
        parent.setEnabled(true);
        parent.setFlag1024Not(false);
        parent.setLocationPolicy(1);
        parent.setCameraPolicy(2);
        parent.setTextSize(150);
        // The parent is saved first so the child's merged read below can draw on it.
        store.save("example.com", parent);
        GalvoBexEditor child = store.edit("m.example.com");
        child.setEnabled(true);
        child.setCameraPolicy(3);
        store.save("m.example.com", child);

        // The merged conf takes camera from the child and images, location and text size from the
        // parent, because the child set only camera.
        GalvoBex merged = store.getGalvoBex("m.example.com");
        assertFalse(merged.isLoadImages(true));
        assertEquals(1, merged.getLocationPolicy());
        assertEquals(3, merged.getCameraPolicy());
        assertEquals(150, merged.getTextSizeOr(0));
        // A subdomain with no entry of its own still gets the parent's camera value of 2.
        assertEquals(2, store.getGalvoBex("www.example.com").getCameraPolicy());
        // Its own editor holds only what it set.
        assertTrue(store.edit("m.example.com").isLoadImages(true));
    }
}
