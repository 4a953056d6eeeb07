/*
 * Second add-card step. setCard fills in the card name and mobile from step one and keeps the
 * mobile for SMS resends. Confirm requires the password and SMS code, then sends "bindCard" with
 * the session's card number, the mobile, CVN2, expiry, password and SMS code. In its Done, step
 * three is shown with the card name from this answer.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;

/**
 * Adding a card, second step: the card's CVN2, expiry and password, and the SMS code.
 */
public class AddBankCardStep2View extends StepView {

	public AddBankCardStep2View(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_add_bankcard_step2;
	}

	/**
	 * Stays "" until setCard runs, so an earlier resend would go to an empty number.
	 */
	private String mobile = "";

	public void setCard(String cardName, String mobile) {
		// Null becomes "", so both the resend and bindCard always send a string.
		this.mobile = mobile == null ? "" : mobile;
		setText(R.id.tcl_add_bnkcard2_card_type, cardName);
		setText(R.id.tcl_add_bnkcard2_mobile_no, this.mobile);
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_add_bnkcard2_shortMsgRepeatBtn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The SMS is sent to the mobile held from setCard, not one read from the screen.
				sendSms(v, mobile);
			}
		});
		onClick(R.id.tcl_add_bnkcard2_confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only these two fields are required; CVN2 and expiry are sent as typed, even when
				// empty.
				if (!required(new int[] { R.id.tcl_add_bnkcard2_password, R.id.tcl_add_bnkcard2_shortMsgCode },
						new String[] { "银行卡密码", "短信验证码" })) {
					return;
				}
				request("bindCard", v, new Done() {
					@Override
					public void run(Response response) {
						AddBankCardStep3View next = (AddBankCardStep3View) com.ralsadex.hyt.unionpay.plugin.ui.util.StepViewFactory
								.getView(context, flipper, "AddBankCardStep3View");
						// The card name shown next comes from bindCard's answer, not from step
						// one's.
						next.setCard(response.get("cardName"));
						next.show();
					}
				}, "cardNo", session().getCardNo(), "mobile", mobile, "cvn2", text(R.id.tcl_add_bnkcard2_cvn2),
						"validDate", text(R.id.tcl_add_bnkcard2_validdate), "cardPassword",
						text(R.id.tcl_add_bnkcard2_password), "smsCode", text(R.id.tcl_add_bnkcard2_shortMsgCode));
			}
		});
		onClick(R.id.tcl_add_bnkcard2_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns to step one, where onShow fetches a new picture code.
				go("AddBankCardStep1View");
			}
		});
	}
}
