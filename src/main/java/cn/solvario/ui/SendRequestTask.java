/*
 * Runnable that sends one request for the given game through the ApiClient instance for the view's
 * context. The request has type 2 and data "1". The call runs on whichever thread runs this task.
 */
package cn.solvario.ui;

import cn.solvario.sdk.network.ApiRequest;
import cn.solvario.sdk.network.GameInfo;
import cn.solvario.sdk.util.ApiClient;

class SendRequestTask implements Runnable {
	final GameInfoView gameInfoView;
	final GameInfo gameInfo;

	SendRequestTask(GameInfoView gameinfoview, GameInfo gameinfo) {
		super();
		gameInfoView = gameinfoview;
		gameInfo = gameinfo;
	}

	@Override
	public void run() {
		ApiRequest apirequest = new ApiRequest();
		apirequest.type = 2;
		apirequest.data = "1";
		ApiClient.getInstance(gameInfoView.context).sendRequest(gameInfo,
				apirequest);
	}
}
