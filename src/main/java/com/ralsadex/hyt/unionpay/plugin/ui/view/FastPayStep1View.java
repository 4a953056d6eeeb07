/*
 * Signs the user in and hands control to the default-card payment screen; the other buttons only
 * switch screens. A successful login stores the user name and the server's mobile number in the
 * shared session, which FastPayStep2View reads when it shows and which sendSms later uses. The
 * picture-code widget's refresh is called on every showing.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;
import com.ralsadex.hyt.unionpay.plugin.ui.util.ValidCodePic;

/**
 * Sign-in with a UnionPay account (name, password, picture code). From here the user may also pay
 * by card without an account, register, or reset a forgotten password.
 */
public class FastPayStep1View extends StepView {

	public FastPayStep1View(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_fast_pay_step1;
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_fastpay_step1_login_btn, new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Checked in order: name, password, picture code; the first empty one is reported
				// and nothing is sent.
				if (!required(new int[] { R.id.tcl_fastpay_step1_login_name, R.id.tcl_fastpay_step1_login_password,
						R.id.tcl_fastpay_step1_valid_code }, new String[] { "用户名", "密码", "验证码" })) {
					return;
				}
				// Read before the request so the session gets the name that was sent, not later
				// edits to the field.
				final String name = text(R.id.tcl_fastpay_step1_login_name);
				request("login", v, new Done() {
					@Override
					public void run(Response response) {
						session().setUserName(name);
						session().setMobile(response.get("mobile"));
						// Only the password is cleared; the name stays in its field for the next
						// sign-in.
						setText(R.id.tcl_fastpay_step1_login_password, "");
						go("FastPayStep2View");
					}
				}, "userName", name, "password", text(R.id.tcl_fastpay_step1_login_password), "validCode",
						text(R.id.tcl_fastpay_step1_valid_code));
			}
		});
		onClick(R.id.tcl_fastpay_step1_to_directpay, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("AuthpayStep1View");
			}
		});
		onClick(R.id.tcl_fastpay_step1_forget_password, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("UsrMngPassResetStep1View");
			}
		});
		onClick(R.id.tcl_usr_mng_reg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("UsrMngFastRegPactView");
			}
		});
	}

	/**
	 * Runs on each showing, including a return from the failure or reset screens, not just the
	 * first.
	 */
	@Override
	protected void onShow() {
		((ValidCodePic) find(R.id.tcl_fastpay_step1_validCode_img)).refresh();
	}
}
