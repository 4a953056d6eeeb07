/*
 * Shows a notice with no title saying that a payment is still being processed. It is drawn over an
 * image background and has a message text and one button. The button's PayDialogCloseListener
 * cancels this dialog and finishes the activity passed in, so closing the notice also leaves that
 * screen.
 */
package cn.solvario.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvario.sdk.CmgeAppService;
import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.ToastUtil;

class PayProcessingDialog extends Dialog
{
	/**
	 * Package-visible so PayDialogCloseListener can finish this activity when the button is
	 * tapped.
	 */
	Activity activity;

	public PayProcessingDialog(final Activity activity)
	{
		super(activity);
		this.activity = activity;
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// requestWindowFeature has to run before setContentView at the end of the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout localLinearLayout = new LinearLayout(activity);
		localLinearLayout.setOrientation(LinearLayout.VERTICAL);
		localLinearLayout.setGravity(Gravity.CENTER);
		//背景
		final Drawable loadDrawable = DrawableLoader.loadDrawable(activity, "solvario_res/payresult.png");
		localLinearLayout.setBackgroundDrawable(loadDrawable);
		TextView localTextView = new TextView(activity);
		localTextView.setAutoLinkMask(4);
		// Links found by the auto-link mask are drawn in the same colour as the body text.
		localTextView.setLinkTextColor(-12447228);
		localTextView.setTextSize(18);
		localTextView.setTextColor(-12447228);
		StringBuilder localStringBuilder = new StringBuilder("充值正在进行中，请稍后在游戏中查看，一般1-10分钟到账。如未到账，请联系客服:");
		// clientId is a static field read once here. When it is null, an empty string goes in its
		// place, so the text never contains "null" and still ends with the closing phrase.
		String str = "";
		if (CmgeAppService.clientId != null)
			str = CmgeAppService.clientId;
		localTextView.setText(localStringBuilder.append(str).append(",祝您游戏愉快").toString());
		LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		localLayoutParams2.topMargin = DensityUtil.dpToPx(activity, 25);
		localLayoutParams2.rightMargin = DensityUtil.dpToPx(activity, 25);
		localLayoutParams2.leftMargin = DensityUtil.dpToPx(activity, 25);
		localLinearLayout.addView(localTextView, localLayoutParams2);
		Button localButton = new Button(activity);
		Drawable localDrawable = ToastUtil.getSelector(activity, "pay_result_pressed.png", "pay_result_normal.png");
		localButton.setBackgroundDrawable(localDrawable);
		LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only a top margin is set, which places the button 25 dp below the message.
		localLayoutParams1.topMargin = DensityUtil.dpToPx(activity, 25);
		localLayoutParams1.topMargin = DensityUtil.dpToPx(activity, 25);
		localButton.setOnClickListener(new PayDialogCloseListener(this));
		localLinearLayout.addView(localButton, localLayoutParams1);
		setContentView(localLinearLayout);
	}
}
