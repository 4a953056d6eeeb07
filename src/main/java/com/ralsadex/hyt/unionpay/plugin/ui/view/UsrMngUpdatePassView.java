/*
 * Changes the account's password. The SMS code is sent to the session's mobile number; confirm
 * checks the four fields in order and that the new password matches its confirmation, then sends
 * old password, new password and code in an updatePassword request. The confirmation itself is not
 * sent. The current number is shown on each showing.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;

/**
 * Changing the account's password: old and new password twice, confirmed by an SMS code.
 */
public class UsrMngUpdatePassView extends StepView {

	public UsrMngUpdatePassView(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_usr_mng_update_pswd;
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_usr_mng_pass_shortmsgBtn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSms(v, session().getMobile());
			}
		});
		onClick(R.id.tcl_usr_mng_pass_confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!required(new int[] { R.id.tcl_usr_mng_pass_oldpass, R.id.tcl_usr_mng_pass_newpass,
						R.id.tcl_usr_mng_pass_confirmpass, R.id.tcl_usr_mng_pass_shortMsgCode },
						new String[] { "原密码", "新密码", "确认密码", "短信验证码" })) {
					return;
				}
				// Compared after trimming; no length rule runs here, unlike registration.
				if (!text(R.id.tcl_usr_mng_pass_newpass).equals(text(R.id.tcl_usr_mng_pass_confirmpass))) {
					toast("两次输入的密码不一致");
					return;
				}
				request("updatePassword", v, new Done() {
					@Override
					public void run(Response response) {
						toast("密码修改成功");
						// The three password fields are cleared on success; the SMS code field
						// keeps its text.
						setText(R.id.tcl_usr_mng_pass_oldpass, "");
						setText(R.id.tcl_usr_mng_pass_newpass, "");
						setText(R.id.tcl_usr_mng_pass_confirmpass, "");
						go("UsrMngStep1View");
					}
				}, "oldPassword", text(R.id.tcl_usr_mng_pass_oldpass), "newPassword",
						text(R.id.tcl_usr_mng_pass_newpass), "smsCode", text(R.id.tcl_usr_mng_pass_shortMsgCode));
			}
		});
		onClick(R.id.tcl_usr_mng_pass_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("UsrMngStep1View");
			}
		});
	}

	@Override
	protected void onShow() {
		// Read from the session, so it reflects a change made on the mobile-number screen.
		setText(R.id.tcl_usr_mng_pass_mblno, session().getMobile());
	}
}
