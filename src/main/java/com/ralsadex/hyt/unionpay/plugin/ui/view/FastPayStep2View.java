/*
 * Pays with the account's default card. Each showing fills the name and mobile from the session
 * set at sign-in, clears the SMS code and asks the server for the cards; the answer's default card
 * number goes into the session, where confirm reads it for pay. Until that answer arrives the
 * session keeps whatever card number it held before.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;

/**
 * Pays with the signed-in account's default card: shows the card and the mobile number, sends
 * the SMS code and confirms. The bank server's answer decides between success and failure.
 */
public class FastPayStep2View extends StepView {

	public FastPayStep2View(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_fast_pay_step2;
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_fastpay_step2_shortMsgRepeatBtn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSms(v, session().getMobile());
			}
		});
		onClick(R.id.tcl_fastpay_step2_confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the SMS code is typed here; the card number comes from the session.
				if (!required(new int[] { R.id.tcl_fastpay_step2_shortMsgCode }, new String[] { "短信验证码" })) {
					return;
				}
				pay(v, "cardNo", session().getCardNo(), "smsCode", text(R.id.tcl_fastpay_step2_shortMsgCode));
			}
		});
		onClick(R.id.tcl_fastpay_step2_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("FastPayStep1View");
			}
		});
		onClick(R.id.tcl_fastpay_step2_usr_img, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("UsrMngStep1View");
			}
		});
	}

	@Override
	protected void onShow() {
		setText(R.id.tcl_fastpay_step2_usr_name_text, session().getUserName());
		setText(R.id.tcl_fastpay_step2_mobile_no_text, session().getMobile());
		setText(R.id.tcl_fastpay_step2_shortMsgCode, "");
		// A null button means no button is tied to this request.
		request("cards", null, new Done() {
			@Override
			public void run(Response response) {
				// UsrMngCardMngStep1View writes the same session field, and the last answer of
				// either screen wins.
				session().setCardNo(response.get("defaultCard"));
				setText(R.id.tcl_fastpay_step2_card_type, response.get("defaultCardName"));
			}
		});
	}
}
