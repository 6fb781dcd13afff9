package jp.co.draratro.mc.browser;

import android.os.Message;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's web view has no page, so it never answers requestFocusNodeHref; this one answers
 * with the link a test has put under the finger, as a WebView does for the focused node.
 */
@Implements(WebView.class)
public class ShadowFocusNodeWebView extends ShadowWebView {
    private String mUrl;
    private String mTitle;

    public void setFocusNode(String url, String title) {
        mUrl = url;
        mTitle = title;
    }

    @Implementation
    protected void requestFocusNodeHref(Message message) {
        message.getData().putString("url", mUrl);
        message.getData().putString("title", mTitle);
        message.getData().putString("src", null);
        message.sendToTarget();
    }
}
