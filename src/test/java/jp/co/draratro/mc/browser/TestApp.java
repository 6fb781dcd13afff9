/*
 * Replaces the application under test so that each test's App.onCreate starts from state no
 * earlier test has touched. The earlier executor is stopped, the listed static fields are nulled,
 * and the permission map is emptied before the real start-up runs.
 */
package jp.co.draratro.mc.browser;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

import jp.co.draratro.mc.browser.database.BrowserDBHelper;
import jp.co.draratro.mc.browser.permission.BrowserPermissionDBOperator;

/**
 * The app as a fresh process starts it: Robolectric keeps static singletons from one test to the
 * next, so they are cleared before App.onCreate runs.
 */
public class TestApp extends App {
    /**
     * Pairs of class name and static field name. Each listed field is set to null, so no object
     * from an earlier test is reached through it.
     */
    private static final String[][] SINGLETONS = {
            {"jp.co.draratro.mc.browser.WvManager", "INSTANCE"},
            {"jp.co.draratro.mc.browser.home.BookmarkHandler", "INSTANCE"},
            {"jp.co.draratro.mc.browser.database.SuggestionOperator", "INSTANCE"},
            {"jp.co.draratro.mc.browser.utils.NetworkUtil", "INSTANCE"},
            {"jp.co.draratro.mc.browser.utils.DownloadUtil", "INSTANCE"},
            {"jp.co.draratro.mc.browser.utils.SharePreferenceUtils", "mInstance"},
            {"jp.co.draratro.mc.browser.gaw.GAWManager", "INSTANCE"},
            {"jp.co.draratro.mc.browser.upgrade.UpgradeManager", "INSTANCE"},
            {"jp.co.draratro.mc.browser.custom.TabListView", "mTabListView"},
    };

    @Override
    public void onCreate() {
        // The earlier app's executor is stopped first, so its tasks do not run while the state
        // they use is being cleared.
        ExecutorService previous = getAppExecutor();
        if (previous != null) {
            previous.shutdownNow();
        }
        try {
            for (String[] singleton : SINGLETONS) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                // The first null is the target object, which a static field ignores.
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed class or field makes start-up fail instead of leaving old state in place.
            throw new IllegalStateException(e);
        }
        // This singleton is kept, but its map is emptied.
        BrowserPermissionDBOperator.getInstance().getPermissionMap().clear();
        BrowserDBHelper.getInstance(this);
        super.onCreate();
    }
}
