/*
 * Loads the treasure-map setup (item price curves, grid maps and per-map reward lists) and the
 * player's saved progress, then builds a playable board from them. loadConfig must run before
 * generateMap, countRewards, findReward or the getItem60xCount methods, because it creates the
 * maps, rewards and items tables they read. loadProgress fills passedStages from an encrypted text
 * blob of the same shape that saveState writes. generateMap turns one GridMap into a square of
 * tiles in currentMap and scatters that map's rewards over eligible road cells;
 * countRemainingSlots later compares that board against the reward list. Static helpers check the
 * saved daily session file and apply one reward to GameState, returning its notice text.
 */
package app.map2;

import app.config.ConfigNode;
import app.crypto.Encryptor;
import app.data.DataArray;
import app.platform.Text;

import app.GameState;
import app.map.state.MapController2;
import app.map.state.Marker;
import app.map.state.ResourceType;
import app.map.state.SpawnEntry;
import app.map.state.StateFlag;
import app.map.state.StyleRef;
import app.battle.action.BaseAction;
import app.base.BaseState;
import battle.action.reward.RewardInfo;
import app.ui.select.SelectItem;
import app.battle2.path.PathNode;
import game.role.CombatStats;
import app.village12.ManorApi;
import app.ordered.KeyedList;
import app.sprite.Sprite;
import app.resource.ResourceFile;
import app.platform.AppUtil;
import app.platform.IntList;
import app.platform.KeyedIntArray;
import app.platform.ObjectList;
import app.platform.ObjectMap;

// 藏宝图数据管理器
public final class TreasureManager extends BaseState {
    /**
     * GridMap values keyed by the map's MapId as text; the same value is stored in each map's
     * chapter field.
     */
    public KeyedList maps = null; // 地图表
    /**
     * MapCell values keyed by treasureId; state holds the owning map's MapId, type the number
     * chosen from treasureName, count the num field.
     */
    public KeyedList rewards = null; // 奖励表
    /**
     * StateFlag values keyed by map id: value is the map id and active is the passed flag;
     * saveState writes them and loadProgress rebuilds them.
     */
    public KeyedList passedStages = null;
    /**
     * Curve values keyed by the config Id; the getItem60xCount methods look up entries 601 to 603
     * here.
     */
    public KeyedList items = null; // 道具表
    /**
     * StyleRef values keyed by id, created lazily by addTreasureCount; growth is read as the owned
     * count and baseValue as the max count.
     */
    public KeyedList treasureCounts = null;
    /**
     * getEnterTimes reads slot 0, filled by loadConfig from treasureTimes, while getDailyCount and
     * setDailyCount use slot 1, filled by loadProgress from enterTimes.
     */
    public KeyedIntArray counters; // 0: treasureTimes, 1: enterTimes
    public int enterDateline; // 上次进入时间
    /**
     * getRemainingTime adds this to enterDateline to find when the current cycle ends.
     */
    public int treasureCycle; // 宝图刷新周期
    /**
     * While true, generateMap treats no cell as eligible, so no random rewards are placed and
     * eligible-looking cells keep their configured tiles.
     */
    public boolean roadLocked;
    /**
     * Replaced by a new controller on every generateMap call.
     */
    public MapController2 currentMap; // 当前地图
    public int pendingCount;

    /**
     * Only passedStages, treasureCounts and the two counters exist after construction; maps,
     * rewards and items stay null until loadConfig runs.
     */
    public TreasureManager() {
        this.passedStages = new KeyedList();
        treasureCounts = new KeyedList();
        this.counters = new KeyedIntArray();
        this.counters.setSize(2);
    }

    /**
     * Maps are stored under their MapId text, so id here is that MapId.
     */
    public final GridMap getMap(int id) {
        Text key = Text.fromInt(id);
        return (GridMap) this.maps.getByKey(key);
    }

    /**
     * Rebuilds maps, rewards and items from scratch on every call, discarding earlier contents. A
     * null list returns false with the three tables empty; otherwise it returns true even when
     * sections are missing.
     */
    public final boolean loadConfig(ConfigNode list) {
        Text name = null;
        Text key = null;
        this.maps = new KeyedList();
        this.rewards = new KeyedList();
        this.items = new KeyedList();
        key = new Text("Item");
        if (list != null) {
            // The Item section is optional; each entry becomes a Curve stored under its Id.
            DataArray temp = list.getArray(key);
            if (temp != null) {
                int size = temp.size();
                for (int i = 0; i < size; i++) {
                    ConfigNode node = temp.get(i);
                    Curve item = new Curve();
                    name = new Text();
                    name.setValue("Id");
                    item.id = node.getInt(name);
                    // FBPrice, FBPriceSpan and FBPriceMax become the Curve's offset, slope and
                    // table, which computeValue later uses.
                    name.setValue("FBPrice");
                    item.offset = node.getInt(name);
                    name.setValue("FBPriceSpan");
                    item.slope = node.getInt(name);
                    name.setValue("FBPriceMax");
                    item.table = node.getInt(name);
                    key = Text.fromInt(item.id);
                    this.items.add(item, key);
                }
            }
            // The same key Text is reused for each top-level field lookup; slot 0 of counters
            // takes treasureTimes.
            key.setValue("treasureTimes");
            int times = list.getInt(key);
            this.counters.setValue(0, times);
            key.setValue("treasureCycle");
            this.treasureCycle = list.getInt(key);
            key.setValue("Map");
            // The Map section is optional; each entry becomes a GridMap.
            if (list.has(key)) {
                DataArray temp2 = list.getArray(key);
                if (temp2 != null) {
                    int mapSize = temp2.size();
                    for (int j = 0; j < mapSize; j++) {
                        ConfigNode mapNode = temp2.get(j);
                        GridMap item = new GridMap();
                        name = new Text("level");
                        // level goes to layers, MapId to chapter, desc to label and AreaId to
                        // extra.
                        item.layers = mapNode.getInt(name);
                        name.setValue("MapId");
                        item.chapter = mapNode.getInt(name);
                        name.setValue("desc");
                        item.label = mapNode.getText(name);
                        name.setValue("AreaId");
                        item.extra = mapNode.getInt(name);
                        name.setValue("file");
                        Text file = mapNode.getText(name);
                        if (file == null) {
                            // 没有地图文件时生成默认的 8x8 空地图
                            item.width = 80;
                            item.height = 40;
                            item.styleId = 0;
                            // The default grid is 8 row lists of 8 cells each, matching the
                            // 64-cell loop below.
                            item.rows = new ObjectList();
                            item.rows.setSize(8);
                            for (int w = 0; w < 8; w++) {
                                ObjectList rows = new ObjectList();
                                rows.setSize(8);
                                item.rows.setAt(w, rows);
                            }

                            // Each index n is split into y = n % 8 and x = n / 8, so n = 13 writes
                            // cell (5, 1). Only n = 0 gets gridType 1 and roadType 1; every other
                            // cell gets 0 for both.
                            for (int n = 0; n < 64; n++) {
                                int y = n % 8;
                                int x = n / 8;
                                ConfigNode node2 = new ConfigNode();
                                if (n == 0) {
                                    name.setValue("gridType");
                                    node2.put(name, 1);
                                    name.setValue("roadType");
                                    node2.put(name, 1);
                                } else {
                                    name.setValue("gridType");
                                    node2.put(name, 0);
                                    name.setValue("roadType");
                                    node2.put(name, 0);
                                }

                                item.setCell(y, x, node2);
                            }
                        } else {
                            // A named file supplies the grid through loadMap instead of the
                            // default layout.
                            item.loadMap(file);
                        }

                        // The map is stored under its MapId text, the same number kept in chapter,
                        // which lets generateMap find it again by chapter.
                        key.setValue("MapId");
                        Text mapKey = mapNode.getText(key);
                        this.maps.add(item, mapKey);
                    }
                }
            }

            key.setValue("Reward");
            if (list.has(key)) {
                DataArray temp3 = list.getArray(key);
                if (temp3 != null) {
                    int rewardSize = temp3.size();
                    for (int i = 0; i < rewardSize; i++) {
                        ConfigNode rewardNode = temp3.get(i);
                        // MapId goes to state and treasureId to flags; a reward is tied to a map
                        // only through state.
                        MapCell item = new MapCell();
                        name = new Text("MapId");
                        item.state = rewardNode.getInt(name);
                        name.setValue("treasureId");
                        item.flags = rewardNode.getInt(name);
                        name.setValue("treasureName");
                        Text treasureName = rewardNode.getText(name);
                        // treasureName is matched exactly against a fixed list of names. Some
                        // names share a number: two give 12 and two give 17. A name not in the
                        // list is logged and gets type -1.
                        name = new Text("小钱箱");
                        int type = 0;
                        if (name.equalsText(treasureName)) type = 9;
                        else {
                            name.setValue("中钱箱");
                            if (name.equalsText(treasureName)) type = 10;
                            else {
                                name.setValue("大钱箱");
                                if (name.equalsText(treasureName)) type = 11;
                                else {
                                    name.setValue("怪");
                                    if (name.equalsText(treasureName)) type = 3;
                                    else {
                                        name.setValue("小魔晶");
                                        if (name.equalsText(treasureName)) type = 12;
                                        else {
                                            name.setValue("大魔晶");
                                            if (name.equalsText(treasureName)) type = 13;
                                            else {
                                                name.setValue("魔晶");
                                                if (name.equalsText(treasureName)) type = 12;
                                                else {
                                                    name.setValue("体力宝箱");
                                                    if (name.equalsText(treasureName)) type = 14;
                                                    else {
                                                        name.setValue("Boss");
                                                        if (name.equalsText(treasureName)) type = 2;
                                                        else {
                                                            name.setValue("终极宝箱");
                                                            if (name.equalsText(treasureName)) type = 24;
                                                            else {
                                                                name.setValue("材料箱");
                                                                if (name.equalsText(treasureName)) type = 15;
                                                                else {
                                                                    name.setValue("声望宝箱");
                                                                    if (name.equalsText(treasureName)) type = 23;
                                                                    else {
                                                                        name.setValue("矿石箱");
                                                                        if (name.equalsText(treasureName)) type = 16;
                                                                        else {
                                                                            name.setValue("精炼石宝箱");
                                                                            if (name.equalsText(treasureName)) type = 17;
                                                                            else {
                                                                                name.setValue("精炼石");
                                                                                if (name.equalsText(treasureName)) type = 17;
                                                                                else {
                                                                                    name.setValue("药材箱");
                                                                                    if (name.equalsText(treasureName)) type = 18;
                                                                                    else {
                                                                                        name.setValue("灵识箱");
                                                                                        if (name.equalsText(treasureName)) type = 19;
                                                                                        else {
                                                                                            name.setValue("粮食箱");
                                                                                            if (name.equalsText(treasureName)) type = 22;
                                                                                            else {
                                                                                                name.setValue("钻石箱");
                                                                                                if (name.equalsText(treasureName)) type = 21;
                                                                                                else {
                                                                                                    name.setValue("药剂卷轴");
                                                                                                    if (name.equalsText(treasureName)) type = 20;
                                                                                                    else {
                                                                                                        name.setValue("魔物");
                                                                                                        if (name.equalsText(treasureName)) type = 25;
                                                                                                        else {
                                                                                                            name.setValue("怪兽球");
                                                                                                            if (name.equalsText(treasureName)) type = 26;
                                                                                                            else {
                                                                                                                AppUtil.logDebug(new Text("未识别的宝箱名称").concatText(treasureName));
                                                                                                                type = -1;
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // This type number is what generateMap places on the board and applyReward
                        // switches on.
                        item.type = type;
                        name.setValue("num");
                        item.count = rewardNode.getInt(name);
                        name.setValue("renascence");
                        item.variant = rewardNode.getInt(name);
                        name.setValue("reward");
                        // The reward text has the form name|amount;name|amount. For example
                        // "a|5;b|2" gives two ResourceType entries under keys "0" and "1", with
                        // names lowercased and amounts 5 and 2. Each part needs a '|' followed by
                        // a number.
                        Text rewardStr = rewardNode.getText(name);
                        item.items = new KeyedList();
                        // 格式: 名称|数量;名称|数量
                        ObjectList rewardsList = rewardStr.split(';');
                        int count = rewardsList.size();
                        for (int n = 0; n < count; n++) {
                            Text voc = (Text) rewardsList.get(n);
                            ResourceType itemCount = new ResourceType();
                            ObjectList itemParts = voc.split('|');
                            itemCount.key = (Text) itemParts.get(0);
                            itemCount.key = itemCount.key.toLowerCase();
                            itemCount.amount = ((Text) itemParts.get(1)).toInt();
                            Text indexKey = Text.fromInt(n);
                            item.items.add(itemCount, indexKey);
                        }

                        // Stored under treasureId, taken from the flags field.
                        key = Text.fromInt(item.flags);
                        this.rewards.add(item, key);
                    }
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when checkSession returns 0; the check itself may delete an outdated or malformed
     * record file.
     */
    public static boolean isSessionValid() {
        int code = checkSession();
        return code == 0;
    }

    /**
     * Reads slot 0, which loadConfig filled from treasureTimes.
     */
    public final int getEnterTimes() {
        return this.counters.getValue(0);
    }

    /**
     * Returns true whether or not list is null; a null list leaves all state as it was. Missing
     * enterTimes or enterDateline values fall back to 0.
     */
    public final boolean loadProgress(ConfigNode list) {
        Text name = null;
        if (list != null) {
            Text key = new Text();
            key.setValue("enterTimes");
            if (list.has(key)) {
                int times = list.getInt(key);
                this.setDailyCount(times);
            } else this.setDailyCount(0);

            key.setValue("enterDateline");
            if (list.has(key)) this.enterDateline = list.getInt(key);
             else this.enterDateline = 0;

            // Cleared before the file is read, so a missing or unreadable blob leaves no map
            // marked as passed.
            this.passedStages.clear();
            key.setValue("file");
            if (list.has(key)) {
                name = list.getText(key);
                if (name != null) {
                    // Reverses saveState: decrypt the text, read it as UTF-8, then parse it into a
                    // node whose state array holds mapid/passed pairs.
                    name = Text.fromUtf8(Encryptor.decrypt(name));
                    ConfigNode managerHolder = new ConfigNode();
                    managerHolder.parse(name);
                    key.setValue("state");
                    if (managerHolder.has(key)) {
                        DataArray stateList = managerHolder.getArray(key);
                        if (stateList != null) {
                            name = new Text();
                            int count = stateList.size();
                            for (int n = 0; n < count; n++) {
                                ConfigNode state = stateList.get(n);
                                StateFlag stage = new StateFlag();
                                name.setValue("mapid");
                                stage.value = state.getInt(name);
                                name.setValue("passed");
                                // Any non-zero passed value counts as passed.
                                if (state.getInt(name) == 0) stage.active = false; else stage.active = true;
                                Text textKey = Text.fromInt(stage.value);
                                this.passedStages.add(stage, textKey);
                            }
                        }
                    }
                }
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * Feeds the max count recorded for id 601 (0 if none) into the 601 Curve's computeValue; the
     * 602 and 603 methods do the same for their ids.
     */
    public final int getItem601Count() {
        int count = this.getMaxCount(601);
        Text key = Text.fromInt(601);
        Curve item = (Curve) this.items.getByKey(key);
        return item.computeValue(count);
    }

    /**
     * Returns 0 for an id that addTreasureCount has never seen.
     */
    public final int getOwnedCount(int id) {
        Text key = Text.fromInt(id);
        StyleRef item = (StyleRef) this.treasureCounts.getByKey(key);
        return item != null ? item.growth : 0;
    }

    public final int getItem602Count() {
        int count = this.getMaxCount(602);
        Text key = Text.fromInt(602);
        Curve item = (Curve) this.items.getByKey(key);
        return item.computeValue(count);
    }

    /**
     * Unknown ids are ignored; the count has no floor and can go below zero.
     */
    public final void removeOwned(int id) {
        Text key = Text.fromInt(id);
        StyleRef item = (StyleRef) this.treasureCounts.getByKey(key);
        if (item != null) item.growth--;
    }

    public final int getItem603Count() {
        int count = this.getMaxCount(603);
        Text key = Text.fromInt(603);
        Curve item = (Curve) this.items.getByKey(key);
        return item.computeValue(count);
    }

    /**
     * Returns baseValue, which addTreasureCount raises only when called with increaseMax true; 0
     * for unknown ids.
     */
    public final int getMaxCount(int id) {
        Text key = Text.fromInt(id);
        StyleRef item = (StyleRef) this.treasureCounts.getByKey(key);
        return item != null ? item.baseValue : 0;
    }

    /**
     * Builds currentMap from the map stored under id. First it gathers a pool of reward types for
     * the map's chapter, pads the pool with type 3 up to the number of eligible road cells, then
     * creates one tile per cell, drawing pool entries at random for eligible cells. Finally it
     * sets the start marker and the spawn list.
     */
    public final void generateMap(int id) {
        Text key = Text.fromInt(id);
        GridMap map = (GridMap) this.maps.getByKey(key);
        this.currentMap = new MapController2();
        this.currentMap.map = map;
        // The reward list and roadLocked are read from GameState's treasureData rather than from
        // this instance.
        GameState manager = GameState.getInstance();
        this.currentMap.loadResources();
        TreasureManager manager2 = manager.treasureData;
        int mapId = this.currentMap.map.chapter;
        IntList rewards = new IntList();
        int rewardCount = manager2.rewards.items.size();
        for (int i = 0; i < rewardCount; i++) {
            MapCell item = (MapCell) manager2.rewards.get(i);
            if (item.state == mapId) {
                // Types 2, 24 and 25 stay out of the random pool; every other entry adds its type
                // count times, so an entry of type 9 with num 3 adds 9, 9, 9.
                switch (item.type) {
                    case 2:
                    case 24:
                    case 25:
                        break;
                    default:
                        for (int n = 0; n < item.count; n++) rewards.add(item.type);
                }
            }
        }

        // 统计可随机放置奖励的道路格子
        int c1 = 0;
        // The eligible cells are counted on the map found by chapter, which is also the key the
        // map was stored under.
        GridMap map2 = manager2.getMap(mapId);
        int size = map2.rows.size();
        Text name = new Text();

        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                ConfigNode cell = map2.getCell(x, y);
                name.setValue("gridType");
                int type = cell.getInt(name);
                name.setValue("roadType");
                int level = cell.getInt(name);
                boolean flag = false;
                // A cell is eligible only when roadType is non-zero, gridType is 0 and roads are
                // not locked.
                if (level == 0 || type != 0 || manager2.roadLocked) flag = false;
                else flag = true;

                if (flag) ++c1;
            }
        }

        // 不足的格子用普通怪物补齐
        int count = c1 - rewards.size();

        // With 10 eligible cells and a pool of 7, three type-3 entries are added. If the pool is
        // larger than the cell count, count is negative, nothing is added, and the surplus entries
        // are never placed, because each eligible cell draws only once.
        for (int i = 0; i < count; i++) rewards.add(3);

        // The board is square: size row lists, each holding size tiles.
        this.currentMap.cells = new ObjectList();
        size = this.currentMap.map.rows.size();
        this.currentMap.cells.setSize(size);
        name = new Text();

        for (int y = 0; y < size; y++) {
            ObjectList rows = new ObjectList();
            rows.setSize(size);
            this.currentMap.cells.setAt(y, rows);

            for (int row = 0; row < size; row++) {
                int type2 = 0;
                ConfigNode cell = map.getCell(row, y);
                name.setValue("gridType");
                int type = cell.getInt(name);
                name.setValue("roadType");
                int level = cell.getInt(name);
                boolean custom = false;
                // A type-24 cell on a map already passed becomes type 27 with its configured level
                // and skips the random draw.
                if (type == 24 && manager.treasureData.isMapPassed(this.currentMap.map.chapter)) {
                    type = 27;
                    custom = true;
                }

                BaseAction tile;
                if (custom) tile = BaseAction.create(type, level);
                else {
                    // Same eligibility test as the counting pass above.
                    if (level != 0 && type == 0 && !manager.treasureData.roadLocked) type2 = 1;

                    if (type2 != 0) {
                        int itemCount = rewards.size();
                        if (itemCount > 0) {
                            // The drawn entry is removed, so each pool entry lands on at most one
                            // cell; once the pool is empty, further eligible cells get type 3.
                            int p = manager.random.nextInt(0, itemCount);
                            int picked = rewards.get(p);
                            rewards.removeAt(p);
                            type2 = picked;
                        } else type2 = 3;

                        // Randomly placed tiles are always created with level 1.
                        tile = BaseAction.create(type2, 1);
                    } else {
                        // Cells that are not eligible keep their configured type and level, and
                        // readFrom copies the rest of their cell data.
                        tile = BaseAction.create(type, level);
                        BaseAction.readFrom(tile, cell);
                    }
                }

                // tier holds the column index and extra the row index.
                tile.tier = row;
                tile.extra = y;
                tile.game = this.currentMap;
                tile.listener = Sprite.create(this.currentMap.gridTiles);
                // The grid sprite shows the tile's gridType column, and the style sprite column is
                // roadType + 1.
                tile.listener.setColumn(tile.gridType);
                tile.pendingData = Sprite.create(this.currentMap.styleTiles);
                level = tile.roadType + 1;
                tile.pendingData.setColumn(level);
                rows.setAt(row, tile);
            }
        }

        // The marker starts on the tile findStartTile returns, so the board must be fully built
        // first.
        this.currentMap.marker = new Marker();
        this.currentMap.marker.action = this.currentMap.findStartTile();
        this.currentMap.spawns = new KeyedList();
        // Each non-null unit becomes a SpawnEntry whose id is its index in the unit list, stored
        // under its mCfgId; null slots are skipped.
        ObjectList spawns = PathNode.getInstance().getUnits();
        int spawnId = spawns.size();

        for (int i = 0; i < spawnId; i++) {
            CombatStats hero = (CombatStats) spawns.get(i);
            if (hero != null) {
                SpawnEntry item = new SpawnEntry();
                item.load(hero);
                item.id = i;
                Text key2 = Text.fromInt(hero.mCfgId);
                this.currentMap.spawns.add(item, key2);
            }
        }
    }

    /**
     * Reads slot 1, the enterTimes value loaded by loadProgress.
     */
    public final int getDailyCount() {
        return this.counters.getValue(1);
    }

    public final void setDailyCount(int value) {
        this.counters.setValue(1, value);
    }

    // 0: 存档有效, 1: 无存档, 2: 格式不符, 3: 非当日存档, 4: 英雄数据不符
    public static int checkSession() {
        // The record is an unsigned short header 11, an int day, a byte count, then per hero a
        // byte index, an int rank and one more int. result starts at 2 so that a wrong header
        // returns 2 after the file is deleted.
        int result = 2;
        GameState manager = GameState.getInstance();
        Text path = manager.buildingList.recordId;
        if (ResourceFile.exists(path)) {
            ResourceFile reader = new ResourceFile();
            reader.mode = 2;
            reader.loadResource(path);
            int type = reader.readUnsignedShort();
            if (type != 11) {
                clearSavedCode();
            } else {
                int dayOfTime = reader.readInt();
                int todayTime = manager.dayOfTime(manager.mapHolder2.currentTime());
                // Only a record written on the current day is checked further; an older one is
                // deleted and gives 3.
                if (todayTime == dayOfTime) {
                    PathNode managerHolder = PathNode.getInstance();
                    ObjectList heros = managerHolder.getUnits();
                    int count = reader.readByte();

                    for (int i = 0; i < count; i++) {
                        int heroId = reader.readByte();
                        CombatStats hero = (CombatStats) heros.get(heroId);
                        // A hero mismatch returns 4 at once and leaves the file in place.
                        if (hero == null) return 4;

                        int levelState = reader.readInt();
                        int star = hero.rank;
                        if (levelState != star) return 4;

                        // The third value of each hero entry is read only to move past it.
                        reader.readInt();
                    }

                    return 0;
                } else {
                    clearSavedCode();
                    result = 3;
                }
            }
        } else result = 1;

        return result;
    }

    /**
     * Deletes the record file that checkSession reads.
     */
    public static void clearSavedCode() {
        GameState manager = GameState.getInstance();
        Text path = manager.buildingList.recordId;
        ResourceFile.delete(path);
    }

    /**
     * Counts matching entries, not their num values: one entry with num 3 counts as 1.
     */
    public final int countRewards(int mapId, int type) {
        int count = this.rewards.items.size();
        int result = 0;

        for (int i = 0; i < count; i++) {
            MapCell item = (MapCell) this.rewards.get(i);
            if (item.state == mapId && item.type == type) ++result;
        }

        return result;
    }

    /**
     * Returns the first entry for that map and type, or null when none matches.
     */
    public final MapCell findReward(int mapId, int type) {
        int count = this.rewards.items.size();

        for (int i = 0; i < count; i++) {
            MapCell item = (MapCell) this.rewards.get(i);
            if (item.state == mapId && item.type == type) return item;
        }

        return null;
    }

    // 返回地图上尚未出现的奖励数量
    public final int countRemainingSlots(int mapId) {
        // Builds a pool with every reward type of the map repeated by its count, including types
        // 2, 24 and 25. For each board tile with non-zero roadType and gridType it removes one
        // matching entry, scanning from the end, and returns what is left. With pool 9, 9, 3 and
        // one type-9 tile on the board, the result is 2.
        IntList remaining = new IntList();
        int count1 = this.rewards.items.size();

        for (int i = 0; i < count1; i++) {
            MapCell item = (MapCell) this.rewards.get(i);
            if (item.state == mapId) {
                for (int n = 0; n < item.count; n++) remaining.add(item.type);
            }
        }

        count1 = this.currentMap.cells.size();
        int count2 = count1 * count1;

        // Walks the square board as a flat index: with 8 rows, i2 = 13 gives y = 1, x = 5.
        label52:
        for (int i2 = 0; i2 < count2; i2++) {
            int y = i2 / count1;
            int x = i2 % count1;
            BaseAction tile = this.currentMap.getTile(y, x);
            if (tile.roadType != 0 && tile.gridType != 0) {
                int j = remaining.size();

                while (true) {
                    --j;
                    // No pool entry matches this tile, so the loop moves on to the next tile
                    // without removing anything.
                    if (j < 0) continue label52;

                    if (remaining.get(j) == tile.gridType) {
                        remaining.removeAt(j);
                        break;
                    }
                }
            }
        }

        return remaining.size();
    }

    /**
     * The notice for a reward offered by a board cell, in the form applyReward's prompt takes:
     * the name, then "+" and the amount when the reward has one (level -1 means it has none).
     */
    public static Text format(SelectItem item) {
        // With name "X" and level 5 the result is "X+5"; level 0 still adds "+0", and a null
        // displayName is treated as empty.
        Text name = item.displayName == null ? new Text() : item.displayName;
        if (item.level < 0) {
            return name;
        }
        return name.concat("+").appendInt(item.level);
    }

    // 发放奖励, 返回提示文字
    public static Text applyReward(RewardInfo item) {
        // Each amount goes into the local whose position in the getTreasureReward call matches its
        // type; the locals left at 0 pass zero for their slots.
        int energy = 0;
        int freeEnergy = 0;
        int attack = 0;
        int tempAttack = 0;
        int defense = 0;
        int hpTotal = 0;
        int globalIntelligence = 0;
        int intelligence = 0;
        ObjectMap giftMap = null;
        GameState manager = GameState.getInstance();
        Text itemInfo = null;
        Text str = null;

        // While the active flag is set, the only effect is the daily manor refresh, and the method
        // returns null.
        if (manager.hasActiveFlag()) {
            ManorApi api = manager.stateMachine.buildingHandler;
            ManorApi.refreshManorByDay();
        } else {
            itemInfo = new Text();
            // A non-negative id marks an item reward: it goes to vipGiftData, and the notice uses
            // the name that npcNameData gives for that id.
            if (item.id >= 0) {
                Text key = Text.fromInt(item.id);
                boolean gotGift = manager.vipGiftData.addItem(item.id, item.amount);
                // The gift map is sent only when addItem reports success.
                if (gotGift) {
                    giftMap = new ObjectMap();
                    giftMap.putEntry(key, Text.fromInt(item.amount));
                }

                itemInfo = manager.npcNameData.getName(item.id);
            } else {
                // Currency rewards are chosen by type. Any type not listed, such as 3 or -1,
                // credits nothing and leaves the notice name empty.
                switch (item.type) {
                    case 9:
                    case 10:
                    case 11:
                        attack = item.amount;
                        manager.addCoins(attack);
                        itemInfo = new Text("金币");
                        break;
                    case 12:
                    case 13:
                        energy = item.amount;
                        manager.addReputation(energy);
                        itemInfo = new Text("魔晶");
                        break;
                    case 14:
                        freeEnergy = item.amount;
                        manager.addFood(freeEnergy);
                        itemInfo = new Text("体力");
                        break;
                    case 19:
                        intelligence = item.amount;
                        manager.addStone(intelligence);
                        itemInfo = new Text("灵识");
                        break;
                    case 21:
                        defense = item.amount;
                        manager.addFarmPoints(defense);
                        itemInfo = new Text("钻石");
                        break;
                    case 22:
                        hpTotal = item.amount;
                        manager.addWood(hpTotal);
                        itemInfo = new Text("粮食");
                        break;
                    case 23:
                        tempAttack = item.amount;
                        manager.addGold(tempAttack);
                        itemInfo = new Text("声望");
                        break;
                    case 26:
                        globalIntelligence = item.amount;
                        manager.addMana(globalIntelligence);
                        itemInfo = new Text("怪兽球");
                        break;
                    default:
                        break;
                }
            }

            ManorApi api = manager.stateMachine.buildingHandler;
            // Every reward that reaches this point is reported here with its source, whatever kind
            // it is.
            ManorApi.getTreasureReward(item.source, attack, defense, hpTotal, 0, freeEnergy, energy, globalIntelligence, tempAttack, intelligence, giftMap, true);
            // The notice is the name followed by "+" and the amount, for example coins with amount
            // 50 giving that name plus "+50".
            str = itemInfo.concat("+").appendInt(item.amount);
        }

        return str;
    }

    /**
     * The first call for an id creates its entry through loadCurve. Each call adds 1 to growth and
     * adds 1 to baseValue only when increaseMax is true.
     */
    public final void addTreasureCount(int id, boolean increaseMax) {
        Text key = Text.fromInt(id);
        StyleRef item = (StyleRef) this.treasureCounts.getByKey(key);
        if (item == null) {
            item = new StyleRef();
            item.loadCurve(id);
            this.treasureCounts.add(item, key);
        }

        if (increaseMax) ++item.baseValue;

        ++item.growth;
    }

    /**
     * Writes every passedStages entry as a mapid/passed pair under state, with passed 1 or 0,
     * converts the node to text and encrypts its bytes; loadProgress reads this format back.
     */
    public final Text saveState() {
        ConfigNode managerHolder = new ConfigNode();
        DataArray list = new DataArray();
        Text key = new Text();
        int count = this.passedStages.items.size();

        for (int i = 0; i < count; i++) {
            StateFlag item = (StateFlag) this.passedStages.get(i);
            ConfigNode state = new ConfigNode();
            key.setValue("mapid");
            state.put(key, item.value);
            int flag;
            if (item.active) {
                flag = 1;
            } else {
                flag = 0;
            }

            key.setValue("passed");
            state.put(key, flag);
            list.add(state);
        }

        key.setValue("state");
        managerHolder.put(key, list);
        key = managerHolder.toText();
        return Encryptor.encrypt(key.toByteBuffer());
    }

    /**
     * Gives the same answer as isMapPassed: false for maps with no entry.
     */
    public final boolean hasPassed(int mapId) {
        Text key = Text.fromInt(mapId);
        StateFlag stage = (StateFlag) this.passedStages.getByKey(key);
        return stage != null ? stage.active : false;
    }

    /**
     * Marks the map as passed (the treasure of that map was claimed), adding its entry to
     * passedStages when it has none yet; saveState then writes it with passed 1.
     */
    public final void setTreasureId(int mapId) {
        Text key = Text.fromInt(mapId);
        StateFlag stage = (StateFlag) this.passedStages.getByKey(key);
        if (stage == null) {
            stage = new StateFlag();
            stage.value = mapId;
            this.passedStages.add(stage, key);
        }
        // Sets the flag even when an existing entry held false.
        stage.active = true;
    }

    /**
     * generateMap uses this to turn type-24 cells into type 27 on maps already passed.
     */
    public final boolean isMapPassed(int mapId) {
        Text key = Text.fromInt(mapId);
        StateFlag stage = (StateFlag) this.passedStages.getByKey(key);
        return stage != null ? stage.active : false;
    }

    /**
     * With enterDateline 1000, treasureCycle 3600 and current time 2000, the result is 2600; it
     * turns negative once the cycle has run out.
     */
    public final int getRemainingTime() {
        int ontime = GameState.getInstance().mapHolder2.currentTime();
        return this.enterDateline + this.treasureCycle - ontime;
    }

    /**
     * Same effect as setTreasureId: the entry is created if missing and then marked passed.
     */
    public final void markPassed(int mapId) {
        Text key = Text.fromInt(mapId);
        StateFlag stage = (StateFlag) this.passedStages.getByKey(key);
        if (stage != null) stage.active = true;
         else {
            StateFlag item = new StateFlag();
            item.value = mapId;
            item.active = true;
            this.passedStages.add(item, key);
        }
    }

}
