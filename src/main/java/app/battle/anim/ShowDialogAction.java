/*
 * Reward of kind 13 that marks itself done and adds an AutoWalkAction guide to the UI engine, with
 * the handler as callback so the guide reports back through detach.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class ShowDialogAction extends Reward {
    public ShowDialogAction() {
        this.kind = 13;
    }

    @Override
    public final void grant(FinishHandler handler) {
        this.done = true;
        this.owner = handler;
        AutoWalkAction temp = new AutoWalkAction();
        temp.callback = handler;
        temp.game.uiEngine.addSprite(temp, null);
    }

    @Override
    public final Text describe() {
        return null;
    }
}
