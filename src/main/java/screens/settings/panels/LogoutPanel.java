package screens.settings.panels;

import app.platform.GameState;
import app.platform.Text;

import engine.core.Graphics;
import engine.core.Rect;
import engine.layout.Form;
import engine.layout.Layout;
import engine.net.client.NetClient;

import game.GameApp;
import game.LoginState;

import ui.Animation;
import ui.Component;

import widgets.ConfirmDialog;

/**
 * Option row that logs out after confirmation and waits until the session is finished.
 */
public final class LogoutPanel extends Component {
    public Layout layout;
    public Form form;

    public LogoutPanel() {
        clickable = true;
        layout = GameApp.getInstance().createLayout();
        layout.load(19, -1);
        form = layout.form(19);
        form.page = 3;
        form.build();
        width = form.width;
        height = form.height;
    }

    @Override
    public final Component find(Text name, boolean deep) {
        return null;
    }

    @Override
    public final Rect area(int index) {
        return null;
    }

    @Override
    public final void dispose() {
        layout.release();
    }

    @Override
    public final void animate(Animation animation) {
        Component.startAnimation(this, animation);
    }

    @Override
    public final void paint(Graphics g) {
        form.x = (short) Component.screenX(this);
        form.y = (short) Component.screenY(this);
        form.alpha = Graphics.mixAlpha(alpha, parentAlpha);
        form.width = (short) width;
        form.height = (short) height;
        form.paint(g);
    }

    @Override
    public final void update() {
        GameApp game = GameApp.getInstance();
        // A queued nextState is applied once and then reset to -1, so a state's entry action runs
        // only on the update where it is entered. Entering state 1 calls logout exactly once.
        if (nextState >= 0) {
            state = nextState;
            nextState = -1;
            switch (state) {
                case 1:
                    game.session.logout();
                    break;
                default:
                    break;
            }
        }
        // State 0 waits for a click on the row; state 1 waits for the session to finish its
        // pending work.
        switch (state) {
            case 0:
                {
                    int clicked = form.pollClick();
                    if (GameState.isReleased()) {
                        switch (clicked) {
                            case 7:
                                {
                                    game.sound.playEffect(0);
                                    ConfirmAction action = new ConfirmAction();
                                    // Code 0 identifies the logout request to ConfirmAction. Only
                                    // the dialog is opened here.
                                    action.bind(this, 0);
                                    new ConfirmDialog()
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
                // Disconnecting and the login reset wait until the session has nothing pending.
                // The check runs on every update while the state stays 1.
                if (game.session.pendingCount() <= 0) {
                    NetClient client = game.client;
                    NetClient.disconnect();
                    LoginState.getInstance().loggedOut = true;
                    game.loginStep = 0;
                    game.notice = new Text("\u9000\u51fa\u5f53\u524d\u767b\u5f55\uff0c\u9700\u8981\u91cd\u65b0\u767b\u5f55");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean isActive() {
        return Component.checkActive(this);
    }
}
