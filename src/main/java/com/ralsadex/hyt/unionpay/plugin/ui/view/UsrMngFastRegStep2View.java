/*
 * Completes registration: it holds the name and password from step one, collects the security
 * question and answer, and sends all four in one register request. On success the name goes on to
 * the third step, which shows it.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;
import com.ralsadex.hyt.unionpay.plugin.ui.util.StepViewFactory;

/**
 * Registration, second step: a security question and its answer, then the bank server makes the account.
 */
public class UsrMngFastRegStep2View extends StepView {

	public UsrMngFastRegStep2View(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_usr_mng_fast_reg2;
	}

	/**
	 * Empty until setAccount runs; if the screen were shown without it, register would send empty
	 * strings.
	 */
	private String userName = "";
	private String password = "";

	public void setAccount(String userName, String password) {
		this.userName = userName;
		this.password = password;
		// The welcome line shows the name only; the password is kept in the field and never
		// displayed.
		setText(R.id.tcl_usr_mng_reg2_weltxt, userName);
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_usr_mng_reg2_finish, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!required(new int[] { R.id.tcl_usr_mng_reg2_safe_ques, R.id.tcl_usr_mng_reg2_ans },
						new String[] { "安全问题", "答案" })) {
					return;
				}
				request("register", v, new Done() {
					@Override
					public void run(Response response) {
						// setUserName is called before show so the third step has its text when it
						// appears.
						UsrMngFastRegStep3View next = (UsrMngFastRegStep3View) StepViewFactory.getView(context, flipper,
								"UsrMngFastRegStep3View");
						next.setUserName(userName);
						next.show();
					}
				}, "userName", userName, "password", password, "question", text(R.id.tcl_usr_mng_reg2_safe_ques),
						"answer", text(R.id.tcl_usr_mng_reg2_ans));
			}
		});
		onClick(R.id.tcl_usr_mng_reg2_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back sends nothing and leaves the stored name and password until the next
				// setAccount.
				go("UsrMngFastRegStep1View");
			}
		});
	}
}
