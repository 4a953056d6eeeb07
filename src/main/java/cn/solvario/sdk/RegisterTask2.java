/*
 * Registers a new account with the given username and password in the background. A
 * LoginLoadingDialog showing the registering message is shown as soon as the task is constructed.
 * On the UI thread, a cancelled task only logs. Otherwise the dialog is closed: code 0 hands the
 * result to activity.onPostLogin, any other code shows the server's message, and null shows a
 * generic failure toast.
 */
package cn.solvario.sdk;

import android.content.Context;
import android.os.AsyncTask;

import cn.solvario.sdk.network.ApiResponse;
import cn.solvario.sdk.util.ApiClient;
import cn.solvario.sdk.util.LogUtil;

/**
 * 注册
 */
class RegisterTask2 extends AsyncTask {
	Context context;
	boolean cancelled = false;
	LoginLoadingDialog loadingDialog;
	final LoginActivity activity;
	String username;
	String password;

	RegisterTask2(LoginActivity l, Context c, String user, String pass) {
		super();
		this.activity = l;
		this.context = c;
		this.username = user;
		this.password = pass;
		loadingDialog = new LoginLoadingDialog(l, context);
		loadingDialog.setMessage("正在注册...");
		cancelled = false;
		// The listener must be set before show, so that a cancel right after the dialog appears
		// still marks this task.
		loadingDialog.setOnCancelListener(new RegisterCancelListener(this, l));
		loadingDialog.show();
	}

	@Override
	protected void onPreExecute() {
	}

	protected ApiResponse fetchRegister(Void... params) {
		ApiClient client = ApiClient.getInstance(context);
		return client.register(username, password);
	}

	protected void handleRegisterResult(ApiResponse result) {
		// The cancelled flag is checked before anything else, so an abandoned registration never
		// logs the user in.
		if (cancelled) {
			LogUtil.log("已经取消注册");
		} else {
			// 关闭Dialog
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.cancel();
			}
			if (result != null) {
				if (result.code == 0) {
					activity.onPostLogin(result);
				} else {
					activity.showToast("注册失败： " + result.message);
				}
			} else {
				activity.showToast("注册失败");
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchRegister();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleRegisterResult((ApiResponse) result);
	}

}
