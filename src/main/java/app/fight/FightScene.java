/*
 * Grid cell that shows one arena opponent from a bound FightData. setCanvas attaches a layout and
 * reads node 9 as the avatar image; createItem runs setCanvas on a copy of the canvas for a fresh
 * cell, so one prototype yields every cell. onShown writes level, name and ranking into layout
 * nodes, and draw places the canvas at the cell's global position and loads the opponent avatar
 * each frame. bindData must come before onShown or draw, as both read data.
 */
package app.fight;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageView2;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import avatar.cache.AvatarImageEntry;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class FightScene extends GridItem {

    public AnimationCursor canvas;
    public ImageView2 infoText;
    public PageList root;
    public FightData data;

    @Override
    public final Sprite findChild(Text text, boolean refresh) {
        return Scene.findSprite(this, text, refresh);
    }

    @Override
    public final void update() {
        // root may be null; it is cleared only when set.
        if (root != null) {
            root.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState state) {
        // Only FightData is accepted; any other state type fails the cast.
        data = (FightData) state;
    }

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor parent) {
        Scene.removeSprite(this, sprite, parent);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor parent) {
        Scene.addSprite(this, sprite, parent);
    }

    @Override
    public final void draw(Painter painter) {
        // Position and size are pushed to the canvas every frame, truncated to short.
        canvas.offsetX = (short) Sprite.getGlobalX(this);
        canvas.offsetY = (short) Sprite.getGlobalY(this);
        canvas.width = (short) screenWidth;
        canvas.height = (short) screenHeight;
        canvas.scale =
                Painter.multiplyColor(zOrder, alpha);
        // The current image goes in with the avatar key, and the returned entry's image replaces
        // it on each draw.
        AvatarImageEntry avatarImageEntry
                = game.avatarCache.loadEntry(
                data.oppAvatar, infoText.image
        );
        infoText.image = avatarImageEntry.getImage();
        canvas.draw(painter);
    }

    public final void setCanvas(AnimationCursor animationCursor) {
        canvas = animationCursor;
        // The frame index is set before refreshSize and before node 9 is read; the cell then takes
        // the canvas size as its screen size.
        canvas.frameIndex = 2;
        canvas.refreshSize();
        infoText = (ImageView2) canvas.nodeAt(9);
        screenWidth = canvas.width;
        screenHeight = canvas.height;
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        Scene.handleInput(this);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final Rect2 getImage(int nodeIndex) {
        return null;
    }

    @Override
    public final GridItem createItem() {
        AnimationCursor copy = canvas.copy();
        FightScene pk2 = new FightScene();
        pk2.setCanvas(copy);
        return pk2;
    }

    @Override
    public final void onShown() {
        // onShown repeats the frame setup from setCanvas, then fills node 7 with the level, node 2
        // with the name, and node 31 with a fixed label followed by the ranking.
        active = true;
        canvas.frameIndex = 2;
        canvas.refreshSize();
        infoText = (ImageView2) canvas.nodeAt(9);
        ButtonView button = (ButtonView) canvas.nodeAt(7);
        button.text = new Text().appendInt(data.oppLevel);
        button = (ButtonView) canvas.nodeAt(2);
        button.text = data.oppName;
        button = (ButtonView) canvas.nodeAt(31);
        button.text = new Text("\u6392\u540d\uff1a");
        button.text = button.text.appendInt(data.oppRanking);
    }

    @Override
    public final void onHidden() {
        active = false;
    }

    @Override
    public final BaseState getItemData() {
        return data;
    }

}
