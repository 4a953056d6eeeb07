/*
 * Reward of kind 13 that adds an AttackTargetTask for objectId to uiEngine. The task's update()
 * later passes completion on to the handler given to grant.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class StartInteractTask extends Reward {
    public int objectId;

    public StartInteractTask() {
        this.kind = 13;
    }

    @Override
    public final void grant(FinishHandler onFinish) {
        done = true;
        this.owner = onFinish;
        AttackTargetTask action = new AttackTargetTask();

        action.objectId = this.objectId;
        action.target = onFinish;
        action.client.uiEngine.addSprite(action, null);
    }

    @Override
    public final Text describe() {
        return null;
    }
}
