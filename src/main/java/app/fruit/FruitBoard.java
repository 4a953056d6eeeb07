/*
 * Holds the state of a fruit-board game: a reward table parsed from config, the current period
 * numbers, lists of result records and history, and the slots of the latest rounds.
 * parseFruitConfig fills rewards keyed by the text of each fruitId. loadSlots looks rewards up in
 * the table of GameState's fruitBoard, so that table must be filled before slots are loaded.
 * loadSlots also replaces slots with the latest batch and prepends each slot to visibleSlots,
 * which grows across calls up to a cap of 300.
 */
package app.fruit;

import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Text;

import app.GameState;
import app.base.BaseState;
import app.ordered.KeyedList;
import app.platform.ObjectList;

public final class FruitBoard extends BaseState {

    /**
     * Rewards keyed by Text.fromInt(fruitId); parseFruitConfig clears and refills it on each
     * non-null config.
     */
    public KeyedList rewards = null;
    public ObjectList records = null;
    public ObjectList history = null;
    /**
     * Only the batch from the most recent loadSlots call.
     */
    public ObjectList slots = null;
    /**
     * Slots from every loadSlots call, newest first, trimmed to 300 entries.
     */
    public ObjectList visibleSlots = null;
    public Text desc;
    public int fbPrice;
    public int periodNo;
    public int setNo;
    public int gameNo;
    public int prizesPool;
    /**
     * Running counter stamped onto each loaded slot; nothing here resets it, so slotIndex keeps
     * rising across batches.
     */
    public int nextSlotIndex;

    public FruitBoard() {
        rewards = new KeyedList();
        records = new ObjectList();
        history = new ObjectList();
        slots = new ObjectList();
        visibleSlots = new ObjectList();
    }

    /**
     * Sizes the list to the array first so setAt can fill each position; the records keep array
     * order.
     */
    public final void loadRecords(DataArray array) {
        FruitRecord record;
        ConfigNode node;
        int index;
        int count = array.size();
        this.records.setSize(count);
        index = 0;
        while(index < count) {
            node = array.get(index);
            record = new FruitRecord();
            record.parseRecord(node);
            this.records.setAt(index, record);
            index = index + 1;
        }
    }

    /**
     * Returns false and changes no field when config is null; otherwise rebuilds rewards from the
     * Item array and then reads FBPrice and Desc.
     */
    public final boolean parseFruitConfig(ConfigNode config) {
        if(config != null) {
            // The seed tables are applied again after each login (cached or fetched), so the
            // table is rebuilt rather than appended to: the reel has one cell per reward.
            this.rewards.clear();
            Text key = new Text("Item");
            DataArray items = config.getArray(key);
            int count = items.size();
            int index = 0;
            for(; index < count; ++index) {
                ConfigNode item = items.get(index);
                FruitReward reward = new FruitReward();
                Text field = new Text("fruitId");
                reward.fruitId = item.getInt(field);
                field.setValue("rewardNum");
                reward.amount = item.getInt(field);
                field.setValue("rewardItem");
                // The type name is lowercased so matching ignores case; a name that matches no
                // branch leaves rewardType at its default 0, the same code as gold.
                Text itemType = item.getText(field).toLowerCase();
                if(itemType.equalsText(new Text("gold"))) {
                    reward.rewardType = 0;
                }
                else if(itemType.equalsText(new Text("food"))) {
                    reward.rewardType = 1;
                }
                else if(itemType.equalsText(new Text("diamond"))) {
                    reward.rewardType = 2;
                }
                else if(itemType.equalsText(new Text("reputation"))) {
                    reward.rewardType = 3;
                }
                else if(itemType.equalsText(new Text("monball"))) {
                    reward.rewardType = 4;
                }
                else if(itemType.equalsText(new Text("yueli"))) {
                    reward.rewardType = 5;
                }
                else if(itemType.equalsText(new Text("soul"))) {
                    reward.rewardType = 6;
                }
                else if(itemType.equalsText(new Text("yellow"))) {
                    reward.rewardType = 7;
                }
                else if(itemType.equalsText(new Text("egg"))) {
                    reward.rewardType = 8;
                }
                else if(itemType.equalsText(new Text("behemoth"))) {
                    reward.rewardType = 9;
                }
                else if(itemType.equalsText(new Text("crown"))) {
                    reward.rewardType = 10;
                }

                Text rewardKey = Text.fromInt(reward.fruitId);
                this.rewards.add(reward, rewardKey);
            }

            key.setValue("FBPrice");
            this.fbPrice = config.getInt(key);
            key.setValue("Desc");
            this.desc = config.getText(key);
            return true;
        }

        return false;
    }

    /**
     * Same steps as loadRecords, but fills history instead of records.
     */
    public final void loadHistory(DataArray array) {
        FruitRecord record;
        ConfigNode node;
        int index;
        int count = array.size();
        this.history.setSize(count);
        index = 0;
        while(index < count) {
            node = array.get(index);
            record = new FruitRecord();
            record.parseRecord(node);
            this.history.setAt(index, record);
            index = index + 1;
        }
    }

    public final void parsePeriod(ConfigNode config) {
        Text key = new Text("periodNo");
        this.periodNo = config.getInt(key);
        key.setValue("setNo");
        this.setNo = config.getInt(key);
        key.setValue("gameNo");
        this.gameNo = config.getInt(key);
        key.setValue("prizesPool");
        this.prizesPool = config.getInt(key);
    }

    /**
     * Replaces slots with the array's entries and numbers each from nextSlotIndex. Example: three
     * entries with nextSlotIndex 5 get slotIndex 5, 6 and 7, nextSlotIndex ends at 8, and
     * visibleSlots then starts 7, 6, 5.
     */
    public final void loadSlots(DataArray array) {
        FruitSlot slot;
        ConfigNode node;
        int index;
        int count = array.size();
        this.slots.setSize(count);
        index = 0;
        while(index < count) {
            node = array.get(index);
            slot = new FruitSlot();
            Text key = new Text("fruitId");
            slot.fruitId = node.getInt(key);
            // The reward comes from GameState's fruitBoard reward table, not from this board's own
            // rewards.
            GameState state = GameState.getInstance();
            Text rewardKey = Text.fromInt(slot.fruitId);
            FruitReward reward = (FruitReward) state.fruitBoard.rewards.getByKey(rewardKey);
            // Only egg (8) and crown (10) rewards read extra per-slot data; every other type reads
            // just fruitId.
            switch(reward.rewardType) {
                case 8:
                    {
                        key.setValue("newPets");
                        slot.newPets = node.getNode(key);
                        break;
                    }
                case 10:
                    {
                        key.setValue("rewardNum");
                        // This writes into the shared reward entry, so anything reading that
                        // fruitId's reward, describeReward included, sees the amount of the most
                        // recently loaded crown slot.
                        reward.amount = node.getInt(key);
                        break;
                    }
                default:
                    break;
            }

            this.slots.setAt(index, slot);
            slot.slotIndex = this.nextSlotIndex;
            this.nextSlotIndex = this.nextSlotIndex + 1;
            // newest slot goes to the front
            this.visibleSlots.insert(0, slot);
            index = index + 1;
        }

        // Trimming from the end drops the oldest slots, since new ones are inserted at index 0.
        if(this.visibleSlots.size() > 300) {
            this.visibleSlots.setSize(300);
        }
    }

}
