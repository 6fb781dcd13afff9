/*
 * Adapts a WebView geolocation prompt, given as an origin string and its
 * GeolocationPermissions.Callback, to the PermissionRequest type so it can be handled like other
 * requests. It reports the single resource WEBKIT_GEO, and grant or deny answers the callback with
 * retain set to false, so WebView does not keep the decision itself.
 */
package jp.co.draratro.mc.browser.permission;

import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import jp.co.draratro.mc.browser.utils.Log;

public class GeoPermissionRequest extends PermissionRequest {
    private final static String TAG = "GeoPermissionRequest";
    private String origin;
    GeolocationPermissions.Callback callback;

    public GeoPermissionRequest(String origin, GeolocationPermissions.Callback callback) {
        this.origin = origin;
        this.callback = callback;
    }

    @Override
    public Uri getOrigin() {
        return Uri.parse(origin);
    }

    @Override
    public String[] getResources() {
        return new String[] {"WEBKIT_GEO"};
    }

    @Override
    public void grant(String[] resources) {
        Log.d(TAG, "grant: ");
        callback.invoke(origin, true, false);
    }

    @Override
    public void deny() {
        Log.d(TAG, "deny: ");
        callback.invoke(origin, false, false);
    }
}
