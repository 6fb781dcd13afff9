/*
 * Shows the privacy policy HTML from the app's assets in a WebView, with a back arrow that
 * finishes the screen.
 */
package jp.co.draratro.mc.browser.settings;

import android.os.Bundle;
import android.webkit.WebView;

import jp.co.draratro.mc.browser.BaseActivity;
import jp.co.draratro.mc.browser.R;

/**
 * Shows the privacy policy page that ships in the app's assets.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.privacy_policy_web);
        webView.loadUrl("file:///android_asset/privacy_policy.html");
    }
}
