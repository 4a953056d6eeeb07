/*
 * First half of a password reset. The SMS button sends a code to the number typed on this screen,
 * not the session's, after sendSms checks it is 1 followed by ten digits. Next sends name, mobile,
 * SMS code and picture code in one resetCheck request; on success the name and the server's
 * security question go to the second step through setAccount before it shows. The picture-code
 * widget's refresh runs on each showing.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;
import com.ralsadex.hyt.unionpay.plugin.ui.util.StepViewFactory;
import com.ralsadex.hyt.unionpay.plugin.ui.util.ValidCodePic;

/**
 * Password reset, first step: the user name and mobile number, proved by an SMS code and the picture code.
 */
public class UsrMngPassResetStep1View extends StepView {

	public UsrMngPassResetStep1View(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_usr_mng_pass_reset1;
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_usr_mng_reset1_shortmsg_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or malformed number is stopped by sendSms with a toast and no request.
				sendSms(v, text(R.id.tcl_usr_mng_reset1_mblno));
			}
		});
		onClick(R.id.tcl_usr_mng_reset1_next, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!required(new int[] { R.id.tcl_usr_mng_reset1_usrname, R.id.tcl_usr_mng_reset1_mblno,
						R.id.tcl_usr_mng_reset1_mobilemac, R.id.tcl_usr_mng_reset1_validcode },
						new String[] { "用户名", "手机号", "短信验证码", "验证码" })) {
					return;
				}
				// Captured now so the second step gets the name that was checked, even if the
				// field changes while the request runs.
				final String name = text(R.id.tcl_usr_mng_reset1_usrname);
				request("resetCheck", v, new Done() {
					@Override
					public void run(Response response) {
						UsrMngPassResetStep2View next = (UsrMngPassResetStep2View) StepViewFactory.getView(context,
								flipper, "UsrMngPassResetStep2View");
						next.setAccount(name, response.get("question"));
						next.show();
					}
				}, "userName", name, "mobile", text(R.id.tcl_usr_mng_reset1_mblno), "smsCode",
						text(R.id.tcl_usr_mng_reset1_mobilemac), "validCode", text(R.id.tcl_usr_mng_reset1_validcode));
			}
		});
		onClick(R.id.tcl_usr_mng_reset1_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("FastPayStep1View");
			}
		});
	}

	@Override
	protected void onShow() {
		((ValidCodePic) find(R.id.tcl_usr_mng_reset1_validcode_img)).refresh();
	}
}
