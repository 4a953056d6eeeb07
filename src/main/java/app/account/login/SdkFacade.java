/*
 * Single entry point the game uses for SDK login and payment. It owns one SolvarioSdkAdapter,
 * created with the facade, forwards each call to it and unwraps Text arguments into Strings. Login
 * state lives in the adapter's loginDone flag: the callback handler sets it and logout clears it.
 */
package app.account.login;

import app.platform.Text;

public final class SdkFacade {
    static SdkFacade instance;

    static {
        SdkFacade.instance = null;
    }

    private SolvarioSdkAdapter loginManager;

    SdkFacade() {
        this.loginManager = new SolvarioSdkAdapter();
    }

    public static SdkFacade getInstance() {
        if (SdkFacade.instance == null) {
            SdkFacade.instance = new SdkFacade();
        }
        return SdkFacade.instance;
    }

    public static void release() {
    }

    public final void pay(final int serverId, final Text productName, final int amount, final Text orderNo, final Text extra) {
        // productName and orderNo may be null and are passed on as null; extra has no null check,
        // so it must be supplied.
        this.loginManager.requestPayment(serverId, (productName == null) ? null : productName.value, amount, (orderNo != null) ? orderNo.value
                : null, extra.value);
    }

    public final void login() {
        this.loginManager.requestLogin();
    }

    public final boolean isLoggedIn() {
        // Reports the adapter's loginDone flag, which only a successful login callback sets to
        // true.
        return this.loginManager.isPaymentDone();
    }

    /**
     * Forgets the SDK login; the next login() opens the SDK's login view again.
     */
    public final void logout() {
        this.loginManager.loginDone = false;
    }
}
