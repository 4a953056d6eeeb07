/*
 * Adapts the screenshot names of one game to a Gallery of fixed-size image views. getView looks
 * each picture up in the shared bitmap cache, then on disk, and otherwise shows the default icon
 * and starts a download into the game's cache file. When a download completes, refresh is posted
 * to the main thread so the gallery rebinds and finds the file. The requested flags are per
 * position and are never cleared, so each position starts at most one download in this adapter's
 * life.
 */
package cn.solvario.sdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.BaseAdapter;

import cn.solvario.sdk.download.DownloadListener;
import cn.solvario.sdk.download.DownloadTask;
import cn.solvario.sdk.util.BitmapCache;
import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.FileUtil;

import java.io.File;

/**
 * The screenshots of one game for its gallery. Each name is fetched once from the folder address
 * into the game's cache; a missing one shows the default icon until it has arrived and refresh
 * redraws the gallery.
 */
public class GameListModel extends BaseAdapter {

	private final Context context;
	private final String[] names;
	private final int gameId;
	private final String baseUrl;
	/**
	 * One flag per kept name, set once that name's download has been started.
	 */
	private final boolean[] requested;

	public GameListModel(Context context, String[] names, int gameId, String baseUrl) {
		this.context = context;
		this.gameId = gameId;
		this.baseUrl = baseUrl;
		int count = 0;
		String[] kept = new String[names == null ? 0 : names.length];
		if (names != null) {
			for (String name : names) {
				// Null and blank names are dropped and the rest trimmed, e.g. {" a.png", "", null}
				// keeps only "a.png", so positions index the kept names only.
				if (name != null && name.trim().length() > 0) {
					kept[count++] = name.trim();
				}
			}
		}
		// Copies just the filled prefix into an array of exact size, so getCount counts usable
		// names only.
		this.names = new String[count];
		System.arraycopy(kept, 0, this.names, 0, count);
		this.requested = new boolean[count];
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Redraws the gallery, picking up the screenshots that have arrived.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Each view is 160 by 240 dp, converted to pixels for this screen's density.
		image.setLayoutParams(new Gallery.LayoutParams(DensityUtil.dpToPx(context, 160),
				DensityUtil.dpToPx(context, 240)));
		File file = FileUtil.getCacheFile(gameId, names[position]);
		// The bitmap cache is keyed by the file's path, so a picture decoded once is reused on
		// later binds.
		Bitmap bitmap = file == null ? null : BitmapCache.getInstance(context).get(file.getPath());
		// Decodes from disk only on a cache miss, then stores the result for the next bind.
		if (bitmap == null && FileUtil.fileExists(file)) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			BitmapCache.getInstance(context).put(file.getPath(), bitmap);
		}
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageDrawable(DrawableLoader.loadDrawable(context, "solvario_res/default_item_icon.png"));
			fetch(position, file);
		}
		return image;
	}

	private void fetch(int position, File file) {
		// Returns without a target file or folder address, or when this position already started a
		// download, so rebinding a missing picture never starts a second one.
		if (file == null || requested[position] || baseUrl == null || baseUrl.length() == 0) {
			return;
		}
		requested[position] = true;
		// Joins folder and name with one slash: "shots" and "a.png" give "shots/a.png", and
		// "shots/" gives the same.
		String url = baseUrl.endsWith("/") ? baseUrl + names[position] : baseUrl + "/" + names[position];
		DownloadTask task = new DownloadTask(context, url, file, DownloadTask.TYPE_IMAGE);
		task.addListener(new DownloadListener() {
			@Override
			public void onTaskUpdated(DownloadTask t) {
			}

			@Override
			public void onTaskProgress(DownloadTask t, int state) {
				// Listener calls come on the download thread, so the redraw is posted to the main
				// looper, the thread that may touch views.
				if (state == DownloadTask.STATE_COMPLETED) {
					new android.os.Handler(context.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							refresh();
						}
					});
				}
			}
		});
		task.start();
	}
}
