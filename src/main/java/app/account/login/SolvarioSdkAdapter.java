/*
 * Bridges game requests to the login SDK through the main handler. requestLogin and requestPayment
 * post code 1 or 5 with the adapter itself as obj. onMessage turns those codes into the SDK's
 * login or payment view. Payment arguments wait in fields between the request and onMessage, so a
 * second requestPayment made before that point replaces the first one's values.
 */
package app.account.login;

import android.os.Message;

import cn.solvario.sdk.SolvarioSDKManager;

import app.base.GameContext;
import app.platform.MessageHandler;

public final class SolvarioSdkAdapter extends SdkAdapter implements MessageHandler {
    private int serverId;
    private String productName;
    private int amount;
    private String orderNo;
    private String extra;
    /**
     * Set by SolvarioCallbackHandler on a successful login and cleared by SdkFacade.logout.
     */
    boolean loginDone = false;

    public SolvarioSdkAdapter() {
    }

    public final void requestLogin() {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = this;
        GameContext.mainHandler.sendMessage(msg);
    }

    public final void requestPayment(int serverId, String productName, int amount, String orderNo, String extra) {
        this.serverId = serverId;
        this.productName = productName;
        this.amount = amount;
        this.orderNo = orderNo;
        this.extra = extra;
        Message msg = new Message();
        msg.what = 5;
        msg.obj = this;
        GameContext.mainHandler.sendMessage(msg);
    }

    @Override
    public final void onMessage(Message msg) {
        switch (msg.what) {
        case 1: {
            // A new callback handler is made for each login, each bound to this adapter.
            SolvarioCallbackHandler handler = new SolvarioCallbackHandler(this);
            SolvarioSDKManager.getInstance(getActivity()).showLoginView(handler, 1);
            break;
        }

        case 5: {
            // The fields are read when code 5 is handled, not when it was requested, so they hold
            // the latest requestPayment values.
            String productNameCopy = productName;
            int amountCopy = amount;
            String orderNoCopy = orderNo;
            String extraCopy = extra;
            SolvarioSDKManager.getInstance(getActivity()).showPaymentView(this.serverId, productNameCopy, amountCopy, orderNoCopy, extraCopy);
            // Code 101 is posted as soon as the payment view is shown, without waiting for any
            // payment result.
            handler.postMessage(101, null);
            break;
        }
        default:
            break;
        }
    }

    public final boolean isPaymentDone() {
        return loginDone;
    }
}
