/*
 * Translates between three names for the same three capabilities: WebView PermissionRequest
 * resources, Android manifest permissions, and the type strings "VIDEO", "AUDIO" and "LOCATION".
 * It also gives a localized display name for each type string. Location uses the literal
 * "WEBKIT_GEO" as its WebView-side name, matched the same way in every direction. Each switch
 * returns null for a value it does not map. A switch on a null String throws NullPointerException.
 * All conversions are static, and the lazily created instance holds no state.
 */
package jp.co.draratro.mc.browser.utils;

import android.Manifest;
import android.webkit.PermissionRequest;

import jp.co.draratro.mc.browser.App;
import jp.co.draratro.mc.browser.R;

public class PermissionUtil {

    private static PermissionUtil INSTANCE;

    public static PermissionUtil getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new PermissionUtil();
        }
        return INSTANCE;
    }

    /**
     * convert WebKit Permission to Android Permission
     * @param resource WebKit Permission
     * @return Android Permission
     */
    public static String castWebkitP2AndroidP(String resource) {
        // This and castAndroidP2WebkitP are inverses on the three pairs: CAMERA maps to
        // RESOURCE_VIDEO_CAPTURE and back to CAMERA.
        switch (resource) {
            case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                return Manifest.permission.CAMERA;
            case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                return Manifest.permission.RECORD_AUDIO;
            case "WEBKIT_GEO":
                // Only coarse location is mapped; ACCESS_FINE_LOCATION returns null in the reverse
                // conversion.
                return Manifest.permission.ACCESS_COARSE_LOCATION;
            default:
                return null;
        }
    }

    /**
     * convert Android Permission to WebKit Permission
     * @param resource Android Permission
     * @return WebKit Permission
     */
    public static String castAndroidP2WebkitP(String resource) {
        switch (resource) {
            case Manifest.permission.CAMERA:
                return PermissionRequest.RESOURCE_VIDEO_CAPTURE;
            case Manifest.permission.RECORD_AUDIO:
                return PermissionRequest.RESOURCE_AUDIO_CAPTURE;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "WEBKIT_GEO";
            default:
                return null;
        }
    }

    /**
     * The strings returned here and by castAndroidPermission2DbType are exactly the keys
     * castDbType2RequestString accepts.
     */
    public static String castWebKitPermission2DbType(String resource) {
        switch (resource) {
            case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                return "VIDEO";
            case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                return "AUDIO";
            case "WEBKIT_GEO":
                return "LOCATION";
            default:
                return null;
        }
    }

    public static String castAndroidPermission2DbType(String resource) {
        switch (resource) {
            case Manifest.permission.CAMERA:
                return "VIDEO";
            case Manifest.permission.RECORD_AUDIO:
                return "AUDIO";
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "LOCATION";
            default:
                return null;
        }
    }

    /**
     * Labels come from the App instance's resources, so they follow whatever locale those
     * resources hold at call time.
     */
    public static String castDbType2RequestString(String type) {
        switch (type) {
            case "VIDEO":
                return App.getInstance().getString(R.string.camera);
            case "AUDIO":
                return App.getInstance().getString(R.string.microphone);
            case "LOCATION":
                return App.getInstance().getString(R.string.location);
            default:
                return null;
        }
    }
}
