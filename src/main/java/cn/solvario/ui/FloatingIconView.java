/*
 * Keeps one floating icon in its own TYPE_PHONE window over other apps, with an optional spinning
 * overlay image; all state is static. show builds the view, a FrameLayout container and the
 * overlay on first use, adds the container to the window once, and sets the overlay's visibility.
 * FloatingTouchListener writes touch coordinates into the static fields and calls updatePosition
 * to drag the window. windowManager and layoutParams are set by the constructor, so show must run
 * before updatePosition.
 */
package cn.solvario.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;

public class FloatingIconView extends View {
	public static FloatingIconView instance = null;
	/**
	 * Touch state shared with FloatingTouchListener: start is the first raw point of a gesture,
	 * down the touch offset inside the view, and raw the latest screen position.
	 */
	static boolean firstTouch = true;
	static float startX = 0;
	static float startY = 0;

	static float downX = 0;
	static float downY = 0;
	static float rawX = 0;
	static float rawY = 0;
	private int screenWidth;
	private int screenHeight;
	public static WindowManager windowManager = null;
	/**
	 * True while the container is out of the window; show adds it only then, and remove sets it
	 * back.
	 */
	private static boolean firstAdd = true;
	private static FrameLayout container;
	private static ImageView iconImage;
	private static RotateAnimation rotateAnim;

	public static WindowManager.LayoutParams layoutParams;
	private int iconSize;
	private int iconSizeAlt;

	public FloatingIconView(Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;

		// The icon edge is 70/480 of the shorter screen side, e.g. 720*70/480 = 105 px on a
		// 720x1280 screen.
		if (this.screenHeight > this.screenWidth) {
			iconSize = this.screenWidth * 70 / 480;
		} else {
			iconSize = this.screenHeight * 70 / 480;
		}
		iconSizeAlt = iconSize;
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = 1;
		// Flag 8 is FLAG_NOT_FOCUSABLE, so key input still reaches the app beneath. Gravity 51 is
		// TOP|LEFT, making x and y offsets from the top-left corner.
		layoutParams.flags |= 8;
		layoutParams.gravity = 51;
		layoutParams.x = (this.screenWidth / 2 + DensityUtil.dpToPx(context, 60));
		layoutParams.y = DensityUtil.dpToPx(context, 10);
		layoutParams.width = iconSizeAlt;
		layoutParams.height = iconSize;

		initAnimation(context);
	}

	public static void remove() {
		try {
			if (windowManager != null && instance != null) {
				LogUtil.log(" is remove");
				windowManager.removeView(container);
				container.removeAllViews();
				firstAdd = true;
				// The tag holds the animation flag given to show. Only when it was true are
				// instance and container dropped, so the next show builds new ones. Any exception
				// here is swallowed.
				if (((Boolean) instance.getTag()).booleanValue()) {
					instance = null;
					container = null;
				}
			}
		} catch (Exception e) {
		}
	}

	private void initAnimation(Context context) {
		// Pivots at the icon centre in pixels and repeats forever, one turn per 500 ms.
		rotateAnim = new RotateAnimation(0.0F, 360.0F, iconSizeAlt / 2, iconSize / 2);
		rotateAnim.setRepeatCount(-1);
		rotateAnim.setInterpolator(new LinearInterpolator());
		rotateAnim.setDuration(500L);
	}

	public static void show(Context context, boolean animation) {
		if (instance == null) {
			container = new FrameLayout(context);
			container.setOnTouchListener(new FloatingTouchListener(context));
			iconImage = new ImageView(context);
			instance = new FloatingIconView(context);
			instance.setTag(Boolean.valueOf(animation));

			instance.setBackgroundDrawable(new BitmapDrawable(instance.loadAsset("flow_icon.png")));
		}
		if (firstAdd) {
			LogUtil.log("add");
			container.addView(instance);
			container.addView(iconImage);
			windowManager.addView(container, layoutParams);

			firstAdd = false;
		}

		iconImage.setBackgroundDrawable(new BitmapDrawable(instance
				.loadAsset("flow_flow_icon.png")));
		iconImage.setAnimation(rotateAnim);
		// True shows the spinning overlay; false hides it with GONE.
		if (animation) {
			iconImage.setVisibility(View.VISIBLE);
			iconImage.setAnimation(rotateAnim);
		} else
			try {
				iconImage.setVisibility(8);
			} catch (Exception e) {
			}
	}

	static void updatePosition() {
		// Places the window's top-left corner at the finger's screen point minus the offset at
		// which the view was grabbed.
		layoutParams.x = ((int) (rawX - downX));
		layoutParams.y = ((int) (rawY - downY));
		windowManager.updateViewLayout(container, layoutParams);
	}

	/**
	 * Reads from assets/solvario_res/. If the asset is missing, a blank 50x50 RGB_565 bitmap is
	 * returned instead.
	 */
	public Bitmap loadAsset(String name) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = getContext().getAssets().open("solvario_res/" + name);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.RGB_565);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return bitmap;
	}
}
