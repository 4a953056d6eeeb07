/*
 * Sends an ApiRequest of type 1 with data "1" and no GameInfo through ApiClient.sendRequest; the
 * call's return value, if any, is not kept.
 */
package cn.solvario.sdk;

import cn.solvario.sdk.network.ApiRequest;
import cn.solvario.sdk.network.GameInfo;
import cn.solvario.sdk.util.ApiClient;

class LoadUserInfoRunnable implements Runnable {

	final PersonalcenterActivity activity;

	LoadUserInfoRunnable(PersonalcenterActivity a) {
		this.activity = a;
	}

	@Override
	public void run() {
		ApiRequest req = new ApiRequest();
		req.type = 1;
		req.data = "1";
		ApiClient.getInstance(activity).sendRequest((GameInfo) null, req);
	}

}
