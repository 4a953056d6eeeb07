package cn.solvario.sdk;

/**
 * First work of the SDK, on its background thread: loads the stored account, then starts
 * InitTask to fetch the server's settings.
 */
class StartupTask implements Runnable {
	final SolvarioSDKManager manager;

	StartupTask(SolvarioSDKManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		CmgeAppService.loadAccount(SolvarioSDKManager.mContext);
		manager.init();
	}
}
