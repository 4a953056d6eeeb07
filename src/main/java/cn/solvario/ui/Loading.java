/*
 * Loading indicator: four identical dot images in a horizontal row inside a vertical layout,
 * animated by a LoadingAnimThread started from the constructor. Hiding the view sets hidden; the
 * next setVisibility(VISIBLE) clears it and starts a fresh thread, so repeated VISIBLE calls
 * without a hide in between start no extra threads.
 */
package cn.solvario.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;

public class Loading extends LinearLayout {

	Context context;

	ImageView[] dots;

	boolean hidden = false;

	/**
	 * Field initializers run before the constructor body, so the handler exists before buildDots
	 * starts the first thread.
	 */
	Handler handler = new LoadingHandler(this);

	public Loading(Context context) {
		this(context, null);
	}

	public Loading(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		buildDots();
	}

	private int toPixels(int value) {
		return DensityUtil.dpToPx(context, value);
	}

	private void buildDots() {
		setOrientation(VERTICAL);
		ImageView dot1 = new ImageView(context);
		ImageView dot2 = new ImageView(context);
		ImageView dot3 = new ImageView(context);
		ImageView dot4 = new ImageView(context);
		dots = new ImageView[4];
		dots[0] = dot1;
		dots[1] = dot2;
		dots[2] = dot3;
		dots[3] = dot4;
		LinearLayout dotsGroup = new LinearLayout(context);
		dotsGroup.setOrientation(LinearLayout.HORIZONTAL);
		for (ImageView dot : dots) {
			dot.setImageDrawable(DrawableLoader.loadDrawable(context,
					"solvario_res/dian_05.png"));
			// 3dp padding on every side spaces the dots apart.
			dot.setPadding(toPixels(3), toPixels(3), toPixels(3), toPixels(3));
			dotsGroup.addView(dot);
		}
		addView(dotsGroup);
		new LoadingAnimThread(this).start();
	}

	@Override
	public void setVisibility(int visibility) {

		super.setVisibility(visibility);
		switch (visibility) {
		case INVISIBLE:
		case GONE:
			hidden = true;
			break;
		case VISIBLE:
			if (hidden) {
				hidden = false;
				new LoadingAnimThread(this).start();
			}
			break;
		}
	}
}
