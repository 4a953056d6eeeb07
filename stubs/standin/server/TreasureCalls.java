/*
 * STAND-IN (not part of the game): the treasure map's part of the loopback game server stand-in
 * (GameServer), for tests and runs on this machine. It answers the treasure map board's calls
 * (game/battle/action/StageScreen, app/ui/treasure, app/battle/action) from what it keeps per role.
 */
package standin.server;

import app.crypto.Encryptor;
import app.platform.Text;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The treasure map (app.map2.TreasureManager, "copy A"):
 * <ul>
 * <li>villagecp/treasure/enter (1103): one of the day's entries (seed Treasure.treasureTimes), not
 * before the cooldown (treasureCycle) since the last entry has passed; counted in the role's
 * myTreasure (enterTimes, enterDateline), which manor/index sends back. The magic tower
 * (TowerCalls) sends the same call with its own stored enterDateline (myMagicJower) as opdate;
 * the treasure map sends its clock, so an opdate equal to the tower's dateline is left to the
 * tower.</li>
 * <li>villagecp/treasure/update (1105): the encrypted list of passed maps ({"state": [{mapid,
 * passed}]}) kept as myTreasure.file when its maps are treasure maps (else left to the tower).</li>
 * <li>villagecp/treasure/getReward (1106): a cell's reward (treasureId = a row of the seed's
 * Treasure.Reward): each amount the client names is paid when the row gives that resource, at
 * most twice the row's amount (the board's buffs add a share; of a box cell's row, whose choice
 * offers several, the largest), its items (stuff, id: count) likewise at most the row's count, kept
 * in the role's myStuff, and only after an entry today.</li>
 * </ul>
 * Seed: "Treasure" (TreasureManager.loadConfig): the items 601 (die), 602 (potion), 603 (revive)
 * with their price curves, treasureTimes, treasureCycle, one map {@link #MAP_ID} (layout
 * {@link #MAP}: a corridor from the start past a healing spring to the final box) and its rewards;
 * SpeedUp.treasure (the cooldown's diamond price); the map's name in NPC.
 */
public class TreasureCalls implements GameServer.Calls {

    /** The seed map's id (MapId; TreasureScene lists it once unlocked: features.nameTable). */
    public static final int MAP_ID = 7001;
    /** The final box's reward row (treasureId) and what it pays. */
    public static final int FINAL_BOX = 700124;
    public static final int FINAL_GOLD = 500;
    public static final int TIMES = 3;
    public static final int CYCLE = 3600;

    /**
     * The seed map: "gridType,roadType" by row (y) and column (x); 1 the start, 6 a healing spring,
     * 24 the final box, roadType 1 walks.
     */
    static final String[][] MAP = {
        { "1,1", "6,1", "24,1" },
        { "0,0", "0,0", "0,0" },
        { "0,0", "0,0", "0,0" },
    };

    /** The client's reward keys (ManorApi.getTreasureReward) by the seed's reward names. */
    private static final String[][] KEYS = {
        { "gold", "Amt" }, { "diamond", "FBAmt" }, { "food", "goodsNum" }, { "exp", "exp" },
        { "mana", "mana" }, { "yueli", "YueLi" }, { "monball", "monBallNum" },
        { "reputation", "reputation" }, { "soul", "soul" },
    };

    /** The player's value index each client reward key pays into (app.player.PlayerEntry). */
    private static int valueIndex(String key) {
        switch (key) {
            case "Amt": return GameServer.GOLD;
            case "FBAmt": return GameServer.DIAMONDS;
            case "goodsNum": return GameServer.FOOD;
            case "exp": return GameServer.EXP;
            case "mana": return 4;
            case "monBallNum": return 5;
            case "reputation": return 6;
            case "YueLi": return 7;
            case "soul": return 8;
            default: return -1;
        }
    }

    @Override
    public void seed(JSONObject seed) throws JSONException {
        if (!seed.has("Treasure")) {
            JSONArray items = new JSONArray();
            // price = min(FBPriceMax, FBPrice + FBPriceSpan * bought so far)
            items.put(new JSONObject().put("Id", 601).put("FBPrice", 2).put("FBPriceSpan", 1).put("FBPriceMax", 10));
            items.put(new JSONObject().put("Id", 602).put("FBPrice", 5).put("FBPriceSpan", 2).put("FBPriceMax", 20));
            items.put(new JSONObject().put("Id", 603).put("FBPrice", 10).put("FBPriceSpan", 5).put("FBPriceMax", 30));
            JSONArray maps = new JSONArray();
            maps.put(new JSONObject().put("level", 1).put("MapId", MAP_ID).put("desc", "森林里的宝藏$0")
                    .put("AreaId", 303).put("file", layout(MAP)));
            JSONArray rewards = new JSONArray();
            rewards.put(new JSONObject().put("MapId", MAP_ID).put("treasureId", FINAL_BOX)
                    .put("treasureName", "终极宝箱").put("num", 1).put("renascence", 0)
                    .put("reward", "gold|" + FINAL_GOLD));
            rewards.put(new JSONObject().put("MapId", MAP_ID).put("treasureId", MAP_ID * 100 + 9)
                    .put("treasureName", "小钱箱").put("num", 0).put("renascence", 0).put("reward", "gold|100"));
            seed.put("Treasure", new JSONObject().put("Item", items).put("treasureTimes", TIMES)
                    .put("treasureCycle", CYCLE).put("Map", maps).put("Reward", rewards));
        }
        JSONObject speedUp = seed.optJSONObject("SpeedUp");
        if (speedUp == null) {
            speedUp = new JSONObject();
            seed.put("SpeedUp", speedUp);
        }
        if (!speedUp.has("treasure")) {
            speedUp.put("treasure", new JSONObject().put("Time", 600).put("FBPrice", 1));
        }
        JSONObject names = seed.optJSONObject("NPC");
        if (names == null) {
            names = new JSONObject();
            seed.put("NPC", names);
        }
        if (!names.has(String.valueOf(MAP_ID))) {
            names.put(String.valueOf(MAP_ID), "森林宝图");
        }
    }

    /** The encrypted layout of a map, as app.map2.GridMap.loadMap reads it. */
    public static String layout(String[][] rows) throws JSONException {
        JSONArray grids = new JSONArray();
        for (String[] row : rows) {
            for (String cell : row) {
                String[] tr = cell.split(",");
                grids.put(new JSONObject().put("gridType", GameServer.parseInt(tr[0]))
                        .put("roadType", GameServer.parseInt(tr[1])).put("rewardID", 0));
            }
        }
        JSONObject layout = new JSONObject().put("gridCountV", rows.length).put("gridCountH", rows.length)
                .put("gridWidth", 80).put("gridHeight", 40).put("styleID", 0).put("grids", grids);
        return Encryptor.encrypt(new Text(layout.toString())).toString();
    }

    /** The role's treasure map state (role.tables myTreasure), made on first use. */
    public static JSONObject state(GameServer.Role role) throws JSONException {
        JSONObject state = role.tables.optJSONObject("myTreasure");
        if (state == null) {
            state = new JSONObject().put("enterTimes", 0).put("enterDateline", 0);
            role.tables.put("myTreasure", state);
        }
        return state;
    }

    @Override
    public JSONObject answer(GameServer server, GameServer.Role role, String name, JSONObject p)
            throws JSONException {
        if (name.equals("villagecp/treasure/enter")) {
            JSONObject tower = role.tables.optJSONObject("myMagicJower");
            int towerDateline = tower == null ? 0 : tower.optInt("enterDateline", 0);
            if (p.optInt("opdate", 0) == towerDateline) {
                return null;
            }
            return enter(server, role);
        }
        if (name.equals("villagecp/treasure/update")) {
            String file = p.optString("file", "");
            if (!treasureMapsOnly(server, file)) {
                return null;
            }
            state(role).put("file", file);
            return GameServer.ok();
        }
        if (name.equals("villagecp/treasure/getReward")) {
            JSONObject row = rewardRow(server, p.optInt("treasureId", -1));
            if (row == null) {
                return null;
            }
            return reward(server, role, row, p.optJSONObject("reward"));
        }
        return null;
    }

    private static JSONObject config(GameServer server) {
        return server.seed().optJSONObject("Treasure");
    }

    /** One entry of the day, after the cooldown. */
    private JSONObject enter(GameServer server, GameServer.Role role) throws JSONException {
        JSONObject config = config(server);
        int times = config == null ? TIMES : config.optInt("treasureTimes", TIMES);
        int cycle = config == null ? CYCLE : config.optInt("treasureCycle", CYCLE);
        JSONObject state = state(role);
        int now = server.now();
        int last = state.optInt("enterDateline", 0);
        if (state.optInt("enterTimes", 0) >= times) {
            return GameServer.fail(1, "今日寻宝次数已到达上限");
        }
        if (last + cycle > now) {
            return GameServer.fail(1, "还未到下次开启时间");
        }
        state.put("enterTimes", state.optInt("enterTimes", 0) + 1).put("enterDateline", now);
        return GameServer.ok().put("myTreasure", state);
    }

    /** True when the file is a passed-map list whose maps are all maps of the Treasure seed. */
    private static boolean treasureMapsOnly(GameServer server, String file) {
        if (file.length() == 0) {
            return false;
        }
        try {
            String text = new String(Encryptor.decrypt(file.getBytes(StandardCharsets.US_ASCII)),
                    StandardCharsets.UTF_8);
            JSONArray list = new JSONObject(text).getJSONArray("state");
            JSONObject config = config(server);
            JSONArray maps = config == null ? new JSONArray() : config.optJSONArray("Map");
            for (int i = 0; i < list.length(); i++) {
                int id = list.getJSONObject(i).getInt("mapid");
                boolean known = false;
                for (int j = 0; maps != null && j < maps.length(); j++) {
                    known |= maps.getJSONObject(j).optInt("MapId", -1) == id;
                }
                if (!known) {
                    return false;
                }
            }
            return list.length() > 0;
        } catch (RuntimeException | JSONException e) {
            return false;
        }
    }

    private static JSONObject rewardRow(GameServer server, int treasureId) {
        JSONObject config = config(server);
        JSONArray rows = config == null ? null : config.optJSONArray("Reward");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && row.optInt("treasureId", -1) == treasureId) {
                return row;
            }
        }
        return null;
    }

    /**
     * Pays the amounts the client names that the row gives, each at most twice the row's (the
     * largest of its amounts of that resource), and keeps the items it names that the row gives,
     * each at most the row's count.
     */
    private JSONObject reward(GameServer server, GameServer.Role role, JSONObject row, JSONObject asked)
            throws JSONException {
        JSONObject state = state(role);
        if (GameServer.day(state.optInt("enterDateline", 0)) != GameServer.day(server.now())) {
            return GameServer.fail(1, "今天还没有进入藏宝图");
        }
        if (asked == null) {
            asked = new JSONObject();
        }
        JSONObject given = new JSONObject();
        JSONObject stuff = asked.has("stuff") ? asked.getJSONObject("stuff") : new JSONObject();
        JSONObject items = new JSONObject();
        for (String part : row.optString("reward", "").split(";")) {
            String[] pair = part.split("\\|");
            if (pair.length < 2) {
                continue;
            }
            String key = pair[0].trim().toLowerCase();
            int most = 2 * GameServer.parseInt(pair[1].trim());
            for (String[] k : KEYS) {
                if (k[0].equals(key) && asked.optInt(k[1], 0) > 0) {
                    given.put(k[1], Math.max(given.optInt(k[1], 0), Math.min(most, asked.optInt(k[1], 0))));
                }
            }
            if (stuff.optInt(key, 0) > 0) {
                items.put(key, Math.max(items.optInt(key, 0), Math.min(most / 2, stuff.optInt(key, 0))));
            }
        }
        Iterator<?> keys = asked.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (valueIndex(key) >= 0 && !given.has(key)) {
                return GameServer.fail(1, "奖励不符");
            }
        }
        keys = stuff.keys();
        while (keys.hasNext()) {
            if (!items.has((String) keys.next())) {
                return GameServer.fail(1, "奖励不符");
            }
        }
        JSONObject bag = VillageCalls.stuff(role);
        keys = items.keys();
        while (keys.hasNext()) {
            String id = (String) keys.next();
            bag.put(id, bag.optInt(id, 0) + items.getInt(id));
        }
        keys = given.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            role.values[valueIndex(key)] += given.getInt(key);
        }
        return GameServer.ok().put("userBase", server.userBase(role));
    }
}
