package app.action.popup;

import app.dialog.ScrollableList;
import app.friend.search.FriendListScreen;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import game.animation.ResizeAnimation;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/**
 * The player list app.action.VillageScene opens left of its anchor (addChildSurface) when the
 * player picks one or more players on the geo map: app.village13's pick listener hands over their
 * PlayerEntry records, one row each (drawn by the friend-list row, layout 30). The popup is made
 * once and kept: VillageScene flags it released when it is dropped and reuses it; setItems(null)
 * shows the last picked players again.
 *
 * The background is frame 3 of page set 21, the HUD popup frame DetailScreen uses, and the list
 * keeps the frame's margin (node 4) inside it.
 */
public final class ListPopup extends Scene {
    /** Rows shown at most; more rows scroll. */
    public static final int MAX_ROWS = 4;

    public PageList pages;
    public AnimationCursor frame;
    public ScrollableList list;
    public FriendListScreen rowTemplate;
    /** The picked players shown (PlayerEntry). The list reads this same ObjectList. */
    public ObjectList items;
    /** Set by VillageScene.update when it lets the popup go; it is reused on the next pick. */
    public boolean released;
    public int margin;

    public ListPopup() {
        this.items = new ObjectList();
    }

    /** Loads the frame and the row template and builds the (empty) list. */
    public final void init() {
        this.pages = game.buildRenderInfo();
        this.pages.load(21, -1);
        this.frame = this.pages.createView(21);
        this.frame.frameIndex = 3;
        this.frame.refreshSize();
        Rect2 inner = this.frame.boundsFor(4);
        this.margin = inner != null ? inner.x : 0;
        this.rowTemplate = new FriendListScreen();
        this.rowTemplate.startTask();
        this.list = new ScrollableList();
        this.list.needsCleanup = false;
        ScrollableList.setup(this.list, false, this.items, this.rowTemplate, null);
        this.list.itemGap = 2;
        this.list.scrollOffset = 0;
        Scene.addSprite(this, this.list, null);
        this.refresh();
    }

    /** Shows these players; null keeps the players shown last. */
    public final void setItems(ObjectList picked) {
        if (picked != null) {
            this.items.clear();
            int count = picked.size();
            for (int i = 0; i < count; i++) {
                this.items.add(picked.get(i));
            }
            this.list.scrollOffset = 0;
        }
        this.refresh();
    }

    /** Sizes the popup to its rows (at most MAX_ROWS) and places the list inside the margin. */
    public final void refresh() {
        int rows = this.items.size();
        if (rows > MAX_ROWS) {
            rows = MAX_ROWS;
        }
        int rowHeight = this.rowTemplate.screenHeight;
        int listHeight = rows > 0 ? rows * (rowHeight + this.list.itemGap) - this.list.itemGap : 0;
        this.screenWidth = this.rowTemplate.screenWidth + this.margin * 2;
        this.screenHeight = listHeight + this.margin * 2;
        Sprite.setBounds(this.list, this.margin, this.margin, this.rowTemplate.screenWidth, listHeight);
    }

    /**
     * The popup slides up from below the screen to y, at width and height (x stays at the left
     * edge), the way VillageScene slides in its build panel.
     */
    public final Actor createTransition(int y, int width, int height) {
        ResizeAnimation slide = new ResizeAnimation();
        ResizeAnimation.start(slide, this, false, 6, 1, Screen.getHeight(), width, height, 1, y, width, height);
        return slide;
    }

    @Override
    public Sprite findChild(Text text, boolean recursive) {
        return Scene.findSprite(this, text, recursive);
    }

    @Override
    public Rect2 getImage(int id) {
        return null;
    }

    @Override
    public void update() {
        if (this.list != null) {
            this.list.update();
        }
        if (this.pages != null) {
            this.pages.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public void addSprite(Sprite sprite, Actor actor) {
        Scene.addSprite(this, sprite, actor);
    }

    @Override
    public void draw(Painter painter) {
        this.frame.offsetX = (short) Sprite.getGlobalX(this);
        this.frame.offsetY = (short) Sprite.getGlobalY(this);
        this.frame.width = (short) this.screenWidth;
        this.frame.height = (short) this.screenHeight;
        this.frame.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.frame.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public void updateTree() {
        Scene.updateScene(this);
        Scene.handleInput(this);
    }

    @Override
    public void removeSprite(Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
