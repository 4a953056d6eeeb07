/*
 * Routes the confirmation of an arena dialog or list pick back to ArenaScreen, choosing the action
 * by mode: 0 challenges the picked opponent, 1 and 3 clear the challenge cooldown without and with
 * the auto-fight flag, and 2 buys one extra challenge. ArenaScreen creates each instance and calls
 * bind before handing it to a dialog or list.
 */
package app.fight;

import app.config.ConfigNode;

import app.GameState;

import app.base.BaseState;


import app.platform.Text;

import app.village12.ManorApi;

import sprite.FinishHandler;

public final class ArenaCallback extends FinishHandler {
    public int mode;
    public ArenaScreen screen;

    public ArenaCallback() {
        // Takes the scene from the inherited current field; bind replaces it with the screen
        // passed in.
        this.screen = (ArenaScreen) ArenaCallback.current;
    }

    @Override
    public final void detach(BaseState state) {
        switch (this.mode) {
            case 0:
                // When the game's active flag is set, a pick refreshes the manor instead of
                // starting a challenge.
                if (this.screen.game.hasActiveFlag()) {
                    ManorApi.refreshManorByDay();
                    return;
                } else {
                    this.screen.challenge((FightData) state);
                    return;
                }
            case 1:
                this.screen.clearCooldown(false);
                return;
            case 2: {
                ArenaScreen arenaScreen = this.screen;
                FightResultHandler handler = new FightResultHandler();
                handler.scene = arenaScreen;
                // The price grows with purchases made so far: a challenge price of 10 and buyCount
                // 2 gives 30. Diamonds are deducted locally before the buy request, and FBAmt
                // sends the same amount.
                arenaScreen.diamondCost = arenaScreen.game.bookData.challengePrice.amount * (arenaScreen.arenaData.buyCount + 1);
                arenaScreen.game.addDiamonds(0 - arenaScreen.diamondCost);
                int cost = arenaScreen.diamondCost;
                GameState user2 = GameState.getInstance();
                Text text = new Text("villagecp");
                Text text2 = new Text("arena");
                Text text3 = new Text("buy");
                ConfigNode configNode = new ConfigNode();
                configNode.put(new Text("opdate"), user2.mapHolder2.currentTime());
                configNode.put(new Text("FBAmt"), cost);
                configNode.put(new Text("times"), 1);
                user2.stateMachine.sendRequest(user2.stateMachine.apiHost, text, text2, text3, 2012, configNode, false, true, true, handler);
                return;
            }
            case 3:
                this.screen.clearCooldown(true);
                return;
            default:
        }
    }

    public final void bind(ArenaScreen arenaScreen, int i) {
        this.screen = arenaScreen;
        this.mode = i;
    }
}
