/*
 * When detach fires, charges diamonds (resource 0) for the action chosen by step and sends the
 * matching server request. Step 0 prices cooldown clearing from the remaining wait, step 1 rolls
 * the trade level up or down for a cost that grows with each attempt, and step 2 jumps straight to
 * level 165 at a flat price. Every step first checks the balance; on a shortfall it plays sound
 * 13, shows the needed amount and charges nothing.
 */
package app.trade;

import app.GameState;

import app.base.BaseState;
import app.config.ConfigNode;
import app.dialog.DialogBox;
import app.player.LevelStats;
import app.platform.Text;
import app.village12.TradeRequest;
import sprite.FinishHandler;

/**
 * Pays diamonds for one of three trade actions, selected by {@code step}.
 * Shows a "not enough diamonds" dialog when the balance is too low.
 */
public final class VillageActionHandler extends FinishHandler {
    public TradePanel owner = (TradePanel) current;
    /**
     * Set by configure to 0, 1 or 2; any other value does nothing.
     */
    public int step;

    @Override
    public final void detach(BaseState evt) {
        GameState game = GameState.getInstance();
        switch (step) {
            case 0: {
                int limit = game.mapHolder2.currentTime();
                int current = game.tradeData.waitLevel;
                // The cost is looked up from the remaining wait, waitLevel minus now; for example,
                // waitLevel 500 at time 200 looks up 300.
                int cost = game.bookData.costTable.getTradeCost(current - limit);

                if (game.player.resources.getValue(0) < cost) {
                    game.playerStats.playSound(13);
                    new DialogBox().open(new Text("钻石不足"),
                        new Text("需要").concatText(Text.fromInt(cost)).concatText(new Text("钻石")),
                        6, null);
                    break;
                }

                game.playerStats.playSound(0);
                // The cost is deducted by adding its negative once the balance check has passed.
                game.addFarmPoints(0 - cost);

                TradeRequest request = owner.game.stateMachine.tradeHandler;
                GameState game2 = GameState.getInstance();
                Text villageCp = new Text("villagecp");
                Text tradeName = new Text("trade");
                Text clearCd = new Text("clearcd");
                ConfigNode params = new ConfigNode();
                Text emptyText = new Text();
                params.put(new Text("opdate"), game2.mapHolder2.currentTime());
                game2.stateMachine.sendRequest(game2.stateMachine.apiHost,
                    villageCp, tradeName, clearCd, 5505, params, true, true, true, null);
                // waitLevel is reset to now, so the next step-0 lookup starts from zero remaining
                // wait.
                owner.game.tradeData.waitLevel = owner.game.mapHolder2.currentTime();
                owner.userFlags = 2;
                break;
            }
            case 1: {
                int minCost = game.tradeData.crit;
                // Cost is crit plus dodge times attempts; crit 10, dodge 5 and exp 2 give 20, and
                // the exp increment below raises the next cost to 25.
                int maxCost = game.tradeData.dodge * game.tradeData.exp + minCost;

                if (game.player.resources.getValue(0) < maxCost) {
                    game.playerStats.playSound(13);
                    new DialogBox().open(new Text("钻石不足"),
                        new Text("需要").concatText(Text.fromInt(maxCost)).concatText(new Text("钻石")),
                        6, null);
                    break;
                }

                // Trade levels start at 161, so subtracting 161 gives the index into levelTable.
                int outcomeIdx = game.tradeData.levelBase - 161;
                LevelStats option = (LevelStats) game.tradeData.levelTable.get(outcomeIdx);
                int roll = game.random.nextInt(0, 100);
                // A roll below the option's chance moves pos up one; otherwise pos moves down one.
                // The level stays within the table (161 to 161 + size - 1).
                if (roll < option.mpRate) {
                    if (outcomeIdx + 1 < game.tradeData.levelTable.size()) {
                        game.tradeData.levelBase++;
                    }
                } else if (outcomeIdx > 0) {
                    game.tradeData.levelBase--;
                }
                game.tradeData.exp++;
                game.addFarmPoints(0 - maxCost);

                // On response 5504 this handler reselects the trade at the new levelBase.
                ResourceUpdateHandler nh = new ResourceUpdateHandler();
                nh.owner = owner;
                TradeRequest request = game.stateMachine.tradeHandler;
                TradeRequest.sendTradeRefresh(nh, maxCost, game.tradeData.levelBase);
                break;
            }
            case 2: {
                if (game.player.resources.getValue(0) < game.tradeData.mp) {
                    game.playerStats.playSound(13);
                    new DialogBox().open(new Text("钻石不足"),
                        new Text("需要").concatText(Text.fromInt(game.tradeData.mp)).concatText(new Text("钻石")),
                        6, null);
                    break;
                }

                game.addFarmPoints(0 - game.tradeData.mp);

                // Level 165 is selected locally before the refresh is sent, so no response handler
                // is passed.
                owner.selectTrade(165);
                TradeRequest request = owner.game.stateMachine.tradeHandler;
                TradeRequest.sendTradeRefresh(null, owner.game.tradeData.mp, 165);
                break;
            }
        }
    }

    /**
     * Sets the panel and action that detach uses.
     */
    public final void configure(TradePanel handler, int action) {
        owner = handler;
        step = action;
    }
}
