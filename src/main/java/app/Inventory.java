/*
 * Holds the player's item counts in pending, keyed by item id text, and the item templates and
 * slot prices loaded from seed rows. Within this class only addItem changes counts: it refuses to
 * drop below zero and refuses a new kind of item when isBagFull reports no free slot.
 * findOwnedSeed searches dungeon stage drops for a stage that yields a given item.
 */
package app;

import app.platform.Text;

import app.stats.CounterHolder;
import app.base.BaseState;
import app.dialog.MenuPanel;
import app.platform.ObjectList;
import app.battle6.LootTable;
import app.battle6.PointPair;
import app.battle6.SpiritUpgrade;
import game.logic.buff.BuffRules;
import game.stage.DropItem;
import game.stage.Reward;
import app.ordered.KeyedList;

public final class Inventory extends BaseState {
    /**
     * Item templates from loadStuff, keyed by giftStuffId text.
     */
    public KeyedList items = null;
    /**
     * Current counts as CounterHolder values keyed by item id text; an id whose count reaches 0 is
     * removed, so its size is the number of kinds held.
     */
    public KeyedList pending = null;
    public int count;
    public int limit;
    public int capacity;
    public int level;

    public Inventory() {
        this.items = new KeyedList();
        this.pending = new KeyedList();
    }

    // Returns the first stage with progress whose drops contain the item, or -1.
    public static int findOwnedSeed(int itemId) {
        // Tables are walked in the order BuffRules.sortKeys gives their keys; an item matches a
        // drop whose minCount equals its id, but only on stages whose progress x is above 0.
        GameState state = GameState.getInstance();
        SpiritUpgrade upgrade = state.dungeonData;
        ObjectList keys = upgrade.extras.keys();
        BuffRules.sortKeys(keys, false);
        int tableCount = upgrade.extras.size();
        for (int i = 0; i < tableCount; ++i) {
            Text key = (Text) keys.get(i);
            LootTable table = (LootTable) upgrade.extras.getEntry(key);
            ObjectList stageKeys = table.normalRewards.keys();
            BuffRules.sortKeys(stageKeys, false);
            int stageCount = stageKeys.size();
            int j = 0;
            int stageId;
            while (j < stageCount) {
                Text stageKey = (Text) stageKeys.get(j);
                stageId = stageKey.toInt();
                PointPair progress = (PointPair) table.normalRewards.getEntry(stageKey);
                Reward reward = state.dungeonEnemies.getStage(stageId).reward;
                int dropCount = reward.drops.size();
                for (int k = 0; k < dropCount; k++) {
                    if (((DropItem) reward.drops.get(k)).minCount == itemId
                            && progress.x > 0) {
                        return stageId;
                    }
                }
                ++j;
            }
            // Rare-reward stages are checked the same way, after all normal ones of this table.
            stageKeys = table.rareRewards.keys();
            BuffRules.sortKeys(stageKeys, false);
            stageCount = stageKeys.size();
            j = 0;
            while (j < stageCount) {
                Text stageKey = (Text) stageKeys.get(j);
                stageId = stageKey.toInt();
                PointPair progress = (PointPair) table.rareRewards.getEntry(stageKey);
                Reward reward = state.dungeonEnemies.getStage(stageId).reward;
                int dropCount = reward.drops.size();
                for (int k = 0; k < dropCount; k++) {
                    if (((DropItem) reward.drops.get(k)).minCount == itemId
                            && progress.x > 0) {
                        return stageId;
                    }
                }
                ++j;
            }
        }
        return -1;
    }

    public static void showFullBagMessage() {
        Text message = new Text("背包已满");
        MenuPanel panel = new MenuPanel();
        panel.openAt(message, 1, null);
    }

    public final boolean isBagFull() {
        GameState state = GameState.getInstance();
        int used = this.pending.items.size();
        // Counts kinds, not quantities, against the player's resource value 17.
        int max = state.player.resources.getValue(17);
        return used >= max;
    }

    /**
     * Returns 0 for an item that has no entry.
     */
    public final int getCount(int itemId) {
        Text key = Text.fromInt(itemId);
        if (this.pending.containsKey(key)) {
            CounterHolder holder = (CounterHolder) this.pending.getByKey(key);
            return holder.getValue();
        }
        return 0;
    }

    /**
     * e.g. with 3 held: delta -3 removes the entry, -4 returns false and changes nothing, and +2
     * makes 5. A delta of 0 returns true without any check.
     */
    public final boolean addItem(int itemId, int delta) {
        if (delta == 0) {
            return true;
        }
        int current = this.getCount(itemId);
        int total = current + delta;
        Text key = Text.fromInt(itemId);
        CounterHolder holder;
        // Negative deltas never reach the bag check, so removing works whenever enough are held.
        if (delta < 0) {
            if (total < 0) {
                return false;
            } else if (total == 0) {
                this.pending.removeByKey(key);
            } else {
                holder = (CounterHolder) this.pending.getByKey(key);
                holder.setValue(total);
            }
        } else {
            // A new kind of item needs a free slot.
            if (current == 0 && this.isBagFull()) {
                return false;
            }

            if (this.pending.containsKey(key)) {
                holder = (CounterHolder) this.pending.getByKey(key);
            } else {
                holder = new CounterHolder();
                holder.slot = itemId;
                this.pending.add(holder, key);
            }
            holder.setValue(total);
        }

        return true;
    }

    /**
     * Loads the stuff bag's slot prices (seed "StuffKnapsack"): FreeNum (count, the slots a bag
     * starts with), FBPrice (limit, diamonds more per slot bought), MinFBPrice (capacity, the
     * lowest price) and MaxFBPrice (level, the highest price).
     */
    public final void loadKnapsackPrices(app.config.ConfigNode node) {
        // node must not be null, as each field is read from it directly.
        this.count = node.getInt(new Text("FreeNum"));
        this.limit = node.getInt(new Text("FBPrice"));
        this.capacity = node.getInt(new Text("MinFBPrice"));
        this.level = node.getInt(new Text("MaxFBPrice"));
    }

    /**
     * Loads the stuff templates (seed "GiftStuff" rows: giftStuffId, Desc the tip's lines split by
     * '|', Color, Price the gold one sells for) into items, keyed by the id as decimal text
     * (app.stats.CounterHolder.findItem: the market's tip and sale price).
     */
    public final void loadStuff(app.data.DataArray rows) {
        // Clearing first means a reload replaces the templates rather than adding to them.
        this.items.clear();
        for (int i = 0; i < rows.size(); i++) {
            app.config.ConfigNode row = rows.get(i);
            app.stats.ItemEntry entry = new app.stats.ItemEntry();
            entry.name = row.getText(new Text("Desc"));
            entry.rank = row.getInt(new Text("Color"));
            entry.quantity = row.getInt(new Text("Price"));
            // Keyed like pending, by the id as decimal text.
            this.items.add(entry, Text.fromInt(row.getInt(new Text("giftStuffId"))));
        }
    }
}
