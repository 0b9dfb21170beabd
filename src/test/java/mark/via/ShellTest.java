/*
 * Starts the Shell activity from different intents and checks what its WebView loads, read from
 * the Robolectric shadow, or which view takes focus. The address input is tested by submitting
 * strings and comparing the URL each one produces.
 */
package mark.via;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mark.via.widget.SearchWidgetProvider;
import mark.via.widget.TransparentSearchWidgetProvider;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private static Shell start(Intent intent) {
        return Robolectric.buildActivity(Shell.class, intent).setup().get();
    }

    private static String loaded(Shell shell) {
        return shadowOf(shell.webView).getLastLoadedUrl();
    }

    @Test
    public void viewIntentLoadsItsUrl() {
        Shell shell = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page")));
        assertEquals("https://example.org/page", loaded(shell));
    }

    @Test
    public void addressInputFixesUrlsAndSearchesWords() {
        Shell shell = start(new Intent(Intent.ACTION_MAIN));
        String startPage = loaded(shell);
        // A plain MAIN start loads the bundled start page.
        assertTrue(startPage.endsWith("/homepage2.html"));
        shell.submitInput("   ");
        // Input of only spaces loads nothing new.
        assertEquals(startPage, loaded(shell));
        shell.submitInput("example.com/a");
        assertEquals("http://example.com/a", loaded(shell));
        shell.submitInput("localhost:8080/x");
        assertEquals("http://localhost:8080/x", loaded(shell));
        shell.submitInput("google.com");
        assertEquals("https://google.com", loaded(shell));
        shell.submitInput("red apples & pears");
        // Text with spaces becomes a Google search, with spaces encoded as %20 and & as %26 so
        // that it is not read as a parameter separator.
        assertEquals("https://www.google.com/search?q=red%20apples%20%26%20pears", loaded(shell));
    }

    @Test
    public void searchWidgetsOpenTheAddressInput() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        for (Class<?> provider : new Class<?>[]{SearchWidgetProvider.class, TransparentSearchWidgetProvider.class}) {
            // Each provider gets its own layout, a5 or a6, and view b_ is tapped in both.
            int id = shadowOf(manager).createWidget(provider.asSubclass(android.appwidget.AppWidgetProvider.class),
                    provider == SearchWidgetProvider.class ? R.layout.a5 : R.layout.a6);
            View widget = shadowOf(manager).getViewFor(id);
            widget.findViewById(R.id.b_).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals("mark.via.SEARCH", started.getAction());
            assertEquals(Shell.class.getName(), started.getComponent().getClassName());
            // The intent the widget started is passed into a new Shell, which must focus the
            // address input.
            Shell shell = start(started);
            assertTrue(shell.addressInput.isFocused());
        }
    }
}
