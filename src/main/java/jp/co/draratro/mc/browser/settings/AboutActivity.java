/*
 * A settings screen with three clickable views from activity_about, all routed to the single
 * onClick, which switches on the view id. Two of them open the privacy policy and terms screens,
 * and the back arrow closes this screen.
 */
package jp.co.draratro.mc.browser.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.co.draratro.mc.browser.BaseActivity;
import jp.co.draratro.mc.browser.R;

/**
 * About screen with rows that open the privacy policy and the terms of service.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.privacy_policy).setOnClickListener(this);
        findViewById(R.id.service_term).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.privacy_policy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
            case R.id.service_term:
                startActivity(new Intent(this, ServiceTermActivity.class));
                break;
            case R.id.iv_back:
                // Finishing returns to whichever screen started this one.
                finish();
                break;
            // Only the three ids registered in onCreate reach this handler. Any other id does
            // nothing.
            default:
                break;
        }
    }
}
