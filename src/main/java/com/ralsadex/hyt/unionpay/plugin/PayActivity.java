package com.ralsadex.hyt.unionpay.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.data.model.Response;
import com.ralsadex.hyt.unionpay.plugin.data.net.BaseRequest;
import com.ralsadex.hyt.unionpay.plugin.data.net.callback.ResponseCallback;
import com.ralsadex.hyt.unionpay.plugin.ui.util.StepViewFactory;

/**
 * The plug-in's screen: the order's summary on top and the step views in a flipper below. It
 * opens on the sign-in step once the order is loaded; leaving with the back key reports the order
 * unpaid.
 */
public class PayActivity extends Activity {

	private ViewFlipper flipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayPlugin.attach(this);
		StepViewFactory.clearCache();
		setContentView(R.layout.tcl_upay_main);
		flipper = (ViewFlipper) findViewById(R.id.tcl_flipper);
		loadOrder();
	}

	/**
	 * The sign-in step comes once the order's call has opened the session with the bank server,
	 * so that its picture code belongs to that session.
	 */
	private void showFirstStep() {
		if (!isFinishing()) {
			StepViewFactory.getView(this, flipper, "FastPayStep1View").show();
		}
	}

	/**
	 * Fills the summary from the bank server's view of the order, then shows the first step.
	 */
	private void loadOrder() {
		new BaseRequest(this, new ResponseCallback(this, null) {
			@Override
			public void onResponse(Response response) {
				if (response.isSuccess()) {
					((TextView) findViewById(R.id.tcl_merchantNameValue)).setText(response.get("merchantName"));
					((TextView) findViewById(R.id.tcl_payAmtValue)).setText(response.get("amount"));
					((TextView) findViewById(R.id.tcl_order_no_val)).setText(response.get("orderNo"));
				}
				showFirstStep();
			}

			@Override
			public void onFailure() {
				((TextView) findViewById(R.id.tcl_merchantNameValue)).setText("订单信息获取失败");
				showFirstStep();
			}
		}, "order", new Response()).send();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PayPlugin.finish(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		PayPlugin.detach(this);
		StepViewFactory.clearCache();
		super.onDestroy();
	}
}
