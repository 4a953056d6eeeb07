package cn.solvario.sdk;

import android.os.Message;

import cn.solvario.sdk.network.ApiResponse;
import cn.solvario.sdk.util.ApiClient;

/**
 * One bind-phone call on its own thread. The answer (null when the server could not be reached)
 * goes to the activity's handler as message what, to be handled on the UI thread.
 */
class PhoneRequestTask extends Thread {
	final BindMobilePhoneActivity activity;
	private final int type;
	private final String first;
	private final String second;
	private final byte cmd;
	private final int what;

	PhoneRequestTask(BindMobilePhoneActivity activity, int type, String first, String second, byte cmd, int what) {
		this.activity = activity;
		this.type = type;
		this.first = first;
		this.second = second;
		this.cmd = cmd;
		this.what = what;
	}

	@Override
	public void run() {
		ApiResponse response = ApiClient.getInstance(activity).phoneRequest(type, first, second, cmd);
		Message msg = activity.handler.obtainMessage(what, response);
		activity.handler.sendMessage(msg);
	}
}
