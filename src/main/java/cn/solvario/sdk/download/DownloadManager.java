package cn.solvario.sdk.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every download task started in this process, so a screen opened later finds the tasks
 * of its game.
 */
public class DownloadManager {

	private static DownloadManager instance;

	private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * A copy, so callers may iterate while downloads are added.
	 */
	public synchronized List<DownloadTask> getTasks() {
		return new ArrayList<DownloadTask>(tasks);
	}

	synchronized void add(DownloadTask task) {
		if (!tasks.contains(task)) {
			tasks.add(task);
		}
	}

	public synchronized void remove(DownloadTask task) {
		tasks.remove(task);
	}
}
