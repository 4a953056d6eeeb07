/*
 * Grid action for type 24 that grants the chapter's treasure reward and shows it in a popup. When
 * no active flag is set, execute opens an action screen and looks up the reward for the map
 * marker's grid type. It credits each reward entry to the player's resources or bag and reports
 * the amounts to the manor API. It then fills the popup label with every entry's name and amount
 * and slides the popup in at the screen centre. Finally it marks the chapter passed and saves the
 * treasure file. When the flag is set, execute only refreshes the manor by day.
 */
package app.battle.action;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.Inventory;
import app.map2.MapCell;
import app.map2.TreasureManager;
import app.map.state.ResourceType;
import game.battle.action.ActionHandler;
import game.ui.screen.ActionScreen;
import app.layout.GameLayer;
import app.platform.ObjectMap;
import app.village12.ManorApi;
import sprite.Scene;

public final class BattleAction extends BaseAction {
    public BattleAction() {
        gridType = 24;
    }

    @Override
    public final ConfigNode createState() {
        return new ConfigNode();
    }

    @Override
    public final void applyState(ConfigNode node) {
    }

    @Override
    public final void setEnabled(boolean enabled) {
        if (enabled) {
            state = 0;
        } else {
            state = 1;
        }
    }

    @Override
    public final boolean isEnabled() {
        return state <= 0;
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }

    @Override
    public final void execute() {
        GameState engine = GameState.getInstance();

        if (!engine.hasActiveFlag()) {
            ActionHandler callback = new ActionHandler();
            callback.action = 35;

            ActionScreen screen = new ActionScreen();
            screen.game.playerStats.playSound(47);
            screen.handler = callback;
            // Loads layout 117 and builds its view on frame 47 before the size refresh, so the
            // width and height used for centring below are already final.
            screen.root.load(117, -1);
            screen.view = screen.root.createView(117);
            screen.view.frameIndex = 47;
            screen.view.refreshSize();

            MapCell reward = screen.game.treasureData.findReward(screen.game.treasureData.currentMap.map.chapter, screen.game.treasureData.currentMap.marker.action.gridType);

            TreasureManager mapData = screen.game.treasureData;
            GameState client = GameState.getInstance();

            if (!client.hasActiveFlag()) {
                int bonusCoins = 0;
                int bonusFarmPoints = 0;
                int bonusWood = 0;
                int bonusStone = 0;
                int bonusFood = 0;
                int bonusReputation = 0;
                int bonusMana = 0;
                int bonusGold = 0;
                int bonusGuildPoints = 0;
                ObjectMap kfItems = new ObjectMap();
                boolean cityDirty = false;

                // Each entry is credited at once, but its bonus variable keeps only the last
                // amount of that kind. For example, two coin entries of 100 and 50 credit 150
                // coins through addCoins, yet 50 is passed to getTreasureReward.
                int count = reward.items.items.size();
                for (int i = 0; i < count; i++) {
                    ResourceType entry = (ResourceType) reward.items.get(i);

                    if (entry.isGold()) {
                        bonusCoins = entry.amount;
                        client.addCoins(bonusCoins);
                    } else if (entry.isExp()) {
                        bonusStone        = entry.amount;
                        // cityDirty takes the result of the latest experience entry, so a later
                        // false overwrites an earlier true.
                        cityDirty         = client.tryLevelUp(bonusStone);
                    } else if (entry.isMagic()) {
                        bonusReputation   = entry.amount;
                        client.addReputation(bonusReputation);
                    } else if (entry.isReputation()) {
                        bonusGold         = entry.amount;
                        client.addGold(bonusGold);
                    } else if (entry.isStrength()) {
                        bonusFood         = entry.amount;
                        client.addFood(bonusFood);
                    } else if (entry.isSoul()) {
                        bonusGuildPoints  = entry.amount;
                        client.addStone(bonusGuildPoints);
                    } else if (entry.isFood()) {
                        bonusWood         = entry.amount;
                        client.addWood(bonusWood);
                    } else if (entry.isDiamond()) {
                        bonusFarmPoints   = entry.amount;
                        client.addFarmPoints(bonusFarmPoints);
                    } else if (entry.isMonball()) {
                        bonusMana         = entry.amount;
                        client.addMana(bonusMana);
                    } else {
                        // Any entry that matches none of the categories is treated as an item
                        // whose key converts to an id. It is recorded in kfItems only if the bag
                        // accepts it, with the id text as key and the amount text as value.
                        int kfItemId      = entry.key.toInt();
                        boolean added     = client.vipGiftData.addItem(kfItemId, entry.amount);

                        if (added) {
                            Text keyName  = Text.fromInt(kfItemId);
                            Text keyCount = Text.fromInt(entry.amount);
                            kfItems.putEntry(keyName, keyCount);
                        }
                    }
                }

                ManorApi manorApi = client.stateMachine.buildingHandler;
                ManorApi.getTreasureReward(
                        reward.flags,
                        bonusCoins, bonusFarmPoints, bonusWood, bonusStone,
                        bonusFood, bonusReputation, bonusMana, bonusGold,
                        bonusGuildPoints, kfItems, true);

                // The city is refreshed once, after all entries, rather than once per level-up.
                if (cityDirty) {
                    client.refreshCity();
                }

                // Checked after crediting, so a bag that this reward fills still triggers the
                // message.
                if (client.vipGiftData.isBagFull()) {
                    Inventory inventory = client.vipGiftData;
                    Inventory.showFullBagMessage();
                }
            } else {
                ManorApi manorApi = client.stateMachine.buildingHandler;
                ManorApi.refreshManorByDay();
            }

            int count = reward.items.items.size();
            GameLayer label = (GameLayer) screen.view.nodeAt(30);

            Text notice = new Text();
            for (int i = 0; i < count; i++) {
                ResourceType entry = (ResourceType) reward.items.get(i);
                // Entries are joined with no separator. For entries A of 100 and B of 50, the
                // label reads A+100B+50.
                notice = notice.concatText(entry.getDisplayName()).concat("+").appendInt(entry.amount);
            }
            label.text = notice;

            // Centres the view on screen. For example, a 480-wide screen and a 200-wide view give
            // centerX (480 - 200) / 2 = 140.
            int centerX = (screen.screenWidth - screen.view.width) / 2;
            int centerY = (screen.screenHeight - screen.view.height) / 2;

            MoveAnimation slide = new MoveAnimation();
            MoveAnimation.start(slide, screen, false, 6, 0, 255);

            Scene.startDrag(screen, slide, centerX, centerY, screen.view.width, screen.view.height);

            // Runs after the popup is queued, whenever the outer flag check passed. The text that
            // saveState returns is sent to the manor API as the treasure file.
            engine.treasureData.markPassed(game.map.chapter);
            Text state1 = engine.treasureData.saveState();
            ManorApi manorApi = engine.stateMachine.buildingHandler;
            ManorApi.updateTreasureFile(state1);
        } else {
            ManorApi manorApi = engine.stateMachine.buildingHandler;
            ManorApi.refreshManorByDay();
        }
    }

    /**
     * Returns true unconditionally, unlike the box-effect actions, which all return false.
     */
    @Override
    public final boolean isTerminal() {
        return true;
    }
}
