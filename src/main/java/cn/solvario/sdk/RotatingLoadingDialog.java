/*
 * Builds a title-less, transparent dialog with one endlessly spinning loading image, used as a
 * blocking spinner by ChangePasswordTask. It cannot be closed by touching outside it. Its show and
 * cancel overrides swallow any exception from the base Dialog, so callers never see a failure to
 * display or close it.
 */
package cn.solvario.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.LogUtil;

class RotatingLoadingDialog extends Dialog {

	final PersonalcenterActivity activity;

	public RotatingLoadingDialog(PersonalcenterActivity activity,Context context) {
		super(context);
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// 创建View
		LinearLayout view = new LinearLayout(context);
		view.setPadding(DensityUtil.dpToPx(context, 20), DensityUtil.dpToPx(context, 20),
				DensityUtil.dpToPx(context, 20), DensityUtil.dpToPx(context, 20));
		// Rotates a full turn around the image's own centre (0.5, 0.5 relative to itself), one
		// turn every 2000 ms.
		RotateAnimation r = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		r.setDuration(2000);
		// -1 is Animation.INFINITE, so the image spins until the dialog goes away.
		r.setRepeatCount(-1);
		r.setInterpolator(new LinearInterpolator());
		r.setRepeatMode(Animation.RESTART);
		ImageView image = new ImageView(context);
		image.setImageDrawable(DrawableLoader.loadDrawable(context, "solvario_res/loading_icon.png"));
		image.startAnimation(r);
		// 添加
		view.addView(image);

		setCanceledOnTouchOutside(false);
		setContentView(view);
	}

	@Override
	public void cancel() {
		try {
			super.cancel();
		} catch (Exception e) {
			// Only the exception's class name is logged; the dialog state is left as the base
			// class left it.
			LogUtil.log(e.getClass().getName());
		}
	}

	@Override
	public void show() {
		try {
			// Any failure to show is silently ignored, so the caller carries on as if the spinner
			// were visible.
			super.show();
		} catch (Exception e) {
		}
	}
}
