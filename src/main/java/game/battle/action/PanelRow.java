package game.battle.action;

import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import sprite.Scene;

/**
 * A row of the treasure map's lists (layout 117): its frame of the layout (panel) drawn at the
 * row's place and size, its labels filled from the bound entry (fill) before each draw. The
 * template loads the layout into layout; copies draw through copies of the panel.
 */
public abstract class PanelRow extends GridItem {
    public PageList layout;
    public AnimationCursor panel;

    /** Sizes the row to its panel, once the panel shows the row's frame. */
    protected final void fitPanel() {
        this.panel.refreshSize();
        this.screenWidth = this.panel.width;
        this.screenHeight = this.panel.height;
    }

    /** Writes the bound entry, if any, into the panel's labels. */
    protected abstract void fill();

    @Override
    public final void draw(Painter painter) {
        this.panel.offsetX = (short) getGlobalX(this);
        this.panel.offsetY = (short) getGlobalY(this);
        this.panel.width = (short) this.screenWidth;
        this.panel.height = (short) this.screenHeight;
        this.panel.scale = Painter.withAlpha(this.zOrder, this.alpha);
        fill();
        this.panel.draw(painter);
    }

    @Override
    public final void update() {
        if (this.layout != null) {
            this.layout.clear();
        }
        Scene.resetSprites(this);
    }
}
