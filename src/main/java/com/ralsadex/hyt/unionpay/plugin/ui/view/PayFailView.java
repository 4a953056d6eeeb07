package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;

/**
 * The payment did not go through: the bank server's reason, a retry and the way back to the
 * merchant, which reports the order unpaid.
 */
public class PayFailView extends StepView {

	public PayFailView(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_pay_failed;
	}

	public void setReason(String reason) {
		setText(R.id.tcl_pay_failed_reason, reason == null || reason.length() == 0 ? "支付未完成" : reason);
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_pay_failed_next_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("FastPayStep1View");
			}
		});
		onClick(R.id.tcl_pay_failed_back_mer, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishPay(false);
			}
		});
	}
}
