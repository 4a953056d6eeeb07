/*
 * Holds one NPC reward row from the escort config. index is the row's list position, and the
 * display id is index + 161; for example, index 2 gives 163. That id is the key used to look up
 * the NPC's name in npcNameData.
 */
package app.escort;

import app.GameState;
import app.platform.Text;

import app.base.BaseState;

public final class NpcReward extends BaseState {

    public int index;

    public int probability;

    public int reputation;

    public int baseMoney;

    public int minMoney;

    public int duration;

    public final Text getDescription() {
        GameState clientInstance = GameState.getInstance();
        int displayId = getDisplayId();
        return clientInstance.npcNameData.getName(displayId);
    }

    public final int getDisplayId() {
        return index + 161;
    }
}
