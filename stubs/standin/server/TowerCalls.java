/*
 * Stand-in, not part of the product: the magic tower's part of the loopback game server stand-in
 * (GameServer). It answers the tower's entry (villagecp/treasure/enter 1103: a day's entries
 * counted against the seed's treasureTimes), its progress upload (villagecp/treasure/update 1105:
 * the encrypted progress file kept as sent, sent back as "file" by the next entry's reply) and
 * the player's own fight team without an opponent (villagecp/arena/getuserfight 2014 with no
 * oppuId: the tower and the dungeons ask for "myFight" only).
 *
 * Also the trial doors (app/fight2, job 32): villagecp/furnace/update (7200) keeps the day's door
 * and floor ("myFurnace": doorId, floorId, doorIdMax, floorIdMax). A new day's first report
 * chooses a door (floor doorId * 100 + 1, an unlocked door: up to doorIdMax); a report one floor
 * further pays the seed's reward of the floor cleared (its Exp, Money as gold, DiamonRate as
 * diamonds, YueLi as magic crystal, Reputation) - whatever amounts the client names - and moves
 * the maxima; anything else is refused. Seed "Furnace" (app.furnace.FurnaceConfig.parseConfig)
 * when absent: enemies (furnaceEnemy, keyed by their NPC name), floors (furnace) and doors
 * (furnaceDoor 401, 402), with their names in "NPC".
 *
 * Seed: "MagicJower" (app.map3.GameSave.loadConfig) when absent - the tower's items (603 revive
 * with its price rule, 604-606 the yellow, blue and red keys, 607-609), treasureTimes and
 * treasureCycle, and its floors ("Map": level, MapId, desc, AreaId and the encrypted layout
 * "file" that app.map3.GridLayout.loadLayout reads). The role's own state is role.tables
 * "myMagicJower": enterTimes, enterDateline, file.
 */
package standin.server;

import app.crypto.Encryptor;
import app.platform.Text;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TowerCalls implements GameServer.Calls {

    /** Cell kinds of a floor (gridType, read by app.map.treasure.Skill.create). */
    public static final int PLAIN = 0;
    public static final int START = 1;
    public static final int NEXT = 2;
    public static final int YELLOW_DOOR = 3;
    public static final int YELLOW_KEY = 6;
    public static final int BLUE_KEY = 7;
    public static final int FIGHT = 10;

    /** Entries a day when the seed names none. */
    static final int TIMES = 3;

    /**
     * Floor 0: a corridor along the top row - the start, a yellow key, a yellow door, a plain
     * cell and a second yellow door - with walls below it but for a fight below the plain cell
     * (stage 10101 of the floor's dungeon area) and the stairs up beside it. "t,r[,stage]" =
     * gridType, roadType (1 walks), the fight's stage (resID).
     */
    static final String[][] FLOOR_0 = {
        { "1,1", "6,1", "3,1", "0,1", "3,1" },
        { "0,0", "0,0", "0,0", "10,1,10101", "2,0" },
        { "0,0", "0,0", "0,0", "0,0", "0,0" },
        { "0,0", "0,0", "0,0", "0,0", "0,0" },
        { "0,0", "0,0", "0,0", "0,0", "0,0" },
    };

    /** Floor 1: the arrival from below (type 1) and a way back (type 2 is the way up). */
    static final String[][] FLOOR_1 = {
        { "1,1", "0,1", "0,1" },
        { "0,0", "0,0", "0,1" },
        { "0,0", "0,0", "0,1" },
    };

    /** The value indexes of the player (app.player.PlayerEntry). */
    static final int REPUTATION = 6;
    static final int MAGIC_CRYSTAL = 7;

    /** The first door (FurnaceConfig's doorIdMax at the start). */
    public static final int FIRST_DOOR = 401;

    @Override
    public void seed(JSONObject seed) throws JSONException {
        if (!seed.has("Furnace")) {
            seedFurnace(seed);
        }
        if (seed.has("MagicJower")) {
            return;
        }
        JSONArray items = new JSONArray();
        // 603: a revive; its price is FBPrice + FBPriceSpan per revive bought, at most FBPriceMax.
        items.put(new JSONObject().put("Id", 603).put("FBPrice", 10).put("FBPriceSpan", 5).put("FBPriceMax", 30));
        for (int id = 604; id <= 609; id++) {
            items.put(new JSONObject().put("Id", id).put("FBPrice", 0).put("FBPriceSpan", 0).put("FBPriceMax", 0));
        }
        JSONArray maps = new JSONArray();
        // The floors' fights (kind 10 cells) are stages of the dungeon area 101 (BattleCalls' seed).
        maps.put(new JSONObject().put("level", 1).put("MapId", 0).put("desc", "一层").put("AreaId", 101)
                .put("file", layout(FLOOR_0)));
        maps.put(new JSONObject().put("level", 2).put("MapId", 1).put("desc", "二层").put("AreaId", 101)
                .put("file", layout(FLOOR_1)));
        seed.put("MagicJower", new JSONObject().put("Item", items).put("treasureTimes", TIMES)
                .put("treasureCycle", 86400).put("Map", maps).put("Reward", new JSONArray()));
    }

    /**
     * The trial doors: door 401 (level 1) with two floors, door 402 (level 20) with one. The
     * enemies are the seed's pets 1-3 (their packs ship), weak ones on the first door.
     */
    private static void seedFurnace(JSONObject seed) throws JSONException {
        JSONObject names = seed.optJSONObject("NPC");
        if (names == null) {
            names = new JSONObject();
            seed.put("NPC", names);
        }
        String[] enemyNames = { "火狐", "水灵", "木精" };
        JSONArray enemies = new JSONArray();
        for (int i = 0; i < 3; i++) {
            if (!names.has(String.valueOf(i + 1))) {
                names.put(String.valueOf(i + 1), enemyNames[i]);
            }
            int power = 2 + 40 * i;
            enemies.put(new JSONObject().put("ResId", i + 1).put("Level", 1 + 10 * i).put("pFamilyId", 101 + i)
                    .put("ZhiYe", 1).put("JueZhaoId", i + 1).put("HP", 10 + 200 * i)
                    .put("PuTongGongJi", power).put("JueJiGongJi", power).put("FaShuGongJi", power)
                    .put("PuTongFangYu", power / 2).put("JueJiFangYu", power / 2).put("FaShuFangYu", power / 2)
                    .put("BaoJi", 0).put("MingZhong", 90).put("ShanBi", 0).put("GeDang", 0).put("RenXing", 0)
                    .put("PoJi", 0).put("BiSha", 0).put("QiShi", 0));
        }
        JSONArray floors = new JSONArray();
        floors.put(floor("401", 40101, "一层", names.getString("1"), 20, 100, 2, 0, 5));
        floors.put(floor("401", 40102, "二层", names.getString("2"), 40, 200, 4, 1, 10));
        floors.put(floor("402", 40201, "一层", names.getString("3"), 80, 400, 8, 2, 20));
        JSONArray doors = new JSONArray();
        doors.put(new JSONObject().put("mapId", 1).put("AreaId", "401").put("Name", "风之门").put("level", 1)
                .put("desc", "风之试炼"));
        doors.put(new JSONObject().put("mapId", 2).put("AreaId", "402").put("Name", "火之门").put("level", 20)
                .put("desc", "火之试炼"));
        names.put("401", "风之门").put("402", "火之门").put("3018", "试炼之塔");
        seed.put("Furnace", new JSONObject().put("furnaceEnemy", enemies).put("furnace", floors)
                .put("furnaceDoor", doors));
    }

    private static JSONObject floor(String door, int dunId, String name, String enemy, int exp, int money,
            int reputation, int diamonds, int yueLi) throws JSONException {
        return new JSONObject().put("AreaId", door).put("DunId", String.valueOf(dunId)).put("Name", name)
                .put("DunLevel", 1).put("Exp", exp).put("HeroId", 1).put("NameId", 1).put("Dialog", "")
                .put("Enemys", enemy + ",4").put("Money", money).put("Reputation", reputation)
                .put("DiamonRate", diamonds).put("YueLi", yueLi).put("Drops", "");
    }

    /** The seed floor (a "furnace" row) of the id, or null. */
    private static JSONObject floorOf(GameServer server, int floorId) {
        JSONObject furnace = server.seed().optJSONObject("Furnace");
        JSONArray floors = furnace == null ? null : furnace.optJSONArray("furnace");
        for (int i = 0; floors != null && i < floors.length(); i++) {
            JSONObject row = floors.optJSONObject(i);
            if (row != null && GameServer.parseInt(row.optString("DunId", "")) == floorId) {
                return row;
            }
        }
        return null;
    }

    /**
     * The role's trial state (role.tables myFurnace) of today: a new day starts with no door
     * (GameServer.newDay).
     */
    public static JSONObject furnace(GameServer.Role role) throws JSONException {
        JSONObject state = role.tables.optJSONObject("myFurnace");
        if (state == null) {
            state = new JSONObject().put("doorIdMax", FIRST_DOOR).put("floorIdMax", 0).put("doorId", 0).put("floorId", 0);
            role.tables.put("myFurnace", state);
        }
        return state;
    }

    /** villagecp/furnace/update (7200): a door chosen, or a floor cleared. */
    private JSONObject furnaceUpdate(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONObject state = furnace(role);
        int doorId = Math.abs(p.optInt("doorId", 0));
        int floorId = p.optInt("floorId", 0);
        int keptDoor = Math.abs(state.getInt("doorId"));
        int keptFloor = state.getInt("floorId");
        if (keptDoor == 0) {
            if (doorId < FIRST_DOOR || doorId > state.getInt("doorIdMax") || floorId != doorId * 100 + 1
                    || floorOf(server, floorId) == null) {
                return GameServer.fail(1, "这道门还不能挑战。");
            }
            state.put("doorId", doorId).put("floorId", floorId);
            return GameServer.ok();
        }
        if (doorId != keptDoor) {
            return GameServer.fail(1, "每日只能进入一道历练门。");
        }
        JSONObject cleared = floorOf(server, keptFloor);
        if (floorId != keptFloor + 1 || cleared == null) {
            return GameServer.fail(1, "层数不符。");
        }
        role.values[GameServer.EXP] += cleared.optInt("Exp");
        role.values[GameServer.GOLD] += cleared.optInt("Money");
        role.values[GameServer.DIAMONDS] += cleared.optInt("DiamonRate");
        role.values[MAGIC_CRYSTAL] += cleared.optInt("YueLi");
        role.values[REPUTATION] += cleared.optInt("Reputation");
        state.put("floorId", floorId);
        if (floorOf(server, floorId) == null) {
            // The door is through: today's door is marked cleared, the next door opens.
            state.put("doorId", -doorId);
            if (doorId == state.getInt("doorIdMax") && floorOf(server, (doorId + 1) * 100 + 1) != null) {
                state.put("doorIdMax", doorId + 1).put("floorIdMax", 0);
            }
        } else if (doorId == state.getInt("doorIdMax") && floorId > state.getInt("floorIdMax")) {
            state.put("floorIdMax", floorId);
        }
        return GameServer.ok().put("userBase", server.userBase(role));
    }

    /** The encrypted layout of a floor, as GridLayout.loadLayout reads it. */
    public static String layout(String[][] rows) throws JSONException {
        int size = rows.length;
        JSONArray grids = new JSONArray();
        for (String[] row : rows) {
            for (String cell : row) {
                String[] tr = cell.split(",");
                JSONObject node = new JSONObject().put("gridType", GameServer.parseInt(tr[0]))
                        .put("roadType", GameServer.parseInt(tr[1])).put("rewardID", 0);
                if (tr.length > 2) {
                    node.put("areaID", 0).put("resID", GameServer.parseInt(tr[2]));
                }
                grids.put(node);
            }
        }
        JSONObject layout = new JSONObject().put("gridCountV", size).put("gridCountH", size)
                .put("gridWidth", 80).put("gridHeight", 80).put("styleID", 0).put("grids", grids)
                .put("hideGrid", "0");
        return Encryptor.encrypt(new Text(layout.toString())).toString();
    }

    /** The role's tower state (role.tables myMagicJower), made on first use. */
    public static JSONObject state(GameServer.Role role) throws JSONException {
        JSONObject state = role.tables.optJSONObject("myMagicJower");
        if (state == null) {
            state = new JSONObject().put("enterTimes", 0).put("enterDateline", 0);
            role.tables.put("myMagicJower", state);
        }
        return state;
    }

    @Override
    public JSONObject answer(GameServer server, GameServer.Role role, String name, JSONObject p)
            throws JSONException {
        if (name.equals("villagecp/furnace/update")) {
            return furnaceUpdate(server, role, p);
        }
        if (name.equals("villagecp/treasure/enter")) {
            return enter(server, role);
        }
        if (name.equals("villagecp/treasure/update")) {
            String file = p.optString("file", "");
            if (file.length() == 0) {
                return GameServer.fail(1, "存档为空");
            }
            state(role).put("file", file);
            return GameServer.ok();
        }
        if (name.equals("villagecp/arena/getuserfight") && p.optInt("oppuId", 0) <= 0) {
            return GameServer.ok().put("myFight", new BattleCalls().team(server, role));
        }
        return null;
    }

    /** One entry of the day: refused once the day's treasureTimes are used. */
    private JSONObject enter(GameServer server, GameServer.Role role) throws JSONException {
        JSONObject seed = server.seed().optJSONObject("MagicJower");
        int times = seed != null ? seed.optInt("treasureTimes", TIMES) : TIMES;
        JSONObject state = state(role);
        int now = server.now();
        int day = GameServer.day(now);
        if (GameServer.day(state.optInt("enterDateline", 0)) != day) {
            state.put("enterTimes", 0);
        }
        if (state.optInt("enterTimes", 0) >= times) {
            return GameServer.fail(1, "今天的进入次数已用完。");
        }
        state.put("enterTimes", state.optInt("enterTimes", 0) + 1).put("enterDateline", now);
        JSONObject answer = GameServer.ok().put("enterTimes", state.getInt("enterTimes"))
                .put("enterDateline", now);
        if (state.has("file")) {
            answer.put("file", state.getString("file"));
        }
        return answer;
    }
}
