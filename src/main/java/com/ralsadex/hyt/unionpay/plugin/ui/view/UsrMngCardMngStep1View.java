/*
 * Shows the account's default card and lets the user add or unbind it. Each showing asks the
 * server for the cards, stores the default card number in the session and shows its name;
 * unbinding sends that stored number and, on success, reruns onShow so the screen and session
 * follow the server's new state.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;

/**
 * The account's cards as the bank server lists them, with adding one and unbinding the default one.
 */
public class UsrMngCardMngStep1View extends StepView {

	public UsrMngCardMngStep1View(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_usr_mng_bind_card;
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_usr_mng_card_addbtn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("AddBankCardStep1View");
			}
		});
		onClick(R.id.tcl_usr_mng_card_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("UsrMngStep1View");
			}
		});
		onClick(R.id.tcl_usr_mng_card_unbind, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card number comes from the last cards answer, not from anything typed.
				request("unbindCard", v, new Done() {
					@Override
					public void run(Response response) {
						toast("银行卡已解绑");
						onShow();
					}
				}, "cardNo", session().getCardNo());
			}
		});
	}

	@Override
	protected void onShow() {
		request("cards", null, new Done() {
			@Override
			public void run(Response response) {
				session().setCardNo(response.get("defaultCard"));
				String name = response.get("defaultCardName");
				// An empty name means no default card: the placeholder text shows and the unbind
				// button is hidden so it cannot be pressed.
				setText(R.id.tcl_usr_mng_card_info, name.length() > 0 ? name : "尚未绑定银行卡");
				find(R.id.tcl_usr_mng_card_unbind).setVisibility(name.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}
}
