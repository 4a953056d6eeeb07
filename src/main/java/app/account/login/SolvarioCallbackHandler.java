/*
 * Receives the login result from the SDK's login view as a LoginCallbackInfo in msg.obj and relays
 * it to SolvarioSdkAdapter.handler. Status 0 posts code 99 with an SdkConfig carrying the user id
 * and marks the owner logged in. Statuses -1 and -2 both post code 100 with no payload, and any
 * other status is ignored.
 */
package app.account.login;

import android.os.Handler;
import android.os.Message;

import cn.solvario.sdk.LoginCallbackInfo;

import app.account.SdkConfig;
import app.platform.Text;

final class SolvarioCallbackHandler extends Handler {
    final SolvarioSdkAdapter owner;

    SolvarioCallbackHandler(SolvarioSdkAdapter enclosingInstance) {
        this.owner = enclosingInstance;
    }

    @Override
    public final void handleMessage(Message msg) {
        LoginCallbackInfo callbackInfo = (LoginCallbackInfo) msg.obj;
        SdkConfig sdkConfig = new SdkConfig();
        sdkConfig.appId = new Text(callbackInfo.userId + "");
        switch (callbackInfo.statusCode) {
        case -2:
            SolvarioSdkAdapter.handler.postMessage(100, null);
            break;

        case 0:
            SolvarioSdkAdapter.handler.postMessage(99, sdkConfig);
            // This is the only path that sets loginDone; failed or unknown statuses leave it
            // unchanged.
            this.owner.loginDone = true;
            break;

        case -1:
            SolvarioSdkAdapter.handler.postMessage(100, null);
            break;

        default:
            break;
        }
    }
}
