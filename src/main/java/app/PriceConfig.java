package app;

import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.Text;

/**
 * Diamond prices for making up a shortfall (app.stats.UpgradeCost): levelPrice per missing crystal
 * (resource 7) and itemPrice per missing item. Read from the "UpgradePrice" seed
 * ({"LevelPrice", "ItemPrice"}); 0 until the seed arrives.
 */
public final class PriceConfig extends BaseState {
    public int levelPrice;
    public int itemPrice;

    public final void load(ConfigNode node) {
        if (node == null) {
            return;
        }
        levelPrice = node.getInt(new Text("LevelPrice"));
        itemPrice = node.getInt(new Text("ItemPrice"));
    }
}
