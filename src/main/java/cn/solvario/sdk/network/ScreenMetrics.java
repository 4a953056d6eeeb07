package cn.solvario.sdk.network;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels and its density, read once when made.
 */
public class ScreenMetrics {
	public final int widthPixels;
	public final int heightPixels;
	public final float density;

	public ScreenMetrics(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		widthPixels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;
		density = metrics.density;
	}
}
