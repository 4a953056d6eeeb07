/*
 * Runs the action behind an escort prompt or menu when detach is called. EscortScene creates one
 * handler per button, calls bind to set the scene and action type, and passes the handler to a
 * DialogBox or EscortMenu. Types 0 and 1 pay to clear the escort or rob cooldown: the cost is
 * checked against resource slot 0 and deducted, the local dateline is reset, and the server is
 * told. Type 3 reloads the escort targets, and any other type does nothing.
 */
package game.escort;

import app.config.ConfigNode;
import app.platform.Text;

import app.GameState;
import app.base.BaseState;
import app.dialog.MenuPanel;
import sprite.FinishHandler;
import app.village12.EscortHandler;
import app.village12.ManorApi;

public final class EscortActionHandler extends FinishHandler {
	public int actionType;
	/**
	 * Starts as the current scene cast to EscortScene; bind replaces it with the scene that
	 * created the handler.
	 */
	public EscortScene scene = (EscortScene)current;

	public final void detach(BaseState view) {
		switch (actionType) {
			case 0: {
				EscortScene scene = this.scene;
				// While hasActiveFlag holds, the manor is refreshed and nothing is paid or sent.
				boolean flag = scene.game.hasActiveFlag();
				if (flag) {
					ManorApi manor = scene.game.stateMachine.buildingHandler;
					ManorApi.refreshManorByDay();
					break;
				}
				int i = scene.game.mapHolder2.currentTime();
				int leftSeconds = scene.game.escortData.escortRecord.remainingTime(i);
				if (leftSeconds > 0) {
					// The cost is recomputed from the seconds left at this moment, so it can
					// differ from the figure the prompt showed if time has passed.
					int diamonds = scene.game.bookData.costTable.getEscortCost(leftSeconds);
					int curDiamond = scene.game.player.resources.getValue(0);
					// If slot 0 holds too little, a tip with a fixed message is shown and nothing
					// changes.
					if (curDiamond < diamonds) {
						MenuPanel tip = new MenuPanel();
						Text msg = new Text("\u94bb\u77f3\u4e0d\u8db3");
						tip.openAt(msg, 1, null);
						break;
					}
					int chage = 0 - diamonds;
					// The cost is passed negated, so addFarmPoints takes it away.
					scene.game.addFarmPoints(chage);
					// Setting the end time to now clears the cooldown locally before the server
					// request, so the scene's labels switch over on the next frame.
					scene.game.escortData.escortRecord.escortDateline = i;
					EscortHandler heroConfig = scene.game.stateMachine.sceneHandler;
					GameState currentState = GameState.getInstance();
					Text url = new Text("villagecp");
					Text service = new Text("escort");
					Text cmd = new Text("clearcdEscort");
					ConfigNode require = new ConfigNode();
					Text dateline = new Text();
					dateline.setValue("opdate");
					// The request carries the client time under the key opdate.
					require.put(dateline, i);
					currentState.stateMachine.sendRequest(currentState.stateMachine.apiHost, url, service, cmd, 6604, require, true, true, false, null);
				}
				break;
			}
			case 1: {
				EscortScene scene = this.scene;
				boolean flag = scene.game.hasActiveFlag();
				if (flag) {
					ManorApi manor1 = scene.game.stateMachine.buildingHandler;
					ManorApi.refreshManorByDay();
					break;
				}
				int i = scene.game.mapHolder2.currentTime();
				int leftSeconds2 = scene.remainingRobCooldown(i);
				if (leftSeconds2 > 0) {
					int diamonds2 = scene.game.bookData.costTable.getRobCost(leftSeconds2);
					int curDiamond2 = scene.game.player.resources.getValue(0);
					if (curDiamond2 < diamonds2) {
						MenuPanel tip2 = new MenuPanel();
						Text msg2 = new Text("\u94bb\u77f3\u4e0d\u8db3");
						tip2.openAt(msg2, 1, null);
						break;
					}
					int chage2 = 0 - diamonds2;
					scene.game.addFarmPoints(chage2);
					// Back-dates the last rob by one cooldown so that remainingRobCooldown(i)
					// returns 0: with cd 300 and i 1000, robDateline becomes 700, and 700 + 300 -
					// 1000 = 0.
					scene.game.escortData.robDateline = i - scene.game.escortData.npcRefreshConfig.cd;
					EscortHandler heroConfig2 = scene.game.stateMachine.sceneHandler;
					GameState currentState2 = GameState.getInstance();
					Text url2 = new Text("villagecp");
					Text service2 = new Text("escort");
					Text cmd2 = new Text("clearcdRob");
					ConfigNode require2 = new ConfigNode();
					Text dateline2 = new Text();
					dateline2.setValue("opdate");
					require2.put(dateline2, i);
					currentState2.stateMachine.sendRequest(currentState2.stateMachine.apiHost, url2, service2, cmd2, 6605, require2, true, true, false, null);
				}
				break;
			}
			case 3:
				// Re-sorts the records and rebuilds the sprites; EscortScene binds this type to
				// the escort menu.
				scene.loadEscortTargets();
				break;
			default:
				break;
		}
	}

	public final void bind(EscortScene scene, int type) {
		this.scene = scene;
		actionType = type;
	}
}
