/*
 * First step of card payment without an account. It requires card number, mobile and picture code,
 * then sends "cardInfo" with the spaces taken out of the card number. In the request's Done, both
 * card number and mobile go into the session, and step two gets the card name and a credit-card
 * flag before it is shown. Two question buttons show a hint about the mobile number or open the
 * supported-banks view, and every showing fetches a new picture code.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;
import com.ralsadex.hyt.unionpay.plugin.ui.util.ValidCodePic;

/**
 * Card payment without an account, first step: the card number, the mobile number the bank
 * knows and the picture code. The bank server checks the card before the details are asked.
 */
public class AuthpayStep1View extends StepView {

	public AuthpayStep1View(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_auth_pay_step1;
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_auth_pay_next_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!required(new int[] { R.id.tcl_authpay_step1_cardType, R.id.tcl_authpay_step1_bank_mblno,
						R.id.tcl_authpay_step1_valid_code }, new String[] { "银行卡号", "手机号", "验证码" })) {
					return;
				}
				// "6222 0202" is sent as "62220202"; the stored number is the same string.
				final String cardNo = text(R.id.tcl_authpay_step1_cardType).replace(" ", "");
				final String mobile = text(R.id.tcl_authpay_step1_bank_mblno);
				request("cardInfo", v, new Done() {
					@Override
					public void run(Response response) {
						// Both values are kept in the session; the add-card flow keeps only the
						// card number there.
						session().setCardNo(cardNo);
						session().setMobile(mobile);
						AuthpayStep2View next = (AuthpayStep2View) com.ralsadex.hyt.unionpay.plugin.ui.util.StepViewFactory
								.getView(context, flipper, "AuthpayStep2View");
						// The flag is true only when cardType is exactly "credit"; a missing field
						// reads as "" and gives false.
						next.setCard(response.get("cardName"), "credit".equals(response.get("cardType")));
						next.show();
					}
				}, "cardNo", cardNo, "mobile", mobile, "validCode", text(R.id.tcl_authpay_step1_valid_code));
			}
		});
		onClick(R.id.tcl_authpay_step1_mblno_question, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows a short hint instead of opening a view.
				toast("请输入您在银行预留的手机号码");
			}
		});
		onClick(R.id.tcl_authpay_step1_card_question, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("SupportBankView");
			}
		});
	}

	/**
	 * A fresh code is fetched each time the step is shown, so returning here never reuses an old
	 * one.
	 */
	@Override
	protected void onShow() {
		((ValidCodePic) find(R.id.tcl_authpay_step1_validCode_img)).refresh();
	}
}
