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
 * Option row that asks for confirmation before downloading all resources.
 */
public final class DownloadAllPanel extends Component {
    public Layout layout;
    public Form form;

    public DownloadAllPanel() {
        clickable = true;
        layout = GameApp.getInstance().createLayout();
        layout.load(19, -1);
        form = layout.form(19);
        form.page = 11;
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
                case 14:
                    {
                        GameApp.getInstance().sound.playEffect(0);
                        // Nothing is downloaded here. This only opens the confirmation dialog,
                        // with ConfirmAction bound to this row and code 1.
                        ConfirmAction action = new ConfirmAction();
                        action.bind(this, 1);
                        Text title = new Text("\u4e0b\u8f7d\u5168\u90e8\u8d44\u6e90");
                        Text message = new Text("\u5efa\u8bae\u5728wifi\u62163G\u73af\u5883\u4e0b\u8fdb\u884c\u6b64\u64cd\u4f5c\uff0c\u662f\u5426\u7ee7\u7eed\uff1f");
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
