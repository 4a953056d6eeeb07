/*
 * Draws one hero-pick grid cell: a view bound to one HeroEntry. The instance BattleScreen builds
 * gets its view through setCamera, and createItem copies that view into a fresh instance for
 * another cell. bindData sets the hero, getItemData returns it, and onShown puts the hero's
 * portrait on node 1. draw first moves the view to the cell's global position, so each cell's copy
 * lands where that cell is.
 */
package app.session;

import app.base.BaseState;
import app.dialog.GridItem;
import app.hero.HeroEntry;
import app.layout.AnimationCursor;
import app.layout.ImageView2;
import app.layout.PageList;
import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class GameScreen extends GridItem {

    public PageList world;

    public AnimationCursor camera;

    public HeroEntry player;

    @Override
    public final Sprite findChild(Text targetName, boolean recursive) {
        return Scene.findSprite(this, targetName, recursive);
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    /**
     * Cells made by createItem have no world, hence the null check.
     */
    @Override
    public final void update() {
        if (world != null) {
            world.clear();
        }
        Scene.resetSprites(this);
    }

    /**
     * onShown reads this hero, so bindData must come first.
     */
    @Override
    public final void bindData(BaseState obj) {
        player = (HeroEntry) obj;
    }

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor def) {
        Scene.addSprite(this, sprite, def);
    }

    @Override
    public final void draw(Painter p) {
        camera.offsetX = (short) Sprite.getGlobalX(this);
        camera.offsetY = (short) Sprite.getGlobalY(this);
        camera.draw(p);
    }

    /**
     * refreshSize runs before width and height are read, so the cell takes the view's current
     * size.
     */
    public final void setCamera(AnimationCursor camera) {
        this.camera = camera;
        camera.refreshSize();
        screenWidth = camera.width;
        screenHeight = camera.height;
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor def) {
        Scene.removeSprite(this, sprite, def);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final BaseState getItemData() {
        return player;
    }

    @Override
    public final GridItem createItem() {
        // Each cell gets its own copy of the view, since draw rewrites the view's offsets for each
        // cell.
        AnimationCursor cloned = camera.copy();
        GameScreen screen = new GameScreen();
        screen.setCamera(cloned);
        return screen;
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void onShown() {
        ImageView2 label = (ImageView2) camera.nodeAt(1);
        Arrays.min(player.label.length(), 8);
        label.image = game.bookRoot.portraitFor(player.name);
    }
}
