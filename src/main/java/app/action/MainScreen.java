/*
 * A grid cell that shows a Mission. A layout cursor draws the cell frame, two of its nodes show a
 * picture chosen from the mission's progress, and a separate renderer draws on top inside a clip.
 * setup has to run before draw, since it supplies the cursor, overlay and renderer and picks the
 * picture nodes. createItem uses setup to build a new cell that shares the overlay and renderer
 * but works on its own copy of the cursor. draw compares the mission level with the level last
 * seen and re-runs onShown when it has changed.
 */
package app.action;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ImageDrawNode;
import app.layout.PageList;
import app.layout.TransformedNode;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import app.quest.Mission;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class MainScreen extends GridItem {
    public Mission mission;
    public PageList view;
    public AnimationCursor world;
    public AnimationCursor overlay;
    public int state;
    public ImageDrawNode header;
    public TransformedNode footer;
    public app.sprite.Sprite renderer;

    public MainScreen() {
        super();
        // Starts on the object in the static current slot; bindData later replaces it with the
        // cell's own Mission.
        this.mission = (Mission) MainScreen.current;
        this.renderer = null;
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
        if (this.view != null) {
            this.view.clear();
        }

        Scene.resetSprites(this);
    }

    @Override
    public void bindData(BaseState data) {
        this.mission = (Mission) data;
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
        // state holds the level seen by the last onShown, so a change of level refreshes the
        // pictures before drawing.
        if (this.mission.level != this.state) {
            this.onShown();
        }

        int globalX = Sprite.getGlobalX(this);
        int globalY = Sprite.getGlobalY(this);
        this.world.offsetX = (short) globalX;
        this.world.offsetY = (short) globalY;
        this.world.width = (short) this.screenWidth;
        this.world.height = (short) this.screenHeight;
        this.world.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.world.draw(painter);
        painter.saveClip();
        // Clip to the whole screen while this item lies fully inside its parent, else to the parent's band
        boolean inside = false;
        // The item counts as inside when posY is at least 0 and its bottom edge stays within the
        // parent. With a parent 300 high, posY 250 and a height of 80, the bottom reaches 330, so
        // the parent's band is used.
        if (this.posY >= 0) {
            inside = true;
            if (this.posY + this.screenHeight > this.parent.screenHeight) {
                inside = false;
            }
        }

        if (inside) {
            painter.setClipRect(0, 0, Screen.getCellCount(), Screen.getTileSize());
        } else {
            int clipWidth = Screen.getCellCount();
            painter.setClipRect(0, this.parent.posY, clipWidth, this.parent.screenHeight);
        }

        this.renderer.drawAt(painter, globalX, globalY, this.screenWidth, this.screenHeight);
        painter.restoreClip();
    }

    public void setup(AnimationCursor cursor, AnimationCursor overlay, app.sprite.Sprite renderer) {
        this.overlay = overlay;
        this.renderer = renderer;
        this.world = cursor;
        // Each nodeAt lookup runs with its own frame selected: node 30 from frame 8 becomes the
        // footer and node 31 from frame 7 the header. Frame 6 is left selected, and its measured
        // size becomes the cell size.
        this.world.frameIndex = 8;
        this.footer = (TransformedNode) this.world.nodeAt(30);
        this.world.frameIndex = 7;
        this.header = (ImageDrawNode) this.world.nodeAt(31);
        this.world.frameIndex = 6;
        this.world.refreshSize();
        this.screenWidth = this.world.width;
        this.screenHeight = this.world.height;
    }

    @Override
    public void updateTree() {
        this.world.processInput();
    }

    @Override
    public void removeSprite(Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public BaseState getItemData() {
        return this.mission;
    }

    @Override
    public GridItem createItem() {
        // The cursor is copied so the new cell works on its own cursor; the overlay and renderer
        // are passed on unchanged.
        AnimationCursor copy = this.world.copy();
        MainScreen item = new MainScreen();
        item.setup(copy, this.overlay, this.renderer);
        return item;
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onShown() {
        this.state = this.mission.level;
        ObjectList pictures = this.overlay.owner.getChildren(0);
        // The picture index is progress minus 501, clamped to the last picture when it is too
        // high: progress 510 with 4 pictures gives 9, which is cut to 3. The header and the footer
        // both show that picture.
        int index = this.mission.progress - 501;
        int count = pictures.size();
        if (index >= count) {
            index = count - 1;
        }

        Picture picture = (Picture) pictures.get(index);
        this.header.image = picture;
        this.footer.image = picture;
    }
}
