/*
 * Lists the supported banks, fetched again each time the screen shows. The answer's banks value is
 * parsed as a JSON array of strings and shown one name per row in a simple list; the header button
 * returns to the card-payment first step.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The banks whose cards can pay, as the bank server lists them.
 */
public class SupportBankView extends StepView {

	public SupportBankView(Context context, ViewFlipper vf) {
		super(context, vf);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tcl_upay_support_bank;
	}

	@Override
	protected void onLoad() {
		onClick(R.id.tcl_banks_country_tvend, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go("AuthpayStep1View");
			}
		});
	}

	@Override
	protected void onShow() {
		// Only a successful answer hides the bar again; a failed one leaves it showing beside the
		// toast.
		find(R.id.tcl_banks_country_progressBar).setVisibility(View.VISIBLE);
		request("banks", null, new Done() {
			@Override
			public void run(Response response) {
				find(R.id.tcl_banks_country_progressBar).setVisibility(View.GONE);
				List<String> names = new ArrayList<String>();
				try {
					// For example "[\"A\",\"B\"]" gives two rows.
					JSONArray banks = new JSONArray(response.get("banks"));
					for (int i = 0; i < banks.length(); i++) {
						names.add(banks.getString(i));
					}
				} catch (JSONException e) {
					// A parse error drops any names read so far, so the list shows empty rather
					// than partial.
					names.clear();
				}
				((ListView) find(R.id.tcl_banks_country_lv)).setAdapter(
						new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
			}
		});
	}
}
