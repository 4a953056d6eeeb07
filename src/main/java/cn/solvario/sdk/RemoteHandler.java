package cn.solvario.sdk;

import android.os.Handler;
import android.os.Message;

import cn.solvario.sdk.remote.RemoteClient;
import cn.solvario.sdk.util.ToastUtil;
import cn.solvario.ui.Dialogs;

/**
 * Takes the billing call's answer on the UI thread. A paid order is reported to the account
 * server (RechargePollThread) and the in-progress notice is shown; the game's own server credits
 * the purchase. An unpaid or failed one is only told to the user.
 */
class RemoteHandler extends Handler {
	final RemoteCall call;

	RemoteHandler(RemoteCall call) {
		this.call = call;
	}

	@Override
	public void handleMessage(Message msg) {
		if (call.activity == null || call.activity.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case RemoteClient.WHAT_PAID:
			new RechargePollThread(call.activity.getApplicationContext(), call.info).start();
			Dialogs.showProgress(call.activity);
			break;
		case RemoteClient.WHAT_UNPAID:
			ToastUtil.showToast(call.activity, "支付未完成，请稍后重试");
			break;
		default:
			ToastUtil.showToast(call.activity, "支付失败，请检查网络后重试");
			break;
		}
	}
}
