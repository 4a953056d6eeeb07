package screens.settings.panels;

import app.platform.GameState;
import app.platform.Text;

import engine.core.Graphics;
import engine.core.Rect;
import engine.layout.Form;
import engine.layout.Layout;

import game.GameApp;

import ui.Animation;
import ui.Component;

import widgets.ConfirmDialog;

/**
 * Option row that asks for confirmation before clearing the cache.
 */
public final class ClearCachePanel extends Component {
    public Layout layout;
    public Form form;

    public ClearCachePanel() {
        clickable = true;
        layout = GameApp.getInstance().createLayout();
        layout.load(19, -1);
        form = layout.form(19);
        form.page = 12;
        form.build();
        // The size is taken from the built form. paint() later pushes the component's own size
        // back into the form, so a resize by the parent takes effect.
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
        // The short casts require positions and sizes to fit in 16 bits.
        form.x = (short) Component.screenX(this);
        form.y = (short) Component.screenY(this);
        form.alpha = Graphics.mixAlpha(alpha, parentAlpha);
        form.width = (short) width;
        form.height = (short) height;
        form.paint(g);
    }

    @Override
    public final void update() {
        // The click is polled every frame but acted on only when input is released.
        int clicked = form.pollClick();
        if (GameState.isReleased()) {
            switch (clicked) {
                case 13:
                    {
                        GameApp.getInstance().sound.playEffect(0);
                        // Nothing is cleared here. This only opens the confirmation dialog, with
                        // ConfirmAction bound to this row and code 2.
                        ConfirmAction action = new ConfirmAction();
                        action.bind(this, 2);
                        Text title = new Text("\u6e05\u9664\u7f13\u5b58");
                        Text message = new Text("\u662f\u5426\u6e05\u9664\u6e38\u620f\u8bbe\u7f6e\u3001\u79c1\u4fe1\u8bb0\u5f55\u548c\u7cfb\u7edf\u6d88\u606f\u8bb0\u5f55\uff1f");
                        new ConfirmDialog().open(title, message, 6, action, null);
                        break;
                    }
                default:
                    break;
            }
        }
        // Consumed on every frame, whether or not this row was clicked.
        GameState.consume(134217728);
    }

    @Override
    public final boolean isActive() {
        return Component.checkActive(this);
    }
}
