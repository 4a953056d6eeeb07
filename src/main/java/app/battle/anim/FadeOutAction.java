/*
 * Reward of kind 0 that marks itself done and opens menu page 91 for the handler, brought in by a
 * MoveAnimation and centered on screen.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import screens.menu.MenuPage;
import game.animation.MoveAnimation;
import sprite.FinishHandler;
import sprite.Sprite;

public final class FadeOutAction extends Reward {
    public FadeOutAction() {
        this.kind = 0;
    }

    @Override
    public final void grant(FinishHandler handler) {
        this.done = true;
        this.owner = handler;
        MenuPage popup = new MenuPage();
        popup.window = handler;
        popup.session.load(91, -1);
        popup.view = popup.session.createView(91);
        popup.view.refreshSize();
        MoveAnimation move = new MoveAnimation();
        MoveAnimation.start(move, popup, false, 6, 0, 255);
        // Centers the view: a 480-wide view on an 800-wide screen starts at x = (800 - 480) / 2 =
        // 160, and the same rule gives y.
        Sprite.startDrag(popup, move, (popup.screenWidth - popup.view.width) / 2, (popup.screenHeight - popup.view.height) / 2, popup.view.width, popup.view.height);
    }

    @Override
    public final Text describe() {
        return null;
    }
}
