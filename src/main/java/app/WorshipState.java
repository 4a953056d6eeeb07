package app;

import app.config.ConfigNode;

import app.base.BaseState;
import app.data.DataArray;
import app.platform.Arrays;
import app.platform.KeyedIntArray;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;
import app.sprite.Sprite;
import app.entry.PlayerHolder;
import app.worship.TimedEffect;
import app.worship.WorshipReward;

/**
 * Keeps worship progress (exp, level and friend worship limit in counters), the per-level items
 * from config and the sets of ids already worshipped.
 */
public final class WorshipState extends BaseState {

    public int worshipTimes;
    public ObjectList items;            // one TimedEffect per level
    public ObjectMap vuIds;
    public ObjectMap vuIdsFrom;
    public KeyedIntArray counters;      // 0: exp, 1: level, 2: friendWorshipNum
    public WorshipState peer;
    public int lastDateline;
    public int wTimes;
    public int dunExpTimes;
    public boolean loaded;
    public TimedEffect currentItem;     // item of the current level

    public WorshipState() {
        counters = new KeyedIntArray();
        // The slot order is fixed: exp is 0, level is 1 and friendWorshipNum is 2, as the
        // accessors below read them.
        counters.setSize(3); // exp, level, friendWorshipNum
        items = new ObjectList();
        vuIds = new ObjectMap();
        vuIdsFrom = new ObjectMap();
        loaded = false;
    }

    public int getExp() {
        return counters.getValue(0);
    }

    private void setExp(int v) {
        counters.setValue(0, v);
    }

    private int getLevel() {
        return counters.getValue(1);
    }

    public void setLevel(int v) {
        counters.setValue(1, v);
    }

    private int getFriendWorshipNum() {
        return counters.getValue(2);
    }

    /**
     * Load worship configuration. Populates items from ConfigNode.
     * 
     * Config structure:
     *   worshipTimes -> int
     *   friendWorshipNum -> int
     *   Items -> array of item configs
     *     Each item: name, wLevel, upLevelExp, dungeonExpRatio, reputationFriend, moneyFriend, worshipExpFriend
     *       reward1, reward2, reward3 -> two "key:value" parts separated by ';'
     *       expense1, expense2, expense3 -> "YueLi:N" or "Diamond:M"
     *       worshipExp1, worshipExp2, worshipExp3 -> int
     *       labels -> "许愿", "祈祷", "膜拜"
     */
    public boolean loadWorship(ConfigNode root) {
        // A key missing from root leaves the earlier value in place; only items is cleared
        // unconditionally.
        Text key = new Text("worshipTimes");

        // worshipTimes
        if (root.has(key)) {
            worshipTimes = root.getInt(key);
        }

        // friendWorshipNum (overrides counter)
        key.setValue("friendWorshipNum");
        if (root.has(key)) {
            int num = root.getInt(key);
            // Slot 2 is the limit that checkCost and remainingFriend compare against vuIds.size().
            counters.setValue(2, num);
        }

        // Items array
        items.clear();
        // items is cleared even when there is no Items key, so such a root leaves items empty.
        key.setValue("Items");
        if (root.has(key)) {
            DataArray arr = root.getArray(key);
            int count = arr.size();

            // Items are kept in array order; loadCurrentItem reads index level - 1, so entry 0
            // belongs to level 1.
            for (int i = 0; i < count; i++) {
                ConfigNode item = arr.get(i);
                TimedEffect w = new TimedEffect();

                // name
                Text nameKey = new Text("name");
                w.text = item.getText(nameKey);

                // wLevel
                nameKey.setValue("wLevel");
                // TimedEffect fields carry these config values: startValue is wLevel, remaining is
                // upLevelExp, total is dungeonExpRatio, and offsetX, offsetY and width are the
                // friend values.
                w.startValue = item.getInt(nameKey);

                // upLevelExp
                nameKey.setValue("upLevelExp");
                w.remaining = item.getInt(nameKey);

                // dungeonExpRatio
                nameKey.setValue("dungeonExpRatio");
                w.total = item.getInt(nameKey);

                // reputationFriend
                nameKey.setValue("reputationFriend");
                w.offsetX = item.getInt(nameKey);

                // moneyFriend
                nameKey.setValue("moneyFriend");
                w.offsetY = item.getInt(nameKey);

                // worshipExpFriend
                nameKey.setValue("worshipExpFriend");
                w.width = item.getInt(nameKey);

                // Initialize pending list (3 rewards)
                w.pending = new ObjectList();

                // Parse 3 rewards for this item
                for (int r = 1; r <= 3; r++) {
                    WorshipReward reward = new WorshipReward();
                    // kind is zero-based, so reward1 to reward3 become kinds 0 to 2.
                    reward.kind = r - 1; // 0, 1, 2

                    // reward1/reward2/reward3 -> two "key:value" parts separated by ';'
                    nameKey.setValue("reward");
                    // Builds the key "reward" followed by r, for example "reward2" when r is 2.
                    Text rewardKey = nameKey.appendInt(r); 
                    Text rewardStr = item.getText(rewardKey);

                    // Expects two ';' parts, each with ':'. Only the text after ':' is used: the
                    // first gives reputation and the second gives dunTimes, so "x:10;y:2" yields
                    // 10 and 2.
                    ObjectList rewardParts = rewardStr.split(';');
                    Text reputationPart = (Text) rewardParts.get(0);
                    Text dunTimePart = (Text) rewardParts.get(1);

                    ObjectList repParts = reputationPart.split(':');
                    reward.reputation = ((Text) repParts.get(1)).toInt();

                    ObjectList dunParts = dunTimePart.split(':');
                    reward.dunTimes = ((Text) dunParts.get(1)).toInt();

                    // expense1/expense2/expense3 -> "YueLi:N" or "Diamond:M"
                    rewardKey.setValue("expense");
                    Text expenseKey = rewardKey.appendInt(r);
                    Text expenseStr = item.getText(expenseKey);

                    Text yueli = new Text("YueLi");
                    Text diamond = new Text("Diamond");

                    // The text before ':' picks which field receives the amount, and the other
                    // field is set to 0. An unrecognised kind sets neither.
                    ObjectList expParts = expenseStr.split(':');
                    Text expKind = (Text) expParts.get(0);
                    Text expAmount = (Text) expParts.get(1);

                    if (expKind.equalsText(yueli)) {
                        reward.yueLi = expAmount.toInt();
                        reward.fbAmount = 0;
                    } else if (expKind.equalsText(diamond)) {
                        reward.yueLi = 0;
                        reward.fbAmount = expAmount.toInt();
                    }

                    // worshipExp1/worshipExp2/worshipExp3
                    expenseKey.setValue("worshipExp");
                    rewardKey = expenseKey.appendInt(r);
                    reward.exp = item.getInt(rewardKey);

                    // Label
                    switch (r) {
                        case 1:
                            reward.label = new Text("许愿");
                            break;
                        case 2:
                            reward.label = new Text("祈祷");
                            break;
                        default:
                            reward.label = new Text("膜拜");
                            break;
                    }

                    w.pending.add(reward);
                }

                items.add(w);
            }
        }

        return true;
    }

    /**
     * Decrement dungeon experience times, not below zero.
     */
    public void decDunTimes() {
        // Clamped at zero, so calling this at zero keeps it at zero.
        dunExpTimes--;
        if (dunExpTimes < 0) {
            dunExpTimes = 0;
        }
    }

    /**
     * Set the sprite's column from the current exp progress.
     */
    public static void applyTimes(WorshipState person, Sprite sprite) {
        // Until the sprite's model has loaded, the column is left unchanged.
        if (sprite.model.isDone()) {
            int maxFrame = sprite.model.cellMasks.size() - 1;
            int timesLeft;
            // When remaining is 0 the column is forced to 0 and the mapping of exp to frames up to
            // maxFrame is skipped.
            if (person.currentItem.remaining != 0) {
                timesLeft = Arrays.interpolate(
                    person.getExp(), 0, 0,
                    person.currentItem.remaining,
                    maxFrame
                );
            } else {
                timesLeft = 0;
            }

            // setColumn is called only when the column actually changes.
            if (sprite.column != timesLeft) {
                sprite.setColumn(timesLeft);
            }
        }
    }

    /**
     * Check if a vuId exists in the set.
     */
    public boolean hasVu(int vuId) {
        // Ids are looked up by their text form, the same form loadState stores from the
        // comma-separated list.
        Text key = Text.fromInt(vuId);
        return vuIds.hasKey(key);
    }

    /**
     * Get the dungeonExpRatio of the current item.
     */
    public int getCurrentItemId() {
        // Returns total, which loadWorship fills from dungeonExpRatio, or 0 when there is no
        // current item.
        if (currentItem != null) {
            return currentItem.total;
        }
        return 0;
    }

    /**
     * Check whether the given id may be worshipped.
     * @return 0=ok, -5=no friend worship left, -4=already worshipped, -3=rejected by the session
     */
    public int checkCost(int cost) {
        // The order of checks decides which code wins: an id missing from the session resources
        // gives -3 even when friend slots are already used up.
        GameSession session = GameSession.getInstance();
        if (!session.resources.hasFriend(cost)) {
            return -3;
        }
        // A friendWorshipNum of 0 gives -5 for every id that passes the first check.
        if (vuIds.size() >= getFriendWorshipNum()) {
            return -5;
        }
        if (hasVu(cost)) {
            return -4;
        }
        return 0; // ok
    }

    /**
     * Check if worship is available.
     * @return result code; -1 without a current item, -2 without a peer
     */
    public int canDo(int vuId) {
        // -1 and -2 are decided before the client status is read. An empty or disabled status also
        // gives -3, the same code checkCost returns.
        boolean hasCurrentItem = currentItem != null;

        int result;
        if (!hasCurrentItem) {
            result = -1;
        } else if (peer == null) {
            result = -2;
        } else {
            GameState client = GameState.getInstance();
            PlayerHolder st = client.playerHolder;
            boolean ready = !st.isReady() && st.player.flag;
            if (ready) {
                result = checkCost(vuId);
            } else {
                result = -3;
            }
        }

        return result;
    }

    /**
     * Add worship exp.
     * @return true if level up
     */
    public boolean addWorshipExp(int amount) {
        boolean leveledUp = false;

        // currentItem must be non-null here. Once it reports finished, exp is no longer added.
        if (!currentItem.isFinished()) {
            int newExp = getExp() + amount;

            // Reaching remaining exactly counts as a level up, and any surplus is dropped: exp 90
            // plus 30 with remaining 100 gives the next level with exp 0, not 20.
            if (newExp >= currentItem.remaining) {
                // Level up
                setLevel(getLevel() + 1);
                setExp(0);
                // Must follow setLevel so that currentItem moves to the entry for the new level.
                loadCurrentItem();
                leveledUp = true;
            } else {
                // Add exp
                setExp(newExp);
            }
        }

        return leveledUp;
    }

    /**
     * Load current item from Items array based on level.
     */
    public boolean loadCurrentItem() {
        int level = getLevel();
        // Level is 1-based, so level 1 reads items[0]. This relies on loadWorship having filled
        // items and on the level being at least 1.
        int idx = level - 1;
        currentItem = (TimedEffect) items.get(idx);
        return true;
    }

    /**
     * Load state from ConfigNode.
     * 
     * Config structure:
     *   wLevel -> int
     *   wLevelExp -> int
     *   lastDateline -> int
     *   wTimes -> int
     *   dunExpTimes -> int
     *   vuId -> string (comma-separated list)
     *   vuIdFrom -> string (comma-separated list)
     */
    public boolean loadState(ConfigNode sub) {
        // A null node returns false and leaves all state unchanged.
        if (sub == null) {
            return false;
        }

        Text key = new Text("wLevel");

        // wLevel
        if (sub.has(key)) {
            setLevel(sub.getInt(key));
        }

        // wLevelExp
        key.setValue("wLevelExp");
        if (sub.has(key)) {
            setExp(sub.getInt(key));
        }

        // lastDateline
        key.setValue("lastDateline");
        if (sub.has(key)) {
            lastDateline = sub.getInt(key);
        }

        // wTimes
        key.setValue("wTimes");
        if (sub.has(key)) {
            wTimes = sub.getInt(key);
        }

        // dunExpTimes
        key.setValue("dunExpTimes");
        if (sub.has(key)) {
            dunExpTimes = sub.getInt(key);
        }

        // vuId (comma-separated list)
        key.setValue("vuId");
        // Both id sets are cleared even when their key is absent, so stale ids never survive a
        // load.
        vuIds.clear();
        if (sub.has(key)) {
            Text vuIdStr = sub.getText(key);
            // Parse comma-separated values
            if (vuIdStr.length() > 0) {
                ObjectList split = vuIdStr.split(',');
                int size = split.size();
                for (int j = 0; j < size; j++) {
                    Text v = (Text) split.get(j);
                    vuIds.putEntry(v, v);
                }
            }
        }

        // vuIdFrom (comma-separated list)
        key.setValue("vuIdFrom");
        vuIdsFrom.clear();
        if (sub.has(key)) {
            Text vuIdStr = sub.getText(key);
            // Parse comma-separated values
            if (vuIdStr.length() > 0) {
                ObjectList split = vuIdStr.split(',');
                int size = split.size();
                for (int j = 0; j < size; j++) {
                    Text v = (Text) split.get(j);
                    vuIdsFrom.putEntry(v, v);
                }
            }
        }

        // Load current item
        loadCurrentItem();

        return true;
    }

    /**
     * Get remaining vuId slots.
     */
    public int remainingFriend() {
        int used = vuIds.size();
        // Clamped at zero when more ids are stored than the limit allows: 5 used with a limit of 3
        // gives 0.
        int remaining = getFriendWorshipNum() - used;
        if (remaining < 0) {
            remaining = 0;
        }
        return remaining;
    }
}
