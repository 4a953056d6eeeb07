/*
 * Serves as a selectable grid cell that shows one Text item from layout resource 22. load builds
 * the template view. createItem starts each new cell from a copy of that view, and bindData puts
 * the item in the title node; when keepSize is set, it also widens the cell to fit the measured
 * text. draw uses frame 1 when the cell is selected and frame 2 otherwise, and it reapplies the
 * stored cell size, so the width chosen in bindData takes effect when the cell is drawn.
 */
package app.dialog;

import app.base.BaseState;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageDrawNode;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/**
 * Grid item that shows a text label, optionally widened to fit the text.
 */
public final class ListDialog extends GridItem {
    public AnimationCursor layer;
    public Text item;
    public boolean keepSize;
    /**
     * Template width taken at init; bindData never lets the cell become narrower than this.
     */
    public int minWidth;
    /**
     * Set only by load; cells made by createItem leave it null, which is why update checks it.
     */
    public PageList sprites2;
    
    private void init (AnimationCursor layer, boolean keepSize) {
        this.keepSize = keepSize;
        this.layer = layer;
        // Frame 2 is chosen before refreshSize so that minWidth and the cell size are measured on
        // the unselected frame.
        this.layer.frameIndex = 2;
        this.layer.refreshSize ();
        
        this.minWidth = layer.width;
        this.screenWidth = layer.width;
        this.screenHeight = layer.height;
    }
    
    @Override
    public final Sprite findChild (Text tag, boolean atOnce) {
        return Scene.findSprite (this, tag, atOnce);
    }
    
    @Override
    public final Rect2 getImage (int frame) {
        return null;
    }
    
    @Override
    public final void update () {
        if (this.sprites2 != null) {
            this.sprites2.clear ();
        }
        Scene.resetSprites (this);
    }
    
    public final void load () {
        this.sprites2 = game.buildRenderInfo ();
        this.sprites2.load (22, -1);
        init (this.sprites2.createView (22), true);
    }

    @Override
    public final GridItem createItem () {
        // Each new cell is initialised from layer.copy() and inherits keepSize, but it gets no
        // render-info list.
        AnimationCursor km = this.layer.copy ();
        ListDialog item = new ListDialog ();
        item.init (km, this.keepSize);
        return item;
    }

    @Override
    public final void bindData (BaseState data) {
        this.item = (Text) data;
        ButtonView titleButton = (ButtonView) this.layer.nodeAt (2);
        titleButton.text = this.item;
        if (this.keepSize) {
            new Painter ();
            Painter.setTextSize (titleButton.fontSize);
            // Width is reset to minWidth before reading the title bounds, so an earlier binding
            // does not affect them. Example: minWidth 120, title bounds 80 and text 150 give 190;
            // text 60 gives 100, which is raised to 120.
            this.layer.width = (short) this.minWidth;
            Rect2 titleBounds = this.layer.boundsFor (2);
            int textWidth = Painter.measureText (this.item);
            this.screenWidth = this.minWidth + textWidth - titleBounds.width;
            if (this.screenWidth < this.minWidth) {
                this.screenWidth = this.minWidth;
            }
        }
    }

    public final void setHasItems (Text message) {
        ImageDrawNode note = (ImageDrawNode) this.layer.nodeAt (1);
        ButtonView text = (ButtonView) this.layer.nodeAt (3);
        // A null or empty message hides image node 1 and text node 3; otherwise both are shown
        // with the message.
        if (message == null || message.length () <= 0) {
            note.visible = false;
            text.visible = false;
        } else {
            note.visible = true;
            text.visible = true;
            text.text = message;
        }
    }
    
    @Override
    public final void addChild (Actor a) {
        Sprite.addPending (this, a);
    }
    
    @Override
    public final void draw (Painter g) {
        // Size is reapplied on each draw because init and bindData change the layer's width.
        this.layer.frameIndex = (short) (this.selected ? 1 : 2);
        this.layer.offsetX = (short) Sprite.getGlobalX (this);
        this.layer.offsetY = (short) Sprite.getGlobalY (this);
        this.layer.width = (short) this.screenWidth;
        this.layer.height = (short) this.screenHeight;
        this.layer.scale = Painter.multiplyColor (this.zOrder, this.alpha);
        this.layer.draw (g);
    }
    
    @Override
    public final void updateTree () {
        Scene.updateScene (this);
        Scene.handleInput (this);
    }
    
    @Override
    public final void addSprite (Sprite container, Actor a) {
        Scene.addSprite (this, container, a);
    }
    
    @Override
    public final void removeSprite (Sprite container, Actor victim) {
        Scene.removeSprite (this, container, victim);
    }
    
    @Override
    public final boolean isBusy () {
        return hasChildren (this);
    }
    
    @Override
    public final BaseState getItemData () {
        return this.item;
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void onShown() {
    }
}
