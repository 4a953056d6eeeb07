/*
 * Tracks a set of scored tasks and the reward tiers they unlock. loadTasks builds the tasks
 * (doneSlots) and tiers (taskSlots) from config. loadProgress and addProgress fill in each task's
 * progress, and refreshSlotStates turns the weighted total into a state for each tier. Nine named
 * tasks read their progress straight from GameState. Other tasks count up by the amounts passed to
 * addProgress and are queued in pendingSlots until submitPending sends them. loadTasks must run
 * first, since both progress methods walk or look up doneSlots.
 */
package app.activity2;

import app.config.ConfigNode;

import app.GameState;
import app.base.BaseState;
import app.data.DataArray;
import app.menu.SlotOrderComparator;
import app.ordered.KeyedList;
import app.ordered.ListSorter;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;
import app.upgrade.UpgradeGroup;
import app.village12.ManorApi;

public final class ActivityManager extends BaseState {

    /**
     * Sets each tier's count to 0 when its endLevel is above the weighted total, 2 when it is at
     * or below rewardProgress, and 1 otherwise. The total test runs first, so a tier above the
     * total stays 0 even if rewardProgress is larger. Example: total 60 and rewardProgress 30 give
     * endLevel 80 → 0, 30 → 2 and 50 → 1.
     */
    public final void refreshSlotStates() {
        int poolVal = computeTotalReward();
        int itemCount = this.taskSlots.items.size();
        for (int i = 0; i < itemCount; i = i + 1) {
            UpgradeGroup slot = (UpgradeGroup)this.taskSlots.get(i);
            if (slot.endLevel > poolVal) {
                slot.count = 0;
            } else if (slot.endLevel <= this.rewardProgress) {
                slot.count = 2;
            } else {
                slot.count = 1;
            }
        }
	}

    /**
     * Does nothing unless activeCount is positive. The nine named tasks are overwritten from
     * GameState counters and ignore val. Any other task gains val only while below timesMax and is
     * queued for submitPending. key must name a task in doneSlots.
     */
    public final void addProgress(Text key, int val) {
        if (this.activeCount > 0) {
            GameState gs = GameState.getInstance();
            TaskSlot slot = (TaskSlot)this.doneSlots.getByKey(key);
            if (slot.keyName.equalsText(this.dayLotteryTask)) {
                slot.progress = gs.player.resources.getValue(16);
			} else if (slot.keyName.equalsText(this.goldTradeTask)) {
                slot.progress = gs.player.resources.getValue(14);
			} else if (slot.keyName.equalsText(this.arenaTask)) {
                slot.progress = gs.residenceData.cityInfo.getCount();
			} else if (slot.keyName.equalsText(this.manaTradeTask)) {
                slot.progress = gs.player.resources.getValue(15);
			} else if (slot.keyName.equalsText(this.worshipTask)) {
                slot.progress = gs.worship.wTimes;
			} else if (slot.keyName.equalsText(this.lookupTask)) {
                slot.progress = gs.worship.vuIds.size();
			} else if (slot.keyName.equalsText(this.escortTask)) {
                slot.progress = gs.escortData.escortTimes;
			} else if (slot.keyName.equalsText(this.interceptTask)) {
                slot.progress = gs.escortData.robTimes;
			} else if (slot.keyName.equalsText(this.furnaceTask)) {
                // floorId 0 counts as not done (0); any other floor counts as done (1).
                if (gs.furnaceData.floorId == 0) {
                    slot.progress = 0;
				} else {
                    slot.progress = 1;
				}
			} else if (slot.progress < slot.timesMax) {
                slot.progress = slot.progress + val;
                // A task already queued is not added again, so several calls before a submit send
                // one entry per key.
                if (!this.pendingSlots.hasKey(key)) {
                    this.pendingSlots.putEntry(key, slot);
				}
			}
            // The clamp applies to every branch, including the GameState counters.
            if (slot.progress > slot.timesMax) {
                slot.progress = slot.timesMax;
			}
            // With autoSubmit on, each change is sent at once; turning it off lets several calls
            // go out in one submitPending.
            if (this.autoSubmit) {
                this.submitPending();
			}
		}
	}

    /**
     * Appends the "items" tasks and "reward" tiers without clearing earlier entries, so a second
     * call duplicates them. Returns true for any non-null cfg, even when both arrays are absent,
     * and false only for null.
     */
    public final boolean loadTasks(ConfigNode cfg) {
        boolean result = false;
        if (cfg != null) {
            Text tmpText = new Text("");
            tmpText.setValue("items");
            DataArray itemsArr = cfg.getArray(tmpText);
            if (itemsArr != null) {
                ObjectList tmpSlots = new ObjectList();
                int itemCount = itemsArr.size();
                for (int i = 0; i < itemCount; i = i + 1) {
                    ConfigNode entryNode = itemsArr.get(i);
                    TaskSlot slot = new TaskSlot();
                    // A null entry still yields a default TaskSlot, so tmpSlots always holds
                    // itemCount slots for the second loop.
                    if (entryNode != null) {
                        slot.altKeyName = entryNode.getText(new Text("item"));
                        slot.keyName = entryNode.getText(new Text("name"));
                        slot.timesMax = entryNode.getInt(new Text("timesMax"));
                        slot.score = entryNode.getInt(new Text("score"));
                        slot.index = entryNode.getInt(new Text("index"));
                        // The stored index is 101 lower than the configured one, e.g. config index
                        // 101 becomes 0.
                        slot.index = slot.index - 101;
					}
                    tmpSlots.add(slot);
				}
                // doneSlots follows the comparator's order, not the order of the config array.
                ListSorter.sort(tmpSlots, new SlotOrderComparator(), false);
                for (int i = 0; i < itemCount; i = i + 1) {
                    TaskSlot slot = (TaskSlot)tmpSlots.get(i);
                    this.doneSlots.add(slot, slot.keyName);
				}
			}
            tmpText.setValue("reward");
            DataArray rewardArr = cfg.getArray(tmpText);
            if (rewardArr != null) {
                int rewardCount = rewardArr.size();
                for (int i = 0; i < rewardCount; i = i + 1) {
                    ConfigNode entryNode = rewardArr.get(i);
                    UpgradeGroup slot = new UpgradeGroup();
                    if (entryNode != null) {
                        // actPercent is the weighted total the tier needs, compared against
                        // computeTotalReward in refreshSlotStates.
                        slot.endLevel = entryNode.getInt(new Text("actPercent"));
                        Text rewardStr = entryNode.getText(new Text("reward"));
                        // entries look like "key:value;key:value"
                        ObjectList rewardParts = rewardStr.split(';');
                        // Example: "a:1;b:2" gives two parts and puts a→1 and b→2 into the tier's
                        // items.
                        int partCount = rewardParts.size();
                        for (int i2 = 0; i2 < partCount; i2 = i2 + 1) {
                            Text part = (Text)rewardParts.get(i2);
                            ObjectList kv = part.split(':');
                            Text key = (Text)kv.get(0);
                            Text val = (Text)kv.get(1);
                            slot.items.putEntry(key, val);
						}
					}
                    // startLevel is the tier's position in the reward array. A null entry still
                    // adds a tier with default endLevel.
                    slot.startLevel = i;
                    Text scoreKey = Text.fromInt(slot.endLevel);
                    // Tiers are keyed by their threshold as text, e.g. actPercent 40 under the key
                    // 40.
                    this.taskSlots.add(slot, scoreKey);
				}
			}
            result = true;
		}
        return result;
	}

    /**
     * Sums score × progress over all tasks. Scores 10 and 5 at progress 2 and 3 give 35.
     */
    public final int computeTotalReward() {
        int itemCount = this.doneSlots.items.size();
        int result = 0;
        for (int i = 0; i < itemCount; i = i + 1) {
            TaskSlot slot = (TaskSlot)this.doneSlots.get(i);
            int prog = slot.progress;
            int weighted = slot.score * prog;
            result = result + weighted;
		}
        return result;
	}

    /**
     * Returns the first tier in taskSlots index order whose count is 0 when costCheck is true, or
     * 1 when false, and null if none matches. Counts come from the last refreshSlotStates call.
     */
    public final UpgradeGroup findSlot(boolean costCheck) {
        int itemCount = this.taskSlots.items.size();
        for (int i = 0; i < itemCount; i = i + 1) {
            UpgradeGroup slot = (UpgradeGroup)this.taskSlots.get(i);
            boolean found = false;
            if (costCheck) {
                if (slot.count == 0) {
                    found = true;
				}
			} else if (slot.count == 1) {
                found = true;
			}
            if (found) {
                return slot;
			}
		}
        return null;
	}

    /**
     * While GameState reports its active flag, only the static manor daily refresh runs and the
     * queue is kept. Otherwise a non-empty queue goes out as one request whose "items" object maps
     * each queued key to its current progress, and the queue is then emptied. An empty queue sends
     * nothing.
     */
    public final void submitPending() {
        GameState gs = GameState.getInstance();
        if (gs.hasActiveFlag()) {
            ManorApi mgr = gs.stateMachine.buildingHandler;
            ManorApi.refreshManorByDay();
		} else if (this.pendingSlots.size() > 0) {
            ManorApi mgr = gs.stateMachine.buildingHandler;
            ObjectMap pending = this.pendingSlots;
            GameState gs2 = GameState.getInstance();
            Text actCat = new Text("villagecp");
            Text actField = new Text("dailytarget");
            Text actName = new Text("update");
            ConfigNode report = new ConfigNode();
            ConfigNode items = new ConfigNode();
            int posCount = pending.size();
            ObjectList posList = pending.keys();
            for (int i = 0; i < posCount; i = i + 1) {
                Text pos = (Text)posList.get(i);
                TaskSlot slot = (TaskSlot)pending.getEntry(pos);
                items.put(pos, slot.progress);
			}
            Text itemsKey = new Text();
            itemsKey.setValue("items");
            report.put(itemsKey, items);
            gs2.stateMachine.sendRequest(gs2.stateMachine.apiHost, actCat, actField, actName, 1092, report, true, true, false, null);
            // The queue is cleared right after sendRequest is called, with no check of the call's
            // result.
            this.pendingSlots.clear();
		}
	}

    /**
     * A null obj only sets loaded to false and leaves progress untouched. Otherwise rewardProgress
     * and every task are refreshed, and refreshSlotStates runs last so the tier counts match. A
     * task outside the nine named ones keeps its old progress when obj has no entry under its
     * keyName.
     */
    public final void loadProgress(ConfigNode obj) {
        if (obj != null) {
            this.loaded = true;
            GameState gs = GameState.getInstance();
            Text tmpText = new Text("");
            tmpText.setValue("rewardProgress");
            if (obj.has(tmpText)) {
                this.rewardProgress = obj.getInt(tmpText);
			}
            int itemCount = this.doneSlots.items.size();
            for (int i = 0; i < itemCount; i = i + 1) {
                TaskSlot slot = (TaskSlot)this.doneSlots.get(i);
                if (slot.keyName.equalsText(this.dayLotteryTask)) {
                    slot.progress = gs.player.resources.getValue(16);
				} else if (slot.keyName.equalsText(this.goldTradeTask)) {
                    slot.progress = gs.player.resources.getValue(14);
				} else if (slot.keyName.equalsText(this.arenaTask)) {
                    slot.progress = gs.residenceData.cityInfo.getCount();
				} else if (slot.keyName.equalsText(this.manaTradeTask)) {
                    slot.progress = gs.player.resources.getValue(15);
				} else if (slot.keyName.equalsText(this.worshipTask)) {
                    slot.progress = gs.worship.wTimes;
				} else if (slot.keyName.equalsText(this.lookupTask)) {
                    slot.progress = gs.worship.vuIds.size();
				} else if (slot.keyName.equalsText(this.escortTask)) {
                    slot.progress = gs.escortData.escortTimes;
				} else if (slot.keyName.equalsText(this.interceptTask)) {
                    slot.progress = gs.escortData.robTimes;
				} else if (slot.keyName.equalsText(this.furnaceTask)) {
                    if (gs.furnaceData.floorId == 0) {
                        slot.progress = 0;
					} else {
                        slot.progress = 1;
					}
				} else if (obj.has(slot.keyName)) {
                    slot.progress = obj.getInt(slot.keyName);
				}
                if (slot.progress > slot.timesMax) {
                    slot.progress = slot.timesMax;
				}
			}
            this.refreshSlotStates();
		} else {
            this.loaded = false;
		}
	}

    /**
     * Sums score × timesMax, the total with every task at its limit, ignoring progress. Scores 10
     * and 5 with limits 3 and 4 give 50.
     */
    public final int computeExpectedReward() {
        int itemCount = this.doneSlots.items.size();
        int result = 0;
        for (int i = 0; i < itemCount; i = i + 1) {
            TaskSlot slot = (TaskSlot)this.doneSlots.get(i);
            int s1 = slot.score;
            int s2 = slot.timesMax;
            int product = s2 * s1;
            result = result + product;
		}
        return result;
	}

    /**
     * Tasks keyed by keyName, in comparator order after loadTasks.
     */
    public KeyedList doneSlots = null;
    /**
     * Reward tiers keyed by endLevel text; each tier's count holds the 0/1/2 state from
     * refreshSlotStates.
     */
    public KeyedList taskSlots = null;
    public boolean loaded;
    /**
     * Gate for addProgress; nothing in this class sets it.
     */
    public int activeCount;
    /**
     * Tiers at or below this level get state 2; read from "rewardProgress".
     */
    public int rewardProgress;
    /**
     * Generic tasks changed since the last submit, mapped from key to slot.
     */
    public ObjectMap pendingSlots = null;
    public boolean autoSubmit = true;
    /**
     * Compared with each task's keyName. addProgress and loadProgress branch on nine of these;
     * this class compares the rest nowhere.
     */
    public Text catchPetTask;
    public Text goldTradeTask;
    public Text collMoneyTask;
    public Text collGoodsTask;
    public Text dungeonTask;
    public Text upPetGiftTask;
    public Text arenaTask;
    public Text dungeonHighTask;
    public Text manaTradeTask;
    public Text gemTask;
    public Text hunterPetTask;
    public Text sendTradeTask;
    public Text acceptTradeTask;
    public Text feedPetTask;
    public Text dayLotteryTask;
    public Text manaFreeTask;
    public Text strengthenPetTask;
    public Text upTechTask;
    public Text yueLiTask;
    public Text goldTask;
    public Text trainTask;
    public Text worshipTask;
    public Text lookupTask;
    public Text magicspaceTask;
    public Text escortTask;
    public Text interceptTask;
    public Text furnaceTask;

    /**
     * A config "name" must equal one of the nine checked names exactly for its GameState branch to
     * apply.
     */
    public ActivityManager() {
        this.doneSlots = new KeyedList();
        this.taskSlots = new KeyedList();
        this.pendingSlots = new ObjectMap();
        this.catchPetTask = new Text("catchPet");
        this.goldTradeTask = new Text("goldTrade");
        this.collMoneyTask = new Text("collMoney");
        this.collGoodsTask = new Text("collGoods");
        this.dungeonTask = new Text("dungeon");
        this.upPetGiftTask = new Text("upPetGift");
        this.arenaTask = new Text("arena");
        this.dungeonHighTask = new Text("dungeonHigh");
        this.manaTradeTask = new Text("manaTrade");
        this.gemTask = new Text("gem");
        this.hunterPetTask = new Text("hunterPet");
        this.sendTradeTask = new Text("sendTrade");
        this.acceptTradeTask = new Text("acceptTrade");
        this.feedPetTask = new Text("feedPet");
        this.dayLotteryTask = new Text("dayLottery");
        this.manaFreeTask = new Text("manaFree");
        this.strengthenPetTask = new Text("strengthenPet");
        this.upTechTask = new Text("upTech");
        this.yueLiTask = new Text("YueLi");
        this.goldTask = new Text("Gold");
        this.trainTask = new Text("train");
        this.worshipTask = new Text("worship");
        this.lookupTask = new Text("lookup");
        this.magicspaceTask = new Text("magicspace");
        this.escortTask = new Text("escort");
        this.interceptTask = new Text("intercept");
        this.furnaceTask = new Text("furnace");
	}
}
