/*
 * Applies download messages to a GameInfoView on the looper of the thread that created this
 * handler. Message 1 maps a DownloadTask's state to the status text and row visibility. Message 2
 * only refreshes progress. Message 0 puts the game's title back in the header. Messages 1 and 2
 * need a DownloadTask in obj.
 */
package cn.solvario.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.solvario.sdk.download.DownloadTask;
import cn.solvario.sdk.util.LogUtil;

class DownloadHandler extends Handler {
	final GameInfoView gameInfoView;

	DownloadHandler(GameInfoView gameinfoview) {
		super();
		gameInfoView = gameinfoview;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			DownloadTask downloadtask = (DownloadTask) message.obj;
			LogUtil.log((new StringBuilder("下载状态---->")).append(
					downloadtask.getState()).toString());
			if (downloadtask != null)
				switch (downloadtask.getState()) {
				// State 4 shows the install prompt and hides both rows; INVISIBLE keeps the action
				// row's space in the layout.
				case 4:
					gameInfoView.statusText.setText("点击安装");
					gameInfoView.actionRow.setVisibility(View.INVISIBLE);
					gameInfoView.progressRow.setVisibility(View.GONE);
					break;
				// States 3, 5 and 6 all return to the free-download label, with the action row
				// shown and the progress row removed.
				case 3:
				case 5:
				case 6:
					gameInfoView.statusText.setText("免费下载");
					gameInfoView.actionRow.setVisibility(View.VISIBLE);
					gameInfoView.progressRow.setVisibility(View.GONE);
					break;

				// Every other state is treated as still downloading and passes the task's progress
				// to updateProgress.
				default:
					gameInfoView.updateProgress(true, downloadtask.getProgress());
					break;
				}
			break;

		case 2:
			DownloadTask downloadtask1 = (DownloadTask) message.obj;
			if (downloadtask1 != null)
				gameInfoView.updateProgress(true, downloadtask1.getProgress());
			LogUtil.log((new StringBuilder("下载了多少---->")).append(
					downloadtask1.getProgress()).toString());
			break;

		case 0:
			gameInfoView.header.setTitle(gameInfoView.game.title);
			break;
		}
	}
}
