/*
 * Reward of kind 11 that marks itself done and opens a NicknameWindow set up with the handler.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import nickname.NicknameWindow;
import sprite.FinishHandler;

public final class ShowMenuAction extends Reward {
    public ShowMenuAction() {
        this.kind = 11;
    }

    @Override
    public final void grant(FinishHandler handler) {
        this.done = true;
        this.owner = handler;
        new NicknameWindow().setup(handler);
    }

    @Override
    public final Text describe() {
        return null;
    }
}
