/*
 * Holds the escort feature's state. `loadNpcConfig` fills the NPC reward table and the refresh and
 * rob settings. `loadState` builds the player's own EscortRecord and reads the refresh, rob and
 * escort counters. `remainingCd` reads `npcRefreshConfig`, so `loadNpcConfig` has to run first.
 * EscortRecord.load resolves its NPC from the escortData held by GameState, so the NPC table must
 * already be loaded there before `loadState` runs.
 */
package app.escort;

import app.GameState;
import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Text;

import app.base.BaseState;
import app.platform.ObjectList;

public final class EscortData extends BaseState {

    public GameState game;

    public ObjectList pendingNpcs = null;

    /**
     * Each reward's index equals its list position; EscortRecord.loadNpc uses npcId as that
     * position.
     */
    public ObjectList npcRewards = null;

    public int refreshTimes;

    public EscortRecord escortRecord;

    /**
     * Compared with the current time in remainingCd to get the rob cooldown.
     */
    public int robDateline;

    public int escortTimes;

    public int robTimes;

    public NpcRefreshConfig npcRefreshConfig;

    /** The escort procession on the road (EscortRecord rows), set by EscortHandler; null until fetched. */
    public ObjectList escortList;

    public EscortData() {
        this.game = GameState.getInstance();
        // A record exists before loadState runs, so escortRecord is never null.
        escortRecord = new EscortRecord();
    }

    public final int remainingCd(int nowSeconds) {
        // Not clamped, so the result goes negative once the cooldown has passed. For example, with
        // cd 600, robDateline 1000 and now 1300, the result is 300; at now 1700 it is -100.
        return npcRefreshConfig.cd - (nowSeconds - robDateline);
    }

    /**
     * A null node changes nothing; otherwise npcRewards is rebuilt and npcRefreshConfig is
     * replaced. escortTimes and robbedTimes are read from the top-level node, and the other
     * settings come from the "refreshNPC" and "rob" sub-nodes. Returns true in both cases.
     */
    public final boolean loadNpcConfig(ConfigNode configNode) {
        if (configNode != null) {
            final DataArray npcArray = configNode.getArray(new Text("NPC"));
            this.npcRewards = new ObjectList();
            int count = npcArray.size();
            for (int i = 0; i < count; ++i) {
                ConfigNode npcNode = npcArray.get(i);
                final NpcReward npcReward = new NpcReward();
                npcReward.index = i;
                npcReward.baseMoney = npcNode.getInt(new Text("baseMoney"));
                npcReward.reputation = npcNode.getInt(new Text("reputation"));
                npcReward.minMoney = npcNode.getInt(new Text("MinMoney"));
                npcReward.duration = npcNode.getInt(new Text("duration"));
                npcReward.probability = npcNode.getInt(new Text("probability"));
                this.npcRewards.add(npcReward);
            }
            this.npcRefreshConfig = new NpcRefreshConfig();
            final ConfigNode refreshNode = configNode.getNode(new Text("refreshNPC"));
            this.npcRefreshConfig.fbPriceHighNpc = refreshNode.getInt(new Text("FBPriceHighNPC"));
            npcRefreshConfig.fbPrice = refreshNode.getInt(new Text("FBPrice"));
            npcRefreshConfig.fbPriceSpan = refreshNode.getInt(new Text("FBPriceSpan"));
            npcRefreshConfig.escortTimes = configNode.getInt(new Text("escortTimes"));
            npcRefreshConfig.robbedTimes = configNode.getInt(new Text("robbedTimes"));
            final ConfigNode robNode = configNode.getNode(new Text("rob"));
            npcRefreshConfig.baseProfitRate = robNode.getInt(new Text("baseProfitRate"));
            npcRefreshConfig.decreaseProfitRate = robNode.getInt(new Text("decreaseProfitRate"));
            npcRefreshConfig.levelSpan = robNode.getInt(new Text("levelSpan"));
            npcRefreshConfig.times = robNode.getInt(new Text("Times"));
            npcRefreshConfig.cd = robNode.getInt(new Text("CD"));
        }
        return true;
    }

    public final boolean loadState(ConfigNode configNode) {
        if (configNode != null) {
            // A fresh record is built on each call, so no field of the previous record carries
            // over.
            this.escortRecord = new EscortRecord();
            final EscortRecord escortRecord = this.escortRecord;
            escortRecord.load(configNode);
            // The own record always carries the current player's identity and level.
            this.escortRecord.name = this.game.player.name;
            this.escortRecord.avatar = this.game.player.avatarUrl;
            this.escortRecord.uid = this.game.player.uid;
            // Set from getFarmPoints, the same measure that calcMoney and calcReputation compare
            // against a record's level.
            this.escortRecord.level = this.game.getFarmPoints();
            {
                final Text text = new Text("refreshNPCTimes");
                // Each counter is overwritten only when its key is present; an absent key keeps
                // the previous value.
                if (configNode.has(text)) this.refreshTimes = configNode.getInt(text);
            }
            {
                final Text text = new Text("robDateline");
                if (configNode.has(text)) this.robDateline = configNode.getInt(text);
            }
            {
                final Text text = new Text("escortTimes");
                if (configNode.has(text)) this.escortTimes = configNode.getInt(text);
            }
            {
                final Text text = new Text("robTimes");
                if (configNode.has(text)) this.robTimes = configNode.getInt(text);
            }
        }
        return true;
    }
}
