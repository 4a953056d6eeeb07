/*
 * STAND-IN (not part of the game): the game server's answers to the calls of the menus and panels
 * (VIP reward, life skills, the treasure map list's cooldown, the CMGE pay list and the
 * purchase result), for tests and runs on this machine. It keeps what it is told per role.
 */
package standin.server;

import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.solvario.server.AccountServer;

/**
 * villagecp/vipreward/receive (8700), villagecp/lifeskill/create (7500) and update (7501),
 * villagecp/treasure/clearcd (1104), villagecp/pay_cmge/payCMGElist (6416) and finishpayCMGE
 * (6417).
 *
 * A purchase pays diamonds only for an order the account server holds for the role's account
 * that the payment SDK reported paid (AccountServer.Order.reported, which the account server sets
 * only for an order the bank stand-in marked paid), each order once. Link the account server with
 * {@link #payments(GameServer, AccountServer)}; without it nothing is ever paid.
 *
 * Seed tables (added when absent or merged): VipLevel and VipPrivilege (the VIP tiers and their
 * one-time rewards), Sign (the login reward days, the rows of LoginReward), Skill (the life skills)
 * with their names in NPC, DailyTarget (the day's targets and reward tiers). The role's own rows
 * are kept in role.tables: myVipReward, myLifeSkill, creditedOrders.
 */
public class MenuCalls implements GameServer.Calls {

    /** The value indexes the client reads as VIP level, VIP points (PaymentHandler) and soul. */
    static final int VIP_LEVEL = 12;
    static final int VIP_EXP = 13;
    static final int SOUL = 8;

    /** The pay points of the CMGE list: id, name, price (yuan), diamonds. */
    static final String[][] PAY_POINTS = {
        { "cmge60", "60钻石", "6", "60" },
        { "cmge300", "300钻石", "30", "300" },
        { "cmge680", "680钻石", "68", "680" },
    };

    private static final Map<GameServer, AccountServer> ACCOUNTS = new WeakHashMap<GameServer, AccountServer>();

    /** Tells the game server which account server holds its players' orders. */
    public static void payments(GameServer server, AccountServer accounts) {
        synchronized (ACCOUNTS) {
            ACCOUNTS.put(server, accounts);
        }
    }

    @Override
    public void seed(JSONObject seed) throws JSONException {
        // VIP tiers 1..3 (VipLevel: desc, BuyFBMoney = diamonds bought to reach it) and the
        // privileges of tiers 0..3 (VipPrivilege: the tier's one-time reward).
        JSONArray levels = new JSONArray();
        JSONArray privileges = new JSONArray();
        privileges.put(new JSONObject().put("vipRewardDesc", "").put("GoldTTimes", 1));
        int[] needed = { 60, 300, 1000 };
        String[] rewards = { "diamond:10|gold:1000", "diamond:30|gold:3000", "diamond:100|gold:10000" };
        for (int i = 0; i < needed.length; i++) {
            levels.put(new JSONObject().put("desc", "VIP" + (i + 1)).put("BuyFBMoney", needed[i]));
            privileges.put(new JSONObject().put("vipRewardDesc", "VIP" + (i + 1) + "礼包：" + rewards[i])
                    .put("vipReward", rewards[i]).put("GoldTTimes", i + 2));
        }
        seed.put("VipLevel", levels);
        seed.put("VipPrivilege", privileges);
        // The login reward days the client shows (seed "Sign", app.shop2.PriceStore.loadSignDays):
        // the rows villagecp/user/loginReward grants from ("LoginReward"), so both agree.
        if (!seed.has("Sign") && seed.has("LoginReward")) {
            seed.put("Sign", seed.getJSONArray("LoginReward"));
        }
        // The life skills (app.skill.SkillTable.loadSkills): skillId, the player level needed,
        // stage<n> "<stage>:<soul for each level>|..."; their names, the stage names (50200 + n)
        // and the level names (50211 + n) in the NPC name table (merged, others add theirs).
        JSONArray skills = new JSONArray();
        skills.put(new JSONObject().put("skillId", 30101).put("level", 1).put("stage0", "1:5|10|20").put("stage1", "2:40|80"));
        skills.put(new JSONObject().put("skillId", 30102).put("level", 30).put("stage0", "1:50|100"));
        seed.put("Skill", skills);
        JSONObject names = seed.optJSONObject("NPC");
        if (names == null) {
            names = new JSONObject();
            seed.put("NPC", names);
        }
        names.put("30101", "炼金术").put("30102", "锻造术");
        String[] stages = { "初级", "中级", "高级" };
        for (int i = 0; i < stages.length; i++) {
            names.put(String.valueOf(50200 + i), stages[i]);
        }
        for (int i = 0; i < 5; i++) {
            names.put(String.valueOf(50211 + i), (i + 1) + "级");
        }
        // The daily targets (app.activity2.ActivityManager.loadTasks): every task the client counts
        // (name = the client's task key, score per time, timesMax, index = 101 + the slot that
        // app.menu.MenuActionHandler opens and whose icon DailyTargetInfoScene shows) and the
        // reward tiers (actPercent = the score that reaches them, reward "key:value;...").
        // Slot 14, the strength trade (manaTrade, index 115), is added by VillageCalls.
        if (!seed.has("DailyTarget")) {
            String[][] tasks = { { "dayLottery", "每日抽奖", "10", "1", "101" },
                { "collMoney", "收获金币", "10", "5", "102" }, { "collGoods", "收获作物", "10", "5", "103" },
                { "feedPet", "喂养怪兽", "10", "3", "104" }, { "goldTrade", "金币兑换", "10", "1", "105" },
                { "dungeon", "副本", "10", "3", "106" }, { "dungeonHigh", "精英副本", "10", "1", "107" },
                { "arena", "竞技场", "10", "3", "108" }, { "hunterPet", "狩猎", "10", "1", "109" },
                { "catchPet", "雷达捕捉", "10", "3", "110" }, { "strengthenPet", "强化怪兽", "10", "1", "111" },
                { "gem", "宝石", "10", "1", "112" }, { "sendTrade", "派出商队", "10", "1", "113" },
                { "upPetGift", "提升怪兽", "10", "1", "114" }, { "manaFree", "领取体力", "20", "1", "116" },
                { "acceptTrade", "接待商队", "10", "1", "117" }, { "upTech", "升级科技", "10", "1", "118" },
                { "train", "训练怪兽", "10", "3", "119" }, { "worship", "参拜神像", "10", "1", "120" },
                { "lookup", "参拜好友神像", "10", "3", "121" }, { "magicspace", "魔法空间", "10", "3", "122" },
                { "escort", "护送", "10", "3", "123" }, { "intercept", "拦截", "10", "3", "124" },
                { "furnace", "熔炉", "10", "1", "125" } };
            JSONArray items = new JSONArray();
            for (int i = 0; i < tasks.length; i++) {
                items.put(new JSONObject().put("name", tasks[i][0]).put("item", tasks[i][1])
                        .put("score", GameServer.parseInt(tasks[i][2])).put("timesMax", GameServer.parseInt(tasks[i][3]))
                        .put("index", GameServer.parseInt(tasks[i][4])));
            }
            JSONArray tiers = new JSONArray();
            tiers.put(new JSONObject().put("actPercent", 20).put("reward", "YueLi:50;Gold:500"));
            tiers.put(new JSONObject().put("actPercent", 60).put("reward", "YueLi:100;Gold:1000"));
            tiers.put(new JSONObject().put("actPercent", 150).put("reward", "YueLi:200;Gold:2000"));
            seed.put("DailyTarget", new JSONObject().put("items", items).put("reward", tiers));
        }
    }

    @Override
    public JSONObject answer(GameServer server, GameServer.Role role, String name, JSONObject p)
            throws JSONException {
        if (name.equals("villagecp/vipreward/receive")) {
            return vipReward(server, role, p.optInt("vipLevel", -1));
        }
        if (name.equals("villagecp/lifeskill/create") || name.equals("villagecp/lifeskill/update")) {
            return lifeSkill(server, role, name.endsWith("create"), p);
        }
        if (name.equals("villagecp/treasure/clearcd")) {
            return clearTreasureCooldown(server, role, p.optInt("FBAmt", 0));
        }
        if (name.equals("villagecp/pay_cmge/payCMGElist")) {
            JSONArray list = new JSONArray();
            for (String[] point : PAY_POINTS) {
                list.put(new JSONObject().put("id", point[0]).put("name", point[1])
                        .put("desc", point[3] + "钻石").put("price", point[2]).put("priceDesc", point[2] + "元"));
            }
            return GameServer.ok().put("paylist", list)
                    .put("paydesc", "充值" + PAY_POINTS[0][2] + "元获得" + PAY_POINTS[0][3] + "钻石");
        }
        if (name.equals("villagecp/pay_cmge/finishpayCMGE")) {
            return finishPay(server, role);
        }
        return null;
    }

    /**
     * The role's myVipReward as the manor load (manor/index) sends it: {"vipReward": "f1,f2,..."},
     * one flag per VIP tier, "1" while the tier's reward is unclaimed, "0" once claimed.
     */
    public static JSONObject myVipReward(GameServer server, GameServer.Role role) throws JSONException {
        return new JSONObject().put("vipReward", String.join(",", vipFlags(server, role)));
    }

    /** The claimed flags of the VIP tiers ("1" unclaimed, "0" claimed), as myVipReward holds them. */
    private static String[] vipFlags(GameServer server, GameServer.Role role) throws JSONException {
        int tiers = server.seed().optJSONArray("VipLevel") == null ? 0 : server.seed().getJSONArray("VipLevel").length();
        JSONObject mine = role.tables.optJSONObject("myVipReward");
        String[] flags = new String[tiers];
        String[] kept = mine == null ? new String[0] : mine.optString("vipReward", "").split(",");
        for (int i = 0; i < tiers; i++) {
            flags[i] = i < kept.length && kept[i].equals("0") ? "0" : "1";
        }
        return flags;
    }

    private JSONObject vipReward(GameServer server, GameServer.Role role, int level) throws JSONException {
        String[] flags = vipFlags(server, role);
        if (level < 1 || level > flags.length) {
            return GameServer.fail(1, "没有这个Vip等级。");
        }
        if (role.values[VIP_LEVEL] < level) {
            return GameServer.fail(1, "Vip等级不够。");
        }
        if (flags[level - 1].equals("0")) {
            return GameServer.fail(1, "奖励已经领取过了");
        }
        JSONObject tier = server.seed().getJSONArray("VipPrivilege").getJSONObject(level);
        JSONObject answer = GameServer.ok();
        for (String item : tier.optString("vipReward", "").split("\\|")) {
            String[] parts = item.split(":");
            if (parts.length < 2) {
                continue;
            }
            int index = GameServer.rewardIndex(parts[0]);
            if (index >= 0) {
                role.values[index] += GameServer.parseInt(parts[1]);
            }
        }
        flags[level - 1] = "0";
        role.tables.put("myVipReward", new JSONObject().put("vipReward", String.join(",", flags)));
        return answer.put("myVipReward", role.tables.get("myVipReward")).put("userBase", server.userBase(role));
    }

    /**
     * create learns a skill (its first level), update raises a learnt one; each pays its soul. The
     * rows are kept as myLifeSkill: skillId, skillStage, skillLevel.
     */
    private JSONObject lifeSkill(GameServer server, GameServer.Role role, boolean create, JSONObject p)
            throws JSONException {
        int skillId = p.optInt("skillId", 0);
        int soul = p.optInt("soul", -1);
        JSONArray rows = role.table("myLifeSkill");
        JSONObject row = null;
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optInt("skillId") == skillId) {
                row = rows.getJSONObject(i);
            }
        }
        if (create == (row != null)) {
            return GameServer.fail(1, create ? "技能已经学会了。" : "还没有学会这个技能。");
        }
        if (soul < 0 || role.values[SOUL] < soul) {
            return GameServer.fail(1, "灵识不够。");
        }
        int stage = p.optInt("skillStage", 0);
        int level = p.optInt("skillLevel", 0);
        if (row != null && stage * 1000 + level <= row.optInt("skillStage") * 1000 + row.optInt("skillLevel")) {
            return GameServer.fail(1, "技能等级不对。");
        }
        role.values[SOUL] -= soul;
        if (row == null) {
            row = new JSONObject().put("skillId", skillId);
            rows.put(row);
        }
        row.put("skillStage", stage).put("skillLevel", level);
        return GameServer.ok().put("myLifeSkill", rows).put("userBase", server.userBase(role));
    }

    /** Pays the diamonds the client names to end the treasure map's cooldown (myTreasure). */
    private JSONObject clearTreasureCooldown(GameServer server, GameServer.Role role, int price) throws JSONException {
        if (price <= 0) {
            return GameServer.fail(1, "没有冷却时间。");
        }
        if (!GameServer.pay(role, 0, price)) {
            return GameServer.fail(1, "钻石不足。");
        }
        JSONObject treasure = role.tables.optJSONObject("myTreasure");
        if (treasure != null) {
            treasure.put("enterDateline", 0);
        }
        return GameServer.ok().put("userBase", server.userBase(role));
    }

    /** Credits each paid, reported and not yet credited order of the role's account. */
    private JSONObject finishPay(GameServer server, GameServer.Role role) throws JSONException {
        AccountServer accounts;
        synchronized (ACCOUNTS) {
            accounts = ACCOUNTS.get(server);
        }
        JSONArray credited = role.table("creditedOrders");
        if (accounts != null) {
            String account = role.account.substring(role.account.indexOf(':') + 1);
            for (AccountServer.Order order : accounts.orders()) {
                if (!order.reported || !ownedBy(accounts, order, account) || contains(credited, order.orderId)) {
                    continue;
                }
                int diamonds = diamondsOf(order);
                if (diamonds <= 0) {
                    continue;
                }
                credited.put(order.orderId);
                role.values[GameServer.DIAMONDS] += diamonds;
                role.values[VIP_EXP] += diamonds;
                JSONArray levels = server.seed().optJSONArray("VipLevel");
                for (int i = 0; levels != null && i < levels.length(); i++) {
                    if (role.values[VIP_EXP] >= levels.getJSONObject(i).optInt("BuyFBMoney")) {
                        role.values[VIP_LEVEL] = Math.max(role.values[VIP_LEVEL], i + 1);
                    }
                }
            }
        }
        JSONObject user = new JSONObject().put("FBMoney", role.values[GameServer.DIAMONDS])
                .put("vipLevel", role.values[VIP_LEVEL]).put("vipExp", role.values[VIP_EXP]);
        return GameServer.ok().put("user", user).put("userBase", server.userBase(role));
    }

    private static boolean ownedBy(AccountServer accounts, AccountServer.Order order, String account) {
        if (order.userId.equals(account)) {
            return true;
        }
        AccountServer.Account byName = accounts.account(account);
        return byName != null && byName.userId.equals(order.userId);
    }

    /** The diamonds of the pay point the order names (orderNo = the pay point id) at its price. */
    private static int diamondsOf(AccountServer.Order order) {
        for (String[] point : PAY_POINTS) {
            if (point[0].equals(order.orderNo) && GameServer.parseInt(point[2]) == order.amount) {
                return GameServer.parseInt(point[3]);
            }
        }
        return 0;
    }

    private static boolean contains(JSONArray list, String value) {
        for (int i = 0; i < list.length(); i++) {
            if (value.equals(list.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
