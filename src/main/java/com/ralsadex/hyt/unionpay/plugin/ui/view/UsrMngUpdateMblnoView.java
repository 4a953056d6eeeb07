/*
 * Changes the account's mobile number. The SMS code goes to the new number typed on the screen;
 * confirm sends that number and the code in an updateMobile request, and on success writes the
 * number into the session. Later SMS buttons that use the session number, on the payment and
 * password screens, then send to the new one.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;

/**
 * Changing the account's mobile number: the new number, confirmed by an SMS code sent to it.
 */
public class UsrMngUpdateMblnoView extends StepView {

	public UsrMngUpdateMblnoView(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_usr_mng_update_mblno;
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_usr_mng_mblno_shortMsgBtn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSms(v, text(R.id.tcl_usr_mng_mblno_newmblno));
			}
		});
		onClick(R.id.tcl_usr_mng_mblno_confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!required(new int[] { R.id.tcl_usr_mng_mblno_newmblno, R.id.tcl_usr_mng_mblno_shortMsgCode },
						new String[] { "新手机号", "短信验证码" })) {
					return;
				}
				// Captured before the request so the session gets the number that was sent.
				final String mobile = text(R.id.tcl_usr_mng_mblno_newmblno);
				request("updateMobile", v, new Done() {
					@Override
					public void run(Response response) {
						session().setMobile(mobile);
						toast("手机号修改成功");
						go("UsrMngStep1View");
					}
				}, "mobile", mobile, "smsCode", text(R.id.tcl_usr_mng_mblno_shortMsgCode));
			}
		});
		onClick(R.id.tcl_usr_mng_mblno_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("UsrMngStep1View");
			}
		});
	}

	@Override
	protected void onShow() {
		// Shows the current session number, which changes only after a successful update.
		setText(R.id.tcl_usr_mng_mblno_mblno, session().getMobile());
	}
}
