/*
 * Reward step holding a tile position. grant marks it done, keeps the handler as owner and queues
 * a BuyTask built from that position on the UI engine.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class TeleportTask extends Reward {
    public int plane;
    public int tileX;
    public int tileY;

    @Override
    public final void grant(FinishHandler finishHandler) {
        done = true;
        owner = finishHandler;

        BuyTask bTask = new BuyTask();
        bTask.tileId = tileX;
        bTask.targetX = tileY;
        bTask.targetY = plane;
        bTask.callback = finishHandler;
        bTask.game.uiEngine.addSprite(bTask, null);
    }

    /**
     * Stores the three coordinates that grant later copies into the BuyTask.
     */
    public final void setTile(int x, int y, int z) {
        tileX = x;
        tileY = y;
        plane = z;
    }

    @Override
    public final Text describe() {
        return null;
    }

    public TeleportTask() {
        super.kind = 13;
    }
}
