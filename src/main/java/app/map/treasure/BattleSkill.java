/*
 * Grants the rewards of a treasure cell and shows them in a popup, but only when GameState reports
 * no active flag; otherwise use only calls ManorApi.refreshManorByDay. On the granting path it
 * loads scene 137 as the popup and reads the StageConfig for the player's current cell. It applies
 * each listed reward to GameState, passes a summary to ManorApi.getTreasureReward, and writes one
 * label and amount per reward into the popup text. It then centres and animates the popup and
 * records the treasure id through ManorApi.updateTreasureFile. Readiness uses cooldown, as the
 * other effect skills do.
 */
package app.map.treasure;

import app.GameState;
import app.Inventory;
import app.battle8.BattleActionHandler;
import app.battle8.ui.BattleEvent;
import app.config.ConfigNode;
import app.layout.GameLayer;
import app.map3.GameSave;
import app.map3.StageConfig;
import app.map.board.CurrencyChecker;
import app.platform.ObjectMap;
import app.platform.Text;
import app.village12.ManorApi;
import game.animation.MoveAnimation;
import sprite.Sprite;

public final class BattleSkill extends Skill {
    public BattleSkill() {
        type = 27;
    }

    @Override
    public final ConfigNode saveState() {
        return new ConfigNode();
    }

    @Override
    public final void loadState(ConfigNode state) {
    }

    @Override
    public final void setEnabled(boolean active) {
        if (active) {
            cooldown = 0;
        } else {
            cooldown = 1;
        }
    }

    @Override
    public final boolean isReady() {
        return cooldown <= 0;
    }

    @Override
    public final boolean canUse() {
        return Skill.checkCondition(level);
    }

    @Override
    public final void use() {
        GameState state = GameState.getInstance();
        // This is checked before any UI is built, so while the flag is set there is no sound,
        // popup or reward.
        if (!state.hasActiveFlag()) {
            BattleActionHandler action = new BattleActionHandler();
            action.action = 35;
            BattleEvent battleEvent = new BattleEvent();
            battleEvent.state.playerStats.playSound(47);
            battleEvent.handler = action;
            battleEvent.scene.load(137, -1);
            battleEvent.view = battleEvent.scene.createView(137);
            battleEvent.view.frameIndex = 23;
            battleEvent.view.refreshSize();
            // The reward table is found by the current map's layout.extraB and the type of the
            // cell the player stands on, not by this skill's own type.
            StageConfig stageConfig = battleEvent.state.magicSpaceData.findReward(battleEvent.state.magicSpaceData.currentMap.layout.extraB, battleEvent.state.magicSpaceData.currentMap.playerPosition.cell.type);
            GameSave gameSave = battleEvent.state.magicSpaceData;
            // Each counter keeps the threshold of the last matching entry rather than a sum: two
            // gold entries of 100 and 50 both go to addCoins, but gold is 50 when it reaches
            // getTreasureReward.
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
            state = GameState.getInstance();
            // The flag is read again after the popup is prepared. If it is now set, no rewards are
            // granted and the manor is refreshed, yet the popup text below is still filled and
            // shown.
            if (!state.hasActiveFlag()) {
                int count = stageConfig.cellMap.items.size();
                for (int i = 0; i < count; i++) {
                    // Entries are tested in a fixed order and the first matching check decides
                    // which counter and which GameState call take the threshold. An entry that
                    // matches none is treated as an item, whose id is read from its attributes.
                    CurrencyChecker reward = (CurrencyChecker) stageConfig.cellMap.get(i);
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
                        // Only items that addItem accepts are listed in itemRewards, so a rejected
                        // item still appears in the popup text but is not passed to
                        // getTreasureReward.
                        if (state.vipGiftData.addItem(itemId, reward.threshold)) {
                            itemRewards.putEntry(Text.fromInt(itemId), Text.fromInt(reward.threshold));
                        }
                    }
                }
                ManorApi manor = state.stateMachine.buildingHandler;
                ManorApi.getTreasureReward(stageConfig.cellCount, gold, diamond, food, exp, mana, yueli, monball, reputation, soul, itemRewards, true);
                // cityRefreshed collects every tryLevelUp result, so refreshCity runs at most
                // once, however many experience entries the table has.
                if (cityRefreshed) {
                    state.refreshCity();
                }
                if (state.vipGiftData.isBagFull()) {
                    Inventory bag = state.vipGiftData;
                    Inventory.showFullBagMessage();
                }
            } else {
                ManorApi manor = state.stateMachine.buildingHandler;
                ManorApi.refreshManorByDay();
            }
            int rewardCount = stageConfig.cellMap.items.size();
            GameLayer layer = (GameLayer) battleEvent.view.nodeAt(30);
            Text rewardText = new Text();
            for (int i = 0; i < rewardCount; i++) {
                CurrencyChecker reward = (CurrencyChecker) stageConfig.cellMap.get(i);
                Text name;
                if (reward.hasGold()) {
                    name = new Text("\u91d1\u5e01");
                } else if (reward.hasExp()) {
                    name = new Text("\u7ecf\u9a8c");
                } else if (reward.hasYueli()) {
                    name = new Text("\u9b54\u6676");
                } else if (reward.hasReputation()) {
                    name = new Text("\u58f0\u671b");
                } else if (reward.hasMana()) {
                    name = new Text("\u4f53\u529b");
                } else if (reward.hasSoul()) {
                    name = new Text("\u7075\u8bc6");
                } else if (reward.hasFood()) {
                    name = new Text("\u98df\u7269");
                } else if (reward.hasDiamond()) {
                    name = new Text("\u94bb\u77f3");
                } else if (reward.hasMonball()) {
                    name = new Text("\u602a\u517d\u7403");
                } else {
                    // Item names come from npcNameData, keyed by the same attributes value that
                    // served as the item id when granting.
                    int nameId = reward.attributes.toInt();
                    name = GameState.getInstance().npcNameData.getName(nameId);
                }
                // Pieces are joined with no separator: a gold entry of 100 followed by an item of
                // count 2 gives the gold label, +100, the item name and +2 in one run.
                rewardText = rewardText.concatText(name).concat("+").appendInt(reward.threshold);
            }
            layer.text = rewardText;
            // This centres the popup: a 480-wide screen and a 200-wide view give spriteX = 140.
            int spriteX = (battleEvent.screenWidth - battleEvent.view.width) / 2;
            int spriteY = (battleEvent.screenHeight - battleEvent.view.height) / 2;
            MoveAnimation animation = new MoveAnimation();
            MoveAnimation.start(animation, battleEvent, false, 6, 0, 255);
            Sprite.startDrag(battleEvent, animation, spriteX, spriteY, battleEvent.view.width, battleEvent.view.height);
            // The treasure id comes from this skill's own config.layout.extraB. treasureData is
            // then serialized and handed to updateTreasureFile.
            state.treasureData.setTreasureId(config.layout.extraB);
            Text treasureId = state.treasureData.saveState();
            ManorApi manor = state.stateMachine.buildingHandler;
            ManorApi.updateTreasureFile(treasureId);
        } else {
            ManorApi manor = state.stateMachine.buildingHandler;
            ManorApi.refreshManorByDay();
        }
    }
}
