/*
 * Receives the reply to the pet evolution request; on code 6300 it marks the bound PetScreen's
 * gift as done and closes that screen.
 */
package app.pet5;

import app.protocol.Callback;
import app.protocol.Response;

/**
 * 宠物服务器请求响应回调。
 */
public final class PetCallback extends Callback {
	/** 关联的PetScreen */
	public PetScreen screen;

	{
		screen = (PetScreen) PetCallback.current;
	}

	/**
	 * 无操作。
	 *
	 * @param index 参数index
	 */
	@Override
	public final void setIndex(int index) {
	}

	/**
	 * 处理服务器响应。
	 *
	 * @param resp 服务器响应
	 */
	@Override
	public final void setResponse(Response resp) {
		switch (resp.code) {
			case 6300:
				screen.giftPending = true;
				screen.showEnhanceDialog();
		}
	}
}
