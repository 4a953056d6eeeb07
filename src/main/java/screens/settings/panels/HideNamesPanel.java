package screens.settings.panels;

import app.platform.GameState;
import app.platform.Text;

import engine.core.Graphics;
import engine.core.Numbers;
import engine.core.Rect;
import engine.layout.CheckBox;
import engine.layout.Form;
import engine.layout.Layout;

import game.GameApp;

import ui.Animation;
import ui.Component;

/**
 * Option row with a check box bound to the hideNames setting.
 */
public final class HideNamesPanel extends Component {
    public Layout layout;
    public Form form;

    public HideNamesPanel() {
        clickable = true;
        layout = GameApp.getInstance().createLayout();
        layout.load(19, -1);
        form = layout.form(19);
        form.page = 19;
        form.build();
        width = form.width;
        height = form.height;
        // The initial tick comes from game.settings.hideNames.
        syncCheckBox();
    }

    private void syncCheckBox() {
        GameApp game = GameApp.getInstance();
        ((CheckBox) form.element(46)).checked = game.settings.hideNames;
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
        // The form follows this component's position and size, so a resize by the parent takes
        // effect.
        form.x = (short) Component.screenX(this);
        form.y = (short) Component.screenY(this);
        form.alpha = Graphics.mixAlpha(alpha, parentAlpha);
        form.width = (short) width;
        form.height = (short) height;
        form.paint(g);
    }

    @Override
    public final void update() {
        int clicked = form.pollClick();
        if (GameState.isReleased()) {
            switch (clicked) {
                // The setting is flipped only on release. The check box is not touched here; it is
                // refreshed from the setting below.
                case 46:
                    {
                        GameApp game = GameApp.getInstance();
                        game.settings.hideNames = Numbers.toggle(game.settings.hideNames);
                        break;
                    }
                default:
                    break;
            }
        }
        // Resyncing when consume returns true keeps the tick matching the stored setting.
        if (GameState.consume(134217728)) {
            syncCheckBox();
        }
    }

    @Override
    public final boolean isActive() {
        return Component.checkActive(this);
    }
}
