/*
 * Holds process-wide singletons reached through static getters: the application instance, a
 * five-thread executor and a lazily created Random. Order in onCreate matters, since INSTANCE and
 * the executor stay null until their own lines run.
 */
package jp.co.draratro.mc.browser;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.draratro.mc.browser.permission.BrowserPermissionDBOperator;
import jp.co.draratro.mc.browser.upgrade.UpgradeManager;
import jp.co.draratro.mc.browser.utils.LanguageUtil;

public class App extends Application {
    private static App INSTANCE;
    private static ExecutorService mExecutor;
    private static Random sRandom = null;

    public static App getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        WebView webView = new WebView(this);
        webView.destroy();
        super.onCreate();
        INSTANCE = this;
        BrowserPermissionDBOperator.getInstance().updatePermissionMap();
        // Fixed at five threads; getAppExecutor returns null until this line has run.
        mExecutor = Executors.newFixedThreadPool(5);
        UpgradeManager.start();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // From API 33 (TIRAMISU) the base context is used unchanged; older versions get the
        // context LanguageUtil.attachBaseContext wraps it in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            super.attachBaseContext(base);
        } else {
            super.attachBaseContext(LanguageUtil.attachBaseContext(base));
        }
    }

    public static ExecutorService getAppExecutor() {
        return mExecutor;
    }

    /**
     * Created on the first call and reused after that.
     */
    public static Random getRandom() {
        if (sRandom == null) {
            sRandom = new Random();
        }
        return sRandom;
    }
}
