package cn.solvario.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the SDK's images from the app's assets. Paths are relative to the assets folder
 * ("solvario_res/logo.png"); loadNinePatch takes a bare file name inside solvario_res/. Images
 * are decoded for a 240 dpi source, the density they were drawn for.
 */
public class DrawableLoader {

	public static final String ASSET_DIR = "solvario_res/";

	private static final int SOURCE_DENSITY = DisplayMetrics.DENSITY_HIGH;

	/**
	 * Returns null when the asset is missing or cannot be decoded. A name ending in ".9.png" is
	 * loaded as a nine-patch.
	 */
	public static Drawable loadDrawable(Context context, String path) {
		if (path == null) {
			return null;
		}
		if (path.endsWith(".9.png")) {
			return ninePatchFromAsset(context, path);
		}
		Bitmap bitmap = loadBitmap(context, path);
		if (bitmap == null) {
			return null;
		}
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		return drawable;
	}

	/**
	 * fileName is a name inside solvario_res/, such as "header_bg.9.png".
	 */
	public static Drawable loadNinePatch(Context context, String fileName) {
		if (fileName == null) {
			return null;
		}
		return ninePatchFromAsset(context, ASSET_DIR + fileName);
	}

	public static Bitmap loadBitmap(Context context, String path) {
		if (context == null || path == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = SOURCE_DENSITY;
			options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			LogUtil.log("asset not found: " + path);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * A raw nine-patch keeps its 1-pixel frame: black pixels on the top and left edges mark the
	 * stretchable parts, those on the right and bottom edges the content padding. The frame is
	 * read here and turned into the chunk NinePatchDrawable expects.
	 */
	private static Drawable ninePatchFromAsset(Context context, String path) {
		InputStream in = null;
		Bitmap raw;
		try {
			in = context.getAssets().open(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			raw = BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			LogUtil.log("asset not found: " + path);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		if (raw == null) {
			return null;
		}
		int w = raw.getWidth();
		int h = raw.getHeight();
		if (w < 3 || h < 3) {
			return new BitmapDrawable(context.getResources(), raw);
		}
		Bitmap content = Bitmap.createBitmap(raw, 1, 1, w - 2, h - 2);
		int[] xDivs = readDivs(raw, true, 0);
		int[] yDivs = readDivs(raw, false, 0);
		int[] xPad = readDivs(raw, true, h - 1);
		int[] yPad = readDivs(raw, false, w - 1);
		Rect padding = new Rect(0, 0, 0, 0);
		if (xPad.length >= 2) {
			padding.left = xPad[0];
			padding.right = (w - 2) - xPad[xPad.length - 1];
		}
		if (yPad.length >= 2) {
			padding.top = yPad[0];
			padding.bottom = (h - 2) - yPad[yPad.length - 1];
		}
		if (xDivs.length == 0 || yDivs.length == 0) {
			return new BitmapDrawable(context.getResources(), content);
		}
		byte[] chunk = buildChunk(xDivs, yDivs, padding);
		try {
			content.setDensity(SOURCE_DENSITY);
			return new NinePatchDrawable(context.getResources(), content, chunk, padding, null);
		} catch (RuntimeException e) {
			return new BitmapDrawable(context.getResources(), content);
		}
	}

	/**
	 * Reads one edge of the frame: along the top/bottom row when horizontal, else along the
	 * left/right column. Returns start and end offsets (inside the frame) of each black run.
	 */
	private static int[] readDivs(Bitmap raw, boolean horizontal, int fixed) {
		int length = horizontal ? raw.getWidth() : raw.getHeight();
		List<Integer> divs = new ArrayList<Integer>();
		boolean inRun = false;
		for (int i = 1; i < length - 1; i++) {
			int pixel = horizontal ? raw.getPixel(i, fixed) : raw.getPixel(fixed, i);
			boolean black = (pixel >>> 24) > 0x80 && (pixel & 0xFFFFFF) == 0;
			if (black && !inRun) {
				divs.add(i - 1);
				inRun = true;
			} else if (!black && inRun) {
				divs.add(i - 1);
				inRun = false;
			}
		}
		if (inRun) {
			divs.add(length - 2);
		}
		int[] result = new int[divs.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = divs.get(i);
		}
		return result;
	}

	/**
	 * Serialises the Res_png_9patch structure: counts, padding, then the divs and one "no color"
	 * hint per region.
	 */
	private static byte[] buildChunk(int[] xDivs, int[] yDivs, Rect padding) {
		int regions = (xDivs.length + 1) * (yDivs.length + 1);
		ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.length + yDivs.length + regions))
				.order(ByteOrder.nativeOrder());
		buffer.put((byte) 1);
		buffer.put((byte) xDivs.length);
		buffer.put((byte) yDivs.length);
		buffer.put((byte) regions);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(padding.left);
		buffer.putInt(padding.right);
		buffer.putInt(padding.top);
		buffer.putInt(padding.bottom);
		buffer.putInt(0);
		for (int x : xDivs) {
			buffer.putInt(x);
		}
		for (int y : yDivs) {
			buffer.putInt(y);
		}
		for (int i = 0; i < regions; i++) {
			buffer.putInt(1);
		}
		return buffer.array();
	}
}
