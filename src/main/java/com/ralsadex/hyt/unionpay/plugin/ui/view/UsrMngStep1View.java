/*
 * Account page that reads the user name and mobile from the session each time it shows, so a
 * number saved by UsrMngUpdateMblnoView appears on return. Its buttons open card management,
 * password change and mobile change; the exit button returns to FastPayStep2View, whose showing
 * fetches the cards again and so picks up binding changes made in card management.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;

/**
 * The account's own page: its name and mobile number, and the ways to its cards, password and number.
 */
public class UsrMngStep1View extends StepView {

	public UsrMngStep1View(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_usr_mng_step1;
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_usr_mng_bind_card, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("UsrMngCardMngStep1View");
			}
		});
		onClick(R.id.tcl_usr_mng_password_mng, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("UsrMngUpdatePassView");
			}
		});
		onClick(R.id.tcl_usr_mng_mblno_mng, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("UsrMngUpdateMblnoView");
			}
		});
		onClick(R.id.tcl_exitpay1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("FastPayStep2View");
			}
		});
	}

	@Override
	protected void onShow() {
		setText(R.id.tcl_usr_mng_usr_name_val, session().getUserName());
		setText(R.id.tcl_usr_mng_mobileno_val, session().getMobile());
	}
}
