/*
 * Base for the app's activities: after creation it sets the status bar through CommonUtils, and
 * below API 33 it swaps the base context for one from LanguageUtil.getNewLocalContext, unlike App,
 * which uses LanguageUtil.attachBaseContext.
 */
package jp.co.draratro.mc.browser;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.draratro.mc.browser.utils.CommonUtils;
import jp.co.draratro.mc.browser.utils.LanguageUtil;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setStatusBar(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        Context newBase;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            newBase = base;
        } else {
            newBase = LanguageUtil.getNewLocalContext(base);
        }
        super.attachBaseContext(newBase);
    }
}
