/*
 * Holds one escort: its owner, end time, NPC, robbed count, and money and reputation. `load` reads
 * only the keys that are present and then resolves the NPC through `loadNpc`. `calcMoney` and
 * `calcReputation` derive the gain from robbing this escort, scaled by the current player's level.
 */
package app.escort;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Text;

import app.base.BaseState;

public final class EscortRecord extends BaseState {

    public Text name;

    public Text avatar;

    public int uid;

    public int level;

    public int roll;

    public int escortDateline;

    public int npcId;

    public int robbedTimes;

    public int money;

    public int reputation;

    public NpcReward npc;

    public EscortRecord() {
        // A random roll drawn once when the record is built; load does not change it.
        this.roll = GameState.getInstance().random.nextInt(0, 10000);
    }

    public final int remainingTime(int serverTime) {
        // Seconds left until escortDateline, never below 0. For example, with dateline 5000 and
        // server time 4800 the result is 200; at 5100 it is 0.
        int remaining = this.escortDateline - serverTime;
        if (remaining < 0) remaining = 0;
        return remaining;
    }

    public final void loadNpc() {
        // npcId is used as a list index into the loaded npcRewards, so that table must be loaded
        // first and npcId must be within range.
        npc = (NpcReward) GameState.getInstance().escortData.npcRewards.get(npcId);
    }

    public final void load(ConfigNode playerNode) {
        Text key;
        key = new Text("uName");
        if (playerNode.has(key)) name = playerNode.getText(key);
        key = new Text("uAvatar");
        if (playerNode.has(key)) avatar = playerNode.getText(key);
        key = new Text("uId");
        if (playerNode.has(key)) uid = playerNode.getInt(key);
        key = new Text("level");
        if (playerNode.has(key)) level = playerNode.getInt(key);
        key = new Text("escortDateline");
        if (playerNode.has(key)) escortDateline = playerNode.getInt(key);
        key = new Text("NPCId");
        if (playerNode.has(key)) npcId = playerNode.getInt(key);
        key = new Text("robedTimes");
        if (playerNode.has(key)) robbedTimes = playerNode.getInt(key);
        key = new Text("reputation");
        if (playerNode.has(key)) reputation = playerNode.getInt(key);
        key = new Text("money");
        if (playerNode.has(key)) money = playerNode.getInt(key);
        GameState clientInstance = GameState.getInstance();
        // For the player's own escort, the remaining amounts replace the totals.
        if (uid == clientInstance.player.uid) {
            key = new Text("reputationRemnant");
            if (playerNode.has(key)) reputation = playerNode.getInt(key);
            key = new Text("moneyRemnant");
            if (playerNode.has(key)) money = playerNode.getInt(key);
        }
        loadNpc();
    }

    // Rob profit drops by decreaseProfitRate percent for every levelSpan levels of difference.
    public final int calcMoney() {
        GameState clientInstance = GameState.getInstance();
        int farmPoints = clientInstance.getFarmPoints();
        NpcRefreshConfig npcRefreshConfig = clientInstance.escortData.npcRefreshConfig;
        int baseMoney = money * npcRefreshConfig.baseProfitRate / 100;
        // Integer division, so a levelSpan of 0 throws ArithmeticException. For example, at player
        // level 35 against record level 20 with levelSpan 5, levelDiff is 3.
        int levelDiff = (farmPoints - level) / npcRefreshConfig.levelSpan;
        // A robber whose level is at or below the escort's level gets no reduction, but no extra
        // gain either.
        if (levelDiff < 0) levelDiff = 0;
        // For example, money 1000 at baseProfitRate 50 gives a base of 500. With levelDiff 3 and
        // decreaseProfitRate 10, the result is 500 - 150 = 350. A reduction larger than the base
        // clamps to 0.
        int result = baseMoney - levelDiff * baseMoney * npcRefreshConfig.decreaseProfitRate / 100;
        return result >= 0 ? result : 0;
    }

    /**
     * Applies the same formula as calcMoney to reputation instead of money.
     */
    public final int calcReputation() {
        GameState clientInstance = GameState.getInstance();
        int farmPoints = clientInstance.getFarmPoints();
        NpcRefreshConfig npcRefreshConfig = clientInstance.escortData.npcRefreshConfig;
        int baseRep = reputation * npcRefreshConfig.baseProfitRate / 100;
        int levelDiff = (farmPoints - level) / npcRefreshConfig.levelSpan;
        if (levelDiff < 0) levelDiff = 0;
        int result = baseRep - levelDiff * baseRep * npcRefreshConfig.decreaseProfitRate / 100;
        return result >= 0 ? result : 0;
    }
}
