/*
 * start registers APK downloads with DownloadManager, sets the waiting state and hands the task to
 * the shared pool, whose thread calls run. run connects, asks only for the missing bytes when a
 * part file exists, writes into the part file and reports progress and every state change to the
 * listeners. On success the finished file replaces any older one; an IOException leaves the part
 * file for a later resume. cancel sets a flag that the read loop checks before each write, and
 * deletes the part file.
 */
package cn.solvario.sdk.download;

import android.content.Context;

import cn.solvario.sdk.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one file to disk on a DownloadExecutor thread. The data goes to a ".part" file that
 * is renamed when complete; resume continues from the bytes already on disk.
 */
public class DownloadTask implements Runnable {

	public static final int STATE_WAITING = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_COMPLETED = 4;
	public static final int STATE_FAILED = 5;
	public static final int STATE_CANCELLED = 6;

	/** Task types: 0 an icon or screenshot, 1 a game's APK. */
	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_APK = 1;

	private final Context context;
	private final String url;
	private final File file;
	private int taskType;
	private int gameId;
	private String title;
	private String iconName;
	private String packageName;
	/**
	 * Volatile because the pool thread writes state and progress while other threads read them.
	 */
	private volatile int state = STATE_WAITING;
	private volatile int progress;
	private volatile boolean stopRequested;
	/**
	 * Guarded by this object's lock; notifications iterate over a copy, so listeners may be added
	 * while a download runs.
	 */
	private final List<DownloadListener> listeners = new ArrayList<DownloadListener>();

	public DownloadTask(Context context, String url, File file, int taskType) {
		this.context = context;
		this.url = url;
		this.file = file;
		this.taskType = taskType;
	}

	public synchronized void addListener(DownloadListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public int getGameId() {
		return gameId;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getState() {
		return state;
	}

	/** Percent done, 0 to 100. */
	public int getProgress() {
		return progress;
	}

	public void start() {
		// Clears an earlier stop request, so a restarted task reads to the end again.
		stopRequested = false;
		// Only APK tasks go into DownloadManager; image downloads are not listed there.
		if (taskType == TYPE_APK) {
			DownloadManager.getInstance(context).add(this);
		}
		setState(STATE_WAITING);
		DownloadExecutor.getInstance().execute(this);
	}

	/**
	 * Continues a paused or failed download.
	 */
	public void resume() {
		if (state == STATE_PAUSED || state == STATE_FAILED) {
			start();
		}
	}

	public void cancel() {
		stopRequested = true;
		setState(STATE_CANCELLED);
		// With the partial data gone, a later start downloads from byte zero.
		partFile().delete();
		DownloadManager.getInstance(context).remove(this);
	}

	private File partFile() {
		return new File(file.getPath() + ".part");
	}

	@Override
	public void run() {
		// A task cancelled while still queued in the pool returns without connecting.
		if (state == STATE_CANCELLED) {
			return;
		}
		setState(STATE_CONNECTING);
		HttpURLConnection connection = null;
		RandomAccessFile out = null;
		try {
			File part = partFile();
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// Bytes already on disk give the resume point; 0 when no part file exists.
			long done = part.exists() ? part.length() : 0;
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (done > 0) {
				connection.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			// A 200 answer means the whole file is coming despite the Range header, so writing
			// restarts at 0.
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			}
			// Content length is -1 when unknown; otherwise the remaining length plus what is on
			// disk gives the full size, e.g. 400 remaining after 600 kept makes 1000.
			long total = connection.getContentLength();
			if (total >= 0) {
				total += done;
			}
			out = new RandomAccessFile(part, "rw");
			// Cuts the part file at the resume point, dropping every stale byte after a 200
			// answer.
			out.setLength(done);
			out.seek(done);
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			int n;
			setState(STATE_DOWNLOADING);
			while ((n = in.read(buffer)) > 0) {
				// A cancel keeps its own state; any other stop ends the task as paused.
				if (stopRequested) {
					in.close();
					if (state != STATE_CANCELLED) {
						setState(STATE_PAUSED);
					}
					return;
				}
				out.write(buffer, 0, n);
				done += n;
				// Progress is reported only when the size is known and the whole percent changes,
				// e.g. 650 of 1000 bytes gives 65.
				if (total > 0) {
					int percent = (int) (done * 100 / total);
					if (percent != progress) {
						progress = percent;
						notifyUpdated();
					}
				}
			}
			in.close();
			out.close();
			out = null;
			// renameTo may fail while the target exists, so an older finished file is removed
			// first.
			if (file.exists()) {
				file.delete();
			}
			if (!part.renameTo(file)) {
				throw new IOException("cannot rename " + part);
			}
			// Set to 100 even when the size was unknown and no percentage was reported during the
			// loop.
			progress = 100;
			notifyUpdated();
			setState(STATE_COMPLETED);
		} catch (IOException e) {
			// Any network or disk error, a status other than 200 or 206, or a failed rename ends
			// here as FAILED, with the part file kept for resume.
			LogUtil.log("download failed " + url + ": " + e.getMessage());
			setState(STATE_FAILED);
		} finally {
			// Only still open when the loop returned early or threw; the normal path has already
			// closed and cleared it.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void setState(int newState) {
		state = newState;
		// Listeners run on the calling thread, the pool thread inside run, and outside the
		// listener lock.
		for (DownloadListener listener : snapshot()) {
			listener.onTaskProgress(this, newState);
		}
	}

	private void notifyUpdated() {
		for (DownloadListener listener : snapshot()) {
			listener.onTaskUpdated(this);
		}
	}

	private synchronized List<DownloadListener> snapshot() {
		return new ArrayList<DownloadListener>(listeners);
	}
}
