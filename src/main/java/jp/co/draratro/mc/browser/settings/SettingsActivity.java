/*
 * Top-level settings menu whose three rows open NormalActivity, AdvanceActivity and AboutActivity,
 * while the back arrow closes the screen. All four views share the one click handler, which
 * dispatches on the view id.
 */
package jp.co.draratro.mc.browser.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.draratro.mc.browser.BaseActivity;
import jp.co.draratro.mc.browser.R;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
    }

    private void initView() {
        ImageView ivBack = findViewById(R.id.iv_back);
        LinearLayout normalSetting = findViewById(R.id.normal_setting);
        LinearLayout advanceSetting = findViewById(R.id.advance_setting);
        LinearLayout aboutSetting = findViewById(R.id.about_setting);

        // All four views use this activity as their listener, so onClick has to tell them apart by
        // id.
        normalSetting.setOnClickListener(this);
        advanceSetting.setOnClickListener(this);
        aboutSetting.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Each row starts its screen on top of this one, so pressing back from it returns here.
        switch (view.getId()) {
            case R.id.normal_setting:
                startActivity(new Intent(this, NormalActivity.class));
                break;
            case R.id.advance_setting:
                startActivity(new Intent(this, AdvanceActivity.class));
                break;
            case R.id.about_setting:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

}
