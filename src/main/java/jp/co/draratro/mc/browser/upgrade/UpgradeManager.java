/*
 * Runs the registered Upgrade steps in list order, normally on the app executor through start.
 * Each step whose upgradeNeeded returns true is applied, then announced by a broadcast that
 * carries the step's simple class name under "UPGRADE_ACTION_KEY". An AtomicBoolean lets only one
 * run go ahead at a time, and the finally block clears it even if a step throws.
 */
package jp.co.draratro.mc.browser.upgrade;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.draratro.mc.browser.App;
import jp.co.draratro.mc.browser.utils.Log;

public class UpgradeManager {
    /**
     * The order of this list is the order the steps run in.
     */
    private final List<Upgrade> mUpgrades = new ArrayList<>();
    private static final String TAG = "UpgradeManager";
    private final AtomicBoolean mOnGoing = new AtomicBoolean(false);

    private static UpgradeManager INSTANCE;

    private UpgradeManager() {
        // New steps are registered here.
        mUpgrades.add(new UpgradeAddAppCenterBookmark());
    }

    public static UpgradeManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UpgradeManager();
        }
        return INSTANCE;
    }

    public void startDoUpgrade() {
        Log.d(TAG, "startDoUpgrade: " + mUpgrades.size());
        // Skip if another run is already in progress
        if (mOnGoing.compareAndSet(false, true)) {
            try {
                for (Upgrade upgrade : mUpgrades) {
                    if (upgrade.upgradeNeeded()) {
                        upgrade.doUpgrade();
                        // Sent after each applied step, so receivers can tell which step finished
                        // from its class name.
                        Intent intent = new Intent("jp.co.draratro.mc.browser.UPGRADE_DONE");
                        intent.putExtra("UPGRADE_ACTION_KEY", upgrade.getClass().getSimpleName());
                        App.getInstance().sendBroadcast(intent);
                        Log.d(TAG, "startDoUpgrade: " + upgrade.getClass().getSimpleName());
                    }
                }
            } finally {
                mOnGoing.set(false);
            }
        }
    }

    public static void start() {
        Runnable r = () -> UpgradeManager.getInstance().startDoUpgrade();
        // Hands the run to the app executor so the steps' database queries and writes do not run
        // on the calling thread.
        App.getAppExecutor().submit(r);
    }
}
