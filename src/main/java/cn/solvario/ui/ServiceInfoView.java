/*
 * Builds a static vertical contact panel: an intro row with a phone icon and message, a hotline
 * row and a QQ row whose values come from CmgeAppService.config, and a closing tip line.
 * Everything is built once in the constructor and nothing is refreshed later, so config must hold
 * its values before construction. The screen width read at the start sets the left indent of the
 * two contact rows.
 */
package cn.solvario.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvario.sdk.CmgeAppService;
import cn.solvario.sdk.network.ScreenMetrics;
import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.LogUtil;

public class ServiceInfoView extends LinearLayout {
	/**
	 * Screen size in pixels, captured once in the constructor; the width drives the contact-row
	 * indent.
	 */
	private int screenWidth;
	private int screenHeight;

	public ServiceInfoView(Context context) {
		super(context);
		ScreenMetrics screenMetrics = new ScreenMetrics(context);
		screenWidth = screenMetrics.widthPixels;
		screenHeight = screenMetrics.heightPixels;

		this.setOrientation(LinearLayout.VERTICAL);

		// 顶部说明内容
		LinearLayout topInfo = new LinearLayout(context);
		topInfo.setOrientation(LinearLayout.HORIZONTAL);
		android.widget.LinearLayout.LayoutParams topInfoLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		topInfo.setPadding(0, DensityUtil.dpToPx(context, 10), 0, 0);
		// An empty TextView added first to the row; with the 20dp left padding set below it acts
		// only as a spacer before the icon.
		TextView icon = new TextView(context);
		icon.setText("");
		// Wraps the phone image so it is centred and gets the same 10dp top offset as the row.
		LinearLayout iconTextLayout = new LinearLayout(context);
		iconTextLayout.setGravity(Gravity.CENTER);
		iconTextLayout.setPadding(0, DensityUtil.dpToPx(context, 10), 0, 0);
		ImageView image = new ImageView(context);
		Drawable drawable = DrawableLoader.loadDrawable(context,
				"solvario_res/phone.png");
		image.setBackgroundDrawable(drawable);
		iconTextLayout.addView(image);
		topInfo.addView(icon);
		TextView textView = new TextView(context);
		textView.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
		textView.setTextColor(0xFF525252);
		textView.setTextSize(18);
		textView.setText("亲爱的星海游戏用户,若您的帐号未绑定手机，请通过以下方式联系我们客服进行帐号申诉。");
		icon.setPadding(DensityUtil.dpToPx(context, 20), 0, 0, 0);
		topInfo.addView(iconTextLayout);
		topInfo.addView(textView);
		addView(topInfo, topInfoLp);

		// 热线
		LinearLayout phoneline = new LinearLayout(context);
		phoneline.setOrientation(LinearLayout.HORIZONTAL);
		android.widget.LinearLayout.LayoutParams phoneLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The indent is half the screen width minus 180dp. For example, 1920px wide at density 3
		// gives 960 - 540 = 420px, and 1080px at density 3 gives 540 - 540 = 0.
		phoneline.setPadding(screenWidth / 2 - DensityUtil.dpToPx(context, 180), 0,
				0, 0);
		TextView phoneLineText = new TextView(context);
		phoneLineText.setTextSize(18);
		phoneLineText.setText("星海游戏客服热线：");
		phoneLineText.setPadding(0, DensityUtil.dpToPx(context, 20), 0, 0);
		phoneLineText.setTextColor(0xFF006698);
		phoneline.addView(phoneLineText);

		TextView phoneLineValue = new TextView(context);
		phoneLineValue.setTextSize(18);
		// PHONE_NUMBERS auto-linking turns a recognised phone number in this text into a tappable
		// link.
		phoneLineValue.setAutoLinkMask(Linkify.PHONE_NUMBERS);
		// Read once at construction, so a later change to config is not shown here.
		String customHotline = CmgeAppService.config.phone;
		LogUtil.log("customerServiceHotline" + customHotline);
		phoneLineValue.setText(customHotline);
		phoneLineValue.setPadding(0, DensityUtil.dpToPx(context, 20), 0, 0);

		phoneline.addView(phoneLineValue);
		addView(phoneline, phoneLp);

		// 客服QQ
		LinearLayout qqline = new LinearLayout(context);
		qqline.setOrientation(LinearLayout.HORIZONTAL);
		// Same width-based indent as the hotline row, so the two contact rows line up.
		qqline.setPadding(screenWidth / 2 - DensityUtil.dpToPx(context, 180), 0, 0,
				0);
		TextView qqLineText = new TextView(context);
		qqLineText.setTextSize(18);
		qqLineText.setTextColor(Color.BLACK);
		qqLineText.setPadding(0, DensityUtil.dpToPx(context, 5), 0, 0);
		qqLineText.setText("星海游戏客服 Q Q：");
		// This colour replaces the black set a few lines above, because the later call wins.
		qqLineText.setTextColor(0xFF006698);

		TextView qqLineValue = new TextView(context);
		qqLineValue.setTextSize(18);
		qqLineValue.setTextColor(Color.BLACK);
		qqLineValue.setPadding(0, DensityUtil.dpToPx(context, 5), 0, 0);
		String appQQ = CmgeAppService.config.qq;
		LogUtil.log("appQQ" + appQQ);
		qqLineValue.setText(appQQ);
		// Likewise overrides the earlier black, giving the QQ value a blue colour.
		qqLineValue.setTextColor(0xFF5251F7);

		qqline.addView(qqLineText);
		qqline.addView(qqLineValue);
		// Reuses phoneLp, so this row is also match-parent wide and wrap-content high.
		addView(qqline, phoneLp);

		// 提示信息
		LinearLayout tipLine = new LinearLayout(context);
		tipLine.setOrientation(LinearLayout.HORIZONTAL);
		tipLine.setPadding(DensityUtil.dpToPx(context, 30),
				DensityUtil.dpToPx(context, 20), DensityUtil.dpToPx(context, 15), 0);
		TextView tipLineValue = new TextView(context);
		tipLineValue.setTextColor(Color.GRAY);
		tipLineValue.setTextSize(16);
		tipLineValue.setText("温馨提示:绑定手机保障帐号安全，享受更多贴心服务！");
		// tipLine has 30dp of left padding and its params add a 30dp left margin, so the tip text
		// starts 60dp from the panel edge.
		tipLine.addView(tipLineValue, phoneLp);
		LinearLayout.LayoutParams tipLineValueLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tipLineValueLp.leftMargin = DensityUtil.dpToPx(context, 30);
		addView(tipLine, tipLineValueLp);
	}

}
