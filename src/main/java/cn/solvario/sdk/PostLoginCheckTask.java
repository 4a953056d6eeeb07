/*
 * Before showing the account recovery view, checks in the background that the server config has a
 * phone number, a qq value and a recovery key and secret. The config is fetched and applied to the
 * shared CmgeAppService.config. When the key or secret is missing, a type-3 request is sent and
 * the key and secret are read from the "b" and "c" fields of the reply's JSON data. Any failure or
 * exception makes the result FALSE. On the UI thread, TRUE builds an AccountRecoverView from the
 * key and secret and shows it; FALSE shows a retry toast.
 */
package cn.solvario.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.solvario.sdk.network.ApiRequest;
import cn.solvario.sdk.network.ApiResponse;
import cn.solvario.sdk.util.ApiClient;
import cn.solvario.sdk.util.LogUtil;
import cn.solvario.sdk.util.StringUtil;
import cn.solvario.sdk.util.ToastUtil;
import cn.solvario.ui.AccountRecoverView;
import cn.solvario.ui.Dialogs;

import org.json.JSONObject;

/**
 * 检查
 */
class PostLoginCheckTask extends AsyncTask {

	private Context context;

	final LoginActivity activity;

	private Dialog waitDialog;

	public PostLoginCheckTask(LoginActivity l, Context context) {
		super();
		this.activity = l;
		this.context = context;
		waitDialog = Dialogs.showMessage(context, "请稍等...", true);
	}

	protected Boolean checkLoginInBackground(Void... params) {
		Boolean status = Boolean.FALSE;
		ApiClient client = ApiClient.getInstance(context);
		ApiResponse config = client.fetchConfig();
		if (config != null && config.code == 0) {
			try {
				CmgeAppService.applyConfig(config.data);
				// Both phone and qq must be non-empty; if either is missing, the recovery step is
				// never attempted.
				if (CmgeAppService.config != null && StringUtil.isEmpty(CmgeAppService.config.phone) == false
						&& StringUtil.isEmpty(CmgeAppService.config.qq) == false) {
					// If the key and secret are already known from the config, no extra request is
					// sent.
					if (StringUtil.isEmpty(CmgeAppService.config.recoverKey) == false
							&& StringUtil.isEmpty(CmgeAppService.config.recoverSecret) == false) {
						status = Boolean.TRUE;
					} else {
						ApiRequest s = new ApiRequest();
						s.type = 3;
						s.data = "{a:''}";
						ApiResponse result = client.request(s);
						if (result != null && result.code == 0) {
							LogUtil.log("result--->" + result.toString());
							String rel = result.data.toString();
							JSONObject jsonObject = new JSONObject(rel);
							// getString throws when a field is missing, and that exception is
							// caught below and yields FALSE. These writes change the shared config
							// from the background thread.
							CmgeAppService.config.recoverKey = jsonObject.getString("b");
							CmgeAppService.config.recoverSecret = jsonObject.getString("c");
							if (StringUtil.isEmpty(CmgeAppService.config.recoverKey) == false
									&& StringUtil.isEmpty(CmgeAppService.config.recoverSecret) == false) {
								status = Boolean.TRUE;
							} else {
								status = Boolean.FALSE;
							}
						} else {
							status = Boolean.FALSE;
						}
					}
				} else {
					status = Boolean.FALSE;
				}
			} catch (Exception e) {
				// This also covers a null result.data, malformed JSON and errors from applyConfig.
				status = Boolean.FALSE;
			}
		} else {
			status = Boolean.FALSE;
		}
		return status;
	}

	protected void onLoginCheckResult(Boolean result) {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		// The check compares references, which works because checkLoginInBackground only returns
		// the Boolean.TRUE and Boolean.FALSE constants.
		if (result == Boolean.TRUE) {
			activity.serverListView = new AccountRecoverView(context, CmgeAppService.config.recoverKey,
					CmgeAppService.config.recoverSecret);
			activity.serverListView.setClickHandler(activity);
			waitDialog.cancel();
			activity.showView(activity.serverListView);
		} else {
			ToastUtil.showToast(context, "请稍后重试..");
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return checkLoginInBackground();
	}

	@Override
	protected void onPostExecute(Object result) {
		onLoginCheckResult((Boolean) result);
	}

}
