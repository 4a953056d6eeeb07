/*
 * Sent with a meditation or change request, it moves the screen it holds to phase 3 on response
 * code 6010 and to phase 7 on 6011; any other code changes nothing.
 */
package game.meditation;

import app.protocol.Callback;
import app.protocol.Response;

// 冥想请求回调，按响应码切换场景阶段。
public final class MeditationCallback extends Callback {
	// 回调所属冥想场景。
	public MeditationScreen screen;

	// 初始化冥想回调实例。
	public MeditationCallback() {
		screen = (MeditationScreen) current;
	}

	@Override
	public final void setIndex(int index) {
	}

	// 按响应码推进冥想阶段。
	@Override
	public final void setResponse(Response response) {
		switch (response.code) {
		case 6010: // 冥想请求完成。
			screen.userFlags = 3;
			break;
		case 6011: // 转念请求完成。
			screen.userFlags = 7;
			break;
		}
	}
}
