/*
 * First add-card step. The next button checks that card number, mobile and picture code are
 * filled, then sends them as "cardInfo", with the card number stripped of spaces. When the
 * request's Done runs, the card number goes into the session, and the second step gets the
 * answer's cardName and this mobile before it is shown. Each showing fills in the signed-in user's
 * name and fetches a new picture code.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;
import com.ralsadex.hyt.unionpay.plugin.ui.util.ValidCodePic;

/**
 * Adding a card to the account, first step: card number, the bank's mobile number, picture code.
 */
public class AddBankCardStep1View extends StepView {

	public AddBankCardStep1View(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_add_bankcard_step1;
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_add_bnkcard_next_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!required(new int[] { R.id.tcl_add_bnkcard_card_no, R.id.tcl_add_bnkcard_bank_mblno,
						R.id.tcl_add_bnkcard_valid_code }, new String[] { "银行卡号", "手机号", "验证码" })) {
					return;
				}
				// Spaces typed for grouping are removed, so "6222 0202 1234" is sent as
				// "622202021234"; the same string is stored in the session later.
				final String cardNo = text(R.id.tcl_add_bnkcard_card_no).replace(" ", "");
				final String mobile = text(R.id.tcl_add_bnkcard_bank_mblno);
				request("cardInfo", v, new Done() {
					@Override
					public void run(Response response) {
						// The second step reads the card number back from the session when it
						// binds the card.
						session().setCardNo(cardNo);
						AddBankCardStep2View next = (AddBankCardStep2View) com.ralsadex.hyt.unionpay.plugin.ui.util.StepViewFactory
								.getView(context, flipper, "AddBankCardStep2View");
						// Unlike the card number, the mobile goes to the second step directly, not
						// through the session.
						next.setCard(response.get("cardName"), mobile);
						next.show();
					}
				}, "cardNo", cardNo, "mobile", mobile, "validCode", text(R.id.tcl_add_bnkcard_valid_code));
			}
		});
		onClick(R.id.tcl_add_bnkcard_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back leaves the add-card flow for the card management view.
				go("UsrMngCardMngStep1View");
			}
		});
	}

	@Override
	protected void onShow() {
		setText(R.id.tcl_add_bnkcard_uname_tv2, session().getUserName());
		((ValidCodePic) find(R.id.tcl_add_bnkcard_validCode_img)).refresh();
	}
}
