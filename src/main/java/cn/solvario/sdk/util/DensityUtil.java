package cn.solvario.sdk.util;

import android.content.Context;

public class DensityUtil {

	/**
	 * Converts density-independent pixels to pixels for the context's screen, rounded to the
	 * nearest pixel.
	 */
	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
