/*
 * Collects the second-step card details for paying without an account and sends them with the SMS
 * code through StepView.pay, which opens the success or failure screen from the server's answer.
 * setCard must run before the user confirms, because the credit flag it stores picks both the
 * visible fields and the set of required checks. Each showing refreshes the mobile number from the
 * session and empties the SMS code field.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;

/**
 * Card payment without an account, second step: a credit card asks for CVN2 and expiry, a debit
 * card for its password; then the SMS code, and the payment.
 */
public class AuthpayStep2View extends StepView {

	/**
	 * False until setCard runs, so the debit-card checks apply by default.
	 */
	private boolean credit;

	public AuthpayStep2View(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_auth_pay_step2;
	}

	/**
	 * Shows the card's name and the fields its kind needs.
	 */
	public void setCard(String cardName, boolean credit) {
		this.credit = credit;
		setText(R.id.tcl_auth_step2_card_type, cardName);
		find(R.id.tcl_auth_step2_credit_card_infor).setVisibility(credit ? View.VISIBLE : View.GONE);
		find(R.id.tcl_auth_step2_debit_card_infor).setVisibility(credit ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_auth_step2_shortMsgRepeatBtn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSms(v, session().getMobile());
			}
		});
		onClick(R.id.tcl_authpay_step2_confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ids and names arrays line up index by index; required stops at the first
				// empty field and names it in a toast.
				int[] ids = credit
						? new int[] { R.id.tcl_auth_step2_cvn2, R.id.tcl_auth_step2_validdate, R.id.tcl_auth_step2_shortMsgCode }
						: new int[] { R.id.tcl_auth_step2_debit_card_password, R.id.tcl_auth_step2_shortMsgCode };
				String[] names = credit ? new String[] { "CVN2", "有效期", "短信验证码" } : new String[] { "银行卡密码", "短信验证码" };
				if (!required(ids, names)) {
					return;
				}
				// All three card fields are sent whichever kind of card is set, so the hidden ones
				// go with whatever trimmed text they hold.
				pay(v, "cardNo", session().getCardNo(), "cvn2", text(R.id.tcl_auth_step2_cvn2), "validDate",
						text(R.id.tcl_auth_step2_validdate), "cardPassword", text(R.id.tcl_auth_step2_debit_card_password),
						"smsCode", text(R.id.tcl_auth_step2_shortMsgCode));
			}
		});
		onClick(R.id.tcl_authpay_step2_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("AuthpayStep1View");
			}
		});
	}

	@Override
	protected void onShow() {
		setText(R.id.tcl_auth_step2_mobile_no, session().getMobile());
		// Cleared on each showing so a code typed on an earlier visit is not sent again.
		setText(R.id.tcl_auth_step2_shortMsgCode, "");
	}
}
