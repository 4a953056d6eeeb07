/*
 * Builds, in code, a small notice that blocks until closed: a vertical, centred layout with an
 * image background holds the message text and one button below it. The dialog's window is
 * transparent, and a touch outside the dialog leaves it open.
 */
package cn.solvario.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;

/**
 * A notice with one button that closes it.
 */
class MessageDialog extends Dialog {

	MessageDialog(Activity activity, String message) {
		super(activity);
		// Must come before setContentView, because Android rejects window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A colour of 0 is fully transparent, so only the layout's image background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundDrawable(DrawableLoader.loadDrawable(activity, "solvario_res/payresult.png"));
		// Converts 20 dp to pixels for this screen's density, so the padding keeps its physical
		// size on every device.
		int pad = DensityUtil.dpToPx(activity, 20);
		layout.setPadding(pad, pad, pad, pad);
		TextView text = new TextView(activity);
		text.setTextSize(16);
		text.setTextColor(0xFF612D08);
		text.setText(message);
		layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		Button ok = new Button(activity);
		ok.setText("确定");
		// The listener is given this dialog.
		ok.setOnClickListener(new CancelClickListener(this));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = DensityUtil.dpToPx(activity, 15);
		layout.addView(ok, lp);
		setContentView(layout);
		// Only outside touches are blocked; a Dialog stays cancelable by the back key unless
		// setCancelable(false) is also called.
		setCanceledOnTouchOutside(false);
	}
}
