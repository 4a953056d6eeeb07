/*
 * Holds the meditation rules parsed from configuration, and the player's six slots, each holding
 * an item index or -1. parseConfig fills the prices, the default reward and the item pool.
 * loadState restores the counters and slots from saved state, and toSaveString writes the slots
 * back in the same '|' format. getRewardItems works out rewards from how many slots hold each pool
 * index, so parseConfig must run before it.
 */
package meditation;

import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Text;

import app.base.BaseState;
import app.platform.IntList;
import app.platform.ObjectList;

public final class MeditationConfig extends BaseState {
    /**
     * Changes below freeChangeTimes cost nothing, and after that the price rises by changeSpan per
     * change. For example, with freeChangeTimes 2, changePrice 10 and changeSpan 5, a changeTimes
     * of 0 or 1 gives 0, 2 gives 10, 3 gives 15 and 4 gives 20.
     */
    public final int getCost() {
        if (this.changeTimes >= this.freeChangeTimes) {
            return this.changePrice + (this.changeTimes - this.freeChangeTimes) * this.changeSpan;
        }
        return 0;
    }

    /**
     * A null node returns false and leaves every field unchanged. Otherwise the node is read as
     * given, with no checks, and the method returns true.
     */
    public final boolean parseConfig(final ConfigNode refConf) {
        if (refConf != null) {
            // Base config
            final Text name = new Text("ChangeFBPrice");
            {
                this.changePrice = refConf.getInt(name);
                name.setValue("ChangeFBPriceSpan");
                this.changeSpan = refConf.getInt(name);
                name.setValue("Times");
                this.times = refConf.getInt(name);
                name.setValue("FreeChangeTimes");
                this.freeChangeTimes = refConf.getInt(name);
            }
            // Default reward
            Text reward;
            {
                // The default reward is used by getRewardItems only when the slots earn no item
                // reward.
                name.setValue("reward");
                reward = refConf.getText(name);
                this.reward = new MeditationRewardList();
                this.reward.parseRewards(reward);
            }
            // Item pool
            {
                name.setValue("Items");
                final DataArray itemsObj = refConf.getArray(name);
                final int count = itemsObj.size();
                this.itemRewards = new ObjectList();
                // The list is sized first and then filled by index, so the position in itemRewards
                // is the index that slot values refer to.
                this.itemRewards.setSize(count);
                for (int i = 0; i < count; i++) {
                    final ConfigNode itemNode = itemsObj.get(i);
                    final MeditationItem item = new MeditationItem();
                    item.id = itemNode.getInt(new Text("Id"));
                    item.reward3 = new MeditationRewardList();
                    item.reward3.parseRewards(itemNode.getText(new Text("reward3")));
                    item.reward4 = new MeditationRewardList();
                    item.reward4.parseRewards(itemNode.getText(new Text("reward4")));
                    item.reward5 = new MeditationRewardList();
                    item.reward5.parseRewards(itemNode.getText(new Text("reward5")));
                    item.reward6 = new MeditationRewardList();
                    item.reward6.parseRewards(itemNode.getText(new Text("reward6")));
                    this.itemRewards.setAt(i, item);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Uses -1 for a slot holding no item. getRewardItems skips negative values.
     */
    public final void resetSlots() {
        final int count = this.slotStates.size();
        for (int i = 0; i < count; i++) {
            this.slotStates.setValue(i, -1);
        }
    }

    /**
     * Each key is optional, and an absent key keeps the current value. Returns true for any
     * non-null node.
     */
    public final boolean loadState(final ConfigNode stNode) {
        boolean success = false;
        if (stNode != null) {
            final Text name = new Text("meditationTimes");
            if (stNode.has(name)) {
                this.meditationTimes = stNode.getInt(name);
            }
            // Change times
            name.setValue("changeTimes");
            if (stNode.has(name)) {
                this.changeTimes = stNode.getInt(name);
            }
            // Slot states separated by '|'
            name.setValue("file");
            if (stNode.has(name)) {
                final Text value = stNode.getText(name);
                final Text trimmed = value.trim();
                if (trimmed.length() > 0) {
                    // For example, "3|0|-1" sets slots 0 to 2 to 3, 0 and -1. Slots past the last
                    // piece keep their earlier values.
                    final ObjectList fileSlots = trimmed.split('|');
                    final int count = fileSlots.size();
                    for (int i = 0; i < count; i++) {
                        final int slotVal = ((Text)fileSlots.get(i)).toInt();
                        this.slotStates.setValue(i, slotVal);
                    }
                }
            }
            success = true;
        }
        return success;
    }

    /**
     * Counts only slots holding exactly 0. Slots holding -1 or any other value are not counted.
     */
    public final int countEmptySlots() {
        int empty = 0;
        final int count = this.slotStates.size();
        for (int i = 0; i < count; i++) {
            final int slot = this.slotStates.get(i);
            if (slot == 0) {
                empty++;
            }
        }
        return empty;
    }

    /**
     * Each slot value of 0 or more is used as an index into itemRewards, so it must be below the
     * pool size. parseConfig must have run first.
     */
    public final ObjectList getRewardItems() {
        final ObjectList items = new ObjectList();
        boolean allEmpty = true;
        final IntList counts = new IntList();
        counts.setSize(this.itemRewards.size());
        {
            final int count = this.slotStates.size();
            for (int i = 0; i < count; i++) {
                final int slot = this.slotStates.get(i);
                if (slot >= 0) {
                    // Tallies how many slots hold each item index.
                    counts.setValue(slot, counts.get(slot) + 1);
                    allEmpty = false;
                }
            }
        }
        // Rewards by count
        {
            final int count = counts.size();
            for (int i = 0; i < count; i++) {
                final int countCurr = counts.get(i);
                final MeditationItem item = (MeditationItem)this.itemRewards.get(i);
                MeditationRewardList list;
                // Only tallies of 3 to 6 earn an item's reward. For example, slots 2,2,2,0,-1,-1
                // give counts[2]=3 and counts[0]=1, so only item 2's reward3 is added.
                switch (countCurr) {
                    case 3: {
                        list = item.reward3;
                        break;
                    }
                    case 4: {
                        list = item.reward4;
                        break;
                    }
                    case 5: {
                        list = item.reward5;
                        break;
                    }
                    case 6: {
                        list = item.reward6;
                        break;
                    }
                    default: {
                        list = null;
                        break;
                    }
                }
                if (list != null) {
                    items.addAll(list.rewards);
                }
            }
        }
        // The default reward is used only when some slot holds an item but no tally reached 3 to
        // 6. If every slot is negative, the result stays empty.
        if (!allEmpty && items.size() <= 0) {
            items.addAll(this.reward.rewards);
        }
        return items;
    }

    /**
     * Produces the '|' text that loadState reads under "file". A new config gives
     * "-1|-1|-1|-1|-1|-1".
     */
    public final Text toSaveString() {
        Text saveText = new Text();
        final int count = this.slotStates.size();
        for (int i = 0; i < count; i++) {
            final int slotVal = this.slotStates.get(i);
            // Each appended integer adds at least one character, so a separator goes before every
            // value except the first.
            if (saveText.length() > 0) {
                saveText = saveText.concat("|");
            }
            saveText = saveText.appendInt(slotVal);
        }
        return saveText;
    }

    // Default reward
    public MeditationRewardList reward;
    // Base meditation times
    public int times;
    // Meditation times
    public int meditationTimes;
    // Base cost of a paid change
    public int changePrice;
    // Price increment per paid change
    public int changeSpan;
    // Free change times
    public int freeChangeTimes;
    // Changes made
    public int changeTimes;
    // Item pool
    public ObjectList itemRewards = null;
    // Track state of 6 slots
    public IntList slotStates = new IntList();
    {
        // Sizes the slot list to six before resetSlots walks it, so every new config starts with
        // all slots at -1.
        this.slotStates.setSize(6);
        this.resetSlots();
    }
}
