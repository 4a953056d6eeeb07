/*
 * Stand-in, not part of the product: the battle part of the loopback game server stand-in
 * (GameServer). It answers the arena calls (villagecp/arena getmyarena 2002, clearcd 2004,
 * updateoutcome 2005, awardarena 2009, buy 2012, getfile 2013, getuserfight 2014 - also the
 * escort robbery's 6607 and a friend's spar), the escorts on the road (villagecp/escort/getProcession
 * 6603, where a robbery starts), the escort robbery's outcome, a won dungeon stage
 * (villagecp/dungeon/updatedun 2007; seed "Dungeon")
 * (villagecp/escort/finishRob 6608), the escort road's two clear-cooldowns (clearcdEscort 6604,
 * clearcdRob 6605; seed SpeedUp escort, rob) and the formation update (villagecp/formation/update 2011),
 * keeping the arena ladder, each role's arena day, robberies and the fight records it was sent.
 *
 * The ladder starts with a few guards (uids 1 to GUARDS, teams of the seed's pets) so that a new
 * player has opponents; each role joins it at the bottom on its first getmyarena. Fights are
 * computed by the client (app.battle5.BattleSimulator); the server takes the reported outcome,
 * checks the ranks it was computed for, the day's challenges and the cooldown, moves the ranks,
 * pays the seed's win or lose amounts and keeps the record for getfile.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BattleCalls implements GameServer.Calls {

    /** Guards on the ladder before any player: uids 1..GUARDS, ranks 1..GUARDS. */
    public static final int GUARDS = 10;
    /** Free challenges a day. */
    public static final int DAILY_TIMES = 10;
    /** Cooldown after a challenge, seconds. */
    public static final int COOLDOWN = 600;
    static final int REPUTATION = 6;

    /** A role's arena day: challenges used and bought, the cooldown, the award still to take. */
    static final class ArenaState {
        int day;
        int used;
        int bought;
        int cdEndTime;
        int awardRanking;
        int awardDay;
    }

    /** The ladder: uid by rank - 1. */
    private final List<Integer> ladder = new ArrayList<Integer>();
    private final Map<Integer, ArenaState> arena = new HashMap<Integer, ArenaState>();
    /** Fight records by id: the history row and the file the client sent. */
    private final Map<Integer, JSONObject> records = new HashMap<Integer, JSONObject>();
    private final List<JSONObject> history = new ArrayList<JSONObject>();
    private int nextRecordId = 1;

    public BattleCalls() {
        for (int uid = 1; uid <= GUARDS; uid++) {
            ladder.add(uid);
        }
    }

    @Override
    public void seed(JSONObject seed) throws JSONException {
        // The arena's outcome amounts and the daily rank award (best ranks first).
        JSONArray award = new JSONArray();
        award.put(new JSONObject().put("maxRank", 1).put("amt", 5000).put("reputation", 100));
        award.put(new JSONObject().put("maxRank", 10).put("amt", 2000).put("reputation", 50));
        award.put(new JSONObject().put("maxRank", 100).put("amt", 500).put("reputation", 10));
        // The arena's clear-cooldown price (app.upgrade.CostTable.getArenaCost: FBPrice per started
        // Time seconds), merged into the seed's SpeedUp table.
        JSONObject speedUp = seed.optJSONObject("SpeedUp");
        if (speedUp == null) {
            speedUp = new JSONObject();
            seed.put("SpeedUp", speedUp);
        }
        if (!speedUp.has("arena")) {
            speedUp.put("arena", new JSONObject().put("Time", 300).put("FBPrice", 1));
        }
        // The escort road's two clear-cooldown prices (CostTable.getEscortCost, getRobCost: the
        // escort's time on the road and the wait between robberies).
        if (!speedUp.has("escort")) {
            speedUp.put("escort", new JSONObject().put("Time", 600).put("FBPrice", 1));
        }
        if (!speedUp.has("rob")) {
            speedUp.put("rob", new JSONObject().put("Time", 300).put("FBPrice", 1));
        }
        seed.put("Arena", new JSONObject().put("winAmt", 300).put("winReputation", 20).put("loseAmt", 100)
                .put("loseReputation", 5).put("rankAward", award));
        // The monster event's gift (app.monster.EventScreen, ActionHandler case 11 looks up
        // template 5027): a decoration of the seed's 'ornamental' building table.
        JSONArray ornamental = seed.optJSONArray("ornamental");
        if (ornamental == null) {
            ornamental = new JSONArray();
            seed.put("ornamental", ornamental);
        }
        ornamental.put(new JSONObject().put("Id", EVENT_GIFT).put("Kind", 2).put("Name", "活动礼物")
                .put("Price", 0).put("FBPrice", 1).put("Level", 1).put("Bonus", 5).put("Size", "1*1"));
        if (!seed.has("Dungeon")) {
            seedDungeon(seed);
        }
    }

    /**
     * The dungeon (app.game.data.dungeon.DungeonTable, read like the furnace seed): map 0 with
     * area 101, its normal stages 10101 and 10102 and the hard stage 10181 (a fourth digit of 8 or
     * 9 is hard), the enemies D1-D3 (the seed's pets 1-3, weak to strong), and the names in "NPC".
     */
    private static void seedDungeon(JSONObject seed) throws JSONException {
        JSONObject names = seed.optJSONObject("NPC");
        if (names == null) {
            names = new JSONObject();
            seed.put("NPC", names);
        }
        // Three strengths, so that the stars follow the HP a team keeps: D1 can't hurt a team,
        // D2 costs a level-10 pet a good part of its HP, D3 outmatches it.
        int[] levels = { 1, 5, 20 };
        int[] hps = { 20, 200, 1500 };
        int[] powers = { 4, 45, 150 };
        JSONArray enemies = new JSONArray();
        for (int i = 0; i < 3; i++) {
            int power = powers[i];
            enemies.put(new JSONObject().put("ResId", i + 1).put("Level", levels[i]).put("pFamilyId", 101 + i)
                    .put("ZhiYe", 1).put("JueZhaoId", i + 1).put("HP", hps[i])
                    .put("PuTongGongJi", power).put("JueJiGongJi", power).put("FaShuGongJi", power)
                    .put("PuTongFangYu", power / 2).put("JueJiFangYu", power / 2).put("FaShuFangYu", power / 2)
                    .put("BaoJi", 0).put("MingZhong", 90).put("ShanBi", 0).put("GeDang", 0).put("RenXing", 0)
                    .put("PoJi", 0).put("BiSha", 0).put("QiShi", 0).put("EnemyId", "D" + (i + 1)));
        }
        JSONArray stages = new JSONArray();
        stages.put(dungeonStage(10101, 1, "D1,4", 20, 100, 2, 0, 5));
        stages.put(dungeonStage(10102, 2, "D1,3|D2,4", 40, 200, 4, 0, 10));
        stages.put(dungeonStage(10181, 3, "D3,4", 80, 400, 8, 50, 20));
        JSONArray areas = new JSONArray();
        areas.put(new JSONObject().put("mapId", 0).put("AreaId", "101").put("Name", "幽暗森林").put("level", 1)
                .put("desc", ""));
        names.put("701", "第一章").put("101", "幽暗森林").put("10101", "林间小路").put("10102", "密林深处")
                .put("10181", "精英：古树");
        seed.put("Dungeon", new JSONObject().put("dungeonEnemy", enemies).put("dungeon", stages)
                .put("dungeonArea", areas));
    }

    private static JSONObject dungeonStage(int dunId, int heroId, String enemies, int exp, int money,
            int reputation, int diamondRate, int yueLi) throws JSONException {
        return new JSONObject().put("AreaId", String.valueOf(dunId / 100)).put("DunId", String.valueOf(dunId))
                .put("Name", String.valueOf(dunId)).put("DunLevel", 1).put("Exp", exp).put("HeroId", heroId)
                .put("NameId", dunId).put("Dialog", "").put("Enemys", enemies).put("Money", money)
                .put("Reputation", reputation).put("DiamonRate", diamondRate).put("YueLi", yueLi).put("Drops", "");
    }

    /** Stamina: the role value a stage fight costs (5 normal, 10 hard). */
    static final int STAMINA = 4;

    /**
     * A won stage (villagecp/dungeon/updatedun 2007, app/battle6/FightTask) or a sweep of a won
     * one (ScanBattle): the stage must be the seed's, the stamina paid (mana) a whole number of
     * rounds at the stage's price (5 normal, 10 hard) and held; the coins and diamonds may not
     * pass what the rounds give (Money, 5 diamonds when it has a diamond rate, each). The best
     * stars (score 1-3) are kept in role.tables "myDungeon" by DunId.
     */
    private static JSONObject updateDungeon(GameServer server, GameServer.Role role, JSONObject p)
            throws JSONException {
        JSONObject dungeon = server.seed().optJSONObject("Dungeon");
        JSONArray stages = dungeon == null ? null : dungeon.optJSONArray("dungeon");
        String dunId = p.optString("dunId", "");
        JSONObject stage = null;
        for (int i = 0; stages != null && i < stages.length(); i++) {
            if (stages.getJSONObject(i).optString("DunId").equals(dunId)) {
                stage = stages.getJSONObject(i);
            }
        }
        if (stage == null || !stage.optString("AreaId").equals(p.optString("areaId"))) {
            return GameServer.fail(1, "副本不存在");
        }
        boolean hard = dunId.length() > 3 && dunId.charAt(3) >= '8';
        int price = hard ? 10 : 5;
        // A sweep (app/battle6/ScanBattle) reports several rounds at once: their stamina together,
        // and only on a stage already won.
        int cost = -p.optInt("mana", 0);
        int rounds = cost / price;
        JSONObject stars = role.tables.optJSONObject("myDungeon");
        if (rounds < 1 || cost % price != 0 || (rounds > 1 && (stars == null || !stars.has(dunId)))) {
            return GameServer.fail(1, "体力消耗不对");
        }
        if (role.values[STAMINA] < cost) {
            return GameServer.fail(1, "体力不足。");
        }
        int score = p.optInt("score", 0);
        int amt = p.optInt("Amt", 0);
        int fbAmt = p.optInt("FBAmt", 0);
        if (score < 0 || score > 3 || amt < 0 || amt > stage.optInt("Money") * rounds || fbAmt < 0
                || fbAmt > (stage.optInt("DiamonRate") > 0 ? 5 * rounds : 0)) {
            return GameServer.fail(1, "奖励不对");
        }
        role.values[STAMINA] -= cost;
        if (score > 0) {
            role.values[GameServer.GOLD] += amt;
            role.values[GameServer.DIAMONDS] += fbAmt;
            if (stars == null) {
                stars = new JSONObject();
                role.tables.put("myDungeon", stars);
            }
            stars.put(dunId, Math.max(score, stars.optInt(dunId, 0)));
        }
        return GameServer.ok().put("userBase", server.userBase(role));
    }

    /** The monster event's gift template (seed 'ornamental'). */
    public static final int EVENT_GIFT = 5027;

    @Override
    public JSONObject answer(GameServer server, GameServer.Role role, String name, JSONObject p)
            throws JSONException {
        if (name.startsWith("villagecp/arena/")) {
            return arena(server, role, name.substring("villagecp/arena/".length()), p);
        }
        if (name.equals("villagecp/escort/finishRob")) {
            return finishRob(server, role, p);
        }
        if (name.equals("villagecp/dungeon/updatedun")) {
            return updateDungeon(server, role, p);
        }
        if (name.equals("villagecp/escort/getProcession")) {
            return procession(server, role);
        }
        if (name.equals("villagecp/escort/clearcdEscort")) {
            return clearEscort(server, role, p);
        }
        if (name.equals("villagecp/escort/clearcdRob")) {
            return clearRob(server, role, p);
        }
        if (name.equals("villagecp/formation/update")) {
            String formation = p.optString("myformation", "");
            for (String id : formation.split(",")) {
                int petId = GameServer.parseInt(id.trim());
                if (petId > 0 && !role.pets.containsKey(petId)) {
                    return GameServer.fail(1, "宠物不存在");
                }
            }
            role.tables.put("myFormation", formation);
            return GameServer.ok();
        }
        return null;
    }

    // ---- escort interception (game/arena/ArenaAttack: getuserfight 6607, then finishRob 6608) ----

    /**
     * Robberies each role suffered, by day: uid -> {day, robbed}. The day's robberies a role made
     * and the wait after one are kept in the role's escort (MapCalls' myEscort "robTimes" and
     * "robDateline", the time of its last robbery), which the manor load and getMyEscort send, as
     * the client's EscortData reads them.
     */
    private final Map<Integer, int[]> robs = new HashMap<Integer, int[]>();

    private int[] robState(GameServer server, int uid) {
        int[] r = robs.get(uid);
        if (r == null || r[0] != day(server)) {
            r = new int[] { day(server), 0 };
            robs.put(uid, r);
        }
        return r;
    }

    /**
     * The escorts on the road (getProcession 6603, the escort map game/escort/EscortScene where a
     * robbery starts): every role's running escort (role.tables "myEscort", kept by MapCalls:
     * money left, not yet arrived), with its owner's name, avatar and level; the asking role's own
     * escort also when it has arrived (the client keeps its own row, even with no money left, to
     * learn that its escort is home).
     */
    private static JSONObject procession(GameServer server, GameServer.Role asking) throws JSONException {
        JSONArray rows = new JSONArray();
        for (GameServer.Role r : server.roles()) {
            JSONObject escort = r.tables.optJSONObject("myEscort");
            if (escort == null || (r != asking || escort.optInt("NPCId") <= 0)
                    && (escort.optInt("money") <= 0 || escort.optInt("escortDateline") <= server.now())) {
                continue;
            }
            JSONObject row = new JSONObject(escort.toString());
            row.put("uId", r.uid).put("uName", r.name).put("uAvatar", r.avatar)
                    .put("level", r.values[GameServer.LEVEL]);
            rows.put(row);
        }
        return GameServer.ok().put("escortProcession", rows);
    }

    /**
     * The outcome of a robbery the client fought (status 1 won): within the seed's escort rules
     * (rob.Times a day, rob.CD seconds apart, robbedTimes a day per victim), a won robbery pays
     * the robber the Amt and reputation it reports, up to what the victim's escort can lose.
     */
    private JSONObject finishRob(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        int opp = p.optInt("oppuId", 0);
        GameServer.Role victim = server.role(opp);
        if (victim == null || opp == role.uid) {
            return GameServer.fail(1, "对手不存在");
        }
        JSONObject escort = server.seed().optJSONObject("escort");
        JSONObject rules = escort == null ? null : escort.optJSONObject("rob");
        int times = rules == null ? 3 : rules.optInt("Times", 3);
        int cd = rules == null ? 0 : rules.optInt("CD", 0);
        int robbedTimes = escort == null ? 3 : escort.optInt("robbedTimes", 3);
        int[] theirs = robState(server, opp);
        JSONObject own = MapCalls.escort(server, role);
        if (own.optInt("robTimes") >= times) {
            return GameServer.fail(1, "今天拦截次数用完，明天再来吧。");
        }
        if (own.optInt("robDateline") + cd > server.now()) {
            return GameServer.fail(1, "拦截时间冷却后才能拦截。");
        }
        if (theirs[1] >= robbedTimes) {
            return GameServer.fail(1, "目标被拦截次数太多了，手下留情吧。");
        }
        own.put("robDateline", server.now()).put("robTimes", own.optInt("robTimes") + 1);
        if (p.optInt("status", 2) == 1) {
            theirs[1]++;
            int amt = Math.max(0, p.optInt("Amt", 0));
            int rep = Math.max(0, p.optInt("reputation", 0));
            // What the victim's running escort still carries (MapCalls' myEscort) bounds the take
            // and loses it.
            JSONObject carried = victim.tables.optJSONObject("myEscort");
            if (carried != null && carried.optInt("money") > 0) {
                amt = Math.min(amt, carried.optInt("moneyRemnant"));
                rep = Math.min(rep, carried.optInt("reputationRemnant"));
                carried.put("moneyRemnant", carried.optInt("moneyRemnant") - amt)
                        .put("reputationRemnant", carried.optInt("reputationRemnant") - rep)
                        .put("robedTimes", carried.optInt("robedTimes") + 1);
            }
            role.values[GameServer.GOLD] += amt;
            role.values[REPUTATION] += rep;
        }
        return GameServer.ok().put("userBase", server.userBase(role));
    }

    /** The seconds between two robberies of a role: the seed's escort rob.CD. */
    private static int robCd(GameServer server) {
        JSONObject escort = server.seed().optJSONObject("escort");
        JSONObject rules = escort == null ? null : escort.optJSONObject("rob");
        return rules == null ? 0 : rules.optInt("CD", 0);
    }

    /**
     * Diamonds for the time left of a wait at the client's opdate (within the drift the client
     * keeps): the seed's SpeedUp row (FBPrice a started block of Time seconds, as CostTable).
     */
    private static int clearPrice(GameServer server, String name, int end, JSONObject p) {
        int now = server.now();
        int left = end - Math.min(p.optInt("opdate", now), now + 120);
        JSONObject speed = server.seed().optJSONObject("SpeedUp");
        JSONObject rule = speed == null ? null : speed.optJSONObject(name);
        int block = rule == null ? 600 : Math.max(1, rule.optInt("Time", 600));
        return left <= 0 ? 0 : (left + block - 1) / block * (rule == null ? 1 : rule.optInt("FBPrice", 1));
    }

    /**
     * villagecp/escort/clearcdEscort (6604, the escort road's button 4, game/escort
     * EscortActionHandler 0): the role's running escort (MapCalls' myEscort) arrives now, for the
     * SpeedUp "escort" price of its time left on the road.
     */
    private static JSONObject clearEscort(GameServer server, GameServer.Role role, JSONObject p)
            throws JSONException {
        JSONObject escort = role.tables.optJSONObject("myEscort");
        if (escort == null || escort.optInt("money") <= 0) {
            return GameServer.fail(1, "没有运镖。");
        }
        if (!GameServer.pay(role, 0, clearPrice(server, "escort", escort.optInt("escortDateline"), p))) {
            return GameServer.fail(-2, "钻石不足");
        }
        escort.put("escortDateline", Math.min(escort.optInt("escortDateline"), server.now()));
        return GameServer.ok().put("userBase", server.userBase(role));
    }

    /**
     * villagecp/escort/clearcdRob (6605, the escort road's button 3, EscortActionHandler 1): the
     * wait after the role's last robbery (finishRob's rob.CD) ends, for the SpeedUp "rob" price of
     * its time left.
     */
    private JSONObject clearRob(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONObject own = MapCalls.escort(server, role);
        int cd = robCd(server);
        if (!GameServer.pay(role, 0, clearPrice(server, "rob", own.optInt("robDateline") + cd, p))) {
            return GameServer.fail(-2, "钻石不足");
        }
        // As the client (EscortActionHandler): the last robbery moved back one wait.
        own.put("robDateline", Math.min(own.optInt("robDateline"), server.now() - cd));
        return GameServer.ok().put("userBase", server.userBase(role));
    }

    // ---- arena ----

    private static int day(GameServer server) {
        return GameServer.day(server.now());
    }

    /** The role's arena state, a new day starting afresh (the award of the day before kept). */
    private ArenaState state(GameServer server, GameServer.Role role) {
        ArenaState s = arena.get(role.uid);
        int today = day(server);
        if (s == null) {
            s = new ArenaState();
            s.day = today;
            arena.put(role.uid, s);
        }
        if (s.day != today) {
            // The daily rank award: the rank the role held when the day ended.
            s.awardRanking = rankOf(role.uid);
            s.awardDay = s.day;
            s.day = today;
            s.used = 0;
            s.bought = 0;
        }
        return s;
    }

    /** The role's arena challenges of today (the manor load's arenaTimes). */
    int dayTimes(GameServer server, GameServer.Role role) {
        ArenaState s = arena.get(role.uid);
        return s == null || s.day != day(server) ? 0 : s.used;
    }

    private int rankOf(int uid) {
        return ladder.indexOf(uid) + 1;
    }

    private JSONObject arenaSeed(GameServer server) {
        return server.seed().optJSONObject("Arena");
    }

    private JSONObject arena(GameServer server, GameServer.Role role, String op, JSONObject p)
            throws JSONException {
        if (!ladder.contains(role.uid)) {
            ladder.add(role.uid);
        }
        ArenaState s = state(server, role);
        JSONObject table = arenaSeed(server);
        if (op.equals("getmyarena")) {
            return arenaReply(server, role, s);
        }
        if (op.equals("getuserfight")) {
            // An arena opponent (a ladder entry) or any player (a friend's spar, app/battle).
            int opp = p.optInt("oppuId", 0);
            if (!ladder.contains(opp) && server.role(opp) == null) {
                return GameServer.fail(1, "对手不存在");
            }
            return GameServer.ok().put("myFight", team(server, role)).put("UserFight", teamOf(server, opp));
        }
        if (op.equals("updateoutcome")) {
            int opp = p.optInt("oppuId", 0);
            int myOld = rankOf(role.uid);
            int oppOld = rankOf(opp);
            if (oppOld == 0 || p.optInt("myRanking", -1) != myOld || p.optInt("oppRanking", -1) != oppOld) {
                // The ranks the fight was computed for have changed: the client asks again.
                JSONObject answer = arenaReply(server, role, s);
                answer.put("code", 10001);
                return answer;
            }
            if (s.used >= DAILY_TIMES + s.bought) {
                return GameServer.fail(1, "没有挑战次数了。");
            }
            if (s.cdEndTime > server.now()) {
                return GameServer.fail(1, "冷却中");
            }
            boolean won = p.optInt("status", 2) == 1;
            s.used++;
            s.cdEndTime = server.now() + COOLDOWN;
            int amt = table.optInt(won ? "winAmt" : "loseAmt", 0);
            int rep = table.optInt(won ? "winReputation" : "loseReputation", 0);
            role.values[GameServer.GOLD] += amt;
            role.values[REPUTATION] += rep;
            if (won && oppOld < myOld) {
                ladder.set(oppOld - 1, role.uid);
                ladder.set(myOld - 1, opp);
            }
            JSONObject row = new JSONObject().put("id", nextRecordId++).put("uId", role.uid).put("oppuId", opp)
                    .put("uName", role.name).put("uAvatar", role.avatar).put("oppName", nameOf(server, opp))
                    .put("oppAvatar", avatarOf(server, opp)).put("won", won)
                    .put("level", role.values[GameServer.LEVEL]).put("oppLevel", levelOf(server, opp))
                    .put("dateline", server.now()).put("rankingOld", myOld).put("ranking", rankOf(role.uid))
                    .put("oppRankingOld", oppOld).put("oppRanking", rankOf(opp));
            history.add(0, row);
            records.put(row.getInt("id"), new JSONObject().put("file", p.optString("file", "")));
            JSONObject answer = arenaReply(server, role, s);
            answer.put("userBase", server.userBase(role));
            return answer;
        }
        if (op.equals("getfile")) {
            JSONObject record = records.get(p.optInt("id", -1));
            if (record == null) {
                return GameServer.fail(1, "战报不存在");
            }
            return GameServer.ok().put("file", record.getString("file"));
        }
        if (op.equals("buy")) {
            int times = Math.max(1, p.optInt("times", 1));
            int unit = server.seed().optJSONObject("ArenaBuy") == null ? 0
                    : server.seed().optJSONObject("ArenaBuy").optInt("FBPrice", 0);
            int cost = 0;
            for (int i = 0; i < times; i++) {
                cost += unit * (s.bought + i + 1);
            }
            if (!GameServer.pay(role, 0, cost)) {
                return GameServer.fail(-2, "钻石不足");
            }
            s.bought += times;
            return GameServer.ok().put("userBase", server.userBase(role));
        }
        if (op.equals("clearcd")) {
            int left = Math.max(0, s.cdEndTime - server.now());
            JSONObject speed = server.seed().optJSONObject("SpeedUp");
            JSONObject rule = speed == null ? null : speed.optJSONObject("arena");
            int block = rule == null ? 300 : Math.max(1, rule.optInt("Time", 300));
            int cost = (left + block - 1) / block * (rule == null ? 1 : rule.optInt("FBPrice", 1));
            if (!GameServer.pay(role, 0, cost)) {
                return GameServer.fail(-2, "钻石不足");
            }
            s.cdEndTime = server.now();
            return GameServer.ok().put("userBase", server.userBase(role));
        }
        if (op.equals("awardarena")) {
            if (s.awardRanking <= 0) {
                return GameServer.fail(1, "没有可领取的排名奖励");
            }
            JSONObject reward = awardFor(table, s.awardRanking);
            s.awardRanking = 0;
            if (reward != null) {
                role.values[GameServer.GOLD] += reward.optInt("amt", 0);
                role.values[REPUTATION] += reward.optInt("reputation", 0);
            }
            return GameServer.ok().put("userBase", server.userBase(role));
        }
        return GameServer.fail(1, "测试服务器不支持的操作 " + op);
    }

    private static JSONObject awardFor(JSONObject table, int rank) {
        JSONArray rows = table.optJSONArray("rankAward");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (rank <= row.optInt("maxRank", 0)) {
                return row;
            }
        }
        return null;
    }

    private JSONObject arenaReply(GameServer server, GameServer.Role role, ArenaState s) throws JSONException {
        JSONObject table = arenaSeed(server);
        int rank = rankOf(role.uid);
        // The next award: the end of the server day.
        int awardTime = GameServer.dayStart(s.day + 1);
        JSONObject mine = new JSONObject().put("myRanking", rank).put("times", DAILY_TIMES + s.bought - s.used)
                .put("buyTimes", s.bought).put("cdEndTime", s.cdEndTime).put("awardTime", awardTime)
                .put("awardRanking", s.awardRanking).put("winAmt", table.optInt("winAmt"))
                .put("winReputation", table.optInt("winReputation")).put("loseAmt", table.optInt("loseAmt"))
                .put("loseReputation", table.optInt("loseReputation"))
                .put("rankAward", table.optJSONArray("rankAward"));
        // The role's last fights, from its side: 1/2 it attacked and won/lost, 3/4 it was
        // attacked and won/lost.
        JSONArray mineHistory = new JSONArray();
        for (JSONObject row : history) {
            boolean attacker = row.getInt("uId") == role.uid;
            if (!attacker && row.getInt("oppuId") != role.uid) {
                continue;
            }
            boolean won = row.getBoolean("won");
            JSONObject h = new JSONObject().put("id", row.getInt("id")).put("dateline", row.getInt("dateline"));
            if (attacker) {
                h.put("status", won ? 1 : 2).put("oppuId", row.getInt("oppuId")).put("oppName", row.getString("oppName"))
                        .put("oppAvatar", row.getString("oppAvatar")).put("level", row.getInt("level"))
                        .put("oppLevel", row.getInt("oppLevel")).put("ranking", row.getInt("ranking"))
                        .put("rankingOld", row.getInt("rankingOld"));
            } else {
                h.put("status", won ? 4 : 3).put("oppuId", row.getInt("uId")).put("oppName", row.getString("uName"))
                        .put("oppAvatar", row.getString("uAvatar")).put("level", row.getInt("oppLevel"))
                        .put("oppLevel", row.getInt("level")).put("ranking", row.getInt("oppRanking"))
                        .put("rankingOld", row.getInt("oppRankingOld"));
            }
            mineHistory.put(h);
            if (mineHistory.length() == 4) {
                break;
            }
        }
        // Opponents: up to five ranks just above the role (or below, at the top).
        JSONArray opponents = new JSONArray();
        int from = Math.max(0, rank - 1 - 5);
        for (int i = from; i < ladder.size() && opponents.length() < 5; i++) {
            int uid = ladder.get(i);
            if (uid == role.uid) {
                continue;
            }
            opponents.put(new JSONObject().put("uId", uid).put("uName", nameOf(server, uid))
                    .put("level", levelOf(server, uid)).put("uAvatar", avatarOf(server, uid))
                    .put("arenaRanking", i + 1));
        }
        return GameServer.ok().put("myArena", mine).put("myArenaHistory", mineHistory).put("myArenaOpp", opponents);
    }

    private static String nameOf(GameServer server, int uid) {
        GameServer.Role r = server.role(uid);
        return r != null ? r.name : "守卫" + uid;
    }

    private static String avatarOf(GameServer server, int uid) {
        GameServer.Role r = server.role(uid);
        return r != null ? r.avatar : "";
    }

    private static int levelOf(GameServer server, int uid) {
        GameServer.Role r = server.role(uid);
        return r != null ? r.values[GameServer.LEVEL] : GUARDS + 1 - uid;
    }

    // ---- fight teams ----

    /** The team of a ladder entry: a role's formation, or a guard's seed pets. */
    JSONObject teamOf(GameServer server, int uid) throws JSONException {
        GameServer.Role r = server.role(uid);
        if (r != null) {
            return team(server, r);
        }
        JSONArray pets = server.seed().optJSONArray("pet");
        JSONArray units = new JSONArray();
        // Guard n: (n + 1) / 2 units of the seed's pets at level n, the best guards strongest.
        int level = GUARDS + 1 - uid;
        int count = Math.min(3, (level + 1) / 2);
        for (int slot = 0; slot < 9; slot++) {
            if (slot < count && pets != null && pets.length() > 0) {
                units.put(unit(pets.getJSONObject(slot % pets.length()), level));
            } else {
                units.put(JSONObject.NULL);
            }
        }
        return new JSONObject().put("XianGong", level).put("Units", units);
    }

    /**
     * A role's team: the pets of its formation (myformation of 2011: nine my-pet ids), or, with
     * none saved, its first pets in order.
     */
    JSONObject team(GameServer server, GameServer.Role role) throws JSONException {
        List<GameServer.Pet> placed = new ArrayList<GameServer.Pet>();
        String formation = role.tables.optString("myFormation", "");
        if (formation.length() > 0) {
            for (String id : formation.split(",")) {
                placed.add(role.pets.get(GameServer.parseInt(id.trim())));
            }
        } else {
            for (GameServer.Pet pet : role.pets.values()) {
                if (placed.size() == 5) {
                    break;
                }
                placed.add(pet);
            }
        }
        JSONArray units = new JSONArray();
        int seat = 0;
        for (int slot = 0; slot < 9; slot++) {
            GameServer.Pet pet = slot < placed.size() ? placed.get(slot) : null;
            JSONObject row = pet == null ? null : petRow(server, pet.petId);
            if (row == null) {
                units.put(JSONObject.NULL);
            } else {
                units.put(unit(row, pet.level));
                seat += pet.level;
            }
        }
        return new JSONObject().put("XianGong", seat).put("Units", units);
    }

    private static JSONObject petRow(GameServer server, int petId) {
        JSONArray pets = server.seed().optJSONArray("pet");
        for (int i = 0; pets != null && i < pets.length(); i++) {
            JSONObject row = pets.optJSONObject(i);
            if (row != null && row.optInt("ResId", -1) == petId) {
                return row;
            }
        }
        return null;
    }

    /** A unit in the layout game.role.EnemyStats.load reads, its stats grown 10% a level. */
    static JSONObject unit(JSONObject pet, int level) throws JSONException {
        int grow = 100 + 10 * (level - 1);
        int hp = pet.optInt("HP") * grow / 100;
        int wuLi = pet.optInt("WuLi") * grow / 100;
        int jueJi = pet.optInt("JueJi") * grow / 100;
        int faShu = pet.optInt("FaShu") * grow / 100;
        return new JSONObject().put("ResId", pet.optInt("ResId")).put("Level", level)
                .put("pFamilyId", pet.optInt("pFamilyId")).put("ZhiYe", pet.optInt("ZhiYe", 1))
                .put("JueZhaoId", pet.optInt("JueZhaoId")).put("HP", hp)
                .put("PuTongGongJi", wuLi).put("JueJiGongJi", jueJi).put("FaShuGongJi", faShu)
                .put("PuTongFangYu", wuLi / 2).put("JueJiFangYu", jueJi / 2).put("FaShuFangYu", faShu / 2)
                .put("BaoJi", pet.optInt("BaoJi", 0)).put("MingZhong", pet.optInt("MingZhong"))
                .put("ShanBi", pet.optInt("ShanBi")).put("GeDang", pet.optInt("GeDang"))
                .put("RenXing", pet.optInt("RenXing")).put("PoJi", pet.optInt("PoJi"))
                .put("BiSha", pet.optInt("BiSha")).put("QiShi", 0);
    }
}
