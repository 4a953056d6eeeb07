/*
 * Builds the channel picker inside the panel inherited from BasePayView. A scroll view holds a
 * three-column grid of payment channels followed by two texts from CmgeAppService, and a hidden
 * message covers the case where no channel is available. Callers fill the grid with setChannels,
 * listen for picks with setOnItemClickListener and use switchView to show either the list or the
 * message.
 */
package cn.solvario.ui;

import android.app.Activity;
import android.text.Html;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.solvario.sdk.CmgeAppService;
import cn.solvario.sdk.network.ConfigItem;
import cn.solvario.sdk.network.PayInfo;
import cn.solvario.sdk.util.DensityUtil;

public class PaymentChannelView extends BasePayView {

	private ScrollView scrollView;
	private LinearLayout contentLayout;

	private TextView amountText;
	private TextView descText;

	protected ChannelGridView channelGrid;
	private TextView hintView;

	/**
	 * Context for ChannelAdapter's TextViews and for hintView; it is assigned before initView
	 * runs.
	 */
	Activity activity;

	public PaymentChannelView(Activity activity) {
		super(activity);
		this.activity = activity;
		initView(activity);
	}

	@Override
	public PayInfo getPayInfo() {
		return null;
	}

	/**
	 * 全角字符转半角
	 */
	public String toHalfWidth(String src) {
		// U+3000 becomes a space, and U+FF01 to U+FF5E move down by 0xFEE0, e.g. 'Ａ' (65313)
		// becomes 'A' (65). Every other char is kept.
		if (null == src) {
			return null;
		}
		char[] c = src.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * 0 (VISIBLE) shows the list and hides the hint, 8 (GONE) does the reverse, and any other
	 * value does nothing.
	 */
	public void switchView(int visibility) {
		switch (visibility) {
			case 0: {
				scrollView.setVisibility(0);
				hintView.setVisibility(8);
			}
				break;
			case 8: {
				scrollView.setVisibility(8);
				hintView.setVisibility(0);
			}
				break;
			default:
				break;
		}
	}

	@Override
	protected void initView(Activity activity) {
		super.initView(activity);
		scrollView = new ScrollView(activity);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentPanel.addView(scrollView, lp1);
		contentLayout = new LinearLayout(activity);

		contentLayout.setPadding(DensityUtil.dpToPx(activity, 30), DensityUtil.dpToPx(
				activity, 15), DensityUtil.dpToPx(activity, 30),
				DensityUtil.dpToPx(activity, 10));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(contentLayout);
		// It has no adapter until setChannels is called, so it stays empty before that.
		channelGrid = new ChannelGridView(this, activity);
		channelGrid.setHorizontalSpacing(DensityUtil.dpToPx(activity, 35));
		channelGrid.setVerticalSpacing(DensityUtil.dpToPx(activity, 10));
		channelGrid.setNumColumns(3);
		channelGrid.setBackgroundDrawable(null);
		// A transparent selector leaves press feedback to each cell's own background.
		channelGrid.setSelector(android.R.color.transparent);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.addView(channelGrid, lp2);

		descText = new TextView(activity);
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp4.topMargin = DensityUtil.dpToPx(activity, 15);
		descText.setTextColor(0xFFE7C5AA);
		descText.setTextSize(16.0f);
		// channelName is parsed as HTML; null leaves the text empty.
		descText.setText(CmgeAppService.channelName == null ? null :
				Html.fromHtml(CmgeAppService.channelName));
		contentLayout.addView(descText, lp4);
		amountText = new TextView(activity);
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		amountText.setTextSize(14.0f);
		// gameId is converted to half-width before HTML parsing; a null value stays null.
		String temp = toHalfWidth(CmgeAppService.gameId);
		amountText.setText(temp == null ? null : Html
				.fromHtml(temp));
		contentLayout.addView(amountText, lp5);

		hintView = new TextView(this.activity);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp3.gravity = 17;
		hintView.setText("很抱歉！未能获取到可用的支付通道。");
		hintView.setTextColor(0xFF612D08);
		hintView.setTextSize(16.0F);
		hintView.setVisibility(8);
		hintView.setGravity(17);
		// Added to contentPanel beside the scroll view, not inside it, so switchView can swap the
		// two.
		contentPanel.addView(hintView, lp3);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		channelGrid.setOnItemClickListener(listener);
	}

	public void setChannels(ConfigItem[] items) {
		channelGrid.setAdapter(new ChannelAdapter(this, items));
	}
}
