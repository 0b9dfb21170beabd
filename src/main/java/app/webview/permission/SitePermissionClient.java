/*
 * WebView client that settles site requests for location, camera and microphone, using stored
 * per-site policies and falling back to global app flags. A policy is resolved for each resource:
 * allow grants it, deny refuses it, and ask goes through a dialog or the PermissionHost, with
 * remembered answers written back to the per-site store. WebView grants are then tied to Android
 * runtime permissions: resources whose system permission the host does not return are removed
 * before granting. It also deletes the WebRTC constructors on http(s) pages when the app blocks
 * WebRTC.
 */
package app.webview.permission;

import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import app.browser.data.prefs.AppSettings;
import app.galvobex.GalvoBex;
import app.galvobex.GalvoBexEditor;
import app.browser.data.galvobex.store.ProxyAppStore;
import app.core.proxy.ui.filter.AppKeyUtils;
import app.dialog.DialogBuilder;
import lib.kit.ui.util.UiUtils;
import core.browser.web.client.BrowserClient;
import app.webutil.UrlUtils;
import app.webutil.WebViewUtils;
import app.webview.ActionWebView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import via.mod.R;

public class SitePermissionClient extends BrowserClient {
    // Site permission policies: 0 = not set, 1 = allow, 2 = deny, 3 = ask.
    public final ProxyAppStore settings;
    public final AppSettings prefs;
    /**
     * Supplies the context for dialogs and toasts and runs both the Android and the site
     * permission prompts.
     */
    public final PermissionHost host;

    public SitePermissionClient(ProxyAppStore settings, AppSettings appConf, PermissionHost host) {
        this.settings = settings;
        this.prefs = appConf;
        this.host = host;
    }

    /**
     * The site override applies only for a non-empty domain with an enabled site entry and a
     * non-zero camera policy. Otherwise the global camera flag gives 3 when true and 2 when false,
     * so the fallback never allows outright. Example: camera allowed globally and site policy 0
     * returns 3.
     */
    public final int getVideoPolicy(String domain) {
        // check default settings.
        final boolean allow = prefs.getConfig().isCameraAllowed();

        // check domain settings.
        final GalvoBex siteSettings = settings.getGalvoBex(domain);
        if (domain != null && !domain.isEmpty() && siteSettings != null && siteSettings.isEnabled()) {
            // different settings.
            if (siteSettings.getCameraPolicy() != 0) {
                return siteSettings.getCameraPolicy();
            }
        }

        // fall back to ask or deny.
        return allow ? 3 : 2;
    }

    /**
     * Get permission policy for location.
     *
     * @param domain The host domain name.
     * @return The permission policy.
     */
    public final int getLocationPolicy(String domain) {
        // check default settings.
        final boolean allow = prefs.getConfig().isLocationAllowed();

        // check domain settings.
        final GalvoBex siteSettings = settings.getGalvoBex(domain);
        if (domain != null && !domain.isEmpty() && siteSettings != null && siteSettings.isEnabled()) {
            // different settings.
            if (siteSettings.getLocationPolicy() != 0) {
                return siteSettings.getLocationPolicy();
            }
        }

        // fall back to ask or deny.
        return allow ? 3 : 2;
    }

    /**
     * Get the audio policy for site permission.
     *
     * @param domain The host domain name.
     * @return The policy.
     */
    public final int getAudioPolicy(String domain) {
        // check default settings.
        final boolean allow = prefs.getConfig().isMicrophoneAllowed();

        // check domain settings.
        final GalvoBex siteSettings = settings.getGalvoBex(domain);
        // Same resolution as getVideoPolicy, using the microphone flag and the site's microphone
        // policy.
        if (domain != null && !domain.isEmpty() && siteSettings != null && siteSettings.isEnabled()) {
            // different settings.
            if (siteSettings.getMicrophonePolicy() != 0) {
                return siteSettings.getMicrophonePolicy();
            }
        }

        // fall back to ask or deny.
        return allow ? 3 : 2;
    }

    /**
     * Transform WebView permissions to Android permissions.
     *
     * @param resources The WebView resources.
     * @return The Android permissions.
     */
    public final Set<String> toAndroidPermissions(String[] resources) {
        // analyze permission types.
        final Set<String> permissions = new HashSet<>();
        // Audio maps to two Android permissions and video to one. Any other resource, such as
        // protected media, adds nothing, and the set collapses duplicates; an empty input gives an
        // empty set.
        for (final String r : resources) {
            // check audio capture.
            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(r)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
                permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            }
            // check VIDEO permissions.
            else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(r)) {
                permissions.add(Manifest.permission.CAMERA);
            }
        }
        return permissions;
    }

    public final void requestLocationPermission(String domain) {
        // Fine and coarse location are requested together; the result handler only shows a toast.
        host.requestPermissions(new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, (permissions, allow) -> onLocationPermissionResult(domain, permissions, allow));
    }

    /**
     * Handle location permission results.
     */
    private void onLocationPermissionResult(String domain, String[] permissions, boolean allow) {
        // When at least one permission comes back, a toast naming the domain is shown.
        if (permissions.length > 0) {
            UiUtils.showToast(host.getContext(), host.getContext().getString(R.string.re, domain));
        }
    }

    public final void applySiteSetting(String origin, int permission) {
        // Here host is the site key, and it shadows the host field inside this method.
        final String host = AppKeyUtils.getSiteKey(origin);
        if (host != null && !host.isEmpty()) {
            // load old site conf.
            GalvoBexEditor conf = settings.edit(host);
            // Writes only when the entry is disabled or holds a different location policy, so
            // nothing is saved when nothing would change.
            if (!conf.isEnabled() || conf.getLocationPolicy() != permission) {
                conf.setEnabled(true);
                conf.setLocationPolicy(permission);
                settings.save(host, conf);
            }
        }
    }

    /**
     * The caller's set is changed in place inside the host callback below.
     */
    public final void grantOrDenyRequest(PermissionRequest request, Set<String> permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null) {
            // no permissions to be granted.
            if (permissions == null || permissions.isEmpty()) {
                // deny request.
                request.deny();
                return;
            }
            final String[] permissionArr = permissions.toArray(new String[0]);

            // transform webview permissions to android system permissions.
            final String[] androidPermissions = toAndroidPermissions(permissionArr)
                    .toArray(new String[0]);

            // no android permissions required -> grant webview permissions.
            if (androidPermissions.length == 0) {
                // Resources with no Android counterpart, such as protected media alone, are
                // granted at once without a system prompt.
                request.grant(permissions.toArray(new String[0]));
                return;
            }

            // grant on allow.
            host.requestPermissions(androidPermissions, (nextPermissions, allow) -> {
                // The returned permission names decide what survives: audio stays if either audio
                // permission came back, video only if CAMERA did. Example: {audio, protected
                // media} with only RECORD_AUDIO returned is granted whole; with nothing returned,
                // audio is removed and protected media alone is granted.
                final Set<String> nextAndroidPermissions = new HashSet<>(Arrays.asList(nextPermissions));

                // check audio permission.
                if (!nextAndroidPermissions.contains(Manifest.permission.RECORD_AUDIO)
                    && !nextAndroidPermissions.contains(Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
                    // deny audio capture.
                    permissions.remove(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
                }

                // deny video permission.
                if (!nextAndroidPermissions.contains(Manifest.permission.CAMERA)) {
                    // deny video capture.
                    permissions.remove(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
                }

                // nothing left.
                if (permissions.isEmpty()) {
                    // deny request.
                    request.deny();
                    return;
                }

                // grant permissions.
                request.grant(permissions.toArray(new String[0]));
            });
        }
    }

    @Override
    public boolean onGeolocationPermissionsShowPrompt(String origin,
            GeolocationPermissions.Callback callback) {
        // get domain name.
        String domain = UrlUtils.getHostWithPort(origin);

        // deny without a domain.
        if (domain == null || domain.isEmpty()) {
            // Without a host there is nothing to look up or store a policy under, so the request
            // is refused and not retained.
            callback.invoke(origin, false, false);
            return true;
        }

        // check location policy.
        final int policy = getLocationPolicy(domain);

        // deny.
        if (policy == 2) {
            // A stored or default deny refuses the request without retaining it.
            callback.invoke(origin, false, false);
            return true;
        }

        // allow.
        if (policy == 1) {
            // allow permissions.
            callback.invoke(origin, true, true);

            // request permissions (can be applied directly).
            requestLocationPermission(domain);
            // The WebView grant has already been given and retained before the Android location
            // prompt, whose result only drives the toast.
            return true;
        }

        // ask for permission.
        DialogBuilder.create(host.getContext())
                .setTitle(R.string.l1)
                .setMessage(host.getContext().getString(R.string.rf, domain))
                .setCheckBox(R.string.p0, false)
                .setOnCancelListener(di -> callback.invoke(origin, false, false))
                .setNeutralButton(R.string.c,
                        (v, res) -> onLocationAllowed(callback, origin, domain, v, res))
                .setPositiveButton(R.string.u,
                        (v, res) -> onLocationDenied(callback, origin, domain, v, res))
                .show();
        // Any other policy, normally 3, opens the dialog. The checkbox state becomes the
        // callback's retain flag and, when checked, is stored through applySiteSetting; dismissing
        // the dialog refuses without retaining. Returning true marks the prompt as handled while
        // the dialog is open.
        return true;
    }

    /**
     * Handle on location allowed.
     */
    private void onLocationAllowed(GeolocationPermissions.Callback callback, String origin,
            String domain, View v, DialogBuilder.Result res) {
        // allow permissions.
        callback.invoke(origin, true, res.checked);

        // save site setting.
        if (res.checked) applySiteSetting(domain, 1);

        // request permissions (can be applied directly).
        requestLocationPermission(domain);
    }

    /**
     * Handle on location denied.
     */
    private void onLocationDenied(GeolocationPermissions.Callback callback, String origin,
            String domain, View v, DialogBuilder.Result res) {
        // deny permissions.
        callback.invoke(origin, false, res.checked);

        // save site setting.
        if (res.checked) applySiteSetting(domain, 2);
    }

    @Override
    public void onPageStarted(ActionWebView view, String url) {
        // disable WebRTC.
        if (url != null && url.startsWith("http") && prefs.getConfig().isWebRtcBlocked()) {
            // Runs for URLs starting with "http", which covers https too. It deletes the three
            // peer-connection constructors from window, and the try/catch keeps any failure
            // silent.
            WebViewUtils.executeJavascript(view,"javascript:(function(){var a=window;try{delete a.RTCPeerConnection," +
                    "delete a.webkitRTCPeerConnection,delete a.mozRTCPeerConnection}catch(b){}})();");
        }
    }

    @Override
    public boolean onPermissionRequest(PermissionRequest request) {
        // Returns false below API 21 or for a null request. Every other path answers the request
        // and returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null) {
            String[] resources = request.getResources();

            // deny empty resources.
            if (resources == null || resources.length == 0) {
                // A request with no resources is refused outright.
                request.deny();
                return true;
            }

            timber.log.Timber.d("request for: %s", Arrays.toString(resources));

            // Compute permission grant.
            final Set<String> allowSet = new HashSet<>();
            final Set<String> askSet = new HashSet<>();

            // get client information.
            Uri origin = request.getOrigin();
            // The domain is the host, or host:port when a port is present. Without a host it is
            // empty, which makes the policy lookups skip site settings and use the global flags.
            String domain = origin != null && origin.getHost() != null && !origin.getHost().isEmpty()
                    ? (origin.getPort() == -1 ? origin.getHost() : origin.getHost() + ":"
                            + origin.getPort()) : "";
            for (String r : resources) {
                // allow protected media.
                if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(r)) {
                    // Protected media is always allowed, with no policy check.
                    allowSet.add(r);
                    continue;
                }

                // check audio permission.
                if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(r)) {
                    // Policy 1 allows the resource and 3 queues it for asking. Anything else,
                    // including 2, drops it so it is never granted.
                    final int policy = getAudioPolicy(domain);
                    if (policy == 1) {
                        allowSet.add(r);
                        continue;
                    }
                    if (policy == 3) {
                        askSet.add(r);
                        continue;
                    }
                    continue;
                }

                // check video permission.
                if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(r)) {
                    // The same rule applies to video. A video resource that is neither allowed nor
                    // asked simply falls out of the loop, as do unrecognised resource types.
                    final int policy = getVideoPolicy(domain);
                    if (policy == 1) {
                        allowSet.add(r);
                        continue;
                    }
                    if (policy == 3) {
                        askSet.add(r);
                        continue;
                    }
                }
            }

            // nothing to grant - deny all permissions.
            if (allowSet.isEmpty() && askSet.isEmpty()) {
                // Nothing allowed or askable, so the whole request is refused.
                request.deny();
                return true;
            }

            // nothing to ask - apply the allowed permissions.
            if (askSet.isEmpty()) {
                // Even with nothing to ask, grantOrDenyRequest still checks Android runtime
                // permissions before granting.
                grantOrDenyRequest(request, allowSet);
                return true;
            }

            // ask for permission.
            final String[] askData = askSet.toArray(new String[0]);
            final String finalDomain = domain;
            // The host prompt receives only the asked resources. allowSet is kept and merged with
            // the answer in onMediaPermissionResult.
            host.requestSitePermissions(domain, askData, (v, res) ->
                    onMediaPermissionResult(finalDomain, askSet, allowSet, request, v, res));
            return true;
        }
        return false;
    }

    /**
     * Handle media permission results.
     */
    private void onMediaPermissionResult(String domain, Set<String> askSet, Set<String> allowSet,
            PermissionRequest request, String[] resources, boolean allow) {
        // Answers are saved only when allow is true: each asked resource becomes policy 1 if it
        // was returned and 2 if not. Example: asking {audio, video} and getting back [audio]
        // stores microphone 1 and camera 2.
        if (allow) {
            // lookup site settings.
            final GalvoBexEditor editor = settings.edit(domain);
            editor.setEnabled(true);

            final Set<String> allowResources = new HashSet<>(Arrays.asList(resources));

            // save audio permission settings.
            if (askSet.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                editor.setMicrophonePolicy(allowResources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
                        ? 1
                        : 2);
            }

            // save video permission settings.
            if (askSet.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                editor.setCameraPolicy(allowResources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                        ? 1
                        : 2);
            }

            // save settings.
            if (!editor.isReadOnly()) {
                // A read-only editor is not saved, but the request is still answered below.
                settings.save(domain, editor);
            }
        }

        // apply for request.
        allowSet.addAll(Arrays.asList(resources));
        // The returned resources join the pre-allowed set whatever allow is. grantOrDenyRequest
        // then applies the Android permission check to the combined set.
        grantOrDenyRequest(request, allowSet);
    }
}
