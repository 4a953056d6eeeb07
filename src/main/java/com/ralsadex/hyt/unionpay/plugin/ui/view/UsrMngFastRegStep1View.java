/*
 * Validates the new account's name and password on the device and hands both to the second
 * registration step; nothing is sent to the server here. Checks run in order and stop at the first
 * failure: all fields filled, name format, password length, matching confirmation.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;
import com.ralsadex.hyt.unionpay.plugin.ui.util.StepViewFactory;

/**
 * Registration, first step: the user name and the password twice, checked here before the security question is asked.
 */
public class UsrMngFastRegStep1View extends StepView {

	public UsrMngFastRegStep1View(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_usr_mng_fast_reg1;
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_usr_mng_reg_nextbtn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!required(new int[] { R.id.tcl_usr_mng_reg_usrname, R.id.tcl_usr_mng_reg_pswd,
						R.id.tcl_usr_mng_reg_confpswd }, new String[] { "用户名", "密码", "确认密码" })) {
					return;
				}
				String name = text(R.id.tcl_usr_mng_reg_usrname);
				String password = text(R.id.tcl_usr_mng_reg_pswd);
				// A letter followed by 3 to 19 letters, digits or underscores, so 4 to 20
				// characters: "a_12" passes, "1abc" and "abc" fail.
				if (!name.matches("^[A-Za-z][A-Za-z0-9_]{3,19}$")) {
					toast("用户名须为4-20位字母、数字或下划线，以字母开头");
					return;
				}
				// The length is of the trimmed text, since text() trims, so spaces at either end
				// are not counted and are not kept.
				if (password.length() < 6 || password.length() > 20) {
					toast("密码须为6-20位");
					return;
				}
				if (!password.equals(text(R.id.tcl_usr_mng_reg_confpswd))) {
					toast("两次输入的密码不一致");
					return;
				}
				UsrMngFastRegStep2View next = (UsrMngFastRegStep2View) StepViewFactory.getView(context, flipper,
						"UsrMngFastRegStep2View");
				// setAccount must come before show, so the view is fetched from the factory
				// directly instead of through go.
				next.setAccount(name, password);
				next.show();
			}
		});
		onClick(R.id.tcl_usr_mng_reg_backmer, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("FastPayStep1View");
			}
		});
	}
}
