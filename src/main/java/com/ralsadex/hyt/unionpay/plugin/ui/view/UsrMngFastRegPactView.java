/*
 * Shows the agreement title and HTML text fetched on each showing, and moves to the first
 * registration step when its button is pressed. Nothing about acceptance is stored or sent from
 * here.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;
import com.ralsadex.hyt.unionpay.plugin.ui.util.StepViewFactory;
import android.webkit.WebView;

/**
 * The service agreement a new user accepts before registering; its text comes from the bank server.
 */
public class UsrMngFastRegPactView extends StepView {

	public UsrMngFastRegPactView(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_usr_mng_reg_pact;
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_upay_reg_pact_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("UsrMngFastRegStep1View");
			}
		});
	}

	@Override
	protected void onShow() {
		request("pact", null, new Done() {
			@Override
			public void run(Response response) {
				// The title goes to a text view; the text is loaded into the WebView as UTF-8 HTML
				// with a null base URL.
				setText(R.id.tcl_upay_reg_pact_title, response.get("title"));
				((WebView) find(R.id.tcl_upay_reg_pact_wv)).loadDataWithBaseURL(null, response.get("text"),
						"text/html", "UTF-8", null);
			}
		});
	}
}
