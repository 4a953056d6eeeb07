/*
 * Sends the trade refreshNPC request, and loads the player's trade state from a reply's myTrade
 * node into client.tradeData. applyTradeSettings reads the optional settings first, then the
 * fields of myTrade itself, and finally sets tradeData.locked to true. Nothing changes when
 * myTrade is absent or null.
 */
package app.village12;

import app.GameState;
import app.data.DataArray;

import app.config.ConfigNode;
import app.platform.ObjectList;
import app.platform.Text;
import app.player.LevelStats;
import app.protocol.Callback;

public final class TradeRequest {

    /**
     * Sends FBAmt and NPCId under the trade route, with the caller's callback.
     */
    public static void sendTradeRefresh(Callback callback, int fbAmount, int npcId) {
        GameState client = GameState.getInstance();
        Text villagecp = new Text("villagecp");
        Text trade = new Text("trade");
        Text refreshNpc = new Text("refreshNPC");
        ConfigNode root = new ConfigNode();

        root.put(new Text("FBAmt"), fbAmount);
        root.put(new Text("NPCId"), npcId);

        client.stateMachine.sendRequest(client.stateMachine.apiHost, villagecp, trade, refreshNpc, 5504, root, true, true, true, callback);
    }

    public static void applyTradeSettings(ConfigNode root) {
        Text tradeKey = new Text("myTrade");
        if (root.has(tradeKey)) {
            ConfigNode tradeNode = root.getNode(tradeKey);
            if (tradeNode != null) {
                GameState client = GameState.getInstance();
                Text key = new Text("settings");
                if (tradeNode.has(key)) {
                    ConfigNode settings = tradeNode.getNode(key);

                    // Each setting is copied only when present, so any missing key keeps its
                    // previous tradeData value.
                    key = new Text("TradeTime");
                    if (settings.has(key)) {
                        client.tradeData.level = settings.getInt(key);
                    }

                    key.setValue("TradeInviteUserNum");
                    if (settings.has(key)) {
                        client.tradeData.hp = settings.getInt(key);
                    }

                    key.setValue("TradeBaseMoney");
                    if (settings.has(key)) {
                        client.tradeData.attack = settings.getInt(key);
                    }

                    key.setValue("TradeBaseReputation");
                    if (settings.has(key)) {
                        client.tradeData.defense = settings.getInt(key);
                    }

                    key.setValue("TradeFBPrice");
                    if (settings.has(key)) {
                        client.tradeData.mp = settings.getInt(key);
                    }

                    key.setValue("TradeInviteTime");
                    if (settings.has(key)) {
                        client.tradeData.speed = settings.getInt(key);
                    }

                    // TradeRefreshNPC is a nested node, and its FBPrice, FBPriceSpan and
                    // FBPriceHighNPC fields are read without presence checks.
                    key.setValue("TradeRefreshNPC");
                    if (settings.has(key)) {
                        ConfigNode refreshNode = settings.getNode(key);
                        key.setValue("FBPrice");
                        client.tradeData.crit = refreshNode.getInt(key);
                        key.setValue("FBPriceSpan");
                        client.tradeData.dodge = refreshNode.getInt(key);
                        key.setValue("FBPriceHighNPC");
                        client.tradeData.luck = refreshNode.getInt(key);
                    }

                    // levelTable is replaced by a new list holding one LevelStats per NPC entry,
                    // each filled from Id, probability and the two income ratios.
                    key.setValue("TradeNPC");
                    if (settings.has(key)) {
                        DataArray npcArray = settings.getArray(key);
                        client.tradeData.levelTable = new ObjectList();
                        int size = npcArray.size();

                        for (int i = 0; i < size; i++) {
                            ConfigNode npcNode = npcArray.get(i);
                            LevelStats levelStats = new LevelStats();
                            key.setValue("Id");
                            levelStats.hpRate = npcNode.getInt(key);
                            key.setValue("probability");
                            levelStats.mpRate = npcNode.getInt(key);
                            key.setValue("incomeRatio_money");
                            levelStats.attackRate = npcNode.getInt(key);
                            key.setValue("incomeRatio_rep");
                            levelStats.defenseRate = npcNode.getInt(key);
                            client.tradeData.levelTable.add(levelStats);
                        }
                    }
                }

                // isAward, endDate and tradeTimes are always read, whether or not settings were
                // present.
                key.setValue("isAward");
                client.tradeData.stage = tradeNode.getInt(key);
                key.setValue("endDate");
                client.tradeData.waitLevel = tradeNode.getInt(key);
                key.setValue("tradeTimes");
                client.tradeData.multiplier = tradeNode.getInt(key);
                key.setValue("NPCId");
                // NPCId has a floor of 161: a reply of 150 stores 161, while 170 stays 170.
                if (tradeNode.has(key)) {
                    client.tradeData.levelBase = tradeNode.getInt(key);
                    if (client.tradeData.levelBase < 161) {
                        client.tradeData.levelBase = 161;
                    }
                }

                key.setValue("refreshNPCTimes");
                // Like NPCId, refreshNPCTimes is copied only when present.
                if (tradeNode.has(key)) {
                    client.tradeData.exp = tradeNode.getInt(key);
                }

                // equipBonuses is always cleared first. An empty tradeuIds leaves it empty, while
                // "a,b" fills it with the two parts produced by splitting on commas.
                key.setValue("tradeuIds");
                Text tradeuIds = tradeNode.getText(key);
                int len = tradeuIds.length();
                client.tradeData.equipBonuses.clear();
                if (len > 0) {
                    ObjectList ids = tradeuIds.split(',');
                    client.tradeData.equipBonuses.addAll(ids);
                }

                // locked is set only when myTrade was present and non-null.
                client.tradeData.locked = true;
            }
        }
    }
}
