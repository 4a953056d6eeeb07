/*
 * Finish handler that carries out one of three paid magic space actions when detach runs, chosen
 * by mode, which setup stores with the MagicScene to update. Each branch first defers to
 * ManorApi.refreshManorByDay when the game's active flag is set. Otherwise it prices the action,
 * and if resource 0 is below the price it opens a dialog showing the price and stops. When enough
 * is held, it deducts the price with addFarmPoints, updates local magic space state and sends a
 * villagecp/magicspace request. Only the NPC refresh passes a callback, RefreshCallback, which
 * reacts to response 7101.
 */
package app.scene2;

import app.config.ConfigNode;
import app.platform.Text;

import app.base.BaseState;
import app.dialog.DialogBox;
import app.GameState;
import npc.refresh.NpcProbability;
import app.village12.ManorApi;
import app.village12.Reserved;
import sprite.FinishHandler;

public final class PurchaseHandler extends FinishHandler {

    public MagicScene handler;
    public int mode;

    public PurchaseHandler() {
        // Scene taken from the shared current value; setup replaces it.
        this.handler = (MagicScene) PurchaseHandler.current;
    }

    @Override
    public final void detach(final BaseState stateMachine) {
        final GameState game = GameState.getInstance();
        // 0: buy a cell, 1: refresh the NPC, 2: clear a cell's cooldown
        switch (this.mode) {
            case 0 -> {
                if (game.hasActiveFlag()) {
                    ManorApi.refreshManorByDay();
                } else {
                    // The next cell's price is looked up by the current count, so with 2 cells
                    // owned the entry at index 2 is charged.
                    final int n = game.magicSpace.cellFbPrices.get(game.magicSpace.cellCount);
                    if (game.player.resources.getValue(0) < n) {
                        new DialogBox().open(new Text("\u94bb\u77f3\u4e0d\u8db3"), new Text("\u9700\u8981").concatText(
                                Text.fromInt(n)).concatText(new Text("\u94bb\u77f3")), 6, null);
                    } else {
                        // The price is deducted locally before the request is sent.
                        game.addFarmPoints(0 - n);
                        final Reserved reserved = game.stateMachine.reserved;
                        final GameState instance = GameState.getInstance();
                        final ConfigNode configNode = new ConfigNode();
                        final Text text = new Text();
                        // The server gets a 1-based index of the new cell: with 2 cells owned,
                        // cellIndex is 3.
                        final int n2 = instance.magicSpace.cellCount + 1;
                        text.setValue("cellIndex");
                        configNode.put(text, n2);
                        // cellCount is not yet incremented, so this is the same price as n.
                        final int n3 = instance.magicSpace.cellFbPrices.get(instance.magicSpace.cellCount);
                        text.setValue("FBAmt");
                        configNode.put(text, n3);
                        instance.stateMachine.sendRequest(instance.stateMachine.apiHost, new Text("villagecp"), new Text(
                                "magicspace"), new Text("buycell"), 7100, configNode, true, true, true, null);
                        // The local count grows only after sending, then the scene rebuilds its
                        // monsters for the new cell.
                        ++game.magicSpace.cellCount;
                        this.handler.initMagicMonsters();
                        return;
                    }
                }
            }
            case 1 -> {
                if (game.hasActiveFlag()) {
                    ManorApi.refreshManorByDay();
                    return;
                }
                // Price rises with each refresh and is capped: base 10, span 5 and 3 earlier
                // refreshes give 25, cut to 20 if fbPriceMax is 20.
                int n4 = game.magicSpace.fbPrice + game.magicSpace.fbPriceSpan
                        * game.magicSpace.refNpcTimes;
                if (n4 > game.magicSpace.fbPriceMax) {
                    n4 = game.magicSpace.fbPriceMax;
                }
                if (game.player.resources.getValue(0) < n4) {
                    new DialogBox().open(new Text("\u94bb\u77f3\u4e0d\u8db3"), new Text("\u9700\u8981").concatText(
                            Text.fromInt(n4)).concatText(new Text("\u94bb\u77f3")), 6, null);
                    return;
                }
                // The counter grows after pricing, so this refresh was charged from the earlier
                // count.
                ++game.magicSpace.refNpcTimes;
                // Chances are indexed from npc id 166, so the id must be at least 166 and within
                // the list. A roll below the probability moves the id up; otherwise it moves down.
                // From the lowest quality, 166, it does not move down.
                if (game.random.nextInt(0, 100) < ((NpcProbability) game.magicSpace.npcs.get(
                        game.magicSpace.npcId - 166)).probability) {
                    ++game.magicSpace.npcId;
                } else if (game.magicSpace.npcId > 166) {
                    --game.magicSpace.npcId;
                }
                // The price is deducted only after the NPC id has been moved.
                game.addFarmPoints(0 - n4);
                // The callback keeps the scene so it can update pet info when the 7101 response
                // comes back.
                final RefreshCallback frequencyCallback = new RefreshCallback();
                frequencyCallback.handler = this.handler;
                final Reserved reserved = game.stateMachine.reserved;
                final GameState instance = GameState.getInstance();
                final ConfigNode configNode2 = new ConfigNode();
                final Text text3 = new Text();
                text3.setValue("NPCId");
                configNode2.put(text3, instance.magicSpace.npcId);
                text3.setValue("FBAmt");
                configNode2.put(text3, n4);
                configNode2.put(new Text("opdate"), instance.mapHolder2.currentTime());
                instance.stateMachine.sendRequest(instance.stateMachine.apiHost, new Text("villagecp"), new Text(
                        "magicspace"), new Text("refreshNPC"), 7101, configNode2, true, true, true, frequencyCallback);
            }
            case 2 -> {
                if (game.hasActiveFlag()) {
                    ManorApi.refreshManorByDay();
                    return;
                }
                // Remaining cooldown is the selected cell's end time minus now, and the cost table
                // turns that amount into a price.
                final int c = game.mapHolder2.currentTime();
                final int n5 = game.magicSpace.cdEndTimes.get(this.handler.selectedCell) - c;
                final int i = game.bookData.costTable.getMagicspaceCost(n5);
                if (game.player.resources.getValue(0) < i) {
                    new DialogBox().open(new Text("\u94bb\u77f3\u4e0d\u8db3"), new Text("\u9700\u8981").concatText(
                            Text.fromInt(i)).concatText(new Text("\u94bb\u77f3")), 6, null);
                    return;
                }
                // The cooldown is cleared locally before the request is sent.
                game.magicSpace.cdEndTimes.setValue(this.handler.selectedCell, 0);
                game.addFarmPoints(0 - i);
                // Cells are sent 1-based, so selected cell 0 is cellIndex 1.
                final int n6 = this.handler.selectedCell + 1;
                final Reserved reserved = game.stateMachine.reserved;
                final GameState instance = GameState.getInstance();
                final ConfigNode configNode3 = new ConfigNode();
                final Text text4 = new Text();
                text4.setValue("cellIndex");
                configNode3.put(text4, n6);
                configNode3.put(new Text("opdate"), instance.mapHolder2.currentTime());
                instance.stateMachine.sendRequest(instance.stateMachine.apiHost, new Text("villagecp"), new Text(
                        "magicspace"), new Text("clearcd"), 7103, configNode3, true, true, true, null);
            }
            // Any other mode does nothing.
            default -> {
            }
        }
    }

    /**
     * Chooses the scene and action that the next detach carries out.
     */
    public final void setup(final MagicScene topPopup, final int mode) {
        this.handler = topPopup;
        this.mode = mode;
    }
}
