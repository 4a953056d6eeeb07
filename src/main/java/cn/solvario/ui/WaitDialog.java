package cn.solvario.ui;

import android.app.Activity;
import android.app.Dialog;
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

/**
 * The login screen's opening wait: it offers to stop the automatic login or registration with a
 * cancel button (id 110, handled by the LoginView), and once the login has begun it shows
 * "正在登录..." until the login task closes it.
 */
public class WaitDialog extends Dialog {

	private final TextView messageView;
	private final Button cancelButton;

	public WaitDialog(LoginView view, Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(DensityUtil.dpToPx(activity, 20), DensityUtil.dpToPx(activity, 15),
				DensityUtil.dpToPx(activity, 20), DensityUtil.dpToPx(activity, 15));
		layout.setBackgroundDrawable(DrawableLoader.loadDrawable(activity, "solvario_res/login_bg_03.png"));
		messageView = new TextView(activity);
		messageView.setGravity(Gravity.CENTER_HORIZONTAL);
		messageView.setTextColor(0xfffeef00);
		messageView.setTextSize(18F);
		messageView.setText(view.loginMode ? "即将自动登录..." : "即将自动进入游戏...");
		layout.addView(messageView);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = DensityUtil.dpToPx(activity, 10);
		layout.addView(new Loading(activity), lp);
		cancelButton = new Button(activity);
		cancelButton.setId(110);
		cancelButton.setBackgroundDrawable(ToastUtil.getSelector(activity, "quxiao1.png", "quxiao.png"));
		cancelButton.setOnClickListener(view);
		LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bp.topMargin = DensityUtil.dpToPx(activity, 10);
		layout.addView(cancelButton, bp);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * The wait is over and the login runs: the text says so and the cancel button goes, since the
	 * running task now owns this dialog's cancel.
	 */
	public void finishWaiting() {
		messageView.setText("正在登录...");
		cancelButton.setVisibility(android.view.View.GONE);
	}
}
