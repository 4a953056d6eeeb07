/*
 * Performs a quick login with ApiClient.quickLogin in the background. The constructor picks the
 * progress UI: it reuses the account select view's progress dialog if that is showing, otherwise
 * it shows its own LoginLoadingDialog. Either dialog's cancel sets the cancelled flag. When the
 * result arrives, a cancelled task only logs. Otherwise both progress UIs are closed. On code 0
 * the stored account is copied into the view and the result goes to onPostLogin; a failure shows a
 * toast and clears loggedIn.
 */
package cn.solvario.sdk;

import android.content.Context;
import android.os.AsyncTask;

import cn.solvario.sdk.network.ApiResponse;
import cn.solvario.sdk.util.ApiClient;
import cn.solvario.sdk.util.LogUtil;

/**
 * 快速登录
 */
class QuickLoginTask extends AsyncTask {

	Context context;
	boolean cancelled;
	LoginLoadingDialog loadingDialog;
	final LoginActivity activity;

	QuickLoginTask(LoginActivity l, Context c) {
		super();
		cancelled = false;
		this.activity = l;
		this.context = c;
		cancelled = false;
		// Only one cancel listener is installed. When the existing dialog is reused, loadingDialog
		// stays null, which handleQuickLoginResult checks for.
		if (activity.accountSelectView.progressDialog != null && activity.accountSelectView.progressDialog.isShowing()) {
			activity.accountSelectView.progressDialog.setOnCancelListener(new QuickLoginDialogCancelListener(this, l));
		} else {
			loadingDialog = new LoginLoadingDialog(l, c);
			loadingDialog.setOnCancelListener(new QuickLoginCancelListener(this, l));
			loadingDialog.show();
		}
	}

	@Override
	protected void onPreExecute() {
	}

	protected ApiResponse fetchQuickLogin(Void... params) {
		ApiClient client = ApiClient.getInstance(context);
		return client.quickLogin();
	}

	protected void handleQuickLoginResult(ApiResponse result) {
		LogUtil.log("AsyncTask完成");
		// After a cancel nothing is closed or shown, and loggedIn is left as it was.
		if (cancelled) {
			LogUtil.log("已经取消快速登录");
		} else {
			activity.accountSelectView.dismissProgress();
			// 关闭Dialog
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.cancel();
			}
			if (result != null) {
				if (result.code == 0) {
					// Reads CmgeAppService.account, which must already be filled when the server
					// returns code 0, or this line throws.
					activity.accountSelectView.setAccount(CmgeAppService.account.userName);
					activity.accountSelectView.setPassword(CmgeAppService.account.password);
					activity.onPostLogin(result);
				} else {
					activity.showToast("快速登录失败");
					CmgeAppService.loggedIn = false;
				}
			} else {
				activity.showToast("快速登录失败");
				CmgeAppService.loggedIn = false;
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchQuickLogin();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleQuickLoginResult((ApiResponse) result);
	}

}
