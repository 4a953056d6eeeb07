package cn.solvario.sdk.download;

/**
 * Told of a download's progress and of each change of its state (see DownloadTask's STATE_
 * values). Calls come on the download's own thread.
 */
public interface DownloadListener {
	void onTaskUpdated(DownloadTask task);

	void onTaskProgress(DownloadTask task, int state);
}
