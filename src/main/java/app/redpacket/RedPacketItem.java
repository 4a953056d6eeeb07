/*
 * A grid cell that shows one DailyReward as a month.day label inside an animation frame. bindData
 * stores the reward. On each draw the cell compares it with the reward it last showed, and calls
 * onShown to switch the frame and rewrite the label when the two differ. setFrame sizes the cell
 * from its frame, and createItem builds new cells around a copy of that frame.
 */
package app.redpacket;

import app.base.BaseState;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.DateTime;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.reward.DailyReward;
import app.dialog.GridItem;

import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class RedPacketItem extends GridItem {
    public PageList view;
    public AnimationCursor frame;
    public DailyReward reward;
    public DailyReward shownReward;

    @Override
    public final Sprite findChild(Text name, boolean recursive) {

        return Scene.findSprite(this, name, recursive);
    }

    @Override
    public final BaseState getItemData() {

        return this.reward;
    }

    @Override
    public final Rect2 getImage(int index) {

        return null;
    }

    /**
     * Must run before onShown or draw, since both dereference frame. The cell's screen size is
     * read after the frame is set to index 6 and resized, so every cell takes that frame's
     * dimensions.
     */
    public final void setFrame(AnimationCursor frame) {
        this.frame = frame;
        frame.frameIndex = 6;
        frame.refreshSize();
        this.screenWidth = frame.width;
        this.screenHeight = frame.height;
    }

    @Override
    public final void bindData(BaseState data) {

        this.reward = (DailyReward) data;
    }

    /**
     * Clears the attached page list, if one is set, before resetting the child sprites.
     */
    @Override
    public final void update() {
        PageList pageList = this.view;
        if (pageList != null) {
            pageList.clear();
        }

        Scene.resetSprites(this);
    }

    @Override
    public final boolean isBusy() {

        return Sprite.hasChildren(this);
    }


    @Override
    public final GridItem createItem() {
        // Each new item is built around frame.copy() rather than this.frame, because setFrame,
        // onShown and draw all write the frame's index, offsets and label.
        AnimationCursor pad = this.frame.copy();
        RedPacketItem item = new RedPacketItem();
        item.setFrame(pad);
        return item;
    }


    @Override
    public final void updateTree() {
        Scene.updateScene(this);

        // Sits between the scene update and the input pass; the frame's input result is not used
        // here.
        this.frame.processInput();

        Scene.handleInput(this);
    }

    @Override
    public final void onHidden() {

    }

    @Override
    public final void onShown() {

        // Recording the reward first stops draw from calling this again on every frame until a
        // different reward is bound. With no reward, frame 5 is shown and the label is left alone.
        this.shownReward = this.reward;
        if (this.reward == null) {
            this.frame.frameIndex = 5;
        } else {
            this.frame.frameIndex = 6;
            // timestamp is in seconds, the parser expects milliseconds
            DateTime date = DateTime.parse(Text.fromInt(this.reward.timestamp).concat("000"));
            // The parsed time is shifted by the local timezone offset before month and day are
            // read, so the label shows the local date.
            date.addHours(DateTime.getTimezoneOffsetHours());
            Text text = Text.fromInt(date.month() + 1).concat(".");
            // The label written below is node 8 of the frame. The month is written as month() + 1,
            // so a month value of 0 with day 9 gives "1.9".
            int day = date.dayOfMonth();
            ((ButtonView) this.frame.nodeAt(8)).text = text.appendInt(day);

        }
    }

    @Override
    public final void addChild(Actor actor) {

        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor actor) {

        Scene.addSprite(this, sprite, actor);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor actor) {

        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final void draw(Painter painter) {
        Scene.drawScene(this, painter);

        // refresh the label when a different reward was bound
        if (this.shownReward != this.reward) {
            onShown();
        }

        // Position, size and tint are pushed into the frame just before it draws. Because this
        // happens after drawScene, the frame is painted over any child sprites. Each value is
        // narrowed to short.
        this.frame.offsetX = (short) Sprite.getGlobalX(this);
        this.frame.offsetY = (short) Sprite.getGlobalY(this);
        this.frame.width = (short) this.screenWidth;
        this.frame.height = (short) this.screenHeight;
        this.frame.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.frame.draw(painter);
    }
}
