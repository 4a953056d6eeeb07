/*
 * Builds a contact screen on the base binding-phone layout: a phone icon beside a hint text, a
 * customer hotline row and a confirm button. The hint starts empty and is filled through the
 * public mHint field. The hotline number is read from CmgeAppService.config once, while building.
 * The confirm button hands its click to FinishClickListener. The three base-class setters have
 * empty bodies, so calls to them leave this view unchanged.
 */
package cn.solvario.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvario.sdk.CmgeAppService;
import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.StringUtil;
import cn.solvario.sdk.util.ToastUtil;

public class HotlineView extends BindingPhoneBaseView {
	public TextView mHint;
	public HotlineView(Context context) {
		super(context);
		buildLayout(context);
	}
	
	@Override
	protected void buildLayout(Context context){
		// The base layout must be built first, because every block below is appended to the
		// inherited contentLayout.
		super.buildLayout(context);
		LinearLayout linear_backgroup = new LinearLayout(context);
		linear_backgroup.setOrientation(LinearLayout.HORIZONTAL);
		ImageView phoneView = new ImageView(context);
		LinearLayout.LayoutParams lpPhone = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		phoneView.setBackgroundDrawable(DrawableLoader.loadDrawable(context,"solvario_res/phone.png"));
		
		// The icon gets a 10dp left margin and a 25dp top margin, converted to pixels.
		lpPhone.leftMargin = DensityUtil.dpToPx(context, 10);
		lpPhone.topMargin = DensityUtil.dpToPx(context, 25);
		linear_backgroup.addView(phoneView,lpPhone);
		//Info
		LinearLayout linear_textinfo = new LinearLayout(context);
		mHint = new TextView(context);
		mHint.setTextSize(19);
		mHint.setTextColor(Color.parseColor("#525252"));
		LinearLayout.LayoutParams lpTv = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Padding is 10dp left, right and bottom and 20dp on top, inside a full-width text view.
		mHint.setPadding(DensityUtil.dpToPx(context, 10),DensityUtil.dpToPx(context, 20),
						 DensityUtil.dpToPx(context, 10),DensityUtil.dpToPx(context, 10));
		linear_textinfo.addView(mHint,lpTv);
		
		linear_backgroup.addView(linear_textinfo);
		contentLayout.addView(linear_backgroup);
		
		/*----------------hot_line-----------*/
		LinearLayout linear_line = new LinearLayout(context);
		linear_line.setPadding(0,DensityUtil.dpToPx(context, 15), 0, 0);
		linear_line.setOrientation(LinearLayout.HORIZONTAL);
		linear_line.setGravity(Gravity.CENTER);
		// 显示文本键
		TextView textView = new TextView(context);
		textView.setText("客户热线: ");
		textView.setTextColor(Color.parseColor("#525252"));
		textView.setTextSize(18);
		linear_line.addView(textView);
		// 显示电话号码
		TextView call = new TextView(context);
		call.setTextSize(18);
		// Mask 4 is Linkify.PHONE_NUMBERS, so a number in this text becomes a tappable dial link.
		call.setAutoLinkMask(4);
		// The config object and its phone field must both be present and non-empty. Otherwise the
		// label and the number are hidden.
		if(CmgeAppService.config != null && !StringUtil.isEmpty(CmgeAppService.config.phone)){
			call.setText(CmgeAppService.config.phone);
		}else{
			//没有热线就隐藏
			textView.setVisibility(4);
			call.setVisibility(4);
		}
		linear_line.addView(call);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		contentLayout.addView(linear_line);
		Button	btn_complete = new Button(context);
		// The spaces around the text widen the button, which uses wrap-content width.
		btn_complete.setText("    确    定     ");
		btn_complete.setTextColor(Color.WHITE);
		btn_complete.setTextSize(20);
		btn_complete.setBackgroundDrawable(ToastUtil.getSelector(context,"anniu1.png", "anniu.png"));
		LinearLayout.LayoutParams lp_button = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_button.topMargin = DensityUtil.dpToPx(context, 30);
		contentLayout.addView(btn_complete, lp_button);
		// Hands this view's context to the listener; the click does something only if that context
		// is an Activity.
		btn_complete.setOnClickListener(new FinishClickListener(this,context));
	}

	/**
	 * The three overrides below do nothing, so shared code that sets button text, enabled state or
	 * hint has no effect on this screen.
	 */
	@Override
	public void setButtonText(String text) {
		
	}

	@Override
	public void setButtonEnabled(boolean enabled) {
		
	}
	
	@Override
	public void setHintText(String text) {
	
	}
	
}
