/*
 * Completes the buy-a-slot confirmation raised by VillageBreedPage. In mode 1 it compares
 * state.getLevel() with the current range value. If the level is large enough, it charges that
 * value through addFarmPoints, raises resource 10 by one, calls buyPetKnapsack and lets the page
 * send its claim. Otherwise it opens an error menu.
 */
package app.breed;

import app.GameState;
import app.base.BaseState;
import app.dialog.MenuPanel;
import app.platform.Text;
import app.protocol.Callback;
import app.upgrade.UpgradeRange;
import app.village12.ManorApi;
import sprite.FinishHandler;

/**
 * 开空位确认回调 (模式 1)。
 * 钻石充足则扣费、空位数加一并发送领养请求，不足则提示"钻石不足"。
 */
public final class StoneMineCallback
        extends FinishHandler {
    public int mode;
    public VillageBreedPage scene;

    public StoneMineCallback() {
        // VillageBreedPage sets scene again right after constructing this handler, so the value
        // read from current is replaced.
        this.scene = (VillageBreedPage) StoneMineCallback.current;
    }

    @Override
    public final void detach(BaseState ctx) {
        // Only mode 1 does anything; any other mode leaves state untouched.
        switch (mode) {
            case 1: { // CMD 1
                VillageBreedPage breedScene = this.scene;
                UpgradeRange costRange = breedScene.game.bookData.rangeList.findRange();
                GameState state = breedScene.game;
                int cost = costRange.value;
                if (state.getLevel() >= cost) {
                    // The cost is passed negated, so a range value of 50 reaches addFarmPoints as
                    // -50.
                    int neg = 0 - costRange.value;
                    breedScene.game.addFarmPoints(neg);
                    // Resource 10 is read, incremented and written back; for example 4 becomes 5.
                    int newSlot = breedScene.game.player.resources.getValue(10) + 1;
                    breedScene.game.player.resources.setValue(10, newSlot);
                    ManorApi manor = breedScene.game.stateMachine.buildingHandler;
                    ManorApi.buyPetKnapsack((Callback) null);
                    breedScene.sendBreedRequest();
                } else {
                    Text errMsg = new Text("钻石不足。");
                    new MenuPanel().openAt(errMsg, 1, null);
                }
                break;
            }
        }
    }
}
