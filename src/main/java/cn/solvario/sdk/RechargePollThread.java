/*
 * Reports a finished recharge to the server. It calls checkRecharge until a reply comes back with
 * code 0, sleeping 60 seconds after each failed attempt.
 */
package cn.solvario.sdk;

import android.content.Context;

import cn.solvario.sdk.network.ApiResponse;
import cn.solvario.sdk.network.RechargeInfo;
import cn.solvario.sdk.util.ApiClient;
import cn.solvario.sdk.util.LogUtil;

/** 充值后调用服务器接口回馈complete轮询 */
class RechargePollThread extends Thread {

	private Context context;

	private RechargeInfo rechargeInfo;

	public RechargePollThread(Context context, RechargeInfo rechargeInfo) {
		this.rechargeInfo = rechargeInfo;
		this.context = context;
	}

	@Override
	public void run() {
		boolean isReturn = false;
		int count = 0;
		while (!isReturn) {
			LogUtil.log("充值后返回给服务器的信息---->" + rechargeInfo.toString());
			ApiResponse result = ApiClient.getInstance(context).checkRecharge(rechargeInfo);
			if (result != null && result.code == 0) {
				isReturn = true;
			} else {
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				count++;
				// Five failures end the loop. That means at most 5 checkRecharge calls and 5 ×
				// 60000 ms of sleep; an interrupted sleep still counts as an attempt.
				if (count == 5) {
					isReturn = true;
				}
			}
		}
	}
}
