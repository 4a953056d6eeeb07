/*
 * Last add-card step: it shows the success line for the bound card and the user's name, and goes
 * back to the card management view.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;

/**
 * The card is bound to the account; back to the card list.
 */
public class AddBankCardStep3View extends StepView {

	public AddBankCardStep3View(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_add_bankcard_step3;
	}

	public void setCard(String cardName) {
		// A null name becomes "", so the line always reads as a sentence; for example, "X" gives
		// "银行卡 X 绑定成功".
		setText(R.id.tcl_add_bnkcard3_inf, "银行卡 " + (cardName == null ? "" : cardName) + " 绑定成功");
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_add_bnkcard3_back_usrmng, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The only way on from here is the card management view.
				go("UsrMngCardMngStep1View");
			}
		});
	}

	@Override
	protected void onShow() {
		// The name is read again on every showing, so it follows the current session.
		setText(R.id.tcl_add_bnkcard3_uname, session().getUserName());
	}
}
