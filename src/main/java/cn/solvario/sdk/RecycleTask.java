package cn.solvario.sdk;

import cn.solvario.sdk.util.BitmapCache;

/**
 * Ends the SDK's session when the game closes: the account is signed out and the SDK's caches
 * are dropped, so the next start begins afresh.
 */
class RecycleTask implements Runnable {
	final SolvarioSDKManager manager;

	RecycleTask(SolvarioSDKManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		CmgeAppService.loggedIn = false;
		BitmapCache.getInstance(SolvarioSDKManager.mContext).clear();
		synchronized (SolvarioSDKManager.class) {
			if (SolvarioSDKManager.instance == manager) {
				SolvarioSDKManager.instance = null;
			}
		}
	}
}
