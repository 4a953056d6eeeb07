/*
 * Reward that, when granted, marks itself done, keeps the handler as owner and puts a
 * WalkToTargetTask onto the UI engine, passing first as its objectId, second as its cropId and the
 * handler as its target. Both ids must be set before grant.
 */
package app.battle.anim;

import app.quest.Reward;
import app.platform.Text;
import sprite.FinishHandler;

public final class PairedGuideStarter extends Reward {
    public int first;
    public int second;

    public PairedGuideStarter() {
        kind = 13;
    }

    @Override
    public final Text describe() {
        return null;
    }

    @Override
    public final void grant(FinishHandler handler) {
        done = true;
        this.owner = handler;
        WalkToTargetTask task = new WalkToTargetTask();
        int first = this.first;
        int second = this.second;
        task.objectId = first;
        task.cropId = second;
        task.target = handler;
        task.client.uiEngine.addSprite(task, null);
    }
}
