/*
 * Logout row on frame 3, driven by a two-step state. In step 0, a click on widget 7 while
 * isFlicked() holds opens a confirmation DialogBox with a MenuController bound to this panel and
 * code 0. Any value of 0 or more placed in the public nextState is taken over at the start of the
 * next updateTree and then cleared. Entering step 1 calls accountState.logout() once. Step 1 no
 * longer reads input; each frame it waits for the state machine to have no pending requests, then
 * sets the re-login flags.
 */
package screens.settings.panels;

import app.GameSession;
import app.GameState;
import app.dialog.DialogBox;
import app.game.setting.MenuController;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import sprite.Actor;
import sprite.Sprite;
import app.platform.Text;

/**
 * Option row that logs out after confirmation and waits until the session is finished.
 */
public final class LogoutPanel extends Sprite {
    public PageList layout;
    public AnimationCursor form;
    // The current step (0 waits for the click, 1 waits for the session) and the step queued by
    // the confirmation (-1 for none).
    public int state;
    public int nextState = -1;

    public LogoutPanel() {
        locked = true;
        layout = GameState.getInstance().buildRenderInfo();
        layout.load(19, -1);
        form = layout.createView(19);
        form.frameIndex = 3;
        form.refreshSize();
        screenWidth = form.width;
        screenHeight = form.height;
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return null;
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void update() {
        layout.clear();
    }

    @Override
    public final void addChild(Actor animation) {
        Sprite.addPending(this, animation);
    }

    @Override
    public final void draw(Painter g) {
        form.offsetX = (short) Sprite.getGlobalX(this);
        form.offsetY = (short) Sprite.getGlobalY(this);
        form.scale = Painter.multiplyColor(zOrder, alpha);
        form.width = (short) screenWidth;
        form.height = (short) screenHeight;
        form.draw(g);
    }

    @Override
    public final void updateTree() {
        GameState game = GameState.getInstance();
        // Applying the queued step at the start of a frame makes logout() run once, on entry into
        // step 1, rather than on every frame spent in step 1.
        if (nextState >= 0) {
            state = nextState;
            nextState = -1;
            switch (state) {
                case 1:
                    game.accountState.logout();
                    break;
                default:
                    break;
            }
        }
        switch (state) {
            case 0:
                {
                    // Input is read only in step 0, so once logout has started the row ignores
                    // clicks.
                    int clicked = form.processInput();
                    if (app.platform.GameState.isFlicked()) {
                        switch (clicked) {
                            case 7:
                                {
                                    game.playerStats.playSound(0);
                                    MenuController action = new MenuController();
                                    // Code 0 identifies the logout request to the shared
                                    // controller class.
                                    action.setPage(this, 0);
                                    new DialogBox()
                                            .open(new Text("\u9000\u51fa\u767b\u5f55"),
                                            new Text("\u662f\u5426\u9000\u51fa\u767b\u5f55\uff1f"), 6, action, null);
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                    break;
                }
            case 1:
                // A count of 0 or less means no requests remain. Until then, this check repeats
                // each frame; after it passes, the flags are written again on every later frame
                // while state stays 1.
                if (game.stateMachine.getPendingRequestCount() <= 0) {
                    // The same forced re-login as an expired session: the next frame of the main
                    // state resets to the login screen on seeing errorMessage.
                    GameSession.getInstance().changed = true;
                    game.zoneOffset = 0;
                    game.errorMessage = new Text("\u9000\u51fa\u5f53\u524d\u767b\u5f55\uff0c\u9700\u8981\u91cd\u65b0\u767b\u5f55");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
