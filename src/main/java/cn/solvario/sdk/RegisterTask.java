package cn.solvario.sdk;

import android.content.Context;
import android.os.AsyncTask;

import cn.solvario.sdk.network.ApiResponse;
import cn.solvario.sdk.util.ApiClient;
import cn.solvario.sdk.util.LogUtil;

/**
 * 帐号登录: signs in with the name and password typed on the login screen.
 */
class RegisterTask extends AsyncTask {
	Context context;
	boolean cancelled = false;
	LoginLoadingDialog loadingDialog;
	final LoginActivity activity;
	String username;
	String password;

	/**
	 * Must be built on the UI thread. While the login screen's own waiting dialog shows, it
	 * stands for the progress and its cancel stops this task; otherwise a loading dialog is
	 * shown.
	 */
	RegisterTask(LoginActivity l, Context c, String user, String pass) {
		super();
		this.activity = l;
		this.context = c;
		this.username = user;
		this.password = pass;
		cancelled = false;
		if (activity.accountSelectView.progressDialog != null && activity.accountSelectView.progressDialog.isShowing()) {
			activity.accountSelectView.progressDialog.setOnCancelListener(new SecondaryCancelListener(this, l));
		} else {
			loadingDialog = new LoginLoadingDialog(l, c);
			loadingDialog.setOnCancelListener(new PrimaryCancelListener(this, l));
			loadingDialog.show();
		}
	}

	protected ApiResponse fetchLogin() {
		return ApiClient.getInstance(context).login(username, password);
	}

	protected void handleLoginResult(ApiResponse result) {
		if (cancelled) {
			LogUtil.log("已经取消登录");
			return;
		}
		activity.accountSelectView.dismissProgress();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
		if (result != null && result.code == 0) {
			activity.onPostLogin(result);
		} else if (result != null) {
			activity.showToast("登录失败： " + result.message);
			CmgeAppService.loggedIn = false;
		} else {
			activity.showToast("登录失败");
			CmgeAppService.loggedIn = false;
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchLogin();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleLoginResult((ApiResponse) result);
	}
}
