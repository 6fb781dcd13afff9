/*
 * Shows the terms of service HTML from the app's assets in a WebView, with a back arrow that
 * finishes the screen.
 */
package jp.co.draratro.mc.browser.settings;

import android.os.Bundle;
import android.webkit.WebView;

import jp.co.draratro.mc.browser.BaseActivity;
import jp.co.draratro.mc.browser.R;

/**
 * Shows the terms of service page that ships in the app's assets.
 */
public class ServiceTermActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_term);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.service_term_web);
        webView.loadUrl("file:///android_asset/service_term.html");
    }
}
