/*
 * Callback that, in mode 0, refreshes the linked scene's exchangeable-pet name and fragment-count
 * label; VillageScene passes one to PetExchangeWindow.setupExchange.
 */
package app.battle7;

import sprite.FinishHandler;
import app.base.BaseState;

/**
 * 水果机界面的回调。
 * <ul>
 * <li>mode 0 — 刷新可兑换宠物名称及碎片数量。</li>
 * </ul>
 */
public final class VillageCommand extends FinishHandler {

	//------------------------------------------------
	// 成员变量
	//------------------------------------------------

	/**
	 * 关联的水果机界面。
	 */
	public VillageScene scene = (VillageScene) VillageCommand.current;

	/**
	 * 操作模式标识。
	 * <p>
	 * 0 = 刷新可兑换宠物信息。
	 */
	public int mode;

	//------------------------------------------------
	// 公共方法
	//------------------------------------------------

	@Override
	public final void detach(BaseState data) {
		// Any mode other than 0 does nothing.
		switch (this.mode) {
		case 0:
			// 刷新可兑换宠物信息
			this.scene.updateFruitName();
			break;
		}
	}
}
