package app.player;

import app.base.BaseState;

/**
 * A trade invite: a friend's caravan visiting the player's village (the 5502/5506 "invites", kept
 * in GameState.tradeData.attrBonuses). Plain data holder.
 */
public final class AttrBonus extends BaseState {
    /** The friend's uid ("friendUid"; sent back as fuid when the invite is accepted). */
    public int attr;
    /** When the invite ends, seconds since 1970 ("endDate"). */
    public int value;
    /** The caravan level id, 161 to 165, indexing tradeData.levelTable ("npcId"). */
    public int min;
    /** The friend's server id ("friendServerId"). */
    public int max;
}
