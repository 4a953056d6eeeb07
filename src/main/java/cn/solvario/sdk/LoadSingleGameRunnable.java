/*
 * Fetches the detail for activity.selectedItem and posts the result, which may be null, to
 * activity.handler, where a handler such as GameInfoHandler renders it.
 */
package cn.solvario.sdk;

import android.os.Message;

import cn.solvario.sdk.network.GameDetail;
import cn.solvario.sdk.util.ApiClient;
import cn.solvario.sdk.util.LogUtil;

class LoadSingleGameRunnable implements Runnable {

	final PersonalcenterActivity activity;

	LoadSingleGameRunnable(final PersonalcenterActivity p) {
		this.activity = p;
	}

	@Override
	public void run() {
		LogUtil.log("请求单个游戏 -> " + activity.selectedItem.id);
		GameDetail result = ApiClient.getInstance(activity).fetchGameDetail(activity.selectedItem);

		// obtainMessage binds the message to activity.handler, so sendToTarget delivers it there.
		Message msg = activity.handler.obtainMessage();
		msg.obj = result;
		msg.sendToTarget();
	}
}
