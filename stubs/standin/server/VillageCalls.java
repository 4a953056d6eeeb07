/*
 * Stand-in, not part of the product: the game server's answers to the village and crafting calls
 * (Part D, jobs 53 to 65) for the loopback stand-in standin.server.GameServer, which cannot be
 * had here. Each answer is computed from the request and from what the role keeps (its values and
 * its tables, which manor/index sends back at the next login).
 *
 * Answered (module/action/op): villagecp/tech/uptech (6200); village/statement (1047);
 * villagecp/user/manaTrade (6501), goldTrade (6500); villagecp/meditation meditation, change,
 * finishMeditation (the role's "myMeditation": meditationTimes, changeTimes, file);
 * villagecp/artifacts/forge (7300; the role's "myArtifacts" and its stuff bag "myStuff");
 * villagecp/gem/luckyDraw (8400; the role's "myGemMachine": createDateline, drawTimes, gems).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VillageCalls implements GameServer.Calls {

    /** The value the tech tree is paid with (magic crystal, PlayerEntry.MAGIC_CRYSTAL). */
    static final int CRYSTAL = 7;

    @Override
    public JSONObject answer(GameServer server, GameServer.Role role, String name, JSONObject p)
            throws JSONException {
        if (name.equals("villagecp/tech/uptech")) {
            return upTech(server, role, p);
        }
        if (name.equals("village/statement/")) {
            return statement(server, p);
        }
        if (name.equals("villagecp/user/manaTrade")) {
            return manaTrade(server, role, p);
        }
        if (name.equals("villagecp/user/goldTrade")) {
            return goldTrade(server, role, p);
        }
        if (name.startsWith("villagecp/meditation/")) {
            return meditation(server, role, name.substring("villagecp/meditation/".length()), p);
        }
        if (name.equals("villagecp/artifacts/forge")) {
            return forge(server, role, p);
        }
        if (name.equals("villagecp/gem/luckyDraw")) {
            return luckyDraw(server, role);
        }
        return null;
    }

    // ---- job 64: the gem lucky draw ----

    private final java.util.Random random = new java.util.Random();

    /**
     * villagecp/gem/luckyDraw: one draw of the gem machine ("GemMachineSeed": FBPrice diamonds a
     * draw, Times draws, Day days from the role's first draw, Gems "id:weight|..."): a gem by
     * weight, which the role keeps ("myGemMachine" drawn).
     */
    private JSONObject luckyDraw(GameServer server, GameServer.Role role) throws JSONException {
        JSONObject config = server.seed().optJSONObject("GemMachineSeed");
        if (config == null) {
            return GameServer.fail(1, "活动已过期。");
        }
        JSONObject mine = role.tables.optJSONObject("myGemMachine");
        if (mine == null) {
            mine = new JSONObject().put("createDateline", server.now()).put("drawTimes", 0).put("gems", 1)
                    .put("drawn", new JSONArray());
            role.tables.put("myGemMachine", mine);
        }
        int today = (server.now() + 8 * 3600) / 86400;
        int first = (mine.optInt("createDateline") + 8 * 3600) / 86400;
        if (today - first >= config.optInt("Day")) {
            return GameServer.fail(1, "活动已过期。");
        }
        if (mine.optInt("drawTimes") >= config.optInt("Times")) {
            return GameServer.fail(1, "今日次数已用完。");
        }
        if (!GameServer.pay(role, 0, config.optInt("FBPrice"))) {
            return GameServer.fail(1, "钻石不足。");
        }
        String[] gems = config.getString("Gems").split("\\|");
        int total = 0;
        for (String gem : gems) {
            total += GameServer.parseInt(gem.split(":")[1].trim());
        }
        int roll = random.nextInt(Math.max(1, total));
        int gemId = 0;
        for (String gem : gems) {
            String[] pair = gem.split(":");
            roll -= GameServer.parseInt(pair[1].trim());
            if (roll < 0) {
                gemId = GameServer.parseInt(pair[0].trim());
                break;
            }
        }
        mine.put("drawTimes", mine.optInt("drawTimes") + 1).put("gems", 0);
        mine.getJSONArray("drawn").put(gemId);
        return GameServer.ok().put("gemId", gemId).put("userBase", server.userBase(role));
    }

    // ---- job 62: the forge ----

    /** The hole codes and the attribute ids the client rolls them to (ArtifactManager). */
    static final String[] HOLE_CODES = { "PG", "PF", "FG", "FF", "JG", "JF", "HP", "BJ", "MZ", "PJ", "BS", "RX", "SB", "GD" };

    static int holeId(String code) {
        for (int i = 0; i < HOLE_CODES.length; i++) {
            if (HOLE_CODES[i].equals(code.trim())) {
                return 50051 + i;
            }
        }
        return 0;
    }

    /** The role's stuff bag (role.tables "myStuff": id -> count; SocialCalls keeps it too). */
    static JSONObject stuff(GameServer.Role role) throws JSONException {
        JSONObject stuff = role.tables.optJSONObject("myStuff");
        if (stuff == null) {
            stuff = new JSONObject();
            role.tables.put("myStuff", stuff);
        }
        return stuff;
    }

    /**
     * villagecp/artifacts/forge: forges the recipe of the new artifact ("artifacts": act new,
     * artifactsId, AId, myartifactsId). The expense must be the recipe's: "Amt" its coins (the first
     * "0|coins" of its "stuff") and "Stuff" its materials; materials the bag lacks are paid in
     * diamonds ("FBAmt" = the shortfall times StuffFBPrice). The first hole must be one of the
     * recipe's hole1 codes. The artifact joins the role's "myArtifacts".
     */
    private JSONObject forge(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONObject config = server.seed().optJSONObject("Artifacts");
        JSONArray made = p.optJSONArray("artifacts");
        JSONObject expense = p.optJSONObject("expense");
        if (config == null || made == null || made.length() != 1 || expense == null) {
            return GameServer.fail(-2, "数据错误");
        }
        JSONObject artifact = made.getJSONObject(0);
        int recipeId = artifact.optInt("artifactsId", -1);
        JSONObject recipe = null;
        JSONArray recipes = config.getJSONArray("Forge");
        for (int i = 0; i < recipes.length(); i++) {
            if (recipes.getJSONObject(i).optInt("id") == recipeId) {
                recipe = recipes.getJSONObject(i);
            }
        }
        if (recipe == null || !"new".equals(artifact.optString("act"))) {
            return GameServer.fail(1, "没有这件神器");
        }
        String[] needLevels = config.optString("needLevel", "").split("\\|");
        int index = recipeId - 121;
        if (index < 0 || index >= needLevels.length
                || role.values[GameServer.LEVEL] < GameServer.parseInt(needLevels[index].trim())) {
            return GameServer.fail(1, "主角等级不足。");
        }
        String[] parts = recipe.getString("stuff").split(";");
        int coins = GameServer.parseInt(parts[0].split("\\|")[1].trim());
        if (Math.abs(expense.optInt("Amt", 0)) != coins) {
            return GameServer.fail(-2, "数据错误");
        }
        JSONObject sent = expense.optJSONObject("Stuff");
        JSONObject bag = stuff(role);
        int shortfall = 0;
        for (int i = 1; i < parts.length; i++) {
            String[] pair = parts[i].split("\\|");
            String id = pair[0].trim();
            int need = GameServer.parseInt(pair[1].trim());
            int used = sent == null ? 0 : sent.optInt(id, 0);
            if (used < 0 || used > need || used > bag.optInt(id, 0)) {
                return GameServer.fail(1, "材料不足。");
            }
            shortfall += need - used;
        }
        int diamonds = shortfall * config.optInt("StuffFBPrice");
        if (expense.optInt("FBAmt", 0) != diamonds) {
            return GameServer.fail(1, "材料不足。");
        }
        int aId = artifact.optInt("AId", 0);
        boolean holeOk = false;
        for (String code : recipe.optString("hole1", "").split(";")) {
            holeOk = holeOk || (aId != 0 && holeId(code) == aId);
        }
        if (!holeOk) {
            return GameServer.fail(-2, "数据错误");
        }
        if (!GameServer.pay(role, coins, diamonds)) {
            return GameServer.fail(1, "金币不足。");
        }
        for (int i = 1; i < parts.length; i++) {
            String id = parts[i].split("\\|")[0].trim();
            int left = bag.optInt(id, 0) - (sent == null ? 0 : sent.optInt(id, 0));
            if (left > 0) {
                bag.put(id, left);
            } else {
                bag.remove(id);
            }
        }
        JSONArray mine = role.tables.optJSONArray("myArtifacts");
        if (mine == null) {
            mine = new JSONArray();
            role.tables.put("myArtifacts", mine);
        }
        mine.put(new JSONObject().put("artifactsId", recipeId).put("myArtifactsId", artifact.optInt("myartifactsId"))
                .put("mypId", 0).put("artifactsLevel", 1).put("AId", aId).put("BId", 0).put("CId", 0));
        return GameServer.ok().put("userBase", server.userBase(role));
    }

    // ---- job 60: meditation ----

    /** The six slots of a "file" ("2|0|-1|..."), or null when it is not six numbers. */
    static int[] slots(String file) {
        String[] parts = file.trim().split("\\|");
        if (parts.length != 6) {
            return null;
        }
        int[] slots = new int[6];
        for (int i = 0; i < 6; i++) {
            try {
                slots[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return slots;
    }

    /**
     * The reward of six slots by the seed's "Meditation" table, as "soul", "Amt" (gold), "YueLi"
     * (crystal), "reputation" totals: an item held by 3 to 6 slots gives its reward3..reward6;
     * with no such item the default "reward".
     */
    static JSONObject meditationReward(JSONObject config, int[] slots) throws JSONException {
        JSONArray items = config.getJSONArray("Items");
        int[] counts = new int[items.length()];
        for (int slot : slots) {
            if (slot >= 0) {
                counts[slot]++;
            }
        }
        StringBuilder rewards = new StringBuilder();
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] >= 3) {
                rewards.append(items.getJSONObject(i).optString("reward" + counts[i], "")).append(';');
            }
        }
        if (rewards.length() == 0) {
            rewards.append(config.optString("reward", ""));
        }
        String[] keys = { "soul", "gold", "yueli", "reputation" };
        String[] sent = { "soul", "Amt", "YueLi", "reputation" };
        int[] totals = new int[4];
        for (String element : rewards.toString().split(";")) {
            String[] parts = element.trim().split("\\|");
            if (parts.length < 2) {
                continue;
            }
            int type = 1;
            for (int k = 0; k < keys.length; k++) {
                if (keys[k].equalsIgnoreCase(parts[0].trim())) {
                    type = k;
                }
            }
            totals[type] += GameServer.parseInt(parts[1].trim());
        }
        JSONObject reward = new JSONObject();
        for (int k = 0; k < 4; k++) {
            if (totals[k] > 0) {
                reward.put(sent[k], totals[k]);
            }
        }
        return reward;
    }

    /**
     * meditation rolls the six slots (the client rolls them and sends the "file"; one of "Times"
     * a day), change rolls the slots that are not 0 again (free "FreeChangeTimes" times, then
     * ChangeFBPrice + ChangeFBPriceSpan per paid change before, in "FBAmt"), finishMeditation pays
     * the reward of the kept slots (the "reward" the client sends must be that) and clears them.
     */
    private JSONObject meditation(GameServer server, GameServer.Role role, String op, JSONObject p)
            throws JSONException {
        JSONObject config = server.seed().optJSONObject("Meditation");
        if (config == null) {
            return GameServer.fail(1, "冥想未开放");
        }
        JSONObject mine = role.tables.optJSONObject("myMeditation");
        if (mine == null) {
            mine = new JSONObject().put("meditationTimes", 0).put("changeTimes", 0).put("file", "");
            role.tables.put("myMeditation", mine);
        }
        int[] kept = slots(mine.optString("file", ""));
        int itemCount = config.getJSONArray("Items").length();
        if (op.equals("meditation") || op.equals("change")) {
            int[] rolled = slots(p.optString("file", ""));
            for (int i = 0; rolled != null && i < 6; i++) {
                if (rolled[i] < 0 || rolled[i] >= itemCount) {
                    rolled = null;
                }
            }
            if (rolled == null) {
                return GameServer.fail(-2, "数据错误");
            }
            if (op.equals("meditation")) {
                if (kept != null && kept[0] >= 0) {
                    return GameServer.fail(1, "请先收取冥想奖励。");
                }
                if (mine.optInt("meditationTimes") >= config.optInt("Times")) {
                    return GameServer.fail(1, "今日冥想次数已经用完。");
                }
                mine.put("meditationTimes", mine.optInt("meditationTimes") + 1);
            } else {
                if (kept == null || kept[0] < 0) {
                    return GameServer.fail(1, "还没有冥想");
                }
                for (int i = 0; i < 6; i++) {
                    if (kept[i] == 0 && rolled[i] != 0) {
                        return GameServer.fail(-2, "数据错误");
                    }
                }
                int changes = mine.optInt("changeTimes");
                int free = config.optInt("FreeChangeTimes");
                int price = changes >= free
                        ? config.optInt("ChangeFBPrice") + (changes - free) * config.optInt("ChangeFBPriceSpan") : 0;
                if (p.optInt("FBAmt", 0) != price) {
                    return GameServer.fail(-2, "数据错误");
                }
                if (!GameServer.pay(role, 0, price)) {
                    return GameServer.fail(1, "钻石不足。");
                }
                mine.put("changeTimes", changes + 1);
            }
            mine.put("file", p.optString("file"));
            return GameServer.ok().put("userBase", server.userBase(role));
        }
        if (op.equals("finishMeditation")) {
            if (kept == null || kept[0] < 0) {
                return GameServer.fail(1, "还没有冥想");
            }
            JSONObject reward = meditationReward(config, kept);
            JSONObject sent = p.optJSONObject("reward");
            boolean same = sent != null && sent.length() == reward.length();
            for (String key : new String[] { "soul", "Amt", "YueLi", "reputation" }) {
                same = same && sent.optInt(key, 0) == reward.optInt(key, 0);
            }
            if (!same) {
                return GameServer.fail(-2, "数据错误");
            }
            role.values[8] += reward.optInt("soul");
            role.values[GameServer.GOLD] += reward.optInt("Amt");
            role.values[CRYSTAL] += reward.optInt("YueLi");
            role.values[6] += reward.optInt("reputation");
            mine.put("file", "-1|-1|-1|-1|-1|-1");
            mine.put("changeTimes", Math.min(mine.optInt("changeTimes"), config.optInt("FreeChangeTimes")));
            return GameServer.ok().put("userBase", server.userBase(role));
        }
        return GameServer.fail(1, "测试服务器不支持的操作 " + op);
    }

    // ---- job 58: strength and gold bought with diamonds ----

    /** Today's count of strength trades (PlayerEntry value 15) and of gold trades (value 14). */
    static final int MANA_TRADES = 15;
    static final int GOLD_TRADES = 14;
    static final int VIP = 12;
    static final int STRENGTH = 4;

    /** The VipPrivilege row of the role's VIP tier (row n = tier n), or null. */
    static JSONObject privilege(GameServer server, GameServer.Role role) {
        JSONArray rows = server.seed().optJSONArray("VipPrivilege");
        return rows == null ? null : rows.optJSONObject(role.values[VIP]);
    }

    /** The diamonds one strength trade costs after the given number of trades today. */
    static int manaTradePrice(int done) {
        return done <= 0 ? 20 : done < 10 ? 40 : done < 20 ? 80 : done < 45 ? 200 : 400;
    }

    /** The diamonds one gold trade costs after the given number of trades today. */
    static int goldTradePrice(int done) {
        return done < 10 ? (done + 1) * 2 : done < 30 ? 20 : done < 50 ? 50 : done < 100 ? 100 : 200;
    }

    /**
     * villagecp/user/manaTrade: 40 strength ("income") for the diamonds of the day's next trade
     * ("FBAmt"), as many times a day as the VIP tier allows (ManaTTimes).
     */
    private JSONObject manaTrade(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONObject tier = privilege(server, role);
        int done = role.values[MANA_TRADES];
        if (tier == null || done >= tier.optInt("ManaTTimes", 0)) {
            return GameServer.fail(1, "今日补充次数用完");
        }
        int price = manaTradePrice(done);
        if (p.optInt("income", -1) != 40 || p.optInt("FBAmt", -1) != price) {
            return GameServer.fail(-2, "数据错误");
        }
        if (!GameServer.pay(role, 0, price)) {
            return GameServer.fail(1, "钻石不足");
        }
        role.values[STRENGTH] += 40;
        role.values[MANA_TRADES] = done + 1;
        return GameServer.ok().put("userBase", server.userBase(role));
    }

    /**
     * villagecp/user/goldTrade: gold ("income": level * level * multiplier + base of the seed's
     * "GoldTrade") for the diamonds of the day's next trade ("FBAmt"), GoldTTimes a day.
     */
    private JSONObject goldTrade(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONObject tier = privilege(server, role);
        int done = role.values[GOLD_TRADES];
        if (tier == null || done >= tier.optInt("GoldTTimes", 0)) {
            return GameServer.fail(1, "今日兑换次数用完。");
        }
        JSONObject rate = server.seed().optJSONObject("GoldTrade");
        int level = role.values[GameServer.LEVEL];
        int income = rate == null ? 0 : level * level * rate.optInt("multiplier") + rate.optInt("base");
        int price = goldTradePrice(done);
        if (p.optInt("income", -1) != income || p.optInt("FBAmt", -1) != price) {
            return GameServer.fail(-2, "数据错误");
        }
        if (!GameServer.pay(role, 0, price)) {
            return GameServer.fail(1, "钻石不足");
        }
        role.values[GameServer.GOLD] += income;
        role.values[GOLD_TRADES] = done + 1;
        return GameServer.ok().put("userBase", server.userBase(role));
    }

    // ---- job 61: the tech tree ----

    /** The seed's "Tech" row of a tech id, or null. */
    static JSONObject tech(GameServer server, int techId) {
        JSONArray rows = server.seed().optJSONArray("Tech");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && row.optInt("techId", -1) == techId) {
                return row;
            }
        }
        return null;
    }

    /** The role's level of a tech (its "myTech" rows: techId, techLevel); 0 when it has none. */
    static int techLevel(GameServer.Role role, int techId) {
        JSONArray mine = role.tables.optJSONArray("myTech");
        for (int i = 0; mine != null && i < mine.length(); i++) {
            JSONObject row = mine.optJSONObject(i);
            if (row != null && row.optInt("techId", -1) == techId) {
                return row.optInt("techLevel", 0);
            }
        }
        return 0;
    }

    /**
     * The screen reports, when it closes, each tech it raised with the level reached ("techs":
     * id, level) and the crystal it charged for all of them ("YueLi"). The server prices each step
     * as the client does (A*l*l + B*l + C from level l), refuses levels above the player's and
     * techs not yet unlocked, and takes the crystal.
     */
    private JSONObject upTech(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONArray techs = p.optJSONArray("techs");
        if (techs == null || techs.length() == 0) {
            return GameServer.fail(1, "没有要升级的科技");
        }
        int playerLevel = role.values[GameServer.LEVEL];
        int total = 0;
        for (int i = 0; i < techs.length(); i++) {
            JSONObject item = techs.getJSONObject(i);
            JSONObject row = tech(server, item.optInt("id", -1));
            if (row == null) {
                return GameServer.fail(1, "科技不存在");
            }
            int from = techLevel(role, row.optInt("techId"));
            int to = item.optInt("level", -1);
            if (row.optInt("level", 0) > playerLevel || to <= from || to > playerLevel) {
                return GameServer.fail(1, "不能超过主角等级");
            }
            for (int level = from; level < to; level++) {
                total += row.optInt("A") * level * level + row.optInt("B") * level + row.optInt("C");
            }
        }
        if (total != p.optInt("YueLi", -1)) {
            return GameServer.fail(-2, "数据错误");
        }
        if (role.values[CRYSTAL] < total) {
            return GameServer.fail(1, "魔晶不足");
        }
        role.values[CRYSTAL] -= total;
        JSONArray mine = role.tables.optJSONArray("myTech");
        if (mine == null) {
            mine = new JSONArray();
            role.tables.put("myTech", mine);
        }
        for (int i = 0; i < techs.length(); i++) {
            JSONObject item = techs.getJSONObject(i);
            int techId = item.optInt("id");
            JSONObject row = null;
            for (int j = 0; j < mine.length(); j++) {
                if (mine.getJSONObject(j).optInt("techId") == techId) {
                    row = mine.getJSONObject(j);
                }
            }
            if (row == null) {
                row = new JSONObject().put("techId", String.valueOf(techId));
                mine.put(row);
            }
            row.put("techLevel", item.optInt("level"));
        }
        return GameServer.ok().put("userBase", server.userBase(role));
    }

    // ---- job 57: the village statement ----

    /** village/statement: the statement text of the asked id (seed "VillageStatement": id -> text). */
    private JSONObject statement(GameServer server, JSONObject p) throws JSONException {
        JSONObject texts = server.seed().optJSONObject("VillageStatement");
        String id = String.valueOf(p.optInt("id", -1));
        if (texts == null || !texts.has(id)) {
            return GameServer.fail(1, "没有这条公告");
        }
        return GameServer.ok().put("statement", texts.getString(id));
    }

    // ---- seed ----

    @Override
    public void seed(JSONObject seed) throws JSONException {
        // The tech catalog (app.tech.TechTree.loadTechs): id, the player level that unlocks it,
        // the cost coefficients, a description and the stat it raises ("name:value").
        JSONArray techs = new JSONArray();
        String[] effects = { "hp:20", "pg:5", "pf:5", "jg:5", "jf:5", "bj:2" };
        for (int i = 0; i < effects.length; i++) {
            techs.put(new JSONObject().put("techId", 9801 + i).put("level", 1 + 5 * i).put("A", 2)
                    .put("B", 10).put("C", 50 + 10 * i).put("desc", "提升宠物属性 " + effects[i])
                    .put("effect", effects[i]));
        }
        seed.put("Tech", techs);
        // Strength trades a day by VIP tier (VipPrivilege rows, tier n = row n; MenuCalls writes
        // the rows and their GoldTTimes), and the gold a gold trade gives.
        JSONArray privileges = seed.optJSONArray("VipPrivilege");
        for (int i = 0; privileges != null && i < privileges.length(); i++) {
            privileges.getJSONObject(i).put("ManaTTimes", 2 + i);
        }
        seed.put("GoldTrade", new JSONObject().put("base", 1000).put("multiplier", 20));
        // Meditation (meditation.MeditationConfig.parseConfig): six item kinds (slot values 0-5).
        JSONArray items = new JSONArray();
        for (int i = 0; i < 6; i++) {
            items.put(new JSONObject().put("Id", i + 1).put("reward3", "soul|" + (10 + i))
                    .put("reward4", "gold|" + (200 + 50 * i)).put("reward5", "yueli|" + (30 + 10 * i))
                    .put("reward6", "reputation|" + (50 + 10 * i) + ";gold|500"));
        }
        seed.put("Meditation", new JSONObject().put("ChangeFBPrice", 5).put("ChangeFBPriceSpan", 5)
                .put("Times", 3).put("FreeChangeTimes", 2).put("reward", "gold|100").put("Items", items));
        // The forge and the artifacts (app.artifact.ArtifactManager.loadConfig): recipe 121 on
        // needLevel[0] and so on; a recipe's "stuff" is "0|coins" then its materials.
        JSONArray levels = new JSONArray();
        for (int level = 1; level <= 3; level++) {
            levels.put(new JSONObject().put("aLevel", level).put("chances", 100 - 20 * level).put("gold", 500 * level)
                    .put("YueLi", 20 * level).put("punish", 0).put("resolve", 10 * level).put("color", level)
                    .put("stuff", "2001|" + level).put("HP", 10 * level).put("PG", 5 * level).put("PF", 5 * level)
                    .put("JG", 0).put("JF", 0).put("FG", 0).put("FF", 0).put("BJ", 0).put("RX", 0).put("GD", 0)
                    .put("PJ", 0).put("MZ", 0).put("BS", 0).put("SB", 0));
        }
        JSONArray forge = new JSONArray();
        forge.put(new JSONObject().put("id", 121).put("stuff", "0|500;2001|3;2002|2").put("hole1", "HP;PG;PF")
                .put("hole2", "JG;JF").put("hole3", "BJ;MZ").put("lifeskill", "1:2|0|15;2|0|30"));
        forge.put(new JSONObject().put("id", 122).put("stuff", "0|2000;2001|5;2002|5").put("hole1", "FG;FF")
                .put("hole2", "JG;JF").put("hole3", "BJ;MZ").put("lifeskill", "1:2|0|20;2|0|40"));
        seed.put("Artifacts", new JSONObject().put("unlockFBPrice", 10).put("needLevel", "1|10")
                .put("needPetLevel", "1|10").put("StuffFBPrice", 5).put("YueLiFBPrice", 1)
                .put("900FBPrice", new JSONArray().put(new JSONObject().put("FBPrice", 10).put("num", 1))
                        .put(new JSONObject().put("FBPrice", 20).put("num", 2))
                        .put(new JSONObject().put("FBPrice", 30).put("num", 3)))
                .put("Level", levels).put("Forge", forge));
        // Gems (app.CollectionBook.loadConfig: "MingGe" templates by ResId, "MingGeExp" by
        // quality) and the gem machine (app.ActivityData.loadConfig).
        int[] gemIds = { 140301, 140302, 140303, 140304, 140401, 140402, 140403, 140404, 140405, 140406 };
        String[] gemNames = { "红宝石", "蓝宝石", "绿宝石", "黄宝石", "紫晶", "月光石", "猫眼石", "琥珀", "翡翠", "玛瑙" };
        JSONArray mingGe = new JSONArray();
        StringBuilder machine = new StringBuilder();
        for (int i = 0; i < gemIds.length; i++) {
            mingGe.put(new JSONObject().put("ResId", gemIds[i]).put("Quality", 1 + i % 3).put("HP", 10 + i)
                    .put("HPAdd", 2).put("Level", 1));
            machine.append(machine.length() > 0 ? "|" : "").append(gemIds[i]).append(':').append(10 - i % 3 * 3);
        }
        JSONArray gemExp = new JSONArray();
        for (int quality = 1; quality <= 3; quality++) {
            for (int level = 1; level <= 12; level++) {
                gemExp.put(new JSONObject().put("Quality", quality).put("Exp", 100 * quality * level));
            }
        }
        JSONObject gem = seed.optJSONObject("Gem");
        if (gem == null) {
            gem = new JSONObject();
            seed.put("Gem", gem);
        }
        if (!gem.has("MingGe")) {
            gem.put("MingGe", mingGe).put("MingGeExp", gemExp);
        }
        seed.put("GemMachineSeed", new JSONObject().put("Level", 1).put("FBPrice", 10).put("Day", 3).put("Times", 5)
                .put("Desc", "每次抽取消耗钻石，随机获得一颗宝石。").put("Gems", machine.toString()).put("LevelEnd", 100));
        seed.put("VillageStatement", new JSONObject().put("1", "欢迎来到我们的村庄|愿你在这里收获满满"));
        // Names the village screens show (npcNameData): the tech tree's title and its techs.
        JSONObject names = seed.optJSONObject("NPC");
        if (names == null) {
            names = new JSONObject();
            seed.put("NPC", names);
        }
        names.put("3004", "科技树");
        names.put("121", "青铜神剑");
        names.put("122", "白银神盾");
        names.put("2001", "精铁");
        names.put("2002", "灵石");
        for (int i = 0; i < gemIds.length; i++) {
            names.put(String.valueOf(gemIds[i]), gemNames[i]);
        }
        String[] techNames = { "生命强化", "物攻强化", "物防强化", "绝技强化", "绝防强化", "暴击强化" };
        for (int i = 0; i < techNames.length; i++) {
            names.put(String.valueOf(9801 + i), techNames[i]);
        }
    }
}
