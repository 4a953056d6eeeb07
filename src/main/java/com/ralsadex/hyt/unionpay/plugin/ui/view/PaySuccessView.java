package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;

/**
 * The order is paid: its number, amount and time as the bank server reports them. Back to the
 * merchant reports it paid.
 */
public class PaySuccessView extends StepView {

	public PaySuccessView(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_pay_success;
	}

	public void setResult(Response response) {
		setText(R.id.tcl_pay_succ_order_no_text, response.get("orderNo"));
		setText(R.id.tcl_pay_succ_pay_amt_text, response.get("amount"));
		setText(R.id.tcl_pay_succ_order_date_text, response.get("time"));
		setText(R.id.tcl_pay_succ_merchant_name_text, response.get("merchantName"));
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_pay_succ_back_mer, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishPay(true);
			}
		});
	}
}
