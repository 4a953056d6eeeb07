package app.player;

import app.GameState;
import app.base.BaseState;
import app.platform.ObjectList;

/**
 * The caravan trade state (GameState.tradeData; villagecp/trade replies, read by
 * TradeRequest.applyTradeSettings). The coin and reputation incomes are the base values scaled by
 * the reward multiple and the caravan level's rates from levelTable.
 */
public final class PlayerStats extends BaseState {
    /** Trade duration in seconds ("TradeTime"). */
    public int level;
    /** Base coin income ("TradeBaseMoney"). */
    public int attack;
    /** Base reputation income ("TradeBaseReputation"). */
    public int defense;
    /** Return time of the caravan, seconds since 1970, 0 when none is out ("endDate"). */
    public int waitLevel;
    /** Reward multiple: how many friends traded with the caravan ("tradeTimes"). */
    public int multiplier;
    /** Most friends a caravan is sent to ("TradeInviteUserNum"). */
    public int hp;
    /** Diamond price of the giant caravan ("TradeFBPrice"). */
    public int mp;
    /** "TradeInviteTime". */
    public int speed;
    /** Base diamond price of a caravan refresh ("TradeRefreshNPC" FBPrice). */
    public int crit;
    /** Price added per refresh already made ("TradeRefreshNPC" FBPriceSpan). */
    public int dodge;
    /** "TradeRefreshNPC" FBPriceHighNPC. */
    public int luck;
    /** Refreshes made since the last trade ("refreshNPCTimes"). */
    public int exp;
    public int rank;
    public int reserve;
    public int morale;
    public int bonusPoints;
    /** Set when a trade reply has been applied; the panel clears it once it has read it. */
    public boolean locked;

    // Runtime / cache fields
    /** Uids (Text) of the friends who traded with the caravan ("tradeuIds"). */
    public ObjectList equipBonuses = null;
    public ObjectList attrBonuses = null;
    /** The caravan levels 161-165 ("TradeNPC"), as LevelStats. */
    public ObjectList levelTable = null;
    /** The current caravan level id, 161 to 165 ("NPCId"). */
    public int levelBase = 0xa1;
    /** -1 before the first reply; then the server's "isAward". */
    public int stage = -1;

    public PlayerStats() {
        attrBonuses = new ObjectList();
        levelTable = new ObjectList();
        equipBonuses = new ObjectList();
    }

    /**
     * Returns 0 unless stage is 0 and waitLevel is set. Then it returns 1 once the map time has
     * passed waitLevel, and 2 before that.
     */
    public final int getStatus() {
        int type = 0;
        GameState game = GameState.getInstance();
        if (stage == 0) {
            if (waitLevel != 0) {
                int v2 = game.mapHolder2.currentTime();
                type = waitLevel - v2 < 0 ? 1 : 2;
            }
        } else if (stage == 1) {

        }
        return type;
    }

    public final int getAttack() {
        // A zero multiplier is written back as 1, so this getter also changes the field.
        if (multiplier == 0) {
            multiplier = 1;
        }
        // With the default levelBase of 0xa1 (161), the table index is 0. Example: attack 50,
        // multiplier 2, attackRate 120 gives 50*2*120/100 = 120, with truncating division.
        int tableIndex = levelBase - 161;
        LevelStats table = (LevelStats) levelTable.get(tableIndex);
        return attack * multiplier * table.attackRate / 100;
    }

    public final int getDefense() {
        if (multiplier == 0) {
            multiplier = 1;
        }
        int tableIndex = levelBase - 161;
        LevelStats table = (LevelStats) levelTable.get(tableIndex);

        return defense * multiplier * table.defenseRate / 100;

    }
}
