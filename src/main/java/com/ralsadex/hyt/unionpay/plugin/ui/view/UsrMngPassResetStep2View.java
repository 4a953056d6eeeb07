/*
 * Second half of a password reset: shows the name and security question passed in by setAccount,
 * then sends the name, the answer and the new password in a resetPassword request. Only an
 * equality check runs here; unlike registration, no length rule is applied. On success the user is
 * sent to sign in.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;
import com.ralsadex.hyt.unionpay.plugin.ui.util.StepViewFactory;

/**
 * Password reset, second step: the answer to the account's security question and the new password twice.
 */
public class UsrMngPassResetStep2View extends StepView {

	public UsrMngPassResetStep2View(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_usr_mng_pass_reset2;
	}

	/**
	 * Empty until setAccount runs, and it is what the request names as the account.
	 */
	private String userName = "";

	public void setAccount(String userName, String question) {
		this.userName = userName;
		setText(R.id.tcl_usr_mng_reset2_uname, userName);
		setText(R.id.tcl_usr_mng_reset2_safe_ques, question);
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_usr_mng_reset2_finish, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!required(new int[] { R.id.tcl_usr_mng_reset2_anstxt, R.id.tcl_usr_mng_reset2_pass,
						R.id.tcl_usr_mng_reset2_pass_con }, new String[] { "答案", "新密码", "确认密码" })) {
					return;
				}
				// Compared after trimming, so values differing only in end spaces count as equal.
				if (!text(R.id.tcl_usr_mng_reset2_pass).equals(text(R.id.tcl_usr_mng_reset2_pass_con))) {
					toast("两次输入的密码不一致");
					return;
				}
				// The confirmation is only checked here and is not sent.
				request("resetPassword", v, new Done() {
					@Override
					public void run(Response response) {
						toast("密码已重置，请重新登录");
						go("FastPayStep1View");
					}
				}, "userName", userName, "answer", text(R.id.tcl_usr_mng_reset2_anstxt), "newPassword",
						text(R.id.tcl_usr_mng_reset2_pass));
			}
		});
		onClick(R.id.tcl_usr_mng_reset2_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("UsrMngPassResetStep1View");
			}
		});
	}
}
