/*
 * Changes the user's password in the background while a non-cancelable spinner blocks the personal
 * center screen. The constructor shows the RotatingLoadingDialog right away, before execute is
 * called. doInBackground runs ApiClient.changePassword with the stored new password. onPostExecute
 * then runs on the UI thread: it closes the spinner and shows a toast. Only a response with code 0
 * clears the new-password field, restores its hint and pops the current view; a null response or
 * any other code leaves the screen as it is.
 */
package cn.solvario.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.solvario.sdk.network.ApiResponse;
import cn.solvario.sdk.util.ApiClient;
import cn.solvario.sdk.util.ToastUtil;

/**
 * 修改密码
 */
class ChangePasswordTask extends AsyncTask {
	final PersonalcenterActivity activity;
	private Context context;

	private String newPassword;

	private Dialog loadingDialog;

	public ChangePasswordTask(PersonalcenterActivity p, PersonalcenterActivity activity, String newPassword) {
		super();
		this.activity = p;
		this.context = activity;
		this.newPassword = newPassword;
		loadingDialog = new RotatingLoadingDialog(p, context);
		// The spinner cannot be dismissed by the user, and the task has no cancelled flag, so the
		// result is always applied.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	protected ApiResponse changePasswordInBackground(Void... params) {
		ApiResponse response = ApiClient.getInstance(context).changePassword(newPassword);
		return response;
	}

	protected void handleChangePasswordResult(ApiResponse result) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
		if (result != null) {
			// A null response and a non-zero code both end in the same failure toast.
			if (result.code == 0) {
				ToastUtil.showToast(context, "修改成功");
				// 清空密码输入框，同时设置新密码Hint
				activity.passwordView.newPasswordField.setText("");
				activity.passwordView.newPasswordField.setHint("新密码");
				activity.popView();
			} else {
				ToastUtil.showToast(context, "修改密码失败");
			}
		} else {
			ToastUtil.showToast(context, "修改密码失败");
		}
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return changePasswordInBackground();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleChangePasswordResult((ApiResponse) result);
	}

}
