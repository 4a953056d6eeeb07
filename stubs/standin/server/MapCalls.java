/*
 * Stand-in, not part of the product: the game server's answers to the calls of the maps,
 * quests, mini-games and rewards for standin.server.GameServer, which cannot be had here. Each
 * answer is computed from the request and from what the server keeps for the role.
 *
 * Answered (module/action/op, request code): villagecp/daylottery/lottery (4000),
 * villagecp/activities/getMyLevelRushRank (8500), villagecp/worship worship (1097), getmyworship
 * (1098), friendWorship (1100), getfriendworship (1101), villagecp/yellow/exchangeFB (8200),
 * villagecp/fruit getFruit (8000) and luckyDraw (8001), villagecp/escort refreshNPC (6601),
 * escort (6602), getMyEscort (6609) and finishEscort (6606; the role's escort is role.tables
 * "myEscort"). Seed tables: escort (the escort NPCs and rules, if absent), Fruit (the fruit machine's
 * twenty prizes and the price of a draw), Yellow (the exchange's step and rate), VipLevel, VipPrivilege (the
 * VIP tiers, job 80), DayLottery (the day's card pool, rows whose Name is the value a card pays),
 * UserUpLevel (the exp of each player level), Worship (the statue's levels and the three worships of each). The role's statue is kept in
 * role.tables "myWorship" (sent with manor/index).
 *
 * Also (maps2): villagecp/magicspace buycell (7100), refreshNPC (7101), addExpByMagic (7102),
 * clearcd (7103) with the role's magic space in role.tables "myMagicSpace" and seed MagicSpace
 * (+ SpeedUp.magicspace, NPC names 166-170, the daily target "magicspace"); villagecp/shopping
 * getDailyShopping (8300) and receive (8301) with the role's spending by day in role.tables
 * "myShopping", the windows in role.tables "activityTime" and seed Shopping; villagecp/bonus/receive
 * (1107, the recharge calendar) with role.tables "myBonus".
 *
 * Also (god, job 59): villagecp/caishen getHistory (7900, CaiShenHistory = the role's draws in
 * role.tables "myCaiShen") and getReward (7901), seed CaiShen {num, time, FBPrice rows}.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MapCalls implements GameServer.Calls {

    /** The player's values by index, as the client's app.player.PlayerEntry reads them. */
    static final int REPUTATION = 6;
    static final int MAGIC_CRYSTAL = 7;
    static final int VIP_LEVEL = 12;
    static final int YELLOW_DIAMONDS = 18;
    /** Cards turned today (the client counts them in the same value). */
    static final int DAY_LOTTERY_COUNT = 16;

    /** The fruit machine's round (one for the whole server): draws, big prizes, the pool. */
    private int fruitPeriod = 1;
    private int fruitDraws;
    private int fruitBigPrizes;
    private int fruitPool;
    private final List<JSONObject> fruitRecords = new ArrayList<JSONObject>();
    private final Random random = new Random();

    @Override
    public JSONObject answer(GameServer server, GameServer.Role role, String name, JSONObject p)
            throws JSONException {
        if (name.equals("villagecp/daylottery/lottery")) {
            return dayLottery(server, role, p);
        }
        if (name.equals("villagecp/escort/getMyEscort")) {
            return GameServer.ok().put("myEscort", escort(server, role));
        }
        if (name.equals("villagecp/escort/finishEscort")) {
            return finishEscort(server, role);
        }
        if (name.equals("villagecp/escort/refreshNPC")) {
            return refreshEscortNpc(server, role, p);
        }
        if (name.equals("villagecp/escort/escort")) {
            return startEscort(server, role, p);
        }
        if (name.equals("villagecp/fruit/getFruit")) {
            return fruitState(server, role, GameServer.ok());
        }
        if (name.equals("villagecp/fruit/luckyDraw")) {
            return luckyDraw(server, role, p);
        }
        if (name.equals("villagecp/yellow/exchangeFB")) {
            return exchange(server, role, p.optInt("yellow", -1));
        }
        if (name.startsWith("villagecp/worship/")) {
            return worship(server, role, name.substring("villagecp/worship/".length()), p);
        }
        if (name.equals("villagecp/bonus/receive")) {
            return receiveBonus(server, role, p);
        }
        if (name.equals("villagecp/shopping/getDailyShopping")) {
            return GameServer.ok().put("dailyShopping", shopping(role).getJSONArray("days"));
        }
        if (name.equals("villagecp/shopping/receive")) {
            return receiveRebate(server, role);
        }
        if (name.startsWith("villagecp/magicspace/")) {
            return magicSpace(server, role, name.substring("villagecp/magicspace/".length()), p);
        }
        if (name.startsWith("villagecp/mine/")) {
            return mine(server, role, name.substring("villagecp/mine/".length()), p);
        }
        if (name.equals("villagecp/activities/getMyLevelRushRank")) {
            return GameServer.ok().put("myRanking", levelRushRank(server, role));
        }
        if (name.equals("villagecp/caishen/getHistory")) {
            return GameServer.ok().put("CaiShenHistory", caiShenHistory(role));
        }
        if (name.equals("villagecp/caishen/getReward")) {
            return caiShenReward(server, role);
        }
        return null;
    }

    /** The role's God of Wealth draws (role.tables "myCaiShen"), newest last; empty at first. */
    private static JSONArray caiShenHistory(GameServer.Role role) throws JSONException {
        return role.table("myCaiShen");
    }

    /**
     * A God of Wealth draw (7901): the draw number of the god's visit (counted from the manor load
     * that built the client's state, at a login or a reload, as the client counts them) picks the
     * price from FBPrice (cycled by four, as the client does),
     * a refused draw when none are left or the diamonds are short;
     * else the price is paid and the rolled diamonds (FBReward) granted and kept in the history.
     */
    private JSONObject caiShenReward(GameServer server, GameServer.Role role) throws JSONException {
        // The "CaiShen" seed table the client's CaiShenData reads, as it stands now.
        JSONObject caiShen = server.seed().optJSONObject("CaiShen");
        JSONArray draws = caiShenHistory(role);
        // The draws kept since the manor load (the history only grows).
        int used = draws.length() - role.caiShenFrom;
        if (caiShen == null || used >= caiShen.getInt("num")) {
            return GameServer.fail(1, "已经没有机会了。");
        }
        JSONArray prices = caiShen.getJSONArray("FBPrice");
        int cost = prices.getJSONObject(used % 4 % prices.length()).getInt("FBPrice");
        if (!GameServer.pay(role, 0, cost)) {
            return GameServer.fail(2, "钻石不足。");
        }
        int reward = cost / 2 + random.nextInt(cost * 2 + 1);
        role.values[GameServer.DIAMONDS] += reward;
        JSONObject draw = new JSONObject().put("uId", role.uid).put("uName", role.name)
                .put("FBExpend", cost).put("FBReward", reward).put("dateline", server.now());
        draws.put(draw);
        return GameServer.ok().put("FBReward", reward).put("FBExpend", cost)
                .put("userBase", server.userBase(role));
    }

    /** The VIP tier row of the seed's VipPrivilege table for the role (row 0 = no VIP). */
    private static JSONObject vipTier(GameServer server, GameServer.Role role) {
        JSONArray tiers = server.seed().optJSONArray("VipPrivilege");
        if (tiers == null || tiers.length() == 0) {
            return new JSONObject();
        }
        int level = Math.max(0, Math.min(role.values[VIP_LEVEL], tiers.length() - 1));
        return tiers.optJSONObject(level);
    }

    /**
     * One turned card of the day lottery: influence names the value the card pays (money,
     * goodsNum, FBMoney, monBallNum, reputation) and num the amount; the pair must be a card of
     * the DayLottery pool, and the role's VIP tier allows DayLTimes cards a day.
     */
    private JSONObject dayLottery(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        String influence = p.optString("influence", "");
        int num = p.optInt("num", -1);
        JSONArray pool = server.seed().optJSONArray("DayLottery");
        boolean found = false;
        for (int i = 0; pool != null && i < pool.length(); i++) {
            JSONObject card = pool.optJSONObject(i);
            if (card != null && card.optString("Name").equals(influence) && card.optInt("Bonus") == num) {
                found = true;
            }
        }
        if (!found) {
            return GameServer.fail(1, "没有这张牌。");
        }
        if (role.values[DAY_LOTTERY_COUNT] >= vipTier(server, role).optInt("DayLTimes", 0)) {
            return GameServer.fail(1, "今日机会已用完");
        }
        String[] names = { "money", "goodsNum", "FBMoney", "monBallNum", "reputation" };
        int[] indices = { GameServer.GOLD, GameServer.FOOD, GameServer.DIAMONDS, GameServer.MANA, REPUTATION };
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(influence)) {
                role.values[indices[i]] += num;
            }
        }
        role.values[DAY_LOTTERY_COUNT]++;
        return GameServer.ok().put("userBase", server.userBase(role));
    }

    /**
     * The role's place in the level rush among the roles of its server: by level, then (same
     * level) by experience; 1 is the first.
     */
    private static int levelRushRank(GameServer server, GameServer.Role role) {
        int rank = 1;
        for (GameServer.Role other : server.roles()) {
            if (other == role || other.serverId != role.serverId) {
                continue;
            }
            int level = other.values[GameServer.LEVEL];
            int mine = role.values[GameServer.LEVEL];
            if (level > mine || (level == mine && other.values[GameServer.EXP] > role.values[GameServer.EXP])) {
                rank++;
            }
        }
        return rank;
    }

    // ---- escort (job 75) ----

    /**
     * The role's escort (role.tables "myEscort"): none running (NPCId 0, money 0) at first. Its
     * day's escorts and robberies (escortTimes, robTimes) start again with the role's other day
     * counts (GameServer.newDay).
     */
    static JSONObject escort(GameServer server, GameServer.Role role) throws JSONException {
        JSONObject escort = role.tables.optJSONObject("myEscort");
        if (escort == null) {
            escort = new JSONObject().put("NPCId", 0).put("money", 0).put("reputation", 0).put("moneyRemnant", 0)
                    .put("reputationRemnant", 0).put("escortDateline", 0).put("robedTimes", 0).put("escortTimes", 0)
                    .put("robTimes", 0).put("refreshNPCTimes", 0).put("robDateline", 0);
            role.tables.put("myEscort", escort);
        }
        return escort.put("uId", role.uid);
    }

    /**
     * Ends an escort that has arrived (escortDateline passed): what robbers left of its money and
     * reputation (the remnants) is paid, and the escort is cleared.
     */
    private JSONObject finishEscort(GameServer server, GameServer.Role role) throws JSONException {
        JSONObject escort = escort(server, role);
        if (escort.optInt("money") <= 0) {
            return GameServer.fail(1, "没有运镖。");
        }
        if (server.now() < escort.optInt("escortDateline")) {
            return GameServer.fail(1, "运镖尚未结束。");
        }
        JSONObject paid = new JSONObject(escort.toString());
        role.values[GameServer.GOLD] += escort.optInt("moneyRemnant");
        role.values[REPUTATION] += escort.optInt("reputationRemnant");
        // The client's end dialog (EscortDialog) also starts the refreshes' count again.
        escort.put("NPCId", 0).put("money", 0).put("reputation", 0).put("moneyRemnant", 0).put("reputationRemnant", 0)
                .put("escortDateline", 0).put("robedTimes", 0).put("refreshNPCTimes", 0);
        return GameServer.ok().put("myEscort", paid).put("userBase", server.userBase(role));
    }

    /**
     * A paid refresh of the escort NPC (6601, app.escort.action.GemRefreshHandler): the summon of
     * the last NPC (NPCId the seed's last row) costs refreshNPC.FBPriceHighNPC, a refresh from
     * another NPC FBPrice + FBPriceSpan for each refresh counted (refreshNPCTimes, counted until
     * the escort is finished, as the client counts them); FBAmt must be that price. The client
     * rolls the new NPC itself and reports it with the escort.
     */
    private JSONObject refreshEscortNpc(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONObject rules = server.seed().getJSONObject("escort");
        JSONObject prices = rules.getJSONObject("refreshNPC");
        JSONObject escort = escort(server, role);
        int npc = p.optInt("NPCId", -1);
        int last = rules.getJSONArray("NPC").length() - 1;
        int price = npc == last ? prices.getInt("FBPriceHighNPC")
                : prices.getInt("FBPrice") + prices.getInt("FBPriceSpan") * escort.optInt("refreshNPCTimes");
        if (npc < 0 || npc > last || p.optInt("FBAmt", -1) != price) {
            return GameServer.fail(1, "数据错误");
        }
        if (!GameServer.pay(role, 0, price)) {
            return GameServer.fail(1, "钻石不足。");
        }
        escort.put("refreshNPCTimes", escort.optInt("refreshNPCTimes") + 1);
        return GameServer.ok().put("userBase", server.userBase(role));
    }

    /**
     * An escort starts (6602, app.escort.action.EscortMenu's button 11) with the NPC the client
     * reached (NPCId, a row of the seed's escort.NPC): its money is baseMoney times the role's
     * level, at least MinMoney, with the row's reputation and duration, as the client reports
     * them (Amt, reputation, duration); it arrives duration seconds after the client's opdate.
     * Refused while one is on the road or once the day's escortTimes are used, as the client
     * hides its start then.
     */
    private JSONObject startEscort(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONObject rules = server.seed().getJSONObject("escort");
        JSONArray npcs = rules.getJSONArray("NPC");
        JSONObject escort = escort(server, role);
        int now = server.now();
        int npc = p.optInt("NPCId", -1);
        if (npc < 0 || npc >= npcs.length()) {
            return GameServer.fail(1, "数据错误");
        }
        JSONObject row = npcs.getJSONObject(npc);
        int money = Math.max(row.getInt("baseMoney") * role.values[GameServer.LEVEL], row.getInt("MinMoney"));
        if (p.optInt("Amt", -1) != money || p.optInt("reputation", -1) != row.getInt("reputation")
                || p.optInt("duration", -1) != row.getInt("duration")) {
            return GameServer.fail(1, "数据错误");
        }
        if (escort.optInt("escortDateline") > now) {
            return GameServer.fail(1, "正在运镖。");
        }
        if (escort.optInt("escortTimes") >= rules.getInt("escortTimes")) {
            return GameServer.fail(1, "今天运镖次数用完，明天再来吧。");
        }
        int start = Math.min(p.optInt("opdate", now), now + 120);
        escort.put("NPCId", npc).put("money", money).put("reputation", row.getInt("reputation"))
                .put("moneyRemnant", money).put("reputationRemnant", row.getInt("reputation"))
                .put("escortDateline", start + row.getInt("duration")).put("robedTimes", 0)
                .put("escortTimes", escort.optInt("escortTimes") + 1);
        return GameServer.ok();
    }

    // ---- the fruit machine (job 73) ----

    /** The value index each prize kind pays into (as app.battle7.VillageScene.awardPrize adds it). */
    private static int fruitValue(String kind) {
        String[] kinds = { "gold", "food", "diamond", "reputation", "monball", "yueli", "soul" };
        int[] indices = { GameServer.GOLD, GameServer.FOOD, GameServer.DIAMONDS, REPUTATION, GameServer.MANA,
            MAGIC_CRYSTAL, 8 };
        for (int i = 0; i < kinds.length; i++) {
            if (kinds[i].equalsIgnoreCase(kind)) {
                return indices[i];
            }
        }
        return -1;
    }

    /** The round, the role's own records and the big prizes of everybody, newest first. */
    private JSONObject fruitState(GameServer server, GameServer.Role role, JSONObject answer) throws JSONException {
        answer.put("Fruit", new JSONObject().put("periodNo", fruitPeriod).put("setNo", fruitDraws)
                .put("gameNo", fruitBigPrizes).put("prizesPool", fruitPool));
        JSONArray mine = new JSONArray();
        JSONArray lucky = new JSONArray();
        for (int i = fruitRecords.size() - 1; i >= 0; i--) {
            JSONObject record = fruitRecords.get(i);
            if (record.optInt("uId") == role.uid && mine.length() < 20) {
                mine.put(record);
            }
            if (record.optBoolean("lucky") && lucky.length() < 20) {
                lucky.put(record);
            }
        }
        return answer.put("FruitHistory", mine).put("FruitHistoryLucky", lucky);
    }

    /**
     * times draws of the current round at the seed's FBPrice diamonds each: each draw pays one of
     * the twenty prizes (the largest of its kind is a big prize) and feeds the pool.
     */
    private JSONObject luckyDraw(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONObject fruit = server.seed().optJSONObject("Fruit");
        JSONArray items = fruit == null ? null : fruit.optJSONArray("Item");
        int times = p.optInt("times", 0);
        if (items == null || items.length() == 0 || (times != 1 && times != 20 && times != 100)) {
            return GameServer.fail(1, "数据错误");
        }
        if (p.optInt("periodNo", -1) != fruitPeriod) {
            // An old round: the client shows "本局已经结束。" on an empty result.
            return fruitState(server, role, GameServer.ok().put("Reward", new JSONArray()));
        }
        int price = fruit.optInt("FBPrice");
        if (!GameServer.pay(role, 0, times * price)) {
            return GameServer.fail(1, "钻石不足。");
        }
        JSONArray rewards = new JSONArray();
        for (int t = 0; t < times; t++) {
            JSONObject item = items.getJSONObject(random.nextInt(items.length()));
            String kind = item.optString("rewardItem");
            int amount = item.optInt("rewardNum");
            int index = fruitValue(kind);
            if (index >= 0) {
                role.values[index] += amount;
            }
            boolean lucky = true;
            for (int i = 0; i < items.length(); i++) {
                JSONObject other = items.getJSONObject(i);
                if (other.optString("rewardItem").equalsIgnoreCase(kind) && other.optInt("rewardNum") > amount) {
                    lucky = false;
                }
            }
            fruitDraws++;
            if (lucky) {
                fruitBigPrizes++;
            }
            fruitPool += price;
            fruitRecords.add(new JSONObject().put("id", fruitRecords.size() + 1).put("setNo", fruitDraws)
                    .put("gameNo", fruitBigPrizes).put("uId", role.uid).put("uName", role.name)
                    .put("fruitId", item.optInt("fruitId")).put("rewardNum", amount).put("dateline", server.now())
                    .put("lucky", lucky));
            rewards.put(new JSONObject().put("fruitId", item.optInt("fruitId")).put("rewardNum", amount));
        }
        return fruitState(server, role, GameServer.ok().put("Reward", rewards)).put("userBase", server.userBase(role));
    }

    // ---- the yellow diamond exchange (job 81) ----

    /**
     * Yellow diamonds for diamonds: a whole number of the seed's steps (MinAmt), paid from the
     * role's yellow diamonds; Rate percent of them come back as diamonds.
     */
    private JSONObject exchange(GameServer server, GameServer.Role role, int yellow) throws JSONException {
        JSONObject yellowSeed = server.seed().optJSONObject("Yellow");
        JSONObject config = yellowSeed == null ? null : yellowSeed.optJSONObject("ExchangeFB");
        int step = config == null ? 0 : config.optInt("MinAmt");
        if (step <= 0 || yellow < step || yellow % step != 0) {
            return GameServer.fail(1, "数据错误");
        }
        if (role.values[YELLOW_DIAMONDS] < yellow) {
            return GameServer.fail(1, "黄钻不够。");
        }
        role.values[YELLOW_DIAMONDS] -= yellow;
        role.values[GameServer.DIAMONDS] += yellow * config.optInt("Rate") / 100;
        return GameServer.ok().put("FBMoney", role.values[GameServer.DIAMONDS])
                .put("Yellow", role.values[YELLOW_DIAMONDS]);
    }

    // ---- worship (job 77) ----

    /** The role's statue (role.tables "myWorship"), made at level 1 on first use. */
    static JSONObject statue(GameServer.Role role) throws JSONException {
        JSONObject statue = role.tables.optJSONObject("myWorship");
        if (statue == null) {
            statue = new JSONObject().put("wLevel", 1).put("wLevelExp", 0).put("lastDateline", 0)
                    .put("wTimes", 0).put("dunExpTimes", 0).put("vuId", "").put("vuIdFrom", "");
            role.tables.put("myWorship", statue);
        }
        return statue;
    }

    /** The seed's Worship row for a statue level (1-based), or null. */
    private static JSONObject worshipLevel(GameServer server, int level) {
        JSONObject worship = server.seed().optJSONObject("Worship");
        JSONArray items = worship == null ? null : worship.optJSONArray("Items");
        if (items == null || level < 1 || level > items.length()) {
            return null;
        }
        return items.optJSONObject(level - 1);
    }

    /** Exp to the statue, level by level as the client counts it (a level up drops the rest). */
    private static void addStatueExp(GameServer server, JSONObject statue, int exp) throws JSONException {
        JSONObject item = worshipLevel(server, statue.optInt("wLevel", 1));
        if (item == null || worshipLevel(server, statue.optInt("wLevel", 1) + 1) == null) {
            return;
        }
        int total = statue.optInt("wLevelExp") + exp;
        if (total >= item.optInt("upLevelExp")) {
            statue.put("wLevel", statue.optInt("wLevel", 1) + 1).put("wLevelExp", 0);
        } else {
            statue.put("wLevelExp", total);
        }
    }

    private static boolean listed(String list, int uid) {
        for (String id : list.split(",")) {
            if (id.equals(String.valueOf(uid))) {
                return true;
            }
        }
        return false;
    }

    private static String add(String list, int uid) {
        return list.length() == 0 ? String.valueOf(uid) : list + "," + uid;
    }

    private JSONObject worship(GameServer server, GameServer.Role role, String op, JSONObject p)
            throws JSONException {
        JSONObject statue = statue(role);
        JSONObject config = server.seed().optJSONObject("Worship");
        if (op.equals("getmyworship")) {
            return GameServer.ok().put("myWorship", statue);
        }
        if (op.equals("worship")) {
            // One of the three worships of the statue's level: its cost (YueLi = magic crystals
            // or FBAmt = diamonds), exp, blessings and reputation as the seed gives them.
            if (statue.optInt("wTimes") >= (config == null ? 0 : config.optInt("worshipTimes"))) {
                return GameServer.fail(1, "今日已参拜。");
            }
            JSONObject item = worshipLevel(server, statue.optInt("wLevel", 1));
            int yueLi = p.optInt("YueLi", -1);
            int diamonds = p.optInt("FBAmt", -1);
            int exp = p.optInt("wExp", -1);
            int blessings = p.optInt("dunTimes", -1);
            int reputation = p.optInt("reputation", -1);
            boolean found = false;
            for (int r = 1; item != null && r <= 3 && !found; r++) {
                String[] reward = item.optString("reward" + r).split(";");
                String[] expense = item.optString("expense" + r).split(":");
                int cost = expense.length > 1 ? GameServer.parseInt(expense[1]) : 0;
                found = reward.length > 1 && exp == item.optInt("worshipExp" + r)
                        && reputation == GameServer.parseInt(reward[0].split(":")[1])
                        && blessings == GameServer.parseInt(reward[1].split(":")[1])
                        && (expense[0].equals("YueLi") ? yueLi == cost && diamonds == 0
                                : diamonds == cost && yueLi == 0);
            }
            if (!found) {
                return GameServer.fail(1, "没有这种参拜。");
            }
            if (role.values[MAGIC_CRYSTAL] < yueLi) {
                return GameServer.fail(1, "魔晶不足。");
            }
            if (!GameServer.pay(role, 0, diamonds)) {
                return GameServer.fail(1, "钻石不足。");
            }
            role.values[MAGIC_CRYSTAL] -= yueLi;
            role.values[REPUTATION] += reputation;
            addStatueExp(server, statue, exp);
            statue.put("dunExpTimes", blessings).put("wTimes", statue.optInt("wTimes") + 1)
                    .put("lastDateline", p.optInt("opdate", server.now()));
            return GameServer.ok().put("myWorship", statue).put("userBase", server.userBase(role));
        }
        int fuid = p.optInt("fuid", -1);
        GameServer.Role friend = server.role(fuid);
        if (friend == null || !role.friends.contains(fuid)) {
            return GameServer.fail(1, "该玩家不是好友。");
        }
        JSONObject theirs = statue(friend);
        if (op.equals("getfriendworship")) {
            JSONObject node = new JSONObject(theirs.toString()).put("fuid", fuid)
                    .put("fsid", String.valueOf(friend.serverId));
            return GameServer.ok().put("myWorship", node);
        }
        if (op.equals("friendWorship")) {
            // Worshipping a friend's statue: once a friend a day, friendWorshipNum a day; the
            // reputation of the statue's level to the player, its exp to the statue.
            JSONObject item = worshipLevel(server, theirs.optInt("wLevel", 1));
            if (listed(statue.optString("vuId"), fuid)) {
                return GameServer.fail(1, "该神像今日已瞻仰。");
            }
            if (statue.optString("vuId").length() > 0
                    && statue.optString("vuId").split(",").length >= (config == null ? 0 : config.optInt("friendWorshipNum"))) {
                return GameServer.fail(1, "今日瞻仰好友神像数量已达上限。");
            }
            if (item == null || p.optInt("reputation", -1) != item.optInt("reputationFriend")
                    || p.optInt("wExp", -1) != item.optInt("worshipExpFriend")) {
                return GameServer.fail(1, "数据错误");
            }
            role.values[REPUTATION] += item.optInt("reputationFriend");
            statue.put("vuId", add(statue.optString("vuId"), fuid));
            theirs.put("vuIdFrom", add(theirs.optString("vuIdFrom"), role.uid));
            addStatueExp(server, theirs, item.optInt("worshipExpFriend"));
            return GameServer.ok().put("myWorship", statue).put("userBase", server.userBase(role));
        }
        return null;
    }

    // ---- the magic space (job 76) ----

    /**
     * The role's magic space (role.tables "myMagicSpace", sent with manor/index): cell1..cell9 (1 =
     * open; the first is open from the start), cdEndTime1..9, the helper NPCId (166..170) and the
     * day's helper refreshes refNPCTimes.
     */
    public static JSONObject magicSpaceState(GameServer.Role role) throws JSONException {
        JSONObject state = role.tables.optJSONObject("myMagicSpace");
        if (state == null) {
            state = new JSONObject().put("refNPCTimes", 0).put("NPCId", 166);
            for (int cell = 1; cell <= 9; cell++) {
                state.put("cell" + cell, cell == 1 ? 1 : 0).put("cdEndTime" + cell, 0);
            }
            role.tables.put("myMagicSpace", state);
        }
        return state;
    }

    private JSONObject magicSpace(GameServer server, GameServer.Role role, String op, JSONObject p)
            throws JSONException {
        JSONObject config = server.seed().optJSONObject("MagicSpace");
        if (config == null) {
            return GameServer.fail(1, "数据错误");
        }
        JSONObject state = magicSpaceState(role);
        int open = 0;
        while (open < 9 && state.optInt("cell" + (open + 1)) == 1) {
            open++;
        }
        if (op.equals("buycell")) {
            // Cells open in order, each at its CellFBPrice (indexed by the cells already open).
            JSONArray prices = config.optJSONArray("CellFBPrice");
            int cell = p.optInt("cellIndex", -1);
            if (cell != open + 1 || prices == null || open >= prices.length()) {
                return GameServer.fail(1, "数据错误");
            }
            int price = prices.getJSONObject(open).optInt("FBMoney");
            if (p.optInt("FBAmt", -1) != price) {
                return GameServer.fail(1, "数据错误");
            }
            if (!GameServer.pay(role, 0, price)) {
                return GameServer.fail(1, "钻石不足。");
            }
            state.put("cell" + cell, 1);
            return GameServer.ok().put("myMagicSpace", state).put("userBase", server.userBase(role));
        }
        if (op.equals("refreshNPC")) {
            // One step up or down from the current helper (the lowest, 166, may stay), priced FBPrice + FBPriceSpan per
            // refresh of the day, at most FBPriceMax.
            JSONObject rule = config.optJSONObject("RefreshNPC");
            int npc = p.optInt("NPCId", -1);
            int price = Math.min(rule.optInt("FBPrice") + rule.optInt("FBPriceSpan") * state.optInt("refNPCTimes"),
                    rule.optInt("FBPriceMax"));
            int step = npc - state.optInt("NPCId", 166);
            if (npc < 166 || npc > 170 || Math.abs(step) > 1 || (step == 0 && npc != 166)
                    || p.optInt("FBAmt", -1) != price) {
                return GameServer.fail(1, "数据错误");
            }
            if (!GameServer.pay(role, 0, price)) {
                return GameServer.fail(1, "钻石不足。");
            }
            state.put("NPCId", npc).put("refNPCTimes", state.optInt("refNPCTimes") + 1);
            return GameServer.ok().put("myMagicSpace", state).put("userBase", server.userBase(role));
        }
        int cell = p.optInt("cellIndex", -1);
        if (cell < 1 || cell > open) {
            return GameServer.fail(1, "该空间未开放。");
        }
        int left = state.optInt("cdEndTime" + cell) - server.now();
        if (op.equals("clearcd")) {
            // The rest of the cooldown, priced by the seed's SpeedUp.magicspace (FBPrice per
            // started block of Time seconds).
            if (left <= 0) {
                return GameServer.fail(1, "没有冷却时间。");
            }
            JSONObject speed = server.seed().optJSONObject("SpeedUp");
            JSONObject rule = speed == null ? null : speed.optJSONObject("magicspace");
            int block = rule == null ? 600 : Math.max(1, rule.optInt("Time", 600));
            int cost = (left + block - 1) / block * (rule == null ? 1 : rule.optInt("FBPrice", 1));
            if (!GameServer.pay(role, 0, cost)) {
                return GameServer.fail(1, "钻石不足。");
            }
            state.put("cdEndTime" + cell, 0);
            return GameServer.ok().put("myMagicSpace", state).put("userBase", server.userBase(role));
        }
        if (op.equals("addExpByMagic")) {
            // The helper's exp (the Items row of the player's level, exp1..exp5 by helper) to a pet
            // in a ready cell; the cell then cools for CDTime and the helper drops back to the
            // first of the seed's NPC rows (166), as the client's MagicScene does.
            if (left > 0) {
                return GameServer.fail(1, "冷却中。");
            }
            GameServer.Pet pet = role.pets.get(p.optInt("mypId", -1));
            if (pet == null) {
                return GameServer.fail(1, "没有这只宠物。");
            }
            int level = role.values[GameServer.LEVEL];
            int exp = 0;
            JSONArray items = config.optJSONArray("Items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (level >= item.optInt("levelStart") && level <= item.optInt("levelEnd")) {
                    exp = item.optInt("exp" + (state.optInt("NPCId", 166) - 165));
                    break;
                }
            }
            if (p.optInt("exp", -1) != exp) {
                return GameServer.fail(1, "数据错误");
            }
            int end = server.now() + config.optInt("CDTime");
            state.put("cdEndTime" + cell, end).put("NPCId", config.getJSONArray("NPC").getJSONObject(0).optInt("Id"));
            magicPetExp(server, pet, exp);
            return GameServer.ok().put("myMagicSpace", state);
        }
        return null;
    }

    /** Exp to a pet kept on the server, level by level along the seed's petLevel UpExp. */
    private static void magicPetExp(GameServer server, GameServer.Pet pet, int exp) {
        JSONArray levels = server.seed().optJSONArray("petLevel");
        pet.exp += exp;
        JSONObject row = levels == null ? null : levels.optJSONObject(pet.level - 1);
        while (row != null && row.optInt("UpExp", 0) > 0 && pet.exp >= row.optInt("UpExp")) {
            pet.exp -= row.optInt("UpExp");
            pet.level++;
            row = levels.optJSONObject(pet.level - 1);
        }
    }

    // ---- the red packet rebate (job 78) ----

    /**
     * The role's diamond spending by day (role.tables "myShopping": days = rows of shoppingDate,
     * the day's start, and FBAmt, the diamonds spent that day; received = the rebate was claimed).
     */
    public static JSONObject shopping(GameServer.Role role) throws JSONException {
        JSONObject shopping = role.tables.optJSONObject("myShopping");
        if (shopping == null) {
            shopping = new JSONObject().put("days", new JSONArray()).put("received", 0);
            role.tables.put("myShopping", shopping);
        }
        return shopping;
    }

    /**
     * The rebate: from the settlement end (seed Shopping) until the activity's end (the role's
     * activityTime), once; RewardRate percent of each day's spending of the period (each day
     * rounded down), paid in diamonds.
     */
    private JSONObject receiveRebate(GameServer server, GameServer.Role role) throws JSONException {
        JSONObject config = server.seed().optJSONObject("Shopping");
        JSONObject times = role.tables.optJSONObject("activityTime");
        JSONObject period = times == null ? null : times.optJSONObject("period");
        JSONObject activity = times == null ? null : times.optJSONObject("activity");
        if (config == null || period == null || activity == null) {
            return GameServer.fail(1, "活动未开启。");
        }
        int now = server.now();
        int settlement = config.optInt("SettlementEndTime");
        if (now >= activity.optInt("end")) {
            return GameServer.fail(1, "活动已经结束。");
        }
        if (now < settlement) {
            return GameServer.fail(1, "还未到领取时间。");
        }
        JSONObject shopping = shopping(role);
        if (shopping.optInt("received") != 0) {
            return GameServer.fail(1, "已经领取过了。");
        }
        int rebate = 0;
        JSONArray days = shopping.getJSONArray("days");
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            int date = day.optInt("shoppingDate");
            if (date >= period.optInt("start") && date < settlement) {
                rebate += day.optInt("FBAmt") * config.optInt("RewardRate") / 100;
            }
        }
        role.values[GameServer.DIAMONDS] += rebate;
        shopping.put("received", 1);
        return GameServer.ok().put("FBMoney", role.values[GameServer.DIAMONDS]);
    }

    // ---- the recharge calendar (job 79) ----

    /** The first day of the recharge calendar (as app.recharge.RechargeCalendar counts days). */
    static final int BONUS_START = 1360425600;

    /**
     * Today's reward of the recharge calendar (role.tables "myBonus": amt coins a day for days
     * days, file = each day's claimed flag joined by '|'): the client sends the flags with today's
     * set; the server pays amt once a day and keeps the flags.
     */
    private JSONObject receiveBonus(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONObject bonus = role.tables.optJSONObject("myBonus");
        if (bonus == null) {
            return GameServer.fail(1, "活动未开启。");
        }
        int day = (server.now() - BONUS_START) / 86400;
        int days = bonus.optInt("days");
        if (server.now() < BONUS_START || day >= days) {
            return GameServer.fail(1, "活动已经结束。");
        }
        String[] kept = bonus.optString("file").split("\\|");
        StringBuilder file = new StringBuilder();
        for (int i = 0; i < days; i++) {
            boolean claimed = i < kept.length && kept[i].equals("1");
            if (i == day && claimed) {
                return GameServer.fail(1, "今天已经领取过了。");
            }
            file.append(i > 0 ? "|" : "").append(claimed || i == day ? 1 : 0);
        }
        if (!file.toString().equals(p.optString("file"))) {
            return GameServer.fail(1, "数据错误");
        }
        bonus.put("file", file.toString());
        role.values[GameServer.GOLD] += bonus.optInt("amt");
        return GameServer.ok().put("Amt", bonus.optInt("amt"));
    }

    /**
     * The role's mine (role.tables "myMine", sent with manor/index and read by
     * app.mine.MineConfig.updateFrom): the day's digs (mineTimes), mines found (mineNum), the day's
     * resets (resetMapTimes, resetMapDateline), isDouble, and the board as the client last sent it
     * (file, encrypted as sent). The day's counts start again each server day (GameServer.newDay).
     */
    static JSONObject myMine(GameServer server, GameServer.Role role) throws JSONException {
        JSONObject mine = role.tables.optJSONObject("myMine");
        if (mine == null) {
            mine = new JSONObject().put("mineTimes", 0).put("mineNum", 0).put("resetMapTimes", 0)
                    .put("resetMapDateline", 0).put("isDouble", 0).put("file", "");
            role.tables.put("myMine", mine);
        }
        return mine;
    }

    /** The mines of a board as the client writes it (MineBoard.toSaveString): "id,col,row" each. */
    static List<String> boardMines(String file) {
        List<String> mines = new ArrayList<String>();
        if (file == null || file.length() == 0) {
            return mines;
        }
        String[] tokens = new String(app.crypto.Encryptor.decrypt(new app.platform.Text(file)),
                java.nio.charset.StandardCharsets.UTF_8).split("\\|");
        int size = Integer.parseInt(tokens[0]);
        int at = 1 + size * size;
        int count = Integer.parseInt(tokens[at++]);
        for (int i = 0; i < count; i++) {
            mines.add(tokens[at] + "," + tokens[at + 1] + "," + tokens[at + 2]);
            at += 3;
        }
        return mines;
    }

    /**
     * villagecp/mine: mine (7601) digs a cell: free for the seed's freeMineTimes digs a day, then
     * FBPrice + FBPriceSpan per dig past them in diamonds; a mine found ("stuff" {id: count}) must
     * be one of the seed's items at its num (twice on a double day) and, when the server holds the
     * board, one of its mines that the new board no longer lists; it goes into the stuff bag.
     * resetMap (7600) lays a new board for resetMapFBPrice diamonds, as often a day as the VIP
     * tier's resetMineTimes. Both keep the board the client sends.
     */
    private JSONObject mine(GameServer server, GameServer.Role role, String op, JSONObject p) throws JSONException {
        JSONObject seed = server.seed().optJSONObject("Mine");
        if (seed == null) {
            return GameServer.fail(1, "矿场未开放。");
        }
        JSONObject mine = myMine(server, role);
        String file = p.optString("file", "");
        if (file.length() == 0) {
            return GameServer.fail(1, "矿场数据错误。");
        }
        if (op.equals("mine")) {
            int free = seed.optInt("freeMineTimes");
            int times = mine.optInt("mineTimes");
            JSONObject buy = seed.optJSONObject("buyMineTimes");
            int price = times < free ? 0
                    : buy.optInt("FBPrice") + (times - free) * buy.optInt("FBPriceSpan");
            if (role.values[GameServer.DIAMONDS] < price) {
                return GameServer.fail(1, "钻石不足。");
            }
            JSONObject stuff = p.optJSONObject("stuff");
            int foundId = 0;
            int foundNum = 0;
            if (stuff != null && stuff.length() > 0) {
                foundId = Integer.parseInt(stuff.keys().next());
                foundNum = stuff.optInt(String.valueOf(foundId));
                int num = -1;
                JSONArray items = seed.optJSONArray("Item");
                for (int i = 0; items != null && i < items.length(); i++) {
                    if (items.getJSONObject(i).optInt("mineId") == foundId) {
                        num = items.getJSONObject(i).optInt("num") * (mine.optInt("isDouble") == 1 ? 2 : 1);
                    }
                }
                if (num < 0 || foundNum != num) {
                    return GameServer.fail(1, "矿石数据错误。");
                }
                List<String> before = boardMines(mine.optString("file", ""));
                if (!before.isEmpty()) {
                    List<String> after = boardMines(file);
                    boolean dug = false;
                    for (String m : before) {
                        if (m.startsWith(foundId + ",") && !after.contains(m)) {
                            dug = true;
                        }
                    }
                    if (!dug) {
                        return GameServer.fail(1, "矿石数据错误。");
                    }
                }
            }
            role.values[GameServer.DIAMONDS] -= price;
            mine.put("mineTimes", times + 1);
            if (foundId > 0) {
                mine.put("mineNum", mine.optInt("mineNum") + 1);
                JSONObject bag = role.tables.optJSONObject("myStuff");
                if (bag == null) {
                    bag = new JSONObject();
                    role.tables.put("myStuff", bag);
                }
                bag.put(String.valueOf(foundId), bag.optInt(String.valueOf(foundId)) + foundNum);
            }
            mine.put("file", file);
            return GameServer.ok().put("userBase", server.userBase(role));
        }
        if (op.equals("resetMap")) {
            int left = vipTier(server, role).optInt("resetMineTimes", 1) - mine.optInt("resetMapTimes");
            if (left <= 0) {
                return GameServer.fail(1, "今日重置次数已用完。");
            }
            int price = seed.optInt("resetMapFBPrice");
            if (role.values[GameServer.DIAMONDS] < price) {
                return GameServer.fail(1, "钻石不足。");
            }
            role.values[GameServer.DIAMONDS] -= price;
            mine.put("resetMapTimes", mine.optInt("resetMapTimes") + 1).put("resetMapDateline", server.now())
                    .put("mineTimes", 0).put("mineNum", 0).put("file", file);
            return GameServer.ok().put("userBase", server.userBase(role));
        }
        return null;
    }

    @Override
    public void seed(JSONObject seed) throws JSONException {
        // The God of Wealth (job 59, game.village3.CaiShenData): draws a day, the seconds the god
        // stays, the price of each draw in turn.
        if (!seed.has("CaiShen")) {
            JSONArray prices = new JSONArray();
            for (int price : new int[] { 10, 20, 50, 100 }) {
                prices.put(new JSONObject().put("FBPrice", price));
            }
            seed.put("CaiShen", new JSONObject().put("num", 4).put("time", 3600).put("FBPrice", prices));
        }
        // VIP tiers (app.vip.VipConfig; VipPrivilege rows are tiers 0.., another part may have
        // written them): the privileges the day lottery and the mine read, where still absent.
        JSONArray privileges = seed.optJSONArray("VipPrivilege");
        if (privileges == null) {
            privileges = new JSONArray();
            JSONArray levels = new JSONArray();
            for (int tier = 0; tier < 4; tier++) {
                privileges.put(new JSONObject().put("vipRewardDesc", "VIP" + tier));
                if (tier > 0) {
                    levels.put(new JSONObject().put("desc", "VIP" + tier).put("BuyFBMoney", 100 * tier * tier));
                }
            }
            seed.put("VipLevel", levels);
            seed.put("VipPrivilege", privileges);
        }
        int[] dayLotteryTimes = { 1, 2, 3, 5 };
        for (int tier = 0; tier < privileges.length(); tier++) {
            JSONObject row = privileges.getJSONObject(tier);
            int times = dayLotteryTimes[Math.min(tier, dayLotteryTimes.length - 1)];
            if (!row.has("DayLTimes")) {
                row.put("DayLTimes", times);
            }
            if (!row.has("autoDayL")) {
                row.put("autoDayL", tier >= 2);
            }
            if (!row.has("resetMineTimes")) {
                row.put("resetMineTimes", 1 + tier);
            }
        }
        // The day lottery's pool (app.DayLottery): Name = the value the card pays, Bonus = how
        // much, Num = the number shown.
        String[] names = { "money", "goodsNum", "FBMoney", "monBallNum", "reputation" };
        int[] bonus = { 500, 50, 5, 3, 20 };
        JSONArray pool = new JSONArray();
        for (int i = 0; i < 12; i++) {
            int k = i % names.length;
            int amount = bonus[k] * (1 + i / names.length);
            pool.put(new JSONObject().put("Name", names[k]).put("Bonus", amount).put("Num", amount));
        }
        seed.put("DayLottery", pool);
        // The worship statue (app.WorshipState.loadWorship): per level the three worships
        // (reward<r> "reputation:N;dunTimes:M", expense<r> "YueLi:N" or "Diamond:N",
        // worshipExp<r>) and what a friend's worship gives.
        JSONArray statues = new JSONArray();
        String[] statueNames = { "石像", "铜像", "金像" };
        for (int level = 1; level <= statueNames.length; level++) {
            JSONObject item = new JSONObject().put("name", statueNames[level - 1]).put("wLevel", level)
                    .put("upLevelExp", 30 * level).put("dungeonExpRatio", 100 + 10 * level)
                    .put("reputationFriend", 5 * level).put("moneyFriend", 100 * level)
                    .put("worshipExpFriend", 2 * level);
            item.put("reward1", "reputation:" + 10 * level + ";dunTimes:1").put("expense1", "YueLi:" + 10 * level)
                    .put("worshipExp1", 5);
            item.put("reward2", "reputation:" + 30 * level + ";dunTimes:2").put("expense2", "Diamond:" + 5 * level)
                    .put("worshipExp2", 15);
            item.put("reward3", "reputation:" + 80 * level + ";dunTimes:3").put("expense3", "Diamond:" + 20 * level)
                    .put("worshipExp3", 40);
            statues.put(item);
        }
        seed.put("Worship", new JSONObject().put("worshipTimes", 1).put("friendWorshipNum", 3).put("Items", statues));
        JSONObject npc = seed.optJSONObject("NPC");
        if (npc == null) {
            npc = new JSONObject();
            seed.put("NPC", npc);
        }
        if (!npc.has("3022")) {
            npc.put("3022", "兽神");
        }
        // The magic space (npc.refresh.NpcRefreshConfig.parseConfig): the cells' cooldown, the
        // helper refresh prices, the eight extra cells' prices (by cells open), the exp of the
        // five helpers by player level, the helpers 166..170 with the chance of a step up.
        JSONArray cellPrices = new JSONArray();
        for (int i = 1; i <= 9; i++) {
            cellPrices.put(new JSONObject().put("FBMoney", 10 * i));
        }
        JSONArray magicItems = new JSONArray();
        for (int i = 0; i < 6; i++) {
            JSONObject item = new JSONObject().put("id", i + 1).put("levelStart", 10 * i).put("levelEnd", 10 * i + 9);
            for (int k = 1; k <= 5; k++) {
                item.put("exp" + k, 20 * k * (i + 1));
            }
            magicItems.put(item);
        }
        JSONArray helpers = new JSONArray();
        String[] helperNames = { "小魔灵", "魔灵", "大魔灵", "魔灵王", "魔灵神" };
        for (int i = 0; i < 5; i++) {
            helpers.put(new JSONObject().put("Id", 166 + i).put("probability", 60 - 10 * i));
            if (!npc.has(String.valueOf(166 + i))) {
                npc.put(String.valueOf(166 + i), helperNames[i]);
            }
        }
        seed.put("MagicSpace", new JSONObject().put("CDTime", 3600)
                .put("RefreshNPC", new JSONObject().put("FBPrice", 2).put("FBPriceSpan", 1).put("FBPriceMax", 10))
                .put("CellFBPrice", cellPrices).put("Items", magicItems).put("NPC", helpers));
        JSONObject speedUp = seed.optJSONObject("SpeedUp");
        if (speedUp == null) {
            speedUp = new JSONObject();
            seed.put("SpeedUp", speedUp);
        }
        if (!speedUp.has("magicspace")) {
            speedUp.put("magicspace", new JSONObject().put("Time", 600).put("FBPrice", 1));
        }
        // The red packet rebate (app.reward.RewardCalendar.loadConfig): RewardRate percent of each
        // day's diamond spending comes back after SettlementEndTime (here the start of the
        // server's day, when the server starts); Desc's $0-$8 are the dates and the rate.
        int today = GameServer.dayStart(GameServer.day((int) (System.currentTimeMillis() / 1000)));
        seed.put("Shopping", new JSONObject().put("RewardRate", 10).put("SettlementEndTime", today)
                .put("Desc", "$0月$1日至$2月$3日每日消费钻石，返利$4%|$5月$6日至$7月$8日领取").put("isReward", 0));
        // The magic space's daily target (app.activity2.ActivityManager.magicspaceTask: each use
        // of a cell counts), added to a seed's daily targets that lack it (MenuCalls' built-in table lists it).
        JSONObject dailyTarget = seed.optJSONObject("DailyTarget");
        JSONArray targets = dailyTarget == null ? null : dailyTarget.optJSONArray("items");
        boolean hasMagicSpace = false;
        for (int i = 0; targets != null && i < targets.length(); i++) {
            hasMagicSpace |= "magicspace".equals(targets.getJSONObject(i).optString("name"));
        }
        if (targets != null && !hasMagicSpace) {
            targets.put(new JSONObject().put("name", "magicspace").put("item", "魔法空间").put("score", 10)
                    .put("timesMax", 3).put("index", 101 + targets.length()));
        }
        // The yellow diamond exchange (app.exchange.ExchangeConfig): steps of MinAmt, Rate percent
        // back as diamonds.
        seed.put("Yellow", new JSONObject().put("ExchangeFB", new JSONObject().put("MinAmt", 10).put("Rate", 100)));
        // The fruit machine (app.fruit.FruitBoard.parseFruitConfig): twenty prizes (fruitId,
        // rewardItem, rewardNum), the price of one draw in diamonds and the rules text.
        String[] kinds = { "gold", "food", "diamond", "reputation", "monball", "yueli", "soul" };
        int[] amounts = { 200, 30, 2, 10, 2, 10, 5 };
        JSONArray prizes = new JSONArray();
        for (int i = 0; i < 20; i++) {
            int k = i % kinds.length;
            prizes.put(new JSONObject().put("fruitId", i + 1).put("rewardItem", kinds[k])
                    .put("rewardNum", amounts[k] * (1 + i / kinds.length)));
        }
        seed.put("Fruit", new JSONObject().put("Item", prizes).put("FBPrice", 5)
                .put("Desc", "每次消耗5钻石，随机获得一种奖励。"));
        // The player's level table the HUD's exp bar reads (GameState.levelExp, index = level):
        // the exp that ends each level.
        if (!seed.has("UserUpLevel")) {
            JSONArray levels = new JSONArray();
            for (int level = 0; level <= 60; level++) {
                levels.put(new JSONObject().put("Level", level).put("exp", level == 0 ? 0 : 100 * level * level));
            }
            seed.put("UserUpLevel", levels);
        }
        // Pet fragments (app.melledor.MelleDorStore.loadExchanges), where no other part wrote
        // them: the fruit machine shows the pet whose fragments it pays (takeType 4).
        if (!seed.has("petFragment")) {
            seed.put("petFragment", new JSONArray().put(new JSONObject().put("psId", 1).put("exchangepId", 1)
                    .put("takeType", 4).put("exchangeNum", 30).put("starLevel", 1).put("buyType", 1).put("psPrice", 10)));
        }
        // Escort rules (app.escort.EscortData.loadNpcConfig), where no other part wrote them: the
        // NPCs (by list position), the refresh prices, the day's escorts and robberies.
        if (!seed.has("escort")) {
            JSONArray npcs = new JSONArray();
            // Five, as the escort menu (ui104) has slots and the caravans 161-165 names. A failed
            // refresh steps back one NPC (app.escort.action.EscortResultHandler), so the first
            // never fails.
            for (int i = 0; i < 5; i++) {
                npcs.put(new JSONObject().put("baseMoney", 1000 * (i + 1)).put("reputation", 10 * (i + 1))
                        .put("MinMoney", 500 * (i + 1)).put("duration", 1800 * (i + 1))
                        .put("probability", i == 0 ? 100 : 50 - 10 * i));
            }
            seed.put("escort", new JSONObject().put("NPC", npcs)
                    .put("refreshNPC", new JSONObject().put("FBPriceHighNPC", 20).put("FBPrice", 2).put("FBPriceSpan", 1))
                    .put("escortTimes", 3).put("robbedTimes", 2)
                    .put("rob", new JSONObject().put("baseProfitRate", 10).put("decreaseProfitRate", 2).put("levelSpan", 5)
                            .put("Times", 3).put("CD", 600)));
        }
        // The mine (app.mine.MineConfig.loadFrom): free digs a day, mines on a board, the price of
        // a dig past the free ones and of a new board, the items (mineId, num found, the level
        // from which it may lie in a board; level 0 always does), with their names.
        if (!seed.has("Mine")) {
            JSONArray items = new JSONArray();
            String[] ores = { "铜矿", "铁矿", "银矿", "金矿", "晶矿", "玉矿", "星矿" };
            for (int i = 0; i < ores.length; i++) {
                items.put(new JSONObject().put("mineId", 880 + i).put("num", 10 + 5 * i).put("level", i == 6 ? 0 : 1));
                npc.put(String.valueOf(880 + i), ores[i]);
            }
            seed.put("Mine", new JSONObject().put("freeMineTimes", 3).put("mineNumMax", 6).put("doubleRate", 0)
                    .put("freeResetMapTimes", 0).put("resetMapFBPrice", 10).put("freeLevel", 1)
                    .put("buyMineTimes", new JSONObject().put("FBPrice", 2).put("FBPriceSpan", 1))
                    .put("Item", items));
        }
        // The missions (app.quest.QuestManager.buildMission): Id, Name, NPC (portrait 501..),
        // Title/Summary (dialogue scripts), Pre (prerequisites), Cond (goals), Reward, lists
        // separated by ';'. The role's accepted missions are role.tables "myMission" (kept by
        // mission/updateMission), the finished ones GameServer's finishedMissions.
        if (!seed.has("Mission")) {
            seed.put("Mission", new JSONArray()
                    .put(mission(1001, "初到岛屿", 501, "", "lv:1", "gold:200;exp:10;enable:arena"))
                    .put(mission(1002, "岛主之路", 502, "1001", "lv:3", "gold:300;diamond:5;enable:formation"))
                    .put(mission(1003, "猎手", 503, "1002", "monster:101|1|3", "gold:100")));
        }
    }

    private static JSONObject mission(int id, String name, int npc, String pre, String cond, String reward)
            throws JSONException {
        return new JSONObject().put("Id", id).put("Name", name).put("NPC", npc).put("Title", "")
                .put("Summary", "").put("Pre", pre).put("Cond", cond).put("Reward", reward);
    }
}
