/*
 * Drives the dialogs a page can trigger by calling the shell's chrome and view clients directly
 * and answering through the latest Robolectric dialog. These cover alerts, confirms, prompts, form
 * resubmission, HTTP sign-in, certificate errors, location, camera and microphone. The static
 * helpers all go through dialog(), so click and tick throw a NullPointerException when no dialog
 * is showing. R.id.ej, R.id.eh and the R.id.ai check box are the controls pressed, and what each
 * does is shown by the asserts. JsAlertLimiter and SslErrorStore are reset where a test needs them
 * fresh.
 */
package app.webview.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.browser.data.galvobex.store.ProxyAppStore;
import app.browser.data.prefs.AppSettings;
import app.galvobex.GalvoBexEditor;
import i.a.w.alertguard.JsAlertLimiter;
import i.a.w.alertguard.SslErrorStore;
import mark.via.Shell;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
public class PageDialogsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own Shell, with the view
     * and clients below taken from it.
     */
    Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    WebView view = shell.webView;
    WebChromeClient chrome = shell.tabs.dispatcher.chromeClient;
    WebViewClient client = shell.tabs.dispatcher.viewClient;

    /**
     * The latest dialog may already be dismissed, so only a showing one is returned and null
     * otherwise.
     */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static void click(int id) {
        dialog().findViewById(id).performClick();
    }

    static void tick() {
        ((CheckBox) dialog().findViewById(R.id.ai)).setChecked(true);
    }

    /**
     * Collects EditText views depth-first in child order, so index 0 is the first field in the
     * layout.
     */
    static List<EditText> edits(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void alertsAnswerThePageAndFloodsAreHeldBack() {
        // Clearing the static instance drops counts left by earlier tests.
        JsAlertLimiter.instance = null;
        List<Boolean> answers = new ArrayList<>();
        chrome.onJsAlert(view, "https://flood.example/", "one", new JsResult(r -> answers.add(r.getResult())));
        // The first alert from an origin hides the ai box, and confirming with ej answers true.
        assertFalse(((CheckBox) dialog().findViewById(R.id.ai)).isShown());
        click(R.id.ej);
        // From the second alert on, the box shows. Ticking it before confirming makes the third
        // alert from the same origin cancelled at once with no dialog, so only two answers are
        // recorded.
        chrome.onJsAlert(view, "https://flood.example/", "two", new JsResult(r -> answers.add(r.getResult())));
        tick();
        click(R.id.ej);
        JsResult third = new JsResult(r -> answers.add(r.getResult()));
        chrome.onJsAlert(view, "https://flood.example/", "three", third);
        assertNull(dialog());
        assertTrue(shadowOf(third).wasCancelled());
        assertEquals(List.of(true, true), answers);
    }

    @Test
    public void confirmPromptAndBeforeUnload() {
        JsResult confirm = new JsResult(r -> { });
        chrome.onJsConfirm(view, "https://a.example/", "sure?", confirm);
        // eh cancels a confirm. ej in a prompt returns the text of its first field, and ej on
        // before-unload answers true.
        click(R.id.eh);
        assertTrue(shadowOf(confirm).wasCancelled());

        String[] typed = {null};
        chrome.onJsPrompt(view, "https://a.example/", "name?", "x", new JsPromptResult(r -> typed[0] = ((JsPromptResult) r).getStringResult()));
        edits(dialog().getWindow().getDecorView(), new ArrayList<>()).get(0).setText("Ann");
        click(R.id.ej);
        assertEquals("Ann", typed[0]);

        boolean[] left = {false};
        chrome.onJsBeforeUnload(view, "https://a.example/", "unsaved", new JsResult(r -> left[0] = r.getResult()));
        click(R.id.ej);
        assertTrue(left[0]);
    }

    @Test
    public void formResubmissionAndHttpSignIn() {
        List<Integer> sent = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), m -> sent.add(m.what));
        // The first Message is the one not to resend and the second is the resend. ej sends the
        // resend, what 1, and the looper is idled because sendToTarget only posts.
        client.onFormResubmission(view, Message.obtain(handler, 0), Message.obtain(handler, 1));
        click(R.id.ej);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), sent);

        String[] credentials = new String[2];
        boolean[] cancelled = {false};
        HttpAuthHandler auth = new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                credentials[0] = user;
                credentials[1] = password;
            }

            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        client.onReceivedHttpAuthRequest(view, auth, "a.example", "realm");
        List<EditText> fields = edits(dialog().getWindow().getDecorView(), new ArrayList<>());
        // The user name is trimmed and the password is passed as typed. A second request answered
        // with eh calls cancel.
        fields.get(0).setText(" ann ");
        fields.get(1).setText("secret");
        click(R.id.ej);
        assertEquals("ann", credentials[0]);
        assertEquals("secret", credentials[1]);
        client.onReceivedHttpAuthRequest(view, auth, "a.example", "realm");
        click(R.id.eh);
        assertTrue(cancelled[0]);
    }

    /**
     * Keeps which answer the client gave so that it can be asserted.
     */
    static class Answer extends SslErrorHandler {
        String answer;

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    @Test
    public void certificateErrorsAreAskedOnceAndRememberedPerHost() {
        // A fresh store means no host is remembered from earlier tests, and the page is loaded
        // from bad.example first.
        SslErrorStore.instance = null;
        shell.loadUrl("https://bad.example/");
        SslCertificate cert = new SslCertificate("bad.example", "CA", new Date(), new Date());
        SslError error = new SslError(SslError.SSL_UNTRUSTED, cert, "https://bad.example/");
        Answer first = new Answer();
        client.onReceivedSslError(view, first, error);
        assertNotNull(dialog());
        // Ticking ai before ej stores the choice for bad.example, so a later error of another kind
        // on that host proceeds with no dialog. The reset clears the earlier dialog so that
        // dialog() only sees a new one.
        tick();
        click(R.id.ej);
        assertEquals("proceed", first.answer);
        Answer second = new Answer();
        ShadowDialog.reset();
        client.onReceivedSslError(view, second, new SslError(SslError.SSL_EXPIRED, cert, "https://bad.example/"));
        assertNull(dialog());
        assertEquals("proceed", second.answer);

        Answer other = new Answer();
        // An error from cdn.example, a host with no stored choice, is cancelled.
        client.onReceivedSslError(view, other, new SslError(SslError.SSL_EXPIRED, cert, "https://cdn.example/x.js"));
        assertEquals("cancel", other.answer);

        // With filter flags set to 4, an error from a new host proceeds.
        AppSettings.getInstance().setFilterFlags(4);
        Answer allowed = new Answer();
        client.onReceivedSslError(view, allowed, new SslError(SslError.SSL_EXPIRED, cert, "https://new.example/"));
        assertEquals("proceed", allowed.answer);
    }

    @Test
    public void geolocationFollowsTheSiteChoice() {
        // A site entry that is enabled with location policy 2 is denied straight away through the
        // callback.
        GalvoBexEditor deny = new GalvoBexEditor();
        deny.setEnabled(true);
        deny.setLocationPolicy(2);
        ProxyAppStore.getInstance().save("denied.example", deny);
        Boolean[] allowed = {null};
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> allowed[0] = allow;
        chrome.onGeolocationPermissionsShowPrompt("https://denied.example", callback);
        assertFalse(allowed[0]);

        // With the app's location permissions granted, maps.example gets a dialog. Ticking ai and
        // pressing ej allows it and stores location policy 1 for the host.
        shadowOf(shell.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example", callback);
        tick();
        click(R.id.ej);
        assertTrue(allowed[0]);
        assertEquals(1, ProxyAppStore.getInstance().getGalvoBex("maps.example").getLocationPolicy());
    }

    @Test
    public void cameraAndMicrophoneFollowTheSiteChoiceAndTheRuntimePermission() {
        String[][] granted = {null};
        boolean[] denied = {false};
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://meet.example/"); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { granted[0] = resources; }
            public void deny() { denied[0] = true; }
        };
        // After the dialog the shell asks for runtime permissions. The results grant only CAMERA,
        // 0 and -1 being PERMISSION_GRANTED and PERMISSION_DENIED. So only video capture is
        // granted, while both site policies are stored as 1.
        chrome.onPermissionRequest(request);
        tick();
        click(R.id.ej);
        ShadowActivity.PermissionsRequest asked = shadowOf(shell).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) results[i] = Manifest.permission.CAMERA.equals(asked.requestedPermissions[i]) ? 0 : -1;
        shell.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        assertEquals(List.of(PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted[0] == null ? null : List.of(granted[0]));
        assertEquals(1, ProxyAppStore.getInstance().getGalvoBex("meet.example").getCameraPolicy());
        assertEquals(1, ProxyAppStore.getInstance().getGalvoBex("meet.example").getMicrophonePolicy());
    }

    @Test
    public void webRtcIsBlockedAsSet() {
        // With block_webrtc on, starting a page evaluates a script that deletes RTCPeerConnection.
        AppSettings.getInstance().getPreferences().edit().putBoolean("block_webrtc", true).apply();
        client.onPageStarted(view, "https://a.example/", null);
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("delete a.RTCPeerConnection"));
    }
}
