/*
 * Lazily created singleton for account SDK checks. initSdk does nothing, isSupported always
 * answers true and isSdkReady always answers false, so no readiness state is kept here.
 */
package app.account;

import app.base.GameContext;

public final class SdkManager extends GameContext {
    static SdkManager instance;

    static {
        SdkManager.instance = null;
    }

    /**
     * The one manager, created on first use.
     */
    public static SdkManager getInstance() {
        if (SdkManager.instance == null) {
            SdkManager.instance = new SdkManager();
        }
        return SdkManager.instance;
    }

    public static void initSdk() {
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isSdkReady() {
        return false;
    }

}
