/*
 * Grid cell for one day of a login-reward list. draw shows the first positive reward kind with its
 * icon and amount, a claimed marker, and a day label. bindCursor picks the label nodes and the
 * icon list from the layout, createItem clones the layout for each new cell, and bindData attaches
 * the RechargeDay record. The cell handles no input.
 */
package screens.loginreward;

import app.platform.Rect2;
import app.platform.Text;

import app.base.BaseState;

import app.rechargeday.RechargeDay;

import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.layout.TransformedNode;
import app.layout.ImageDrawNode;

import app.platform.Painter;
import app.platform.Picture;
import app.platform.ObjectList;

import app.dialog.GridItem;

import sprite.Scene;
import sprite.Sprite;
import sprite.Actor;

public final class DailyRewardView extends GridItem {
    // Fields
    public ObjectList rewardList;
    public RechargeDay rewardInfo;
    public PageList session;
    public AnimationCursor view;
    public ButtonView dayLabel;
    public ImageDrawNode rewardSlot;
    public TransformedNode vipLabel;
    public ButtonView dateLabel;
    public Text dateStyle;

    public DailyRewardView() {
        // Stays null until bindCursor fills it from the layout owner.
        this.rewardList = (null);
    }

    // Find child by name
    @Override
    public Sprite findChild(Text name, boolean recursive) {
        return Scene.findSprite(this, name, recursive);
    }

    // Get image bounds by index
    @Override
    public Rect2 getImage(int index) {
        return null;
    }

    // Bind the reward data
    @Override
    public void bindData(BaseState data) {
        this.rewardInfo = (RechargeDay)data;
    }

    // Add child to component
    @Override
    public void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    // Draw component
    @Override
    public void draw(Painter painter) {
        // Position the layout at this sprite
        this.view.offsetX = (short)Sprite.getGlobalX(this);
        this.view.offsetY = (short)Sprite.getGlobalY(this);
        this.view.width = (short)this.screenWidth;
        this.view.height = (short)this.screenHeight;
        this.view.scale = Painter.withAlpha(this.zOrder, this.alpha);
        // Show the first reward kind this day grants
        if (this.rewardInfo.coins > 0) {
            this.rewardSlot.image = ((Picture)this.rewardList.get(0));
            this.dayLabel.text = (Text.fromInt(this.rewardInfo.coins));
        } else if (this.rewardInfo.farmPoints > 0) {
            this.rewardSlot.image = ((Picture)this.rewardList.get(2));
            this.dayLabel.text = (Text.fromInt(this.rewardInfo.farmPoints));
        } else if (this.rewardInfo.wood > 0) {
            this.rewardSlot.image = ((Picture)this.rewardList.get(1));
            this.dayLabel.text = (Text.fromInt(this.rewardInfo.wood));
        } else if (this.rewardInfo.mana > 0) {
            this.rewardSlot.image = ((Picture)this.rewardList.get(3));
            this.dayLabel.text = (Text.fromInt(this.rewardInfo.mana));
        } else if (this.rewardInfo.gold > 0) {
            this.rewardSlot.image = ((Picture)this.rewardList.get(4));
            this.dayLabel.text = (Text.fromInt(this.rewardInfo.gold));
        } else if (this.rewardInfo.exp <= 0) {
            int food = this.rewardInfo.food;
        }

        // The marker node is visible exactly when this day is claimed.
        this.vipLabel.visible = (this.rewardInfo.claimed);
        // Times are shifted by timeZoneOffset hours and then divided by 86400 to give whole local
        // day numbers.
        int startDay = (game.player.startTime + game.timeZoneOffset * 3600) / 86400;
        // A row counts as today when the days elapsed since the start day equal its dayIndex. For
        // example, start day 100, current day 103 and dayIndex 3 match; non-matching rows show
        // dayIndex plus 1, so dayIndex 0 reads as 1.
        boolean isToday = startDay == (game.mapHolder2.currentTime() + game.timeZoneOffset * 3600) / 86400 - this.rewardInfo.dayIndex;
        if (isToday) {
            this.dateLabel.text = (new Text("今天"));
        } else {
            Text dayText = Text.fromInt(this.rewardInfo.dayIndex + 1);
            this.dateLabel.text = (this.dateStyle.replaceAll(game.tokenDollar0, dayText));
        }
        // Draw the layout
        this.view.draw(painter);
    }

    // Bind animation cursor
    public void bindCursor(AnimationCursor cursor) {
        this.view = cursor;
        this.view.frameIndex = 3;
        this.view.refreshSize();
        this.rewardSlot = (ImageDrawNode)this.view.nodeAt(4);
        this.dayLabel = (ButtonView)this.view.nodeAt(6);
        this.vipLabel = (TransformedNode)this.view.nodeAt(7);
        this.dateLabel = (ButtonView)this.view.nodeAt(8);
        // The template is captured before draw overwrites dateLabel.text, so replaceAll keeps
        // finding $0.
        this.dateStyle = (this.dateLabel.text);
        // The icon pictures come from the layout owner's child group 4; draw indexes them 0 to 4.
        this.rewardList = (this.view.owner.getChildren(4));
        this.screenWidth = this.view.width;
        this.screenHeight = this.view.height;
    }

    // Remove child with callback
    @Override
    public void removeSprite(Sprite sprite, Actor callback) {
        Scene.removeSprite(this, sprite, callback);
    }

    // Add sprite with callback
    @Override
    public void addSprite(Sprite sprite, Actor callback) {
        Scene.addSprite(this, sprite, callback);
    }

    @Override
    public void updateTree() {
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onShown() {
    }

    @Override
    public BaseState getItemData() {
        return this.rewardInfo;
    }

    @Override
    public GridItem createItem() {
        // Each new cell gets its own layout copy; its rewardInfo stays null until bindData.
        AnimationCursor cursorCopy = this.view.copy();
        DailyRewardView item = new DailyRewardView();
        item.bindCursor(cursorCopy);
        return item;
    }

    // Update component
    @Override
    public void update() {
        if (this.session != null) {
            this.session.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
