/*
 * Builds the login progress dialog used by the login tasks. It is a title-less, transparent-window
 * dialog holding a vertical, centred layout: a message line, a Loading animation and an image
 * cancel button. The cancel button cancels this dialog. That runs the cancel listener the owning
 * task installed, which sets the task's cancelled flag. RegisterTask2 changes the default message
 * through setMessage.
 */
package cn.solvario.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.ToastUtil;
import cn.solvario.ui.Loading;

class LoginLoadingDialog extends Dialog {
	private Button cancelButton;
	TextView messageView;
	Context context;
	Dialog dialog;
	final LoginActivity activity;

	public LoginLoadingDialog(final LoginActivity l, Context c) {
		super(c);
		this.activity = l;
		this.context = c;
		this.dialog = this;
		// Window features must be requested before setContentView; calling requestFeature after
		// the content is set throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final LinearLayout layout = new LinearLayout(this.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(DensityUtil.dpToPx(l, 20), DensityUtil.dpToPx(l, 15), DensityUtil.dpToPx(l, 20),
				DensityUtil.dpToPx(l, 15));
		layout.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/login_bg_03.png"));
		messageView = new TextView(this.context);
		messageView.setGravity(Gravity.CENTER_HORIZONTAL);
		messageView.setTextColor(0xfffeef00);
		messageView.setText("正在登录...");
		messageView.setTextSize(18F);
		Loading loadingIcon = new Loading(context);
		layout.addView(messageView);
		LinearLayout.LayoutParams lays = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lays.topMargin = DensityUtil.dpToPx(l, 10);
		layout.addView(loadingIcon, lays);
		cancelButton = new Button(context);
		cancelButton.setBackgroundDrawable(ToastUtil.getSelector(l, "quxiao1.png", "quxiao.png"));
		// The button calls cancel rather than dismiss, so the task's OnCancelListener fires and
		// its late result is ignored.
		cancelButton.setOnClickListener(new CancelButtonClickListener(this, l));
		// -2 is WRAP_CONTENT for both width and height, the same as the lays params above.
		final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-2, -2);
		p.topMargin = DensityUtil.dpToPx(l, 10);
		layout.addView(cancelButton, p);
		this.setContentView(layout);
		// Touching outside does not close the dialog; only the cancel button or the back key
		// cancels it.
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * Must be called before show to appear from the start, as RegisterTask2 does.
	 */
	protected void setMessage(String message) {
		messageView.setText(message);
	}
}
