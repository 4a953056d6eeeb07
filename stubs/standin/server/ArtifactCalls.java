/*
 * Stand-in, not part of the product: the game server's answers to the artifact calls of job 62
 * (the artifact page app/artifact2 and the refine stone shop app/refine) for the loopback stand-in
 * standin.server.GameServer, which cannot be had here. The forge itself (villagecp/artifacts/forge,
 * 7300) is VillageCalls'. Each answer is computed from the request, the seed's "Artifacts" table
 * (needPetLevel, unlockFBPrice, 900FBPrice, Level, Forge) and what the role keeps: its artifacts
 * "myArtifacts" (artifactsId, myArtifactsId, mypId, artifactsLevel, AId, BId, CId), its stuff bag
 * "myStuff" (id -> count; the refine stone is 900), its pets, gold, crystals (value 7) and
 * diamonds.
 *
 * Answered (module/action/op): villagecp/artifacts/allocate (7301), unlock (7302), upLevel (7303),
 * resolve (7304), buyRefineStone (7305).
 * For tests: give(role, artifactsId, myArtifactsId, level, aId) gives a role an artifact.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ArtifactCalls implements GameServer.Calls {

    /** The refine stone's stuff id. */
    static final String STONE = "900";

    /** The crystal value (PlayerEntry.MAGIC_CRYSTAL) refining is also paid with. */
    static final int CRYSTAL = 7;

    @Override
    public JSONObject answer(GameServer server, GameServer.Role role, String name, JSONObject p)
            throws JSONException {
        if (!name.startsWith("villagecp/artifacts/")) {
            return null;
        }
        String op = name.substring("villagecp/artifacts/".length());
        switch (op) {
            case "allocate":
                return allocate(server, role, p);
            case "unlock":
                return unlock(server, role, p);
            case "upLevel":
                return upLevel(server, role, p);
            case "resolve":
                return resolve(server, role, p);
            case "buyRefineStone":
                return buyStones(server, role, p);
            default:
                return null;
        }
    }

    @Override
    public void seed(JSONObject seed) throws JSONException {
        // The refine stone's name, where no other part named it.
        JSONObject names = seed.optJSONObject("NPC");
        if (names == null) {
            names = new JSONObject();
            seed.put("NPC", names);
        }
        if (!names.has(STONE)) {
            names.put(STONE, "精炼石");
        }
        // VIP quick forge (VipPrivilege "quickforge", app.vip.VipConfig): from tier 1 the artifact
        // shows the target level, auto refining and the refine stone shop.
        JSONArray tiers = seed.optJSONArray("VipPrivilege");
        for (int tier = 0; tiers != null && tier < tiers.length(); tier++) {
            JSONObject row = tiers.getJSONObject(tier);
            if (!row.has("quickforge")) {
                row.put("quickforge", tier >= 1);
            }
        }
    }

    /** Gives the role an artifact (no owner, only its first attribute); for tests. */
    public static void give(GameServer.Role role, int artifactsId, int myArtifactsId, int level, int aId) {
        try {
            mine(role).put(new JSONObject().put("artifactsId", artifactsId).put("myArtifactsId", myArtifactsId)
                    .put("mypId", 0).put("artifactsLevel", level).put("AId", aId).put("BId", 0).put("CId", 0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONArray mine(GameServer.Role role) throws JSONException {
        return role.table("myArtifacts");
    }

    /** The role's artifact of that myArtifactsId, or null. */
    static JSONObject find(GameServer.Role role, int myArtifactsId) throws JSONException {
        JSONArray mine = mine(role);
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).optInt("myArtifactsId") == myArtifactsId) {
                return mine.getJSONObject(i);
            }
        }
        return null;
    }

    static void remove(GameServer.Role role, JSONObject artifact) throws JSONException {
        JSONArray mine = mine(role);
        for (int i = 0; i < mine.length(); i++) {
            if (mine.get(i) == artifact) {
                mine.remove(i);
                return;
            }
        }
    }

    /** The seed's level row of an artifact level, or null. */
    static JSONObject level(GameServer server, int level) throws JSONException {
        JSONArray levels = server.seed().getJSONObject("Artifacts").getJSONArray("Level");
        for (int i = 0; i < levels.length(); i++) {
            if (levels.getJSONObject(i).optInt("aLevel", -1) == level) {
                return levels.getJSONObject(i);
            }
        }
        return null;
    }

    /** The seed's forge recipe of an artifact id, or null. */
    static JSONObject recipe(GameServer server, int artifactsId) throws JSONException {
        JSONArray recipes = server.seed().getJSONObject("Artifacts").getJSONArray("Forge");
        for (int i = 0; i < recipes.length(); i++) {
            if (recipes.getJSONObject(i).optInt("id") == artifactsId) {
                return recipes.getJSONObject(i);
            }
        }
        return null;
    }

    /** Whether a hole's attribute id is one of the recipe's codes for that hole. */
    static boolean holeAllows(JSONObject recipe, String hole, int attrId) {
        for (String code : recipe.optString(hole, "").split(";")) {
            if (attrId != 0 && VillageCalls.holeId(code) == attrId) {
                return true;
            }
        }
        return false;
    }

    /** The single artifact entry of a request ("artifacts": [one]), or null. */
    static JSONObject one(JSONObject p) throws JSONException {
        JSONArray list = p.optJSONArray("artifacts");
        return list == null || list.length() != 1 ? null : list.getJSONObject(0);
    }

    /** Adds count of a stuff id to the role's bag (removing the entry when nothing is left). */
    static void addStuff(GameServer.Role role, String id, int count) throws JSONException {
        JSONObject bag = VillageCalls.stuff(role);
        int left = bag.optInt(id, 0) + count;
        if (left > 0) {
            bag.put(id, left);
        } else {
            bag.remove(id);
        }
    }

    /**
     * villagecp/artifacts/allocate (7301): the page's moves ("artifacts": act update,
     * myartifactsId, mypId; mypId 0 takes it off). An artifact goes on one of the role's pets
     * whose level reaches the slot's needPetLevel (slot = artifactsId - 121), one artifact of a
     * kind a pet; all moves or none.
     */
    private JSONObject allocate(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONArray moves = p.optJSONArray("artifacts");
        if (moves == null || moves.length() == 0) {
            return GameServer.fail(-2, "数据错误");
        }
        String[] needs = server.seed().getJSONObject("Artifacts").optString("needPetLevel", "").split("\\|");
        JSONArray mine = mine(role);
        int[] owners = new int[mine.length()];
        for (int i = 0; i < owners.length; i++) {
            owners[i] = mine.getJSONObject(i).optInt("mypId");
        }
        for (int m = 0; m < moves.length(); m++) {
            JSONObject move = moves.getJSONObject(m);
            int index = -1;
            for (int i = 0; i < owners.length; i++) {
                if (mine.getJSONObject(i).optInt("myArtifactsId") == move.optInt("myartifactsId", -1)) {
                    index = i;
                }
            }
            if (index < 0 || !"update".equals(move.optString("act"))) {
                return GameServer.fail(1, "没有这件神器");
            }
            int petId = move.optInt("mypId", -1);
            if (petId != 0) {
                GameServer.Pet pet = role.pets.get(petId);
                int slot = mine.getJSONObject(index).optInt("artifactsId") - 121;
                if (pet == null || slot < 0 || slot >= needs.length) {
                    return GameServer.fail(1, "没有这只宠物");
                }
                if (pet.level < GameServer.parseInt(needs[slot].trim())) {
                    return GameServer.fail(1, "宠物等级不足。");
                }
            } else if (petId < 0) {
                return GameServer.fail(-2, "数据错误");
            }
            owners[index] = petId;
        }
        for (int i = 0; i < owners.length; i++) {
            for (int j = i + 1; j < owners.length; j++) {
                if (owners[i] != 0 && owners[i] == owners[j]
                        && mine.getJSONObject(i).optInt("artifactsId") == mine.getJSONObject(j).optInt("artifactsId")) {
                    return GameServer.fail(1, "宠物已装备同类神器。");
                }
            }
        }
        for (int i = 0; i < owners.length; i++) {
            mine.getJSONObject(i).put("mypId", owners[i]);
        }
        return GameServer.ok().put("myArtifacts", mine);
    }

    /**
     * villagecp/artifacts/unlock (7302): opens the artifact's next hole for unlockFBPrice diamonds
     * ("expense" FBAmt). The entry carries all three holes: only the next closed one (B, then C)
     * may change, to one of the recipe's hole2/hole3 codes.
     */
    private JSONObject unlock(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONObject sent = one(p);
        JSONObject expense = p.optJSONObject("expense");
        int price = server.seed().getJSONObject("Artifacts").optInt("unlockFBPrice");
        if (sent == null || expense == null || expense.optInt("FBAmt", -1) != price) {
            return GameServer.fail(-2, "数据错误");
        }
        JSONObject artifact = find(role, sent.optInt("myartifactsId", -1));
        if (artifact == null) {
            return GameServer.fail(1, "没有这件神器");
        }
        JSONObject recipe = recipe(server, artifact.optInt("artifactsId"));
        int b = artifact.optInt("BId");
        int c = artifact.optInt("CId");
        boolean ok = recipe != null && sent.optInt("AId") == artifact.optInt("AId");
        if (b == 0) {
            ok = ok && holeAllows(recipe, "hole2", sent.optInt("BId")) && sent.optInt("CId") == c;
        } else if (c == 0) {
            ok = ok && sent.optInt("BId") == b && holeAllows(recipe, "hole3", sent.optInt("CId"));
        } else {
            return GameServer.fail(1, "属性已全部激活");
        }
        if (!ok) {
            return GameServer.fail(-2, "数据错误");
        }
        if (!GameServer.pay(role, 0, price)) {
            return GameServer.fail(1, "钻石不足");
        }
        artifact.put("BId", sent.optInt("BId")).put("CId", sent.optInt("CId"));
        return GameServer.ok().put("userBase", server.userBase(role));
    }

    /**
     * villagecp/artifacts/upLevel (7303): one refining try of the artifact's level row: "expense"
     * Amt coins, YueLi crystals and Stuff (the row's refine stones), all three as the row says and
     * held. The client rolls the chance and sends the outcome: artifactsLevel the next level (a
     * success) or the row's punish level (act update), or act del when the row destroys a failed
     * artifact (punish -1; "income" Stuff then gives back the row's resolve in stones).
     */
    private JSONObject upLevel(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONObject sent = one(p);
        JSONObject expense = p.optJSONObject("expense");
        if (sent == null || expense == null) {
            return GameServer.fail(-2, "数据错误");
        }
        JSONObject artifact = find(role, sent.optInt("myartifactsId", -1));
        if (artifact == null || artifact.optInt("artifactsId") != sent.optInt("artifactsId", -1)) {
            return GameServer.fail(1, "没有这件神器");
        }
        int grade = artifact.optInt("artifactsLevel");
        JSONObject row = level(server, grade);
        if (row == null || row.optInt("chances") <= 0) {
            return GameServer.fail(1, "无法继续精炼");
        }
        String[] stuff = row.optString("stuff").split("\\|");
        String stoneId = stuff[0].trim();
        int stones = GameServer.parseInt(stuff[1].trim());
        JSONObject paidStuff = expense.optJSONObject("Stuff");
        if (expense.optInt("Amt", -1) != row.optInt("gold") || expense.optInt("YueLi", -1) != row.optInt("YueLi")
                || paidStuff == null || paidStuff.length() != 1 || paidStuff.optInt(stoneId, -1) != stones) {
            return GameServer.fail(-2, "数据错误");
        }
        int punish = row.optInt("punish");
        boolean destroyed = "del".equals(sent.optString("act"));
        int next = sent.optInt("artifactsLevel", -1);
        if (destroyed ? punish >= 0 : !"update".equals(sent.optString("act")) || next != grade + 1 && (punish < 0 || next != punish)) {
            return GameServer.fail(-2, "数据错误");
        }
        int refund = 0;
        if (destroyed) {
            JSONObject income = p.optJSONObject("income");
            JSONObject back = income == null ? null : income.optJSONObject("Stuff");
            refund = row.optInt("resolve");
            if (back == null || back.length() != 1 || back.optInt(STONE, -1) != refund) {
                return GameServer.fail(-2, "数据错误");
            }
        }
        if (VillageCalls.stuff(role).optInt(stoneId, 0) < stones) {
            return GameServer.fail(1, "材料不足");
        }
        if (role.values[CRYSTAL] < row.optInt("YueLi")) {
            return GameServer.fail(1, "魔晶不足");
        }
        if (!GameServer.pay(role, row.optInt("gold"), 0)) {
            return GameServer.fail(1, "金币不足");
        }
        role.values[CRYSTAL] -= row.optInt("YueLi");
        addStuff(role, stoneId, -stones);
        if (destroyed) {
            remove(role, artifact);
            addStuff(role, STONE, refund);
        } else {
            artifact.put("artifactsLevel", next);
        }
        return GameServer.ok().put("userBase", server.userBase(role));
    }

    /**
     * villagecp/artifacts/resolve (7304): the artifact (act del, artifactsId, artifactsLevel as
     * kept) is broken up into its level row's resolve in refine stones ("income" Stuff, which must
     * say so).
     */
    private JSONObject resolve(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        JSONObject sent = one(p);
        if (sent == null || !"del".equals(sent.optString("act"))) {
            return GameServer.fail(-2, "数据错误");
        }
        JSONObject artifact = find(role, sent.optInt("myartifactsId", -1));
        if (artifact == null || artifact.optInt("artifactsId") != sent.optInt("artifactsId", -1)) {
            return GameServer.fail(1, "没有这件神器");
        }
        int grade = artifact.optInt("artifactsLevel");
        JSONObject row = level(server, grade);
        JSONObject income = p.optJSONObject("income");
        JSONObject back = income == null ? null : income.optJSONObject("Stuff");
        if (row == null || sent.optInt("artifactsLevel", -1) != grade || back == null || back.length() != 1
                || back.optInt(STONE, -1) != row.optInt("resolve")) {
            return GameServer.fail(-2, "数据错误");
        }
        remove(role, artifact);
        addStuff(role, STONE, row.optInt("resolve"));
        return GameServer.ok();
    }

    /**
     * villagecp/artifacts/buyRefineStone (7305): num refine stones at the price of the seed's
     * "900FBPrice" offer of that num, in diamonds; the reply's FBMoney is the diamonds left.
     */
    private JSONObject buyStones(GameServer server, GameServer.Role role, JSONObject p) throws JSONException {
        int num = p.optInt("num", -1);
        JSONArray offers = server.seed().getJSONObject("Artifacts").getJSONArray("900FBPrice");
        JSONObject offer = null;
        for (int i = 0; i < offers.length(); i++) {
            if (offers.getJSONObject(i).optInt("num") == num) {
                offer = offers.getJSONObject(i);
            }
        }
        if (offer == null || num <= 0) {
            return GameServer.fail(-2, "数据错误");
        }
        if (!GameServer.pay(role, 0, offer.optInt("FBPrice"))) {
            return GameServer.fail(1, "钻石不足。");
        }
        addStuff(role, STONE, num);
        return GameServer.ok().put("FBMoney", role.values[GameServer.DIAMONDS]);
    }
}
