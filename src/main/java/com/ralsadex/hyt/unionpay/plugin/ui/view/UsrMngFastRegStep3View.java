/*
 * Confirms a finished registration: setUserName fills in the new name and a fixed success message,
 * and the single button returns to sign-in on FastPayStep1View, where the new account logs in.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;
import com.ralsadex.hyt.unionpay.plugin.ui.util.StepViewFactory;

/**
 * Registration is done; the new user signs in from the first step.
 */
public class UsrMngFastRegStep3View extends StepView {

	public UsrMngFastRegStep3View(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_usr_mng_fast_reg3;
	}

	public void setUserName(String userName) {
		setText(R.id.tcl_usr_mng_reg3_uname, userName);
		// Set together with the name, so every caller of setUserName gets the same message.
		setText(R.id.tcl_usr_mng_reg3_inf, "注册成功，请使用新帐号登录");
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_usr_mng_reg3_backmerbtn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("FastPayStep1View");
			}
		});
	}
}
