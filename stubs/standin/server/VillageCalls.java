/*
 * Stand-in, not part of the product: the game server's answers to the village and crafting calls
 * (jobs 53 to 65) for the loopback stand-in standin.server.GameServer, which cannot be
 * had here. Each answer is computed from the request and from what the role keeps (its values and
 * its tables, which manor/index sends back at the next login).
 *
 * Answered (module/action/op): villagecp/tech/uptech (6200); village/statement (1047);
 * villagecp/user/manaTrade (6501), goldTrade (6500), manaReceive (6503; the role's "myExtraMana":
 * manaDate), onlineAmt (1095, the flying treasure chest; seed "FlyTreasureChest", the role's
 * "myFlyTreasureChest"); villagecp/meditation meditation, change,
 * finishMeditation (the role's "myMeditation": meditationTimes, changeTimes, file);
 * villagecp/artifacts/forge (7300; the role's "myArtifacts" and its stuff bag "myStuff");
 * villagecp/gem/luckyDraw (8400; the role's "myGemMachine": createDateline, drawTimes, gems);
 * villagecp/breed opencell, breed, claim, clearcd (7700, 7701, 7703, 7704; the role's "myBreed":
 * cell<n>, status<n>, cdEndTime<n>, pId<n>, starLevel<n>);
 * villagecp/gem/updategem (2006; the role's "myGem" and "myPetGem" by myPetId);
 * villagecp/hunter/getmyhunt, hunting, clearcd (4500, 4501, 4502; the role's "myHunt": cdEndTime,
 * cdIsRed, NPCStatus; catches as pets or "myFragment"; seed SpeedUp.hunt);
 * villagecp/residence/travel, endTravel, moveResidence (1505-1507; the role's "myResidence": lat,
 * lng, travelDateline, moveDateline; seed "Residence");
 * villagecp/catch/search, synccd, clearcd, catch, radaruplevel (1500-1504; the role's "myCatch":
 * radarLevel, cdEndTime, cdIsRed; seed "PetCatch", SpeedUp.radar).
 * For tests: givePet(server, uid, petId, level) gives a role a pet.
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
        if (name.equals("villagecp/user/manaReceive")) {
            return manaReceive(server, role, p);
        }
        if (name.equals("villagecp/user/onlineAmt")) {
            return onlineAmt(server, role);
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
        if (name.startsWith("villagecp/breed/")) {
            return breed(server, role, name.substring("villagecp/breed/".length()), p);
        }
        if (name.equals("villagecp/gem/updategem")) {
            return updateGem(server, role, p);
        }
        if (name.equals("villagecp/hunter/getmyhunt")) {
            return GameServer.ok().put("myHunt", hunt(role));
        }
        if (name.equals("villagecp/hunter/hunting")) {
            return hunting(server, role, p);
        }
        if (name.equals("villagecp/hunter/clearcd")) {
            return clearHunt(server, role, p);
        }
        if (name.startsWith("villagecp/residence/")) {
            return residence(server, role, name.substring("villagecp/residence/".length()), p);
        }
        if (name.startsWith("villagecp/catch/")) {
            return radar(server, role, name.substring("villagecp/catch/".length()), p);
        }
        return null;
    }

    // ---- job 56: the geo map's home, travel and moving ----

    /**
     * The role's home and trips "myResidence" (app.travel.TravelSchedule.parseLocation): lat, lng
     * (the home, 1/100000 degree), travelDateline (when the running trip began, 0 = none),
     * moveDateline (the last move, 0 = never moved).
     */
    public static JSONObject home(GameServer.Role role) throws JSONException {
        JSONObject mine = role.tables.optJSONObject("myResidence");
        if (mine == null) {
            mine = new JSONObject().put("lat", role.lat).put("lng", role.lng).put("travelDateline", 0)
                    .put("moveDateline", 0);
            role.tables.put("myResidence", mine);
        }
        return mine;
    }

    /**
     * villagecp/residence: travel (1505: distance in whole km, paid Travel.FBPricePKM diamonds a
     * km; refused during a trip), endTravel (1506: the trip ends, the player is home again),
     * moveResidence (1507: the new home lat/lng and its distance; the first move is free, later
     * ones Move.FBPricePKM a km and only Move.CDTime after the last; refused during a trip).
     */
    static JSONObject residence(GameServer server, GameServer.Role role, String op, JSONObject p) throws JSONException {
        JSONObject mine = home(role);
        JSONObject rules = server.seed().getJSONObject("Residence");
        JSONObject travel = rules.getJSONObject("Travel");
        JSONObject move = rules.getJSONObject("Move");
        int now = server.now();
        boolean travelling = mine.optInt("travelDateline") > 0
                && mine.optInt("travelDateline") + travel.getInt("duration") > now;
        if (op.equals("travel")) {
            if (travelling) {
                return GameServer.fail(1, "正在旅行。");
            }
            if (!GameServer.pay(role, 0, Math.max(0, p.optInt("distance")) * travel.getInt("FBPricePKM"))) {
                return GameServer.fail(1, "钻石不足。");
            }
            // The trip begins when the client says it did (opdate, its clock), as it counts it.
            mine.put("travelDateline", p.optInt("opdate", now));
            return GameServer.ok().put("myResidence", mine).put("userBase", server.userBase(role));
        }
        if (op.equals("endTravel")) {
            mine.put("travelDateline", 0);
            role.lat = mine.optInt("lat");
            role.lng = mine.optInt("lng");
            return GameServer.ok().put("myResidence", mine);
        }
        if (op.equals("moveResidence")) {
            if (travelling) {
                return GameServer.fail(1, "旅行时不可以搬家。");
            }
            int last = mine.optInt("moveDateline");
            if (last > 0 && last + move.getInt("CDTime") > now) {
                return GameServer.fail(1, "还不可以搬家。");
            }
            int price = last > 0 ? Math.max(0, p.optInt("distance")) * move.getInt("FBPricePKM") : 0;
            if (!GameServer.pay(role, 0, price)) {
                return GameServer.fail(1, "钻石不足。");
            }
            mine.put("lat", p.optInt("lat")).put("lng", p.optInt("lng")).put("moveDateline", p.optInt("opdate", now));
            role.lat = p.optInt("lat");
            role.lng = p.optInt("lng");
            return GameServer.ok().put("myResidence", mine).put("userBase", server.userBase(role));
        }
        return GameServer.fail(1, "测试服务器不支持的操作 residence/" + op);
    }

    // ---- jobs 54 and 72: the radar ----

    /**
     * The role's radar "myCatch" (app.travel.radar.RadarState.parseCooldown, radarLevel):
     * radarLevel, cdEndTime, cdIsRed.
     */
    public static JSONObject radarState(GameServer.Role role) throws JSONException {
        JSONObject mine = role.tables.optJSONObject("myCatch");
        if (mine == null) {
            mine = new JSONObject().put("radarLevel", 1).put("cdEndTime", 0).put("cdIsRed", 0);
            role.tables.put("myCatch", mine);
        }
        return mine;
    }

    /**
     * villagecp/catch: search (1500: the wild pets around, "pets" {pIds, cdEndTime, cdIsRed}: the
     * seed's Group 0 pets), synccd (1501: keeps the reported cooldown), clearcd (1502: pays the
     * SpeedUp.radar price of the time left, the cooldown ends), catch (1503: the caught pets
     * become the role's, paid with monballnum spirit balls and FBAmt diamonds; "newPets"),
     * radaruplevel (1504: the next RadarRule level for its FBPrice, from its userLevel on).
     */
    static JSONObject radar(GameServer server, GameServer.Role role, String op, JSONObject p) throws JSONException {
        JSONObject mine = radarState(role);
        int now = server.now();
        if (op.equals("search")) {
            StringBuilder ids = new StringBuilder();
            JSONArray pets = server.seed().optJSONArray("pet");
            for (int i = 0; pets != null && i < pets.length(); i++) {
                JSONObject pet = pets.getJSONObject(i);
                if (pet.optInt("Group", -1) == 0) {
                    ids.append(ids.length() > 0 ? "," : "").append(pet.getInt("ResId"));
                }
            }
            return GameServer.ok().put("pets", new JSONObject().put("pIds", ids.toString())
                    .put("cdEndTime", mine.optInt("cdEndTime")).put("cdIsRed", mine.optInt("cdIsRed")));
        }
        if (op.equals("synccd")) {
            mine.put("cdEndTime", p.optInt("cdEndTime")).put("cdIsRed", p.optInt("cdIsRed"));
            return GameServer.ok();
        }
        if (op.equals("clearcd")) {
            int left = Math.max(0, mine.optInt("cdEndTime") - now);
            JSONObject cost = server.seed().getJSONObject("SpeedUp").getJSONObject("radar");
            int units = (left + cost.getInt("Time") - 1) / cost.getInt("Time");
            if (!GameServer.pay(role, 0, units * cost.getInt("FBPrice"))) {
                return GameServer.fail(1, "钻石不足。");
            }
            mine.put("cdEndTime", now).put("cdIsRed", 0);
            return GameServer.ok().put("userBase", server.userBase(role));
        }
        if (op.equals("radaruplevel")) {
            JSONArray rules = server.seed().getJSONObject("PetCatch").getJSONArray("RadarRule");
            int level = mine.optInt("radarLevel", 1);
            if (level >= rules.length()) {
                return GameServer.fail(1, "雷达已经满级");
            }
            JSONObject next = rules.getJSONObject(level);
            if (role.values[GameServer.LEVEL] < next.getInt("userLevel")) {
                return GameServer.fail(1, "等级不够");
            }
            if (!GameServer.pay(role, 0, next.getInt("FBPrice"))) {
                return GameServer.fail(1, "钻石不足。");
            }
            mine.put("radarLevel", level + 1);
            return GameServer.ok().put("myCatch", mine).put("userBase", server.userBase(role));
        }
        if (op.equals("catch")) {
            int balls = Math.max(0, p.optInt("monballnum"));
            int diamonds = Math.max(0, p.optInt("FBAmt"));
            if (role.values[GameServer.MANA] < balls) {
                return GameServer.fail(1, "怪兽球不足");
            }
            if (!GameServer.pay(role, 0, diamonds)) {
                return GameServer.fail(1, "钻石不足。");
            }
            JSONArray caught = p.optJSONArray("pets");
            JSONArray given = new JSONArray();
            for (int i = 0; caught != null && i < caught.length(); i++) {
                JSONObject pet = caught.getJSONObject(i);
                JSONObject template = petTemplate(server, pet.optInt("id"));
                if (template == null || template.optInt("Group") != 0) {
                    return GameServer.fail(1, "没有这种怪兽。");
                }
            }
            role.values[GameServer.MANA] -= balls;
            role.values[GameServer.EXP] += Math.max(0, p.optInt("exp"));
            for (int i = 0; caught != null && i < caught.length(); i++) {
                JSONObject pet = caught.getJSONObject(i);
                GameServer.Pet made = new GameServer.Pet(role.nextPetId++, pet.getInt("id"));
                made.level = Math.max(1, pet.optInt("level", 1));
                made.createTime = now;
                role.pets.put(made.myPetId, made);
                int star = PetCalls.keepStar(role, made.myPetId, pet.optInt("starLevel", 1));
                given.put(new JSONObject().put("mypId", made.myPetId).put("pId", made.petId)
                        .put("level", made.level).put("starLevel", star));
            }
            mine.put("cdEndTime", p.optInt("cdEndTime", mine.optInt("cdEndTime")))
                    .put("cdIsRed", p.optInt("cdIsRed", mine.optInt("cdIsRed")));
            return GameServer.ok().put("newPets", given).put("userBase", server.userBase(role));
        }
        return GameServer.fail(1, "测试服务器不支持的操作 catch/" + op);
    }

    // ---- job 55: the hunter ----

    /** What the four hunters (app.village3.HuntScene's NPCs 0-3) ask in gold, by NPC. */
    static final int[] HUNTER_PRICES = { 8000, 12000, 25000, 40000 };

    /** The role's hunter state "myHunt": cdEndTime, cdIsRed, NPCStatus ("1,0,0,0": who is there). */
    static JSONObject hunt(GameServer.Role role) throws JSONException {
        JSONObject mine = role.tables.optJSONObject("myHunt");
        if (mine == null) {
            mine = new JSONObject().put("cdEndTime", 0).put("cdIsRed", 0).put("NPCStatus", "1,0,0,0");
            role.tables.put("myHunt", mine);
        }
        return mine;
    }

    /**
     * villagecp/hunter/hunting (4501): a hunt with the NPC whose price Amt is; the NPC must be
     * there and the cooldown not red. Pays Amt gold, keeps the reported NPCStatus and cooldown,
     * and gives the reported catch: a pet ("pet": id, level, ispet 1, starLevel; a Group 0 pet of
     * the seed, replied as "newPets") or one fragment of the exchange id (ispet 0, "myFragment").
     */
    static JSONObject hunting(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONObject mine = hunt(role);
        int amount = p.optInt("Amt");
        int npc = -1;
        for (int i = 0; i < HUNTER_PRICES.length; i++) {
            if (HUNTER_PRICES[i] == amount) {
                npc = i;
            }
        }
        String[] status = mine.getString("NPCStatus").split(",");
        if (npc < 0 || npc >= status.length || GameServer.parseInt(status[npc].trim()) != 1) {
            return GameServer.fail(1, "猎人不在。");
        }
        if (mine.optInt("cdIsRed") == 1 && mine.optInt("cdEndTime") > server.now()) {
            return GameServer.fail(1, "正在冷却。");
        }
        JSONObject pet = p.getJSONObject("pet");
        int id = pet.getInt("id");
        JSONObject template = petTemplate(server, id);
        if (pet.optInt("ispet") == 1 && (template == null || template.optInt("Group") != 0)) {
            return GameServer.fail(1, "没有这种怪兽。");
        }
        if (!GameServer.pay(role, amount, 0)) {
            return GameServer.fail(1, "金币不足");
        }
        mine.put("NPCStatus", p.optString("NPCStatus", mine.getString("NPCStatus")))
                .put("cdEndTime", p.optInt("cdEndTime")).put("cdIsRed", p.optInt("cdIsRed"));
        JSONObject reply = GameServer.ok();
        if (pet.optInt("ispet") == 1) {
            GameServer.Pet caught = new GameServer.Pet(role.nextPetId++, id);
            caught.level = Math.max(1, pet.optInt("level", 1));
            caught.createTime = server.now();
            role.pets.put(caught.myPetId, caught);
            int star = PetCalls.keepStar(role, caught.myPetId, pet.optInt("starLevel", 1));
            reply.put("newPets", new JSONObject().put("mypId", caught.myPetId).put("pId", id)
                    .put("level", caught.level).put("starLevel", star));
        } else {
            PetCalls.giveFragments(role, id, 1);
        }
        return reply.put("userBase", server.userBase(role));
    }

    /**
     * villagecp/hunter/clearcd (4502, app.village3.HuntCallback mode 1): the kept cooldown's time
     * left when the client asked (opdate, within the drift the client keeps) is paid at the seed's
     * SpeedUp.hunt price (FBPrice diamonds a started block of Time seconds, as the client's
     * CostTable.getHuntCost); the cooldown ends and is no longer red.
     */
    static JSONObject clearHunt(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONObject mine = hunt(role);
        int now = server.now();
        int left = mine.optInt("cdEndTime") - Math.min(p.optInt("opdate", now), now + 120);
        if (left > 0) {
            JSONObject cost = server.seed().getJSONObject("SpeedUp").getJSONObject("hunt");
            int units = (left + cost.getInt("Time") - 1) / cost.getInt("Time");
            if (!GameServer.pay(role, 0, units * cost.getInt("FBPrice"))) {
                return GameServer.fail(1, "钻石不足");
            }
        }
        mine.put("cdEndTime", p.optInt("cdEndTime", now)).put("cdIsRed", 0);
        return GameServer.ok().put("userBase", server.userBase(role));
    }

    // ---- job 63: the gem inlay ----

    /**
     * villagecp/gem/updategem (2006, app.village12.ArenaDungeonSender.sendUpdateGem): the client
     * saves its gem bag ("myGem": freeTimes, NPCStatus, GemFile) and the gems set in its pets
     * ("myPetGem": [{mypId, GemFile}]). The role keeps
     * the bag as "myGem" and each pet's file in "myPetGem" by its myPetId; a pet the role doesn't
     * own is refused.
     */
    static JSONObject updateGem(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONArray petGems = p.optJSONArray("myPetGem");
        for (int i = 0; petGems != null && i < petGems.length(); i++) {
            if (!role.pets.containsKey(petGems.getJSONObject(i).optInt("mypId"))) {
                return GameServer.fail(1, "没有这只宠物。");
            }
        }
        JSONObject bag = p.optJSONObject("myGem");
        if (bag != null) {
            role.tables.put("myGem", bag);
        }
        JSONObject kept = role.tables.optJSONObject("myPetGem");
        if (kept == null) {
            kept = new JSONObject();
            role.tables.put("myPetGem", kept);
        }
        for (int i = 0; petGems != null && i < petGems.length(); i++) {
            JSONObject petGem = petGems.getJSONObject(i);
            kept.put(String.valueOf(petGem.getInt("mypId")), petGem.optString("GemFile"));
        }
        return GameServer.ok().put("userBase", server.userBase(role));
    }

    // ---- job 53: breeding ----

    /**
     * For tests: gives a role a pet of the template at the level (the client sees it with the next
     * manor/index reply, e.g. the day's refresh); returns its myPetId.
     */
    public static int givePet(GameServer server, int uid, int petId, int level) {
        synchronized (server) {
            GameServer.Role role = server.role(uid);
            GameServer.Pet pet = new GameServer.Pet(role.nextPetId++, petId);
            pet.level = level;
            pet.createTime = server.now();
            role.pets.put(pet.myPetId, pet);
            return pet.myPetId;
        }
    }

    /** The role's breeding plots (one per CellFBPrice entry; a free plot starts open). */
    static JSONObject plots(GameServer server, GameServer.Role role) throws JSONException {
        JSONObject mine = role.tables.optJSONObject("myBreed");
        if (mine == null) {
            mine = new JSONObject();
            JSONArray prices = server.seed().getJSONObject("Breed").getJSONArray("CellFBPrice");
            for (int i = 1; i <= prices.length(); i++) {
                mine.put("cell" + i, prices.getJSONObject(i - 1).optInt("FBMoney") > 0 ? 0 : 1)
                        .put("status" + i, 0).put("cdEndTime" + i, 0).put("pId" + i, 0).put("starLevel" + i, 1);
            }
            role.tables.put("myBreed", mine);
        }
        return mine;
    }

    /** The seed's "pet" template of a pet id, or null. */
    static JSONObject petTemplate(GameServer server, int petId) {
        JSONArray rows = server.seed().optJSONArray("pet");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.optJSONObject(i) != null && rows.optJSONObject(i).optInt("ResId", -1) == petId) {
                return rows.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * opencell opens the first locked plot for its CellFBPrice, breed puts two of the role's pets
     * of different kinds (at least pLevelMin) in an open idle plot for breedTime seconds (the young
     * is the kind of the parent with more stars, its star level grows with the parents' levels),
     * clearcd ends the wait for the SpeedUp "breed" price, claim takes the young into the bag. The
     * client pays plots and waits with its crystal (GameState.addGems), so the server charges that.
     */
    private JSONObject breed(GameServer server, GameServer.Role role, String op, JSONObject p) throws JSONException {
        JSONObject config = server.seed().optJSONObject("Breed");
        if (config == null) {
            return GameServer.fail(1, "繁殖未开放");
        }
        JSONObject mine = plots(server, role);
        int cell = p.optInt("cellIndex", -1);
        if (!mine.has("cell" + cell)) {
            return GameServer.fail(-2, "数据错误");
        }
        int now = server.now();
        if (op.equals("opencell")) {
            for (int i = 1; i < cell; i++) {
                if (mine.optInt("cell" + i) == 0) {
                    return GameServer.fail(1, "请先解锁前面的空位");
                }
            }
            int price = config.getJSONArray("CellFBPrice").getJSONObject(cell - 1).optInt("FBMoney");
            if (mine.optInt("cell" + cell) != 0) {
                return GameServer.fail(1, "已经解锁了");
            }
            if (role.values[CRYSTAL] < price) {
                return GameServer.fail(1, "钻石不足。");
            }
            role.values[CRYSTAL] -= price;
            mine.put("cell" + cell, 1);
            return GameServer.ok().put("userBase", server.userBase(role));
        }
        if (op.equals("breed")) {
            if (mine.optInt("cell" + cell) == 0 || mine.optInt("status" + cell) != 0) {
                return GameServer.fail(1, "没有空位啦。");
            }
            GameServer.Pet first = role.pets.get(p.optInt("id1", -1));
            GameServer.Pet second = role.pets.get(p.optInt("id2", -1));
            if (first == null || second == null || first.petId == second.petId
                    || first.level < config.optInt("pLevelMin") || second.level < config.optInt("pLevelMin")) {
                return GameServer.fail(1, "必须选择两只怪兽才能繁殖。");
            }
            JSONObject a = petTemplate(server, first.petId);
            JSONObject b = petTemplate(server, second.petId);
            int young = b != null && (a == null || b.optInt("Star") > a.optInt("Star")) ? second.petId : first.petId;
            int star = Math.min(5, 1 + (first.level + second.level) / 20);
            mine.put("status" + cell, 1).put("cdEndTime" + cell, now + config.optInt("breedTime"))
                    .put("pId" + cell, young).put("starLevel" + cell, star);
            return GameServer.ok().put("pId", young).put("starLevel", star);
        }
        if (op.equals("clearcd")) {
            int left = mine.optInt("cdEndTime" + cell) - now;
            if (mine.optInt("status" + cell) != 1 || left <= 0) {
                return GameServer.fail(1, "已经孵化了");
            }
            JSONObject speed = server.seed().optJSONObject("SpeedUp");
            JSONObject rate = speed == null ? null : speed.optJSONObject("breed");
            if (rate == null) {
                return GameServer.fail(1, "不能加速");
            }
            int units = (left + rate.optInt("Time") - 1) / rate.optInt("Time");
            int price = units * rate.optInt("FBPrice");
            if (role.values[CRYSTAL] < price) {
                return GameServer.fail(1, "钻石不足。");
            }
            role.values[CRYSTAL] -= price;
            mine.put("cdEndTime" + cell, now);
            return GameServer.ok().put("userBase", server.userBase(role));
        }
        if (op.equals("claim")) {
            if (mine.optInt("status" + cell) != 1 || mine.optInt("cdEndTime" + cell) > now) {
                return GameServer.fail(1, "还没有孵化");
            }
            GameServer.Pet pet = new GameServer.Pet(role.nextPetId++, mine.optInt("pId" + cell));
            pet.createTime = now;
            role.pets.put(pet.myPetId, pet);
            mine.put("status" + cell, 0).put("cdEndTime" + cell, 0).put("pId" + cell, 0);
            // The young has the plot's star level.
            int star = PetCalls.keepStar(role, pet.myPetId, mine.optInt("starLevel" + cell, 1));
            JSONObject node = new JSONObject().put("mypId", pet.myPetId).put("pId", pet.petId)
                    .put("pLevel", pet.level).put("level", pet.level).put("dateline", now)
                    .put("starLevel", star);
            return GameServer.ok().put("newPets", node).put("userBase", server.userBase(role));
        }
        return GameServer.fail(1, "测试服务器不支持的操作 " + op);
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
        int today = GameServer.day(server.now());
        int first = GameServer.day(mine.optInt("createDateline"));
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
        JSONArray mine = role.table("myArtifacts");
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

    /**
     * villagecp/user/manaReceive (6503): the free strength gift of the seed's "ExtraMana" {income,
     * time: [second offsets within a day]}: "income" strength, once per gift time. It is refused
     * (code 1) unless a gift time has passed since the last receive, which the role keeps in
     * "myExtraMana" {manaDate} (server seconds; 0 before the first).
     */
    private JSONObject manaReceive(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONObject gift = server.seed().optJSONObject("ExtraMana");
        JSONArray times = gift == null ? null : gift.optJSONArray("time");
        if (times == null || times.length() == 0) {
            return GameServer.fail(-2, "数据错误");
        }
        int income = gift.optInt("income");
        if (p.optInt("income", -1) != income) {
            return GameServer.fail(-2, "数据错误");
        }
        JSONObject mine = role.tables.optJSONObject("myExtraMana");
        if (mine == null) {
            mine = new JSONObject().put("manaDate", 0);
            role.tables.put("myExtraMana", mine);
        }
        int now = server.now();
        // the latest gift time before now (today's, else yesterday's last)
        int dayStart = now / 86400 * 86400;
        int latest = -1;
        for (int day = dayStart; latest < 0 && day >= dayStart - 86400; day -= 86400) {
            for (int i = 0; i < times.length(); i++) {
                int time = day + times.optInt(i);
                if (time < now && time > latest) {
                    latest = time;
                }
            }
        }
        if (mine.optInt("manaDate") >= latest) {
            return GameServer.fail(1, "还没到下次赠送体力的时间");
        }
        mine.put("manaDate", now);
        role.values[STRENGTH] += income;
        return GameServer.ok().put("userBase", server.userBase(role));
    }

    /**
     * villagecp/user/onlineAmt (1095): the flying treasure chest that the own manor sends over the
     * world (app.city.ManorScene, feature flytreasurechest) was tapped; its gold is the seed's
     * "FlyTreasureChest" Amt plus LevelAmt a level above the first, Times chests a server day (the
     * role's "myFlyTreasureChest": day, times). The client adds the Amt it is told (none past the
     * day's chests).
     */
    private JSONObject onlineAmt(GameServer server, GameServer.Role role) throws JSONException {
        JSONObject chest = server.seed().optJSONObject("FlyTreasureChest");
        if (chest == null) {
            return GameServer.fail(1, "没有宝箱。");
        }
        JSONObject mine = role.tables.optJSONObject("myFlyTreasureChest");
        int today = GameServer.day(server.now());
        if (mine == null || mine.optInt("day") != today) {
            mine = new JSONObject().put("day", today).put("times", 0);
            role.tables.put("myFlyTreasureChest", mine);
        }
        if (mine.optInt("times") >= chest.optInt("Times")) {
            return GameServer.fail(1, "今天的宝箱已经领完了。");
        }
        mine.put("times", mine.optInt("times") + 1);
        int amt = chest.optInt("Amt") + chest.optInt("LevelAmt") * Math.max(0, role.values[GameServer.LEVEL] - 1);
        role.values[GameServer.GOLD] += amt;
        return GameServer.ok().put("Amt", amt).put("userBase", server.userBase(role));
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
        JSONArray mine = role.table("myTech");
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
        // The hunter (job 55, app.village3.HuntScene): its rules "PetHunter" (app.cooldown.
        // CooldownState.loadConfig), six wild pets 11-16 (Group 0, Star 1: what the hunters
        // catch), their fragments 1011-1016 (petFragment rows of takeType 0: the six slots), the
        // hunter's clear-cooldown price (SpeedUp.hunt) and the names.
        seed.put("PetHunter", new JSONObject().put("CDTime", 600).put("MaxCDTime", 1800).put("StarRate", "60,30,10"));
        JSONArray petRows = seed.optJSONArray("pet");
        if (petRows == null) {
            petRows = new JSONArray();
            seed.put("pet", petRows);
        }
        JSONArray fragments = seed.optJSONArray("petFragment");
        if (fragments == null) {
            fragments = new JSONArray();
            seed.put("petFragment", fragments);
        }
        JSONObject npcNames = seed.optJSONObject("NPC");
        if (npcNames == null) {
            npcNames = new JSONObject();
            seed.put("NPC", npcNames);
        }
        String[] wild = { "野狼", "山猫", "飞鹰", "野猪", "毒蛇", "狐狸" };
        for (int i = 0; i < wild.length; i++) {
            int id = 11 + i;
            int race = 101 + i % 3;
            petRows.put(new JSONObject().put("ResId", id).put("Race", race).put("Star", 1).put("Power", 50)
                    .put("Exp", 0).put("Image", 1).put("Kind", race).put("Sort", id).put("Group", 0)
                    .put("Level", 1).put("Price", 100).put("NameId", id).put("Desc", wild[i]).put("Name", wild[i])
                    .put("ZhiYe", 1).put("pFamilyId", race).put("JueZhaoId", id).put("HP", 100).put("WuLi", 20)
                    .put("JueJi", 15).put("FaShu", 15).put("BaoJi", 5).put("MingZhong", 90).put("ShanBi", 5)
                    .put("GeDang", 5).put("RenXing", 5).put("PoJi", 5).put("BiSha", 5));
            fragments.put(new JSONObject().put("psId", 1000 + id).put("exchangepId", id).put("takeType", 0)
                    .put("exchangeNum", 10).put("starLevel", 1).put("buyType", 1).put("psPrice", 5));
            npcNames.put(String.valueOf(id), wild[i]).put(String.valueOf(1000 + id), wild[i] + "碎片");
        }
        npcNames.put("3010", "猎人");
        // The strength trade's daily target (app.activity2.ActivityManager.manaTradeTask), added to
        // the daily targets another part wrote: its row (index 115, slot 14) opens the trade
        // (app.menu.MenuActionHandler).
        JSONObject dailyTarget = seed.optJSONObject("DailyTarget");
        if (dailyTarget != null && dailyTarget.optJSONArray("items") != null) {
            dailyTarget.getJSONArray("items").put(new JSONObject().put("name", "manaTrade").put("item", "补充体力")
                    .put("score", 10).put("timesMax", 2).put("index", 115));
        }
        // The geo map (job 56): trips and moves by the km (app.travel.TravelSchedule
        // .parseTravelTimes), and the radar (jobs 54, 72: app.travel.radar.RadarRule
        // .parseRadarConfig: levels, the cooldown step Time and its limit TimeMax, the catch
        // experience A-D, the star weights) with its clear-cooldown price SpeedUp.radar.
        seed.put("Residence", new JSONObject()
                .put("Travel", new JSONObject().put("FBPricePKM", 2).put("duration", 7200))
                .put("Move", new JSONObject().put("FBPricePKM", 5).put("CDTime", 3 * 86400)));
        JSONArray radarRules = new JSONArray();
        for (int level = 1; level <= 3; level++) {
            radarRules.put(new JSONObject().put("radarLevel", level).put("userLevel", 1 + 5 * (level - 1))
                    .put("FBPrice", 20 * (level - 1)).put("pLevelMin", 1 + 2 * (level - 1)).put("pLevelMax", 5 + 3 * (level - 1)));
        }
        seed.put("PetCatch", new JSONObject().put("RadarRule", radarRules).put("Time", 300).put("TimeMax", 1800)
                .put("Exp", new JSONObject().put("A", 0).put("B", 10).put("C", 1).put("D", 0)).put("StarRate", "60|30|10"));
        JSONObject huntSpeedUp = seed.optJSONObject("SpeedUp");
        if (huntSpeedUp == null) {
            huntSpeedUp = new JSONObject();
            seed.put("SpeedUp", huntSpeedUp);
        }
        huntSpeedUp.put("hunt", new JSONObject().put("Time", 600).put("FBPrice", 1));
        huntSpeedUp.put("radar", new JSONObject().put("Time", 600).put("FBPrice", 2));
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
            // The geo map's hunt (job 72, MapScene button 12) is a VIP privilege, from VIP 1 on.
            privileges.getJSONObject(i).put("easyCatch", i >= 1);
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
        // The refining levels 0..15 (artifact: app.artifact2.ForgeScreen, ArtifactCalls): refine
        // stones (900) and coins and crystals a try; level 1 always succeeds, a failure drops 2-4
        // a level and destroys 5 and up; 15 is the top.
        JSONArray levels = new JSONArray();
        for (int level = 0; level <= 15; level++) {
            int n = Math.max(1, level);
            levels.put(new JSONObject().put("aLevel", level).put("chances", level >= 15 ? 0 : Math.max(10, 120 - 20 * n))
                    .put("gold", 500 * n).put("YueLi", 20 * n).put("punish", level <= 1 ? level : level < 5 ? level - 1 : -1)
                    .put("resolve", 10 * n).put("color", Math.min(6, 1 + level / 3))
                    .put("stuff", "900|" + n).put("HP", 10 * level).put("PG", 5 * level).put("PF", 5 * level)
                    .put("JG", 0).put("JF", 0).put("FG", 0).put("FF", 0).put("BJ", 0).put("RX", 0).put("GD", 0)
                    .put("PJ", 0).put("MZ", 0).put("BS", 0).put("SB", 0));
        }
        JSONArray forge = new JSONArray();
        forge.put(new JSONObject().put("id", 121).put("stuff", "0|500;2001|3;2002|2").put("hole1", "HP;PG;PF")
                .put("hole2", "JG;JF").put("hole3", "BJ;MZ").put("lifeskill", "1:2|0|15;2|0|30"));
        forge.put(new JSONObject().put("id", 122).put("stuff", "0|2000;2001|5;2002|5").put("hole1", "FG;FF")
                .put("hole2", "JG;JF").put("hole3", "BJ;MZ").put("lifeskill", "1:2|0|20;2|0|40"));
        seed.put("Artifacts", new JSONObject().put("unlockFBPrice", 10).put("needLevel", "1|10")
                .put("needPetLevel", "1|10|20|30|40|50").put("StuffFBPrice", 5).put("YueLiFBPrice", 1)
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
        // Breeding (app.land.LandModel.loadConfig): plots by price (0 = open from the start), the
        // pets' lowest level and the breeding time; the SpeedUp price of a wait.
        seed.put("Breed", new JSONObject().put("pLevelMin", 1).put("breedTime", 3600)
                .put("CellFBPrice", new JSONArray().put(new JSONObject().put("FBMoney", 0))
                        .put(new JSONObject().put("FBMoney", 20)).put(new JSONObject().put("FBMoney", 50))));
        JSONObject speedUp = seed.optJSONObject("SpeedUp");
        if (speedUp != null && !speedUp.has("breed")) {
            speedUp.put("breed", new JSONObject().put("Time", 600).put("FBPrice", 1));
        }
        seed.put("VillageStatement", new JSONObject().put("1", "欢迎来到我们的村庄|愿你在这里收获满满"));
        // The flying treasure chest's gold (villagecp/user/onlineAmt): Amt, LevelAmt a level above
        // the first, Times chests a day.
        if (!seed.has("FlyTreasureChest")) {
            seed.put("FlyTreasureChest", new JSONObject().put("Amt", 100).put("LevelAmt", 20).put("Times", 5));
        }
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
