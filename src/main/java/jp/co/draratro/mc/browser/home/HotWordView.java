/*
 * A WebView that shows a fixed hot-word page inside the home layout and turns taps on its search
 * links into loads through the owning HomeUiView. Links whose full URL starts with HOT_WORD_PREFIX
 * are intercepted; other links navigate inside this view. reload loads the fixed page when it is
 * not already shown and otherwise refreshes it, and onResume calls reload. A Handler message with
 * code 1001 stops loading.
 */
package jp.co.draratro.mc.browser.home;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import jp.co.draratro.mc.browser.utils.Log;

public class HotWordView extends WebView implements Handler.Callback {
    private static final String TAG = "HotWordView";

    /**
     * Compared with startsWith against the whole request URL, so the query part may vary.
     */
    private static final String HOT_WORD_PREFIX = "https://m.baidu.com/s?word=";

    private HomeUiView mHomeUiView;

    public HotWordView(@NonNull Context context, HomeUiView homeUiView) {
        super(context);
        mHomeUiView = homeUiView;

        Log.d(TAG, "HotWordView: " + Thread.currentThread());

        // Darkening is allowed only when the installed WebView reports support for the feature.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            Log.d(TAG, "HotWordView: ");
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(this.getSettings(), true);
        }

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d(TAG, "shouldOverrideUrlLoading: " + request.getUrl());
                String urlStr = String.valueOf(request.getUrl());
                if (urlStr.startsWith(HOT_WORD_PREFIX)) {
                    Log.d(TAG, "shouldOverrideUrlLoading HOT WORD SEARCH: " + request.getUrl().getQueryParameter("word"));
                    // The full URL, not just the word parameter, is handed on. Returning true
                    // keeps this view from navigating away from the hot-word page.
                    mHomeUiView.doLoadAction(request.getUrl().toString());
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    @Override
    public void reload() {
        // With no page yet (getUrl() null, as on the first call from HomeUiView.init) or a
        // different page shown, the fixed URL is loaded; only when it is already showing does the
        // normal refresh run.
        if (getUrl() == null || !getUrl().equals("https://entry.baidu.com/rp/hotword?source_id=YOUR_SOURCE_ID")) {
            loadUrl("https://entry.baidu.com/rp/hotword?source_id=YOUR_SOURCE_ID");
        }else {
            super.reload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        reload();
    }

    @Override
    public void stopLoading() {
        Log.d(TAG, "stopLoading: " + Thread.currentThread());
        super.stopLoading();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        Log.d(TAG, "handleMessage: ");
        switch (msg.what) {
            // Only this code is acted on; any other message is ignored.
            case 1001:
                stopLoading();
                break;
        }
        // Returning false marks the message as not handled here, so the Handler's own
        // handleMessage also runs.
        return false;
    }
}
