package ui.fate.hunt;

import app.platform.Text;
import app.stage.lottery.LotteryDraw;
import sprite.Scene;
import sprite.Sprite;

/**
 * The gem hunt (猎命) screen as the tutorial guide (app.battle.anim.NavigationTask, modes 0 and 1)
 * reads it: the hunt's state and whether the guide drives it. The hunt's state is written
 * (app.stage.lottery.LotteryDraw, kept in GameState.mingGeData.collection: primaryGrid holds the
 * hunted gems, secondaryGrid the gem bag that app.gem.ui.GemScreen shows), but no screen of the
 * first commit draws the hunt or calls its rollResult/applyResult, and nothing opens this one; so
 * while it is not opened, findChild(lieMingForm) stays null and those guide modes wait at step 2.
 */
public final class LieMingScreen extends Scene {
    /** Set by the guide each tick while it leads the player through the hunt. */
    public boolean autoMode;
    /** The hunt's state: the hunted gems waiting in primaryGrid and the gem bag. */
    public LotteryDraw gemState;

    public LieMingScreen() {
        this.tag = game.lieMingForm;
        this.gemState = game.mingGeData.collection;
    }

    @Override
    public Sprite findChild(Text name, boolean recursive) {
        return Scene.findSprite(this, name, recursive);
    }
}
