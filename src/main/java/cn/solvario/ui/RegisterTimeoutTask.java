/*
 * LoginView posts this with a 3000 ms delay when not in login mode. If the wait dialog is still
 * showing, it cancels the dialog with a toast when there is no network. Otherwise it replays a
 * trial-button tap through LoginView.onClick.
 */
package cn.solvario.ui;

import cn.solvario.sdk.util.NetworkUtil;
import cn.solvario.sdk.util.ToastUtil;

class RegisterTimeoutTask implements Runnable
{
	final LoginView loginView;

	RegisterTimeoutTask(LoginView paramLoginView)
	{
		this.loginView = paramLoginView;
	}

	public void run()
	{
		if ((this.loginView.progressDialog != null) && (this.loginView.progressDialog.isShowing()))
			if (!NetworkUtil.isNetworkAvailable(this.loginView.activity))
			{
				ToastUtil.showToast(this.loginView.activity, "网络连接失败，请检查网络设置");
				this.loginView.progressDialog.cancel();
			}
			else
			{
				this.loginView.onClick(this.loginView.trialButton);
			}
	}
}
