package app.account;

import app.base.GameContext;

public final class SdkManager extends GameContext {
    static SdkManager instance;

    static {
        SdkManager.instance = null;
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
