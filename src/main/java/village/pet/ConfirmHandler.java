/*
 * Dialog callback for the pet farm scene: mode 1 stores the chosen slot and refreshes labels, and
 * mode 2 pays diamonds to end the adoption cooldown.
 */
package village.pet;

import app.config.ConfigNode;

import app.GameState;
import app.base.BaseState;
import app.dialog.MenuPanel;
import app.village12.ManorApi;
import app.platform.Text;
import sprite.FinishHandler;

/**
 * 宠物牧场回调：选中槽位后刷新标签，或确认花费钻石清除领养冷却时间。
 */
public final class ConfirmHandler extends FinishHandler {
	public VillageScene scene;
	public int mode;

	{
		// setup overwrites both fields, so this cast of current only stands when setup is not
		// called.
		scene = (VillageScene) current;
	}

	@Override
	public final void detach(BaseState state) {
		switch (mode) {
		case 1:
			scene.slot = (PetSlot) state;
			scene.refreshLabels();
			break;
		case 2: // 加速
			int time = scene.game.petTradeCooldown.elapsed();
			// Nothing happens when no cooldown time remains.
			if (time > 0) {
				int level = scene.game.bookData.costTable.getPettradeCost(time);
				int gem = scene.game.getDiamonds();
				if (gem >= level) {
					// The cooldown time is reset from the current time and baseTime before the
					// price is deducted and the clear request is sent with the current time as
					// opdate.
					scene.game.petTradeCooldown.time = scene.game.mapHolder2.currentTime() - scene.game.petTradeCooldown.baseTime;
					scene.game.addFarmPoints(-level);
					// 发送清除冷却请求
					ManorApi manorApi = scene.game.stateMachine.buildingHandler;
					GameState gameState = GameState.getInstance();
					Text villageCp = new Text("villagecp");
					Text tradePet = new Text("tradepet");
					Text clearCd = new Text("clearcd");
					ConfigNode node = new ConfigNode();
					Text actName = new Text();
					actName.setValue("opdate");
					node.put(actName, gameState.mapHolder2.currentTime());
					gameState.stateMachine.sendRequest(gameState.stateMachine.apiHost, villageCp,
							tradePet, clearCd, 1108, node, true, true, false, null);
				} else {
					// With too few diamonds, an error sound plays and a message opens, and nothing
					// else changes.
					scene.game.playerStats.playSound(13);
					MenuPanel mp = new MenuPanel();
					mp.openAt(scene.game.textTable.pages.message, 1, null);
					break;
				}
			}
			break;
		}
	}

	public final void setup(VillageScene scene, int mode) {
		this.scene = scene;
		this.mode = mode;
	}
}
