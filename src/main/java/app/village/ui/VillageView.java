/*
 * Draws one player-entry label by rendering the stage layout at this sprite's global position,
 * refreshing its title from config on every draw. It takes the shared GameState when constructed
 * and clears its render list on each update. config and stage must be assigned before the first
 * draw.
 */
package app.village.ui;

import app.layout.AnimationCursor;
import app.layout.PageList;
import app.layout.ButtonView;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.GameState;
import app.player.PlayerEntry;
import sprite.Actor;
import sprite.Sprite;

public final class VillageView extends Sprite {
    public GameState context;
    public PageList view;
    public PlayerEntry config;
    public AnimationCursor stage;

    public VillageView() {
        context = null;
        context = GameState.getInstance();
        view = context.buildRenderInfo();
    }

    @Override
    public final Sprite findChild(Text name, boolean recursive) {
        return null;
    }

    @Override
    public final Rect2 getImage(int id) {
        return null;
    }

    @Override
    public final void update() {
        view.clear();
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void draw(Painter painter) {
        ButtonView label = (ButtonView)stage.nodeAt(3);
        // Node 3 of the stage is the title label. Its current text is passed as the format target
        // and refilled from config.title every frame.
        label.text = context.textFormatter.format(config.title, label.text);
        stage.offsetX = (short)Sprite.getGlobalX(this);
        stage.offsetY = (short)Sprite.getGlobalY(this);
        // The stage scale is recomputed each draw from Painter.multiplyColor applied to zOrder and
        // alpha.
        stage.scale = Painter.multiplyColor(zOrder, alpha);
        stage.draw(painter);
    }

    @Override
    public final void updateTree() {
        Sprite.updateChildren(this);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
