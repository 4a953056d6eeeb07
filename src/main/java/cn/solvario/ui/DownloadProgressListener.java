/*
 * Download listener that ignores plain task updates. When a progress callback reports the value 4,
 * it posts empty message 0 to the GameInfoView's handler.
 */
package cn.solvario.ui;

import cn.solvario.sdk.download.DownloadListener;
import cn.solvario.sdk.download.DownloadTask;

class DownloadProgressListener implements DownloadListener {
	final GameInfoView gameInfoView;

	DownloadProgressListener(GameInfoView gameinfoview) {
		super();
		gameInfoView = gameinfoview;
	}

	@Override
	public void onTaskUpdated(DownloadTask downloadtask) {
	}

	@Override
	public void onTaskProgress(DownloadTask downloadtask, int i) {
		if (i == 4)
			gameInfoView.handler.sendEmptyMessage(0);
	}
}
