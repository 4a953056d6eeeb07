package scene.battle.action;

import app.GameState;
import app.map.board.CurrencyChecker;
import app.map3.StageConfig;
import app.platform.ObjectMap;
import app.platform.Text;
import app.village12.ManorApi;
import sprite.Actor;
import sprite.FinishHandler;

/**
 * A magic tower treasure cell's reward: on its first update it grants the rewards of the stage
 * config (the tower's own items, such as keys, go to the map's item store; currencies and bag items
 * are granted as the battle cell grants them and reported with the treasure id), then ends and runs
 * the handler.
 */
public final class BattleAction extends Actor {
    public StageConfig stage;

    public final void start(FinishHandler handler, StageConfig stage) {
        this.finishHandler = handler;
        this.stage = stage;
    }

    @Override
    public final void update() {
        if (done) return;
        done = true;
        if (stage == null || stage.cellMap == null) {
            return;
        }
        GameState state = GameState.getInstance();
        if (state.hasActiveFlag()) {
            ManorApi.refreshManorByDay();
            return;
        }
        int gold = 0;
        int diamond = 0;
        int food = 0;
        int exp = 0;
        int mana = 0;
        int yueli = 0;
        int monball = 0;
        int reputation = 0;
        int soul = 0;
        ObjectMap itemRewards = new ObjectMap();
        boolean cityRefreshed = false;
        boolean reported = false;
        int count = stage.cellMap.items.size();
        for (int i = 0; i < count; i++) {
            CurrencyChecker reward = (CurrencyChecker) stage.cellMap.get(i);
            // Same kinds and grants as the tower's battle cell (BattleSkill).
            if (reward.hasGold()) {
                gold = reward.threshold;
                state.addCoins(gold);
            } else if (reward.hasExp()) {
                exp = reward.threshold;
                cityRefreshed = state.tryLevelUp(exp) || cityRefreshed;
            } else if (reward.hasYueli()) {
                yueli = reward.threshold;
                state.addReputation(yueli);
            } else if (reward.hasReputation()) {
                reputation = reward.threshold;
                state.addGold(reputation);
            } else if (reward.hasMana()) {
                mana = reward.threshold;
                state.addFood(mana);
            } else if (reward.hasSoul()) {
                soul = reward.threshold;
                state.addStone(soul);
            } else if (reward.hasFood()) {
                food = reward.threshold;
                state.addWood(food);
            } else if (reward.hasDiamond()) {
                diamond = reward.threshold;
                state.addFarmPoints(diamond);
            } else if (reward.hasMonball()) {
                monball = reward.threshold;
                state.addMana(monball);
            } else {
                int itemId = reward.attributes.toInt();
                Text key = Text.fromInt(itemId);
                if (state.magicSpaceData.gridLoader.configs != null && state.magicSpaceData.gridLoader.configs.getByKey(key) != null) {
                    // An item of the tower's own table (keys, pearls, revives) stays with the map.
                    state.magicSpaceData.gridLoader.addItem(itemId, reward.threshold, false);
                    continue;
                }
                if (state.vipGiftData.addItem(itemId, reward.threshold)) {
                    itemRewards.putEntry(key, Text.fromInt(reward.threshold));
                }
            }
            reported = true;
        }
        if (reported) {
            ManorApi.getTreasureReward(stage.cellCount, gold, diamond, food, exp, mana, yueli, monball, reputation, soul, itemRewards, true);
        }
        if (cityRefreshed) {
            state.refreshCity();
        }
    }
}
