/*
 * Loads fruit-board state from a reply node: the period from Fruit, the records from FruitHistory
 * and the history from FruitHistoryLucky.
 */
package app.village12;

import app.GameState;
import app.data.DataArray;

import app.config.ConfigNode;
import app.platform.Text;

public final class FruitHandler {
    /**
     * One Text key is renamed between lookups, and all three fields are read without presence
     * checks.
     */
    public static void applyFruit(ConfigNode node) {
        GameState client = GameState.getInstance();
        Text fruitKey = new Text("Fruit");
        ConfigNode fruit = node.getNode(fruitKey);
        client.fruitBoard.parsePeriod(fruit);
        fruitKey.setValue("FruitHistory");
        DataArray history = node.getArray(fruitKey);
        client.fruitBoard.loadRecords(history);
        fruitKey.setValue("FruitHistoryLucky");
        DataArray luckyHistory = node.getArray(fruitKey);
        client.fruitBoard.loadHistory(luckyHistory);
    }

    /**
     * Works like applyFruit but first loads the reward slots from Reward, then the same three
     * fruit parts in the same order.
     */
    public static void applyReward(ConfigNode node) {
        GameState client = GameState.getInstance();
        Text rewardKey = new Text("Reward");
        DataArray rewards = node.getArray(rewardKey);
        client.fruitBoard.loadSlots(rewards);
        rewardKey.setValue("Fruit");
        ConfigNode fruit = node.getNode(rewardKey);
        client.fruitBoard.parsePeriod(fruit);
        rewardKey.setValue("FruitHistory");
        DataArray history = node.getArray(rewardKey);
        client.fruitBoard.loadRecords(history);
        rewardKey.setValue("FruitHistoryLucky");
        DataArray luckyHistory = node.getArray(rewardKey);
        client.fruitBoard.loadHistory(luckyHistory);
    }
}
