/*
 * Builds a fixed prompt screen on top of BindingPhoneBaseView that asks the user to bind a phone
 * number and offers two buttons, bind now and not now. The constructor calls buildLayout once.
 * buildLayout adds a header row of icon and message, a dashed divider and the two buttons to the
 * inherited contentLayout. Both buttons register this view as their click listener and carry fixed
 * ids so that one handler can tell them apart. The three setters declared by the base type do
 * nothing here, because this screen has no code field or send-code button.
 */
package cn.solvario.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.ToastUtil;

public class BindPhoneTipView extends BindingPhoneBaseView {
	public BindPhoneTipView(Context context) {
		super(context);
		// Runs the layout after the base constructor returns, so each instance builds its views
		// once.
		this.buildLayout(context);
	}


	@Override
	protected void buildLayout(Context context) {
		super.buildLayout(context);
		this.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/bg_02.jpg"));
		LinearLayout layout = new LinearLayout(context);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The header row spans the content width and
		// is only as tall as its icon and text, which Gravity.CENTER centres.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(-1, -2);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		contentLayout.addView(layout, layoutParam);

		ImageView card = new ImageView(context);
		card.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/phone_big.png"));
		LinearLayout.LayoutParams codeParams1 = new LinearLayout.LayoutParams(-2, -2);
		codeParams1.leftMargin = DensityUtil.dpToPx(context, 10);
		layout.addView(card, codeParams1);

		TextView ttv1 = new TextView(context);
		ttv1.setTextSize(18);
		ttv1.setTextColor(0xff383838);
		ttv1.setText("绑定手机号码保障账号更安全,享受更贴心服务!");
		LinearLayout.LayoutParams codeParams2 = new LinearLayout.LayoutParams(-2, -2);
		codeParams2.leftMargin = DensityUtil.dpToPx(context, 10);
		codeParams2.rightMargin = DensityUtil.dpToPx(context, 10);
		layout.addView(ttv1, codeParams2);

		TextView ttv = new TextView(context);

		LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(-1, -2);
		codeParams.rightMargin = DensityUtil.dpToPx(context, 10);
		codeParams.leftMargin = DensityUtil.dpToPx(context, 10);
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.LINE);
		// Draws a 1dp line in 0xff8aafd3, made of 5dp dashes with 2dp gaps. The empty TextView
		// exists only to carry this background across the full content width.
		gradientDrawable.setStroke(DensityUtil.dpToPx(context, 1), 0xff8aafd3, DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 2));
		ttv.setBackgroundDrawable(gradientDrawable);
		contentLayout.addView(ttv, codeParams);

		LinearLayout button = new LinearLayout(context);
		LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(-2, -2);
		buttonParam.topMargin = DensityUtil.dpToPx(context, 10);
		button.setOrientation(LinearLayout.HORIZONTAL);
		button.setGravity(Gravity.CENTER);
		contentLayout.addView(button, buttonParam);

		Button ctxt = new Button(context);
		LinearLayout.LayoutParams ttParam = new LinearLayout.LayoutParams(-2, -2);
		ttParam.topMargin = DensityUtil.dpToPx(context, 10);
		ctxt.setText("立即绑定手机");
		ctxt.setGravity(Gravity.CENTER);
		ctxt.setTextSize(18);
		ctxt.setTextColor(0xffffffff);
		ctxt.setShadowLayer(1, 1, 1, 0xff9e4c06);
		ctxt.setBackgroundDrawable(ToastUtil.getSelector(context, "bind_phone1.png", "bind_phone.png"));
		// The fixed id lets the shared click listener, this view, tell the bind button (10001)
		// from the not-now button (10002).
		ctxt.setId(10001);
		ctxt.setOnClickListener(this);
		contentLayout.addView(ctxt, ttParam);

		Button ctxt2 = new Button(context);
		ctxt2.setText(" 暂不绑定 ");
		ctxt2.setTextColor(0xff2a536f);
		ctxt2.setId(10002);
		ctxt2.setTextSize(18);
		ctxt2.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams ttParam2 = new LinearLayout.LayoutParams(-2, -2);
		ttParam2.topMargin = DensityUtil.dpToPx(context, 10);
		ctxt2.setBackgroundDrawable(ToastUtil.getSelector(context, "cancel2.png", "cancel1.png"));
		ctxt2.setOnClickListener(this);
		contentLayout.addView(ctxt2, ttParam2);
	}

	/**
	 * Left empty because this screen has no send-code button or code field for these base-class
	 * setters to act on.
	 */
	@Override
	public void setButtonText(String text) {

	}

	@Override
	public void setButtonEnabled(boolean flag) {

	}

	@Override
	public void setHintText(String text) {

	}
}
