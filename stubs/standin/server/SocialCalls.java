/*
 * Stand-in, not part of the product: the social, shop, trade and profile calls that the
 * loopback game server stand-in (GameServer) does not answer itself, computed from the request and
 * from what the server keeps per role.
 *
 * Answered (module/action/op, request code):
 *   villagecp/shopping/getMyShoppingLog (6418): the diamond spends and gains of one day (beginTime
 *       .. beginTime + 86400) from the role's log (kept in role.tables "shoppingLog"), as
 *       app.shop.ShopCatalog.loadTradeRecords reads them: dateline, tradeFBAMT (negative: spent),
 *       shopDesc, FBbalance.
 *   villagecp/stuff/sell (6700): sells num of the stuff giftStuffId from the role's stuff bag
 *       (role.tables "myStuff", {id: count}) for amt coins, which must be num times the Price of
 *       its seed GiftStuff row (app/shop3/SellStuffScene's figure).
 *   villagecp/user/buyStuffKnapsack (6701): one more stuff bag slot (values[17]) for the price
 *       of seed StuffKnapsack (FBAmt must be that price), logged in the spending log.
 * The caravan trade itself (villagecp/trade 5500-5506) is GameServer's.
 *
 * Seed tables (added or merged): StuffKnapsack (the stuff bag's slot prices) and the names (seed
 * "NPC") of the five caravans 161-165. The caravan station, building template 3008 (kind 2,
 * app.state.walk.BuildOrder: its ring menu opens the trade panel, app/trade/TradePanel, whose
 * finish handler finds the station by this id), is seeded by BuildingCalls.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialCalls implements GameServer.Calls {

    /** The stuff bag's capacity, as the client's app.Inventory reads it (resources 17). */
    static final int STUFF_BAG = 17;

    /** The caravan station's building template id. */
    public static final int CARAVAN_STATION = 3008;

    @Override
    public void seed(JSONObject seed) throws JSONException {
        JSONObject names = seed.optJSONObject("NPC");
        if (names == null) {
            names = new JSONObject();
            seed.put("NPC", names);
        }
        // The stuff bag's slot prices (app.Inventory.loadKnapsackPrices): a bag starts with
        // FreeNum slots; each slot bought costs FBPrice diamonds more, within MinFBPrice..MaxFBPrice.
        seed.put("StuffKnapsack", new JSONObject().put("FreeNum", 20).put("FBPrice", 5).put("MinFBPrice", 10)
                .put("MaxFBPrice", 50));
        String[] caravans = { "小商队", "马车商队", "骆驼商队", "大商船", "巨舰商队" };
        for (int i = 0; i < caravans.length; i++) {
            if (!names.has(String.valueOf(161 + i))) {
                names.put(String.valueOf(161 + i), caravans[i]);
            }
        }
    }

    @Override
    public JSONObject answer(GameServer server, GameServer.Role role, String name, JSONObject p)
            throws JSONException {
        if (name.equals("villagecp/shopping/getMyShoppingLog")) {
            int begin = p.optInt("beginTime", 0);
            JSONArray day = new JSONArray();
            JSONArray log = log(role);
            for (int i = 0; i < log.length(); i++) {
                JSONObject entry = log.getJSONObject(i);
                int at = entry.optInt("dateline");
                if (at >= begin && at < begin + 86400) {
                    day.put(entry);
                }
            }
            return GameServer.ok().put("myShoppingLog", day);
        }
        if (name.equals("villagecp/stuff/sell")) {
            String id = String.valueOf(p.optInt("giftStuffId", -1));
            int num = p.optInt("num", 0);
            int amt = p.optInt("amt", -1);
            JSONObject stuff = stuff(role);
            if (num <= 0 || amt < 0 || amt != num * sellPrice(server, id)) {
                return GameServer.fail(-2, "数据错误");
            }
            if (stuff.optInt(id, 0) < num) {
                return GameServer.fail(1, "物品数量不足");
            }
            int left = stuff.optInt(id, 0) - num;
            if (left > 0) {
                stuff.put(id, left);
            } else {
                stuff.remove(id);
            }
            role.values[GameServer.GOLD] += amt;
            return GameServer.ok().put("userBase", server.userBase(role));
        }
        if (name.equals("villagecp/user/buyStuffKnapsack")) {
            int cost = knapsackPrice(server, role);
            if (p.optInt("FBAmt", -1) != cost) {
                return GameServer.fail(-2, "数据错误");
            }
            if (!GameServer.pay(role, 0, cost)) {
                return GameServer.fail(1, "钻石不足");
            }
            role.values[STUFF_BAG]++;
            record(server, role, -cost, "购买背包");
            return GameServer.ok().put("userBase", server.userBase(role));
        }
        return null;
    }

    /**
     * The price of one more stuff bag slot (seed StuffKnapsack): FBPrice more for each slot over
     * FreeNum, from MinFBPrice, at most MaxFBPrice.
     */
    static int knapsackPrice(GameServer server, GameServer.Role role) {
        JSONObject prices = server.seed().optJSONObject("StuffKnapsack");
        if (prices == null) {
            return 0;
        }
        int min = prices.optInt("MinFBPrice");
        int cost = (role.values[STUFF_BAG] - prices.optInt("FreeNum")) * prices.optInt("FBPrice") + min;
        return Math.max(min, Math.min(prices.optInt("MaxFBPrice"), cost));
    }

    /** The gold one of the stuff sells for (seed GiftStuff, app.Inventory.loadStuff), or -1. */
    private static int sellPrice(GameServer server, String id) {
        JSONArray rows = server.seed().optJSONArray("GiftStuff");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (String.valueOf(rows.optJSONObject(i).optInt("giftStuffId")).equals(id)) {
                return rows.optJSONObject(i).optInt("Price");
            }
        }
        return -1;
    }

    private static JSONArray log(GameServer.Role role) throws JSONException {
        return role.table("shoppingLog");
    }

    private static JSONObject stuff(GameServer.Role role) throws JSONException {
        JSONObject stuff = role.tables.optJSONObject("myStuff");
        if (stuff == null) {
            stuff = new JSONObject();
            role.tables.put("myStuff", stuff);
        }
        return stuff;
    }

    /** Logs a diamond change (negative: spent) with the balance after it. */
    static void record(GameServer server, GameServer.Role role, int diamonds, String what) throws JSONException {
        log(role).put(new JSONObject().put("dateline", server.now()).put("tradeFBAMT", diamonds)
                .put("shopDesc", what).put("FBbalance", role.values[GameServer.DIAMONDS]));
    }
}
