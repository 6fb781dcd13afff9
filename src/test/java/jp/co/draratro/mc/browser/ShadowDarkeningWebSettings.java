package jp.co.draratro.mc.browser;

import android.webkit.WebSettings;

import androidx.webkit.WebSettingsCompat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Robolectric's web view has no WebView APK behind it, so androidx.webkit refuses algorithmic
 * darkening that the framework reports; this keeps the flag per settings as a real WebView does.
 */
@Implements(WebSettingsCompat.class)
public class ShadowDarkeningWebSettings {
    private static final Map<WebSettings, Boolean> ALLOWED = new WeakHashMap<>();

    @Implementation
    protected static void setAlgorithmicDarkeningAllowed(WebSettings settings, boolean allowed) {
        ALLOWED.put(settings, allowed);
    }

    @Implementation
    protected static boolean isAlgorithmicDarkeningAllowed(WebSettings settings) {
        return Boolean.TRUE.equals(ALLOWED.get(settings));
    }
}
