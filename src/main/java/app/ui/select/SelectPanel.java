package app.ui.select;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Sprite;

/**
 * One row of the reward choice (layout 117, frame 36): label 1 shows the reward's name and label
 * 2 its amount (empty when it has none). Button 3 picks the reward and button 4 closes the
 * dialog; each press is passed to the row's SelectButton with the row's SelectItem.
 */
public final class SelectPanel extends GridItem {
    public static final int FRAME = 36;

    public PageList menu;
    public AnimationCursor cursor;
    public SelectButton pickButton;
    public SelectButton closeButton;
    public SelectItem item;

    /** Takes the row view and the two buttons; the row's size is the view's frame size. */
    public final void addButtons(AnimationCursor view, SelectButton pick, SelectButton close) {
        this.cursor = view;
        this.cursor.frameIndex = FRAME;
        this.cursor.refreshSize();
        this.pickButton = pick;
        this.closeButton = close;
        this.screenWidth = this.cursor.width;
        this.screenHeight = this.cursor.height;
    }

    @Override
    public final BaseState getItemData() {
        return this.item;
    }

    @Override
    public final void bindData(BaseState data) {
        this.item = (SelectItem) data;
        ((ButtonView) this.cursor.nodeAt(1)).text =
                this.item.displayName == null ? new Text() : this.item.displayName;
        ((ButtonView) this.cursor.nodeAt(2)).text =
                this.item.level >= 0 ? Text.fromInt(this.item.level) : new Text();
    }

    @Override
    public final GridItem createItem() {
        // Copies share the template's layouts but do not own them (menu stays null).
        SelectPanel row = new SelectPanel();
        row.addButtons(this.cursor.copy(), this.pickButton, this.closeButton);
        return row;
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return null;
    }

    @Override
    public final Rect2 getImage(int index) {
        return this.cursor.boundsFor(index);
    }

    @Override
    public final void draw(Painter painter) {
        this.cursor.offsetX = (short) Sprite.getGlobalX(this);
        this.cursor.offsetY = (short) Sprite.getGlobalY(this);
        this.cursor.width = (short) this.screenWidth;
        this.cursor.height = (short) this.screenHeight;
        this.cursor.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.cursor.draw(painter);
    }

    @Override
    public final void updateTree() {
        super.updateTree();
        switch (this.cursor.processInput()) {
            case 3:
                this.game.playerStats.playSound(0);
                if (this.pickButton != null) {
                    this.pickButton.detach(this.item);
                }
                break;
            case 4:
                this.game.playerStats.playSound(0);
                if (this.closeButton != null) {
                    this.closeButton.detach(this.item);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void update() {
        // Only the template row owns the layouts; copies share them.
        if (this.menu != null) {
            this.menu.clear();
        }
        super.update();
    }
}
