/*
 * One entry of the refresh NPC pool: an NPC id and its probability value, read from the "NPC"
 * array.
 */
package npc.refresh;

import app.base.BaseState;

// ///////////////////////////////////////////////////////////////////////////////////
// 随机的NPC及概率
public final class NpcProbability extends BaseState {
    public int npcId;
    public int probability;
}
