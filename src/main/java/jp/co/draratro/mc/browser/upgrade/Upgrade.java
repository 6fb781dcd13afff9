/*
 * Contract for a one-off step: upgradeNeeded decides it, doUpgrade applies it.
 */
package jp.co.draratro.mc.browser.upgrade;

public interface Upgrade {
    boolean upgradeNeeded();

    void doUpgrade();
}
