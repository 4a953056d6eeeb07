package cn.solvario.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.solvario.sdk.network.ApiResponse;
import cn.solvario.sdk.util.StringUtil;
import cn.solvario.sdk.util.ToastUtil;
import cn.solvario.ui.BindingPhoneView;

/**
 * Handles the bind-phone screen's answers on the UI thread: 1 a code was sent (the resend button
 * counts down), 2 the number is bound, 3 the old number is confirmed and the new one is asked for,
 * 50001 the number is unbound. TICK advances the countdown once a second.
 */
class ActivityHandler extends Handler {
	static final int TICK = 99;

	final BindMobilePhoneActivity activity;

	ActivityHandler(BindMobilePhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == TICK) {
			tick();
			return;
		}
		activity.dismissDialog();
		ApiResponse response = (ApiResponse) msg.obj;
		boolean ok = response != null && response.code == 0;
		if (!ok) {
			if (msg.what == 1 && activity.currentPage != null) {
				activity.currentPage.setButtonEnabled(true);
			}
			String text = response == null ? "网络连接失败，请检查网络设置"
					: (StringUtil.isEmpty(response.message) ? "操作失败，请稍后重试" : response.message);
			ToastUtil.showToast(activity, text);
			return;
		}
		switch (msg.what) {
		case 1:
			VerifyInfo info = activity.parseResponse(response.data);
			if (info == null) {
				info = new VerifyInfo(activity);
			}
			if (info.count <= 0) {
				info.count = 60;
			}
			activity.verifyInfo = info;
			ToastUtil.showToast(activity, "验证码已发送");
			removeMessages(TICK);
			tick();
			break;
		case 2:
			ToastUtil.showToast(activity, "手机绑定成功");
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			break;
		case 3:
			removeMessages(TICK);
			activity.verifyInfo = null;
			activity.rebindPage = new BindingPhoneView(activity);
			activity.rebindPage.setClickHandler(activity);
			activity.showPage(activity.rebindPage);
			break;
		case 50001:
			ToastUtil.showToast(activity, "手机解绑成功");
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the seconds left on the current page's code button and enables it at zero.
	 */
	private void tick() {
		VerifyInfo info = activity.verifyInfo;
		if (activity.currentPage == null) {
			return;
		}
		if (info == null || info.count <= 0) {
			activity.currentPage.setButtonEnabled(true);
			activity.currentPage.setButtonText("获取验证码");
			return;
		}
		activity.currentPage.setButtonEnabled(false);
		activity.currentPage.setButtonText(info.count + "秒后重新获取");
		info.count--;
		sendEmptyMessageDelayed(TICK, 1000L);
	}
}
