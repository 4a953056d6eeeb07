/*
 * Acts as the finish handler for dialogs opened by the hunt scene. Mode 1 pays diamonds to end the
 * hunt cooldown, and mode 2 redraws the scene's slot counts. configure must set the scene and the
 * mode before detach fires, and any other mode does nothing. Paying deducts the price, sets the
 * end time to now, clears the locked flag and sends a clearcd request that has no response
 * handler.
 */
package app.village3;

import app.config.ConfigNode;

import app.GameState;
import app.base.BaseState;
import app.dialog.DialogBox;
import app.platform.Text;
import app.village12.ReservedD;
import sprite.FinishHandler;

// ============================================================================
// HuntCallback - 狩猎回调：模式1清除冷却，模式2刷新槽位
// ============================================================================
public final class HuntCallback extends FinishHandler {
    /**
     * Starts as the static current value cast to HuntScene, and configure replaces it.
     */
    public HuntScene scene = (HuntScene) HuntCallback.current;
    public int mode;

    /** 回调处理 - 根据mode执行清除冷却或刷新槽位 */
    @Override
    public final void detach(final BaseState baseState) {
        final GameState instance = GameState.getInstance();
        switch (this.mode) {
            case 1: {
                final int now = instance.mapHolder2.currentTime();
                final int remaining = instance.huntData.cdEndTime - now;
                // The price is looked up from the seconds still left when the player confirms, not
                // from the time the dialog was shown, so it can differ from the amount quoted.
                final int cost = instance.bookData.costTable.getHuntCost(remaining);
                // The balance is checked on resource 0. A short balance plays sound 13 and shows a
                // notice, and nothing else changes.
                if (instance.player.resources.getValue(0) < cost) {
                    instance.playerStats.playSound(13);
                    new DialogBox().open(new Text("钻石不足"), new Text("需要").concatText(Text.fromInt(cost)).concatText(new Text("钻石")), 6, null);
                    break;
                }
                instance.playerStats.playSound(0);
                instance.addFarmPoints(0 - cost);
                this.scene.timerLabel.color = this.scene.defaultColor;
                this.scene.game.huntData.cdIsRed = 0;
                final HuntScene scene = this.scene;
                final int current = scene.game.mapHolder2.currentTime();
                // An end time equal to now makes the scene's timer read 00:00 on its next draw.
                scene.game.huntData.cdEndTime = current;
                // 上报清除冷却
                final ReservedD session = scene.game.stateMachine.huntHandler;
                final int cdEndTime = scene.game.huntData.cdEndTime;
                final int cdIsRed = scene.game.huntData.cdIsRed;
                GameState.getInstance();
                final Text module = new Text("villagecp");
                final Text action = new Text("hunter");
                final Text command = new Text("clearcd");
                final ConfigNode demoHuntData = new ConfigNode();
                final Text key = new Text();
                key.setValue("cdEndTime");
                demoHuntData.put(key, cdEndTime);
                key.setValue("cdIsRed");
                demoHuntData.put(key, cdIsRed);
                final GameState gameState2 = GameState.getInstance();
                demoHuntData.put(new Text("opdate"), gameState2.mapHolder2.currentTime());
                // Request 4502 reports the new cdEndTime, a cdIsRed of 0 and the operation time,
                // and no callback is passed.
                gameState2.stateMachine.sendRequest(gameState2.stateMachine.apiHost, module, action, command, 4502, demoHuntData, true, true, true, null);
                break;
            }
            case 2: {
                this.scene.refreshSlots();
                break;
            }
        }
    }

    /**
     * Must run before the handler fires, and detach acts only on modes 1 and 2.
     */
    public final void configure(final HuntScene scene, final int mode) {
        this.scene = scene;
        this.mode = mode;
    }
}
