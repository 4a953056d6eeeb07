/*
 * Stand-in, not part of the product: the game server's answers to the pet calls that
 * GameServer.java does not answer itself (pet training, contracts, pet-gift evolution, talent
 * inheritance, the pet shop), and the seed tables the pet screens read. State is kept per role:
 * values (gold, diamonds, soul, YueLi), the role's pets and role.tables ("myContract", which the
 * manor reply hands back to the client's ContractStore).
 *
 * Answered (module/action/op, request code): villagecp/pettrain/save (6011), villagecp/contract/
 * upLevel (7500), villagecp/petgift/evolutionpetgift (6300), villagecp/succession/succession
 * (6900), villagecp/tradepet/buyPet (1096), villagecp/tradepet/clearcd (1108), manorcp/pet/
 * addPetsOnce (1110, role.tables "myPetsOnce"), manorcp/pet/strengthen (1086, fusion).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PetCalls implements GameServer.Calls {

    /** The pet house's building template id (seed "habitats"). */
    public static final int PET_HOUSE = 1101;

    /** Values the pet calls spend, as the client's GameState adds to them. */
    static final int YUELI = 7;
    static final int SOUL = 8;
    /** The yellow diamonds (the value 8200's MoneyHandler writes). */
    static final int YELLOW = 18;

    /** The timed gift's pet template and its group; the gift's price in gold and its end. */
    static final int GIFT_PET = 4;
    static final int GIFT_GROUP = 4;
    static final int GIFT_GOLD = 100000;
    static final int GIFT_END = 1357056000;

    /** Gives a role a pet (as a reward or a shop purchase would) and returns its id. */
    public static int givePet(GameServer.Role role, int templateId, int level, int createTime) {
        GameServer.Pet pet = new GameServer.Pet(role.nextPetId++, templateId);
        pet.level = level;
        pet.createTime = createTime;
        role.pets.put(pet.myPetId, pet);
        return pet.myPetId;
    }

    /** Gives the role pet fragments of the exchange psId (kept in its table "myFragment"). */
    public static void giveFragments(GameServer.Role role, int psId, int count) {
        try {
            JSONObject mine = role.tables.optJSONObject("myFragment");
            if (mine == null) {
                mine = new JSONObject();
                role.tables.put("myFragment", mine);
            }
            mine.put(String.valueOf(psId), mine.optInt(String.valueOf(psId), 0) + count);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * villagecp/petfragment/exchange (8100): psId's exchangeNum fragments (seed petFragment) buy
     * the pet exchangepId; with isConfirm 1 the fragments short are paid at psPrice each (buyType 1
     * diamonds, 2 yellow diamonds, value 18) and every fragment is used. The pet is "newPets".
     */
    private JSONObject exchangeFragments(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        int psId = p.optInt("psId", -1);
        JSONArray rows = server.seed().optJSONArray("petFragment");
        JSONObject row = null;
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.getJSONObject(i).optInt("psId") == psId) {
                row = rows.getJSONObject(i);
            }
        }
        if (row == null) {
            return GameServer.fail(-2, "没有这种碎片");
        }
        JSONObject mine = role.tables.optJSONObject("myFragment");
        int owned = mine == null ? 0 : mine.optInt(String.valueOf(psId), 0);
        int need = row.optInt("exchangeNum");
        if (owned < need) {
            if (p.optInt("isConfirm", 0) != 1 || row.optInt("buyType") == 0) {
                return GameServer.fail(-2, "怪兽碎片不够");
            }
            int cost = (need - owned) * row.optInt("psPrice");
            int currency = row.optInt("buyType") == 1 ? GameServer.DIAMONDS : YELLOW;
            if (role.values[currency] < cost) {
                return GameServer.fail(-2, "余额不足");
            }
            role.values[currency] -= cost;
            need = owned;
        }
        giveFragments(role, psId, -need);
        int now = server.now();
        int id = givePet(role, row.optInt("exchangepId"), 1, now);
        GameServer.Pet pet = role.pets.get(id);
        // The pet has the row's star level.
        keepStar(role, id, row.optInt("starLevel", 1));
        JSONObject node = new JSONObject().put("mypId", pet.myPetId).put("pId", pet.petId).put("level", 1)
                .put("pLevel", 1).put("dateline", now);
        addExtra(role, pet, node);
        return GameServer.ok().put("newPets", node).put("userBase", server.userBase(role));
    }

    /**
     * manorcp/pet/addPetsOnce (1110, app.pet.PetManager.sendNewPets, once a session): the templates
     * ("pids", a comma list) of pets the client holds, in its bag or its temporary bag, that its
     * codex (PetManager.ownedIds) lacks; the client changes nothing itself. Each must be the
     * template of a pet of the role; the role keeps each once, in its table "myPetsOnce", which
     * the manor load sends back.
     */
    private JSONObject addPetsOnce(GameServer.Role role, JSONObject p) throws JSONException {
        java.util.List<Integer> templates = new java.util.ArrayList<Integer>();
        for (String part : p.optString("pids", "").split(",")) {
            if (part.trim().length() > 0) {
                templates.add(GameServer.parseInt(part.trim()));
            }
        }
        for (int templateId : templates) {
            boolean held = false;
            for (GameServer.Pet pet : role.pets.values()) {
                held |= pet.petId == templateId;
            }
            if (!held) {
                return GameServer.fail(-2, "宠物不存在");
            }
        }
        JSONArray kept = role.table("myPetsOnce");
        for (int templateId : templates) {
            boolean known = false;
            for (int i = 0; i < kept.length(); i++) {
                known |= kept.getInt(i) == templateId;
            }
            if (!known) {
                kept.put(templateId);
            }
        }
        return GameServer.ok();
    }

    /** Puts a finished building of the template at (x, y) on the role's manor; returns its id. */
    public static int giveBuilding(GameServer.Role role, int configId, int x, int y, int level) {
        GameServer.Building b = new GameServer.Building(role.nextBuildingId++);
        b.configId = configId;
        b.x = x;
        b.y = y;
        b.level = level;
        role.buildings.put(b.id, b);
        return b.id;
    }

    /**
     * What GameServer.Pet does not keep, for one pet: trained stats (WuLi, JueJi, FaShu), gifts
     * (petGift), inheritance marks (Succession, Inherit); kept in role.tables "petExtra" by pet id.
     */
    /**
     * Keeps a new pet's star level, at least 1 as the client's Pet.load takes it, for its income
     * (GameServer.income) and the next manor load; returns it.
     */
    static int keepStar(GameServer.Role role, int myPetId, int star) throws JSONException {
        star = Math.max(1, star);
        extra(role, myPetId).put("starLevel", star);
        return star;
    }

    public static JSONObject extra(GameServer.Role role, int myPetId) throws JSONException {
        JSONObject all = role.tables.optJSONObject("petExtra");
        if (all == null) {
            all = new JSONObject();
            role.tables.put("petExtra", all);
        }
        JSONObject node = all.optJSONObject(String.valueOf(myPetId));
        if (node == null) {
            // A pet starts with its seven gifts (app.pet.Pet.load petGift, game.role.Equipment
            // keys HP PG PF JG JF FF FG) at level 1, colour 1.
            JSONObject gifts = new JSONObject();
            String[] types = { "HP", "PG", "PF", "JG", "JF", "FF", "FG" };
            for (int i = 0; i < types.length; i++) {
                gifts.put(types[i], new JSONObject().put("ResId", i + 1).put("Level", 1).put("Color", 1));
            }
            node = new JSONObject().put("petGift", gifts);
            all.put(String.valueOf(myPetId), node);
        }
        return node;
    }

    /** Puts what PetCalls keeps for the pet (extra) into a pet row the client loads (Pet.load). */
    public static void addExtra(GameServer.Role role, GameServer.Pet pet, JSONObject node) throws JSONException {
        JSONObject kept = extra(role, pet.myPetId);
        Iterator<?> keys = kept.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            node.put(key, kept.get(key));
        }
    }

    @Override
    public JSONObject answer(GameServer server, GameServer.Role role, String name, JSONObject p)
            throws JSONException {
        if (role == null) {
            return null;
        }
        switch (name) {
            case "villagecp/petfragment/exchange":
                return exchangeFragments(server, role, p);
            case "villagecp/pettrain/save":
                return train(role, p);
            case "villagecp/contract/upLevel":
                return contract(server, role, p);
            case "villagecp/petgift/evolutionpetgift":
                return evolve(server, role, p);
            case "villagecp/succession/succession":
                return succession(server, role, p);
            case "villagecp/tradepet/buyPet":
                return buyPet(server, role, p);
            case "villagecp/tradepet/clearcd":
                return clearTrade(server, role);
            case "manorcp/pet/strengthen":
                return strengthen(server, role, p);
            case "manorcp/pet/addPetsOnce":
                return addPetsOnce(role, p);
            default:
                return null;
        }
    }

    /** A pet template's row of the seed "pet" (ResId), or null. */
    private static JSONObject template(GameServer server, int templateId) throws JSONException {
        return template(server.seed().optJSONArray("pet"), templateId);
    }

    static JSONObject template(JSONArray rows, int templateId) throws JSONException {
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.getJSONObject(i).optInt("ResId", -1) == templateId) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The experience a pet needs to leave the level (seed petLevel UpExp), 0 past the table. */
    private static int upExp(GameServer server, int level) {
        JSONArray levels = server.seed().optJSONArray("petLevel");
        JSONObject row = levels == null ? null : levels.optJSONObject(level - 1);
        return row == null ? 0 : row.optInt("UpExp", 0);
    }

    /**
     * manorcp/pet/strengthen (1086): the pets of "id1" (a comma list: owned, not the target, no
     * repeats) are fused into pet "id" and are gone afterwards. Each is worth the UpExp of its level,
     * PetSetting StrengthenBonus percent more when it is of the target's template, as much less when
     * of another race, times StrengthenRate; the target takes the sum as experience and levels up
     * while it covers the level's UpExp. The client's "pLevel" must be the level so reached. A pet
     * working in a building has it settled first (settlementDate, settlementMoney: the building
     * keeps what it earned, GameServer.settle).
     */
    private JSONObject strengthen(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        GameServer.Pet pet = role.pets.get(p.optInt("id", -1));
        if (pet == null) {
            return GameServer.fail(-2, "宠物不存在");
        }
        java.util.List<Integer> donors = new java.util.ArrayList<Integer>();
        for (String part : p.optString("id1", "").split(",")) {
            if (part.trim().length() > 0) {
                try {
                    donors.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException e) {
                    return GameServer.fail(-4, "id1 不对");
                }
            }
        }
        if (donors.isEmpty()) {
            return GameServer.fail(-2, "没有选择宠物");
        }
        JSONObject settings = server.seed().optJSONObject("PetSetting");
        int bonus = settings == null ? 0 : settings.optInt("StrengthenBonus", 0);
        int rate = settings == null ? 0 : settings.optInt("StrengthenRate", 0);
        JSONObject target = template(server, pet.petId);
        int worth = 0;
        for (int id : donors) {
            GameServer.Pet donor = role.pets.get(id);
            if (donor == null || id == pet.myPetId || donors.indexOf(id) != donors.lastIndexOf(id)) {
                return GameServer.fail(-2, "宠物不存在");
            }
            JSONObject row = template(server, donor.petId);
            int value = upExp(server, donor.level);
            if (target != null && row != null && row.optInt("Race") == target.optInt("Race")) {
                if (donor.petId == pet.petId) {
                    value += bonus * value / 100;
                }
            } else {
                value -= bonus * value / 100;
            }
            worth += value * rate;
        }
        int level = pet.level;
        int exp = pet.exp + worth;
        while (upExp(server, level) > 0 && exp >= upExp(server, level)) {
            exp -= upExp(server, level);
            level++;
        }
        if (p.optInt("pLevel", -1) != level) {
            return GameServer.fail(-2, "等级不对");
        }
        for (GameServer.Building b : role.buildings.values()) {
            if (b.petIds.contains(pet.myPetId)) {
                server.settle(role, b, p);
            }
        }
        for (int id : donors) {
            role.pets.remove(id);
            for (GameServer.Building b : role.buildings.values()) {
                b.petIds.remove(Integer.valueOf(id));
            }
        }
        pet.level = level;
        pet.exp = exp;
        JSONObject node = new JSONObject().put("mypId", pet.myPetId).put("pId", pet.petId).put("pLevel", level)
                .put("pLevelExp", exp).put("pUpLevelExp", upExp(server, level)).put("dateline", pet.createTime);
        return GameServer.ok().put("mypet", node).put("userBase", server.userBase(role));
    }

    /** pettrain/save (6011): the training result the player kept (the training was paid by 6010). */
    private JSONObject train(GameServer.Role role, JSONObject p) throws JSONException {
        GameServer.Pet pet = role.pets.get(p.optInt("mypId", -1));
        if (pet == null) {
            return GameServer.fail(-2, "宠物不存在");
        }
        JSONObject kept = extra(role, pet.myPetId);
        for (String stat : new String[] { "WuLi", "JueJi", "FaShu" }) {
            if (p.has(stat)) {
                kept.put(stat, Math.max(0, p.optInt(stat)));
            }
        }
        return GameServer.ok().put("mypId", pet.myPetId);
    }

    /**
     * contract/upLevel (7500): the pet's contract moves one row down the "Contract" table (a pet
     * without one stands at the first row; act "new" is its first move, "update" a later one). The
     * pet's level must reach the row's level; the row's soul is paid.
     */
    private JSONObject contract(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        int petId = p.optInt("mypId", -1);
        GameServer.Pet pet = role.pets.get(petId);
        if (pet == null) {
            return GameServer.fail(-2, "宠物不存在");
        }
        JSONArray rows = server.seed().optJSONArray("Contract");
        if (rows == null || rows.length() == 0) {
            return GameServer.fail(-2, "没有契约");
        }
        JSONArray owned = role.table("myContract");
        JSONObject mine = null;
        for (int i = 0; i < owned.length(); i++) {
            if (owned.getJSONObject(i).optInt("mypId") == petId) {
                mine = owned.getJSONObject(i);
            }
        }
        boolean isNew = "new".equals(p.optString("act"));
        if (isNew != (mine == null)) {
            return GameServer.fail(-2, isNew ? "已经签订过契约" : "还没有签订契约");
        }
        int current = mine == null ? rows.getJSONObject(0).optInt("contractId") : mine.optInt("contractId");
        int at = -1;
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optInt("contractId") == current) {
                at = i;
            }
        }
        JSONObject row = at + 1 < rows.length() ? rows.getJSONObject(at + 1) : null;
        if (row == null || row.optInt("contractId") != p.optInt("contractId", -1)) {
            return GameServer.fail(-2, "契约只能逐级提升");
        }
        if (pet.level < row.optInt("level", 0)) {
            return GameServer.fail(-2, "怪兽等级不足");
        }
        int soul = row.optInt("soul", 0);
        if (role.values[SOUL] < soul) {
            return GameServer.fail(-2, "灵魂不足");
        }
        role.values[SOUL] -= soul;
        if (mine == null) {
            mine = new JSONObject().put("mypId", petId);
            owned.put(mine);
        }
        mine.put("contractId", row.optInt("contractId"));
        return GameServer.ok().put("myContract", owned).put("userBase", server.userBase(role));
    }

    /**
     * petgift/evolutionpetgift (6300): the pet's gift of one type (petGift {type: {ResId, Color}})
     * rises one colour by the seed's GiftColor formula of that colour and type ("minYueLi;id|n;...").
     * The plain way: YueLi is the formula's and giftStuff its materials (id: n), all held. The
     * diamond way (FBAmt): YueLi and giftStuff ("-n") are what the player holds of them, and FBAmt
     * pays the rest: the missing YueLi at UpgradePrice LevelPrice, each missing material at
     * ItemPrice. YueLi (value 7) and the materials (myStuff) are spent; the gift keeps its level.
     */
    private JSONObject evolve(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        GameServer.Pet pet = role.pets.get(p.optInt("mypId", -1));
        if (pet == null) {
            return GameServer.fail(-2, "宠物不存在");
        }
        JSONObject asked = p.optJSONObject("petGift");
        if (asked == null || asked.length() != 1) {
            return GameServer.fail(-4, "缺少 petGift");
        }
        String type = asked.keys().next();
        JSONObject gifts = extra(role, pet.myPetId).getJSONObject("petGift");
        JSONObject gift = gifts.optJSONObject(type);
        if (gift == null) {
            return GameServer.fail(-2, "该怪兽没有天赋");
        }
        int color = gift.optInt("Color", 1) + 1;
        if (asked.getJSONObject(type).optInt("Color") != color) {
            return GameServer.fail(-2, "天赋品质不对");
        }
        String formula = giftFormula(server, color, type);
        if (formula == null) {
            return GameServer.fail(-2, "天赋已经达到最高品质");
        }
        int minYueLi = 0;
        Map<String, Integer> need = new HashMap<String, Integer>();
        for (String part : formula.split(";")) {
            String[] pair = part.split("\\|");
            if (pair.length == 1) {
                minYueLi = Integer.parseInt(pair[0].trim());
            } else {
                need.put(pair[0].trim(), Integer.parseInt(pair[1].trim()));
            }
        }
        JSONObject stuff = VillageCalls.stuff(role);
        JSONObject sent = p.optJSONObject("giftStuff");
        if (sent == null) {
            sent = new JSONObject();
        }
        int fb = p.optInt("FBAmt", 0);
        int yueLi = p.optInt("YueLi", 0);
        Map<String, Integer> used = new HashMap<String, Integer>();
        if (fb == 0) {
            if (yueLi != minYueLi) {
                return GameServer.fail(-2, "阅历不对");
            }
            for (Map.Entry<String, Integer> e : need.entrySet()) {
                if (e.getValue() != 0 && sent.optInt(e.getKey(), 0) != e.getValue()) {
                    return GameServer.fail(-2, "材料不对");
                }
                used.put(e.getKey(), e.getValue());
            }
        } else {
            int missing = 0;
            for (Map.Entry<String, Integer> e : need.entrySet()) {
                int n = -sent.optInt(e.getKey(), 0);
                if (n < 0 || n > e.getValue()) {
                    return GameServer.fail(-2, "材料不对");
                }
                used.put(e.getKey(), n);
                missing += e.getValue() - n;
            }
            JSONObject prices = server.seed().optJSONObject("UpgradePrice");
            if (yueLi < 0 || yueLi > minYueLi || prices == null || fb != (minYueLi - yueLi)
                    * prices.optInt("LevelPrice") + missing * prices.optInt("ItemPrice")) {
                return GameServer.fail(-2, "价格不对");
            }
        }
        for (Map.Entry<String, Integer> e : used.entrySet()) {
            if (stuff.optInt(e.getKey(), 0) < e.getValue()) {
                return GameServer.fail(-2, "材料不足");
            }
        }
        if (role.values[YUELI] < yueLi) {
            return GameServer.fail(-2, "魔晶不足");
        }
        if (!GameServer.pay(role, 0, fb)) {
            return GameServer.fail(-2, "钻石不足");
        }
        role.values[YUELI] -= yueLi;
        for (Map.Entry<String, Integer> e : used.entrySet()) {
            int left = stuff.optInt(e.getKey(), 0) - e.getValue();
            if (left > 0) {
                stuff.put(e.getKey(), left);
            } else {
                stuff.remove(e.getKey());
            }
        }
        gift.put("Color", color);
        return GameServer.ok().put("mypId", pet.myPetId).put("petGift", gifts)
                .put("userBase", server.userBase(role));
    }

    /** The seed's GiftColor formula of the colour for a gift type (HP, PG ...), or null. */
    private static String giftFormula(GameServer server, int color, String type) throws JSONException {
        JSONObject config = server.seed().optJSONObject("GiftColor");
        JSONArray rows = config == null ? null : config.optJSONArray("Formula");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optInt("color") == color && row.has(type)) {
                return row.getString(type);
            }
        }
        return null;
    }

    /** The position of a contract id in the seed's Contract table, -1 when none. */
    private static int contractIndex(GameServer server, int contractId) throws JSONException {
        JSONArray rows = server.seed().optJSONArray("Contract");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.getJSONObject(i).optInt("contractId") == contractId) {
                return i;
            }
        }
        return -1;
    }

    /** The role's contract row of the pet (role.tables myContract), or null. */
    private static JSONObject contractOf(GameServer.Role role, int myPetId) throws JSONException {
        JSONArray owned = role.tables.optJSONArray("myContract");
        for (int i = 0; owned != null && i < owned.length(); i++) {
            if (owned.getJSONObject(i).optInt("mypId") == myPetId) {
                return owned.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * succession/succession (6900): pet B inherits from pet A by the seed's "Succession" rules
     * (the gold way, Succession, or the diamond way, FBSuccession, when FBAmt is sent). A needs
     * the level gLevel, a gift of at least that level and no earlier inheritance; B the same
     * quality (Star) and no earlier inheritance. B keeps each of its values unless A's share is
     * higher: level (gold: A's level * pLevel_B / 100; diamonds: A's level - pLevel_B), each gift's
     * tier (A's) and level (A's - gLevel_B, at least 1), WuLi/JueJi/FaShu (A's * percent / 100) and
     * the contract (A's position in Contract - contract). The price: gold Amt = level / M * N and
     * YueLi (value 7) = level / M * O, or diamonds FBAmt = level / M rounded up * N. A is marked as
     * passed on (Succession), B as inherited (Inherit).
     */
    private JSONObject succession(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        GameServer.Pet a = role.pets.get(p.optInt("mypId_A", -1));
        GameServer.Pet b = role.pets.get(p.optInt("mypId_B", -1));
        if (a == null || b == null || a == b) {
            return GameServer.fail(-2, "宠物不存在");
        }
        JSONObject rules = server.seed().optJSONObject("Succession");
        if (rules == null) {
            return GameServer.fail(-2, "没有传承规则");
        }
        boolean diamonds = p.optInt("FBAmt", 0) > 0;
        JSONObject way = rules.optJSONObject(diamonds ? "FBSuccession" : "Succession");
        JSONObject extraA = extra(role, a.myPetId);
        JSONObject extraB = extra(role, b.myPetId);
        int gLevel = rules.optInt("gLevel");
        boolean giftReady = false;
        JSONObject giftsA = extraA.optJSONObject("petGift");
        JSONObject giftsB = extraB.optJSONObject("petGift");
        Iterator<?> types = giftsA.keys();
        while (types.hasNext()) {
            giftReady |= giftsA.getJSONObject((String) types.next()).optInt("Level") >= gLevel;
        }
        if (extraA.optInt("Succession") > 0 || a.level < gLevel || !giftReady) {
            return GameServer.fail(-2, "该怪兽不能传承");
        }
        JSONObject templateA = template(server, a.petId);
        JSONObject templateB = template(server, b.petId);
        if (extraB.optInt("Inherit") > 0 || templateA == null || templateB == null
                || templateA.optInt("Star") != templateB.optInt("Star")) {
            return GameServer.fail(-2, "该怪兽不能继承");
        }
        int steps = diamonds ? (a.level + way.optInt("M") - 1) / way.optInt("M") : a.level / way.optInt("M");
        int gold = diamonds ? 0 : steps * way.optInt("N");
        int yueLi = diamonds ? 0 : steps * way.optInt("O");
        int fb = diamonds ? steps * way.optInt("N") : 0;
        if (p.optInt("Amt", 0) != gold || p.optInt("YueLi", 0) != yueLi || p.optInt("FBAmt", 0) != fb) {
            return GameServer.fail(-2, "价格不对");
        }
        if (role.values[YUELI] < yueLi || !GameServer.pay(role, gold, fb)) {
            return GameServer.fail(-2, "余额不足");
        }
        role.values[YUELI] -= yueLi;
        int level = diamonds ? a.level - way.optInt("pLevel_B") : a.level * way.optInt("pLevel_B") / 100;
        if (level > b.level) {
            b.level = level;
            b.exp = 0;
        }
        for (String stat : new String[] { "WuLi", "JueJi", "FaShu" }) {
            extraB.put(stat, Math.max(extraB.optInt(stat), extraA.optInt(stat) * way.optInt(stat) / 100));
        }
        types = giftsA.keys();
        while (types.hasNext()) {
            String type = (String) types.next();
            JSONObject giftA = giftsA.getJSONObject(type);
            JSONObject giftB = giftsB.optJSONObject(type);
            if (giftB == null) {
                giftB = new JSONObject(giftA.toString()).put("Level", 1).put("Color", 1);
                giftsB.put(type, giftB);
            }
            giftB.put("Color", Math.max(giftB.optInt("Color"), giftA.optInt("Color")));
            giftB.put("Level", Math.max(giftB.optInt("Level"), Math.max(1, giftA.optInt("Level") - way.optInt("gLevel_B"))));
        }
        extraA.put("Succession", 1);
        extraB.put("Inherit", 1);
        JSONObject answer = GameServer.ok().put("mypId_A", a.myPetId).put("mypId_B", b.myPetId)
                .put("pLevel_B", b.level).put("pLevelExp_B", b.exp)
                .put("WuLi_B", extraB.optInt("WuLi")).put("JueJi_B", extraB.optInt("JueJi"))
                .put("FaShu_B", extraB.optInt("FaShu"))
                .put("petGift_B", new JSONObject().put("petGift", giftsB));
        JSONObject contractA = contractOf(role, a.myPetId);
        if (contractA != null) {
            JSONObject contractB = contractOf(role, b.myPetId);
            int at = contractIndex(server, contractA.optInt("contractId")) - way.optInt("contract");
            int atB = contractB == null ? -1 : contractIndex(server, contractB.optInt("contractId"));
            if (at >= 0 && at > atB) {
                int contractId = server.seed().getJSONArray("Contract").getJSONObject(at).optInt("contractId");
                if (contractB == null) {
                    contractB = new JSONObject().put("mypId", b.myPetId);
                    role.tables.getJSONArray("myContract").put(contractB);
                }
                contractB.put("contractId", contractId);
                answer.put("ContractId_B", contractId);
            }
        }
        return answer.put("userBase", server.userBase(role));
    }

    /** The pet shop's wait between purchases (seed "PetTrade" CdTime, seconds). */
    private static int tradeCooldown(GameServer server) {
        JSONObject table = server.seed().optJSONObject("PetTrade");
        return table == null ? 0 : table.optInt("CdTime", 0);
    }

    /**
     * tradepet/buyPet (1096): a pet template (pet {id, level}) for its gold (Amt), to a role that
     * holds its YueLi (reputation); the shop then waits PetTrade CdTime seconds. The new pet is
     * "newPets".
     */
    private JSONObject buyPet(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONObject wanted = p.optJSONObject("pet");
        int templateId = wanted == null ? -1 : wanted.optInt("id", -1);
        JSONObject row = null;
        JSONArray rows = server.seed().optJSONArray("pet");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.getJSONObject(i).optInt("ResId", -2) == templateId) {
                row = rows.getJSONObject(i);
            }
        }
        if (row == null) {
            return GameServer.fail(-2, "没有这种怪兽");
        }
        int now = server.now();
        if (row.optInt("Group") == GIFT_GROUP) {
            return giftPet(server, role, row, p);
        }
        if (role.lastPetTrade + tradeCooldown(server) > now) {
            return GameServer.fail(-2, "冷却中");
        }
        // The price: the template's Price in YueLi (reputation), which the role holds and keeps,
        // and, in gold, that price on the PetTrade line (PriceSlope, PriceBase).
        int gold = Math.max(0, p.optInt("Amt", 0));
        int yueLi = Math.max(0, p.optInt("reputation", 0));
        JSONObject trade = server.seed().optJSONObject("PetTrade");
        int price = row.optInt("Price", 0);
        int goldPrice = trade == null ? 0 : price * trade.optInt("PriceSlope") + trade.optInt("PriceBase");
        if (yueLi != price || gold != goldPrice) {
            return GameServer.fail(-2, "价格不对");
        }
        if (role.values[YUELI] < yueLi || !GameServer.pay(role, gold, 0)) {
            return GameServer.fail(-2, "余额不足");
        }
        role.lastPetTrade = now;
        int id = givePet(role, templateId, 1, now);
        GameServer.Pet pet = role.pets.get(id);
        JSONObject node = new JSONObject().put("mypId", pet.myPetId).put("pId", pet.petId).put("level", 1)
                .put("pLevel", 1).put("dateline", now);
        addExtra(role, pet, node);
        return GameServer.ok().put("newPets", node).put("userBase", server.userBase(role));
    }

    /**
     * The timed gift's pet (tradepet/buyPet 1096 for a Group 4 template, app/pet/gift/PetGiftWindow):
     * until the event's end (GIFT_END, server time), once per role, for the player level the
     * template asks (Level), GIFT_GOLD gold and a free slot in the pet bag (value 10).
     */
    private JSONObject giftPet(GameServer server, GameServer.Role role, JSONObject row, JSONObject p)
            throws JSONException {
        int now = server.now();
        if (now >= GIFT_END) {
            return GameServer.fail(-2, "活动时间结束。");
        }
        for (GameServer.Pet owned : role.pets.values()) {
            if (owned.petId == row.optInt("ResId")) {
                return GameServer.fail(-2, "该礼物已领取。");
            }
        }
        if (role.values[9] < row.optInt("Level")) {
            return GameServer.fail(-2, "声望不足。");
        }
        if (role.pets.size() >= role.values[10]) {
            return GameServer.fail(-2, "怪兽空间不足。");
        }
        if (p.optInt("Amt", 0) != GIFT_GOLD || p.optInt("reputation", 0) != 0) {
            return GameServer.fail(-2, "价格不对");
        }
        if (!GameServer.pay(role, GIFT_GOLD, 0)) {
            return GameServer.fail(-2, "金币不足。");
        }
        int id = givePet(role, row.optInt("ResId"), 1, now);
        GameServer.Pet pet = role.pets.get(id);
        JSONObject node = new JSONObject().put("mypId", pet.myPetId).put("pId", pet.petId).put("level", 1)
                .put("pLevel", 1).put("dateline", now);
        addExtra(role, pet, node);
        return GameServer.ok().put("newPets", node).put("userBase", server.userBase(role));
    }

    /** tradepet/clearcd (1108): the shop's wait ends now, for its price in diamonds. */
    private JSONObject clearTrade(GameServer server, GameServer.Role role) throws JSONException {
        int remaining = role.lastPetTrade + tradeCooldown(server) - server.now();
        if (remaining > 0) {
            JSONObject table = server.seed().optJSONObject("SpeedUp");
            JSONObject price = table == null ? null : table.optJSONObject("pettrade");
            int block = price == null ? 600 : Math.max(1, price.optInt("Time", 600));
            int cost = (remaining + block - 1) / block * (price == null ? 1 : price.optInt("FBPrice", 1));
            if (!GameServer.pay(role, 0, cost)) {
                return GameServer.fail(-2, "钻石不足");
            }
            role.lastPetTrade = 0;
        }
        return GameServer.ok().put("userBase", server.userBase(role));
    }

    /**
     * The pet screens' seed: PetSetting (feeding cooldown, temporary pets, bag slot prices), the
     * NPC names of the pet races 101-107 and the pets, Contract, PetTrade, and the SpeedUp prices of
     * the pet shop. The pet rows' Image is the 1-based picture of the pet's pack, a number.
     */
    @Override
    public void seed(JSONObject seed) throws JSONException {
        JSONArray knapsack = new JSONArray()
                .put(new JSONObject().put("MinLevel", 1).put("MaxLevel", 10).put("FBPrice", 10))
                .put(new JSONObject().put("MinLevel", 11).put("MaxLevel", 0).put("FBPrice", 20));
        seed.put("PetSetting", new JSONObject().put("FeedCd", 600).put("FeedCdMax", 3600)
                .put("TempTime", 86400).put("TempCost", 10).put("Knapsack", knapsack)
                .put("StrengthenBonus", 20).put("StrengthenRate", 1));
        // The pets' production figures (app.pet.PetIndex.loadIncome, GameServer.income): a pet's
        // output grows LevelRate percent of its Power a level, is taken at the StarRate percent of
        // its star level (from star 0), and each further working pet of its template takes
        // RepeatRate percent off.
        seed.put("PetMoney", new JSONObject().put("LevelRate", 10).put("RepeatRate", 20)
                .put("StarRate", new JSONArray().put(100).put(100).put(120).put(150).put(200).put(250).put(300)));
        JSONObject names = seed.optJSONObject("NPC");
        if (names == null) {
            names = new JSONObject();
            seed.put("NPC", names);
        }
        String[] races = { "火系", "水系", "木系", "土系", "金系", "光系", "暗系" };
        for (int i = 0; i < races.length; i++) {
            names.put(String.valueOf(101 + i), races[i]);
        }
        JSONArray pets = seed.optJSONArray("pet");
        // Pet 4, Group 4: the timed gift's pet (app/pet/gift/PetGiftWindow lists
        // PetIndex.getPetsByGroup(4)); Level is the player level it asks for.
        if (pets != null && template(pets, GIFT_PET) == null) {
            pets.put(new JSONObject().put("ResId", GIFT_PET).put("Race", 104).put("Star", 2).put("Power", 90)
                    .put("Exp", 0).put("Sort", GIFT_PET).put("Group", GIFT_GROUP).put("Level", 5).put("Price", 0)
                    .put("NameId", GIFT_PET).put("Desc", "礼兽").put("Name", "礼兽").put("ZhiYe", 1)
                    .put("pFamilyId", 104).put("JueZhaoId", GIFT_PET).put("HP", 200).put("WuLi", 30)
                    .put("JueJi", 30).put("FaShu", 30).put("BaoJi", 5).put("MingZhong", 90).put("ShanBi", 5)
                    .put("GeDang", 5).put("RenXing", 5).put("PoJi", 5).put("BiSha", 5));
        }
        for (int i = 0; pets != null && i < pets.length(); i++) {
            JSONObject row = pets.getJSONObject(i);
            names.put(String.valueOf(row.optInt("ResId")), row.optString("Name"));
            row.put("Image", 1);
            // The pet's kind is its race (101-107): a pet house takes pets of its Race
            // (pet/manor/PetActionHandler), PetDetailScreen shows column kind - 101.
            row.put("Kind", row.optInt("Race", 101));
            // Group 2: the pets the pet shop sells (village.pet.VillageScene, PetIndex.getPetsByGroup(2)).
            if (row.optInt("ResId") <= 2) {
                row.put("Group", 2);
            }
        }
        JSONArray contracts = new JSONArray();
        for (int i = 1; i <= 5; i++) {
            contracts.put(new JSONObject().put("contractId", 700 + i).put("soul", 50 * i).put("level", 10 * i)
                    .put("HP", 100 * i));
        }
        seed.put("Contract", contracts);
        // Pet training (Train, app.PriceTable.loadPrices): 191 the gold training, 192-195 the
        // diamond ones; name is the button text ($0 the price).
        JSONArray train = new JSONArray();
        for (int id = 191; id <= 195; id++) {
            train.put(new JSONObject().put("trainId", id).put("FBPrice", id == 191 ? 0 : (id - 190) * 5)
                    .put("valueMin", id == 191 ? 200 : 0).put("name", "培养" + (id - 190) + " $0"));
        }
        seed.put("Train", train);
        seed.put("PetTrade", new JSONObject().put("CdTime", 1800).put("PriceSlope", 10).put("PriceBase", 100));
        for (int i = 1; i <= 5; i++) {
            names.put(String.valueOf(700 + i), "契约" + i);
        }
        // The gifts' stats by colour (GiftLevel, app.stats.StatTable.loadStats: a gift of colour c
        // and level l gives its stat base + Add * (l - 1); pLevel the pet level the colour needs).
        if (!seed.has("GiftLevel")) {
            JSONArray giftLevels = new JSONArray();
            for (int color = 1; color <= 5; color++) {
                JSONObject row = new JSONObject().put("Color", color).put("pLevel", 10 * (color - 1));
                for (String stat : new String[] { "HP", "PG", "PF", "JG", "JF", "FG", "FF" }) {
                    int base = stat.equals("HP") ? 20 : 5;
                    row.put(stat, base * color).put(stat + "Add", base * color / 5);
                }
                giftLevels.put(row);
            }
            seed.put("GiftLevel", giftLevels);
        }
        // Talent inheritance (app.SuccessionData, game/inherit/PetInheritScene): the giving pet's
        // level and gift level needed (gLevel); per way (Succession: gold and YueLi, FBSuccession:
        // diamonds) what the receiving pet gets (pLevel_B, gLevel_B, contract, WuLi/JueJi/FaShu
        // percent) and the price per M levels (N gold and O YueLi, or N diamonds).
        if (!seed.has("Succession")) {
            seed.put("Succession", new JSONObject().put("gLevel", 5)
                    .put("Succession", new JSONObject().put("contract", 1).put("pLevel_B", 80).put("gLevel_B", 2)
                            .put("gColor_B", 0).put("WuLi", 30).put("JueJi", 30).put("FaShu", 30).put("M", 10)
                            .put("N", 100).put("O", 20))
                    .put("FBSuccession", new JSONObject().put("contract", 0).put("pLevel_B", 2).put("gLevel_B", 1)
                            .put("gColor_B", 0).put("WuLi", 60).put("JueJi", 60).put("FaShu", 60).put("M", 10)
                            .put("N", 5)));
        }
        // The gift names of the inheritance rows (50051-50057).
        String[] giftNames = { "物攻", "物防", "法攻", "法防", "绝攻", "绝防", "生命" };
        for (int i = 0; i < giftNames.length; i++) {
            names.put(String.valueOf(50051 + i), giftNames[i]);
        }
        // Pet-gift evolution (app.stats.FormulaConfig, GameState.formulaConfig; app/pet5/PetScreen):
        // per colour 2-5 the formula of each gift type, "YueLi;material|count;...", and the
        // materials' names (NPC 60001, 60002).
        if (!seed.has("GiftColor")) {
            JSONArray formulas = new JSONArray();
            for (int color = 2; color <= 5; color++) {
                JSONObject row = new JSONObject().put("giftFormulaId", "gc" + color).put("color", color);
                for (String stat : new String[] { "HP", "PG", "PF", "JG", "JF", "FG", "FF" }) {
                    row.put(stat, (20 * (color - 1)) + ";60001|" + color + ";60002|" + (color - 1));
                }
                formulas.put(row);
            }
            seed.put("GiftColor", new JSONObject().put("StuffFBPrice", 2).put("YueLiFBPrice", 5)
                    .put("Formula", formulas));
        }
        names.put("60001", "天赋石");
        names.put("60002", "天赋精华");
        // The materials' templates (GiftStuff, app.Inventory.loadStuff: the market's tip lines
        // and the gold one sells for).
        JSONArray stuff = seed.optJSONArray("GiftStuff");
        if (stuff == null) {
            stuff = new JSONArray();
            seed.put("GiftStuff", stuff);
        }
        stuff.put(new JSONObject().put("giftStuffId", 60001).put("Desc", "天赋石|进化天赋的材料").put("Color", 2)
                .put("Price", 50));
        stuff.put(new JSONObject().put("giftStuffId", 60002).put("Desc", "天赋精华|进化天赋的材料").put("Color", 3)
                .put("Price", 120));
        // The fusion window's title (app.pet.formation.PetFusionScreen, NPC 3002).
        names.put("3002", "怪兽融合");
        // The pet house (kind 1, app.farm.PetItem), a nest of the seed's "habitats" table, which
        // the build catalog's first tab lists: built in BuildTime, then raised through its
        // Stage rows ("level,pet slots,output,w*h,build seconds,0,gold,diamonds"), which
        // manorcp/layout/uplevel charges and times as the client does.
        JSONArray buildings = seed.optJSONArray("habitats");
        if (buildings == null) {
            buildings = new JSONArray();
            seed.put("habitats", buildings);
        }
        buildings.put(new JSONObject().put("Id", PET_HOUSE).put("Name", "宠物小屋").put("Kind", 1)
                .put("Price", 300).put("FBPrice", 0).put("Level", 1).put("BuildTime", 600).put("UpTime", 900)
                .put("UpPrice", 300).put("MaxLevel", 3).put("Produce", 50).put("Exp", 10).put("StartLevel", 0).put("Race", 101)
                .put("Size", "2*2").put("Stage", "1,2,100,2*2,600,0,300,0;1,3,200,2*2,900,0,300,0;1,4,300,2*2,1800,0,600,0"));
        names.put(String.valueOf(PET_HOUSE), "宠物小屋");
        JSONObject speedUp = seed.optJSONObject("SpeedUp");
        if (speedUp != null && !speedUp.has("pettrade")) {
            speedUp.put("pettrade", new JSONObject().put("Time", 600).put("FBPrice", 1));
        }
    }
}
