package cn.solvario.sdk;

import cn.solvario.sdk.network.ApiResponse;
import cn.solvario.sdk.network.ConfigItem;
import cn.solvario.sdk.util.ApiClient;
import cn.solvario.sdk.util.LogUtil;

/**
 * Fetches the SDK's settings and the payment channels from the account server. Without a
 * network both stay unset; the screens fetch them again when they need them.
 */
class InitTask implements Runnable {
	final SolvarioSDKManager manager;

	InitTask(SolvarioSDKManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		ApiClient client = ApiClient.getInstance(SolvarioSDKManager.mContext);
		ApiResponse config = client.fetchConfig();
		if (config != null && config.code == 0) {
			CmgeAppService.applyConfig(config.data);
		} else {
			LogUtil.log("InitTask: no config");
		}
		ConfigItem[] items = client.fetchPayChannels();
		if (items != null) {
			CmgeAppService.items = items;
		}
	}
}
