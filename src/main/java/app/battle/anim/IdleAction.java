/*
 * Reward of kind 13 that marks itself done and adds a LoadFightAnimation, owned by the handler, to
 * the animation's world UI engine.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class IdleAction extends Reward {
    public IdleAction() {
        this.kind = 13;
    }

    @Override
    public final void grant(FinishHandler handler) {
        this.done = true;
        this.owner = handler;
        LoadFightAnimation temp = new LoadFightAnimation();
        temp.owner = handler;
        temp.world.uiEngine.addSprite(temp, null);
    }

    @Override
    public final Text describe() {
        return null;
    }
}
