/*
 * Receives the GameDetail that LoadSingleGameRunnable posts through activity.handler and, on the
 * handler's thread, turns it into a GameInfoView. The view gets a screenshot list built from the
 * detail and the selected game, and the activity shows it. A null detail shows a failure toast
 * instead.
 */
package cn.solvario.sdk;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import cn.solvario.sdk.adapter.GameListModel;
import cn.solvario.sdk.network.GameDetail;
import cn.solvario.sdk.util.ToastUtil;
import cn.solvario.ui.GameInfoView;

/**
 * 游戏信息
 */
@SuppressLint("HandlerLeak")
class GameInfoHandler extends Handler {

	final PersonalcenterActivity activity;

	GameInfoHandler(PersonalcenterActivity a) {
		this.activity = a;
	}

	@Override
	public void handleMessage(Message msg) {
		// The result is used only while the progress dialog is still showing; if the user has
		// already closed it, the message is ignored.
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			GameDetail detail = (GameDetail) msg.obj;
			if (detail != null) {
				activity.panelView = new GameInfoView(activity, activity.selectedItem, detail);
				// gameIds is split on semicolons, so "12;34" becomes {"12","34"}; a null gameIds
				// would throw here.
				GameListModel gls = new GameListModel(activity, detail.gameIds.split(";"), activity.selectedItem.id,
						detail.screenshots);
				activity.panelView.setScreenshotAdapter(gls);
				activity.panelView.setExternalClickListener(activity);
				activity.showView(activity.panelView);
			} else {
				ToastUtil.showToast(activity, "获取游戏信息失败");
			}
		}
	}
}
