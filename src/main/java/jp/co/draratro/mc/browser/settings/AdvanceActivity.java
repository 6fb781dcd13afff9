/*
 * Advanced settings screen whose single onClick, switching on view id, either opens the website
 * permission list or finishes on the back arrow.
 */
package jp.co.draratro.mc.browser.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.co.draratro.mc.browser.BaseActivity;
import jp.co.draratro.mc.browser.R;

/**
 * Advanced settings: the row opens the list of websites with stored permissions.
 */
public class AdvanceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.website_permission).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.website_permission:
                // Opens the permission list as a new screen on top, so Back there returns here.
                startActivity(new Intent(this, WebsitePermissionSettingsActivity.class));
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
