/*
 * Shows one daily-target TaskSlot as a row of a scrolling list. bindSprite prepares a view
 * template and hides node 1 until the "DailyTarget" pak finishes loading; createItem copies that
 * template into new rows. bindData must supply the TaskSlot before onShown, draw or updateTree
 * read it. onShown writes the slot's name, goal and "progress/goal" text and records the progress,
 * and updateTree calls it again whenever the slot's progress moves away from that record.
 */
package app.menu;

import app.platform.Arrays;

import app.activity2.TaskSlot;
import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class DailyTargetInfoScene extends GridItem {

    /**
     * Progress value last written into the text nodes; updateTree compares against it to know when
     * to rewrite them.
     */
    public int lastProgress;
    public PageList uiManager; // 引用的ui管理器文件
    public AnimationCursor sprite; // 精灵
    public TaskSlot target;
    public app.layout.Sprite label;

    @Override
    public final Sprite findChild(Text name, boolean b) {
        return Scene.findSprite(this, name, b);
    }

    @Override
    public final Rect2 getImage(int imageId) {
        return null;
    }

    @Override
    public final void update() {
        if (this.uiManager != null) {
            this.uiManager.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState data) {
        this.target = (TaskSlot) data;
    }

    @Override
    public final void addChild(Actor actor) {
        addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite childSprite, Actor newStatus) {
        Scene.addSprite(this, childSprite, newStatus);
    }

    @Override
    public final void draw(Painter painter) {
        // The view keeps no layout of its own, so every frame it takes this row's global position
        // and the size recorded in bindSprite.
        this.sprite.offsetX = (short) getGlobalX(this);
        this.sprite.offsetY = (short) getGlobalY(this);
        this.sprite.width = (short) screenWidth;
        this.sprite.height = (short) screenHeight;
        this.sprite.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        // 动画加载完成后再显示对应帧
        if (!this.label.visible) {
            // Node 1 stays hidden until the pak model reports done. The slot index, bounded by
            // Arrays.clamp with 0 and 24, then picks the column, and making the label visible
            // means this runs once per row.
            if (this.label.image.model.isDone()) {
                int maxFrame = 24;
                int adjustedValue = Arrays.clamp(this.target.index, 0, maxFrame);
                this.label.image.setColumn(adjustedValue);
                this.label.visible = true;
            }
        }

        this.sprite.draw(painter);
    }

    /**
     * Must run before draw, since draw reads the label and the size stored here; animation on node
     * 1 is turned off so its column is set only by draw.
     */
    public final void bindSprite(AnimationCursor sprite) {
        this.sprite = sprite;
        this.sprite.frameIndex = 12;
        this.label = (app.layout.Sprite) sprite.nodeAt(1);
        this.label.animated = false;
        Text name = new Text("DailyTarget");
        this.label.image = this.game.serverLogic.getPak(name, null);
        this.label.visible = false;
        this.sprite.refreshSize();
        screenWidth = this.sprite.width;
        screenHeight = this.sprite.height;
    }

    @Override
    public final void updateTree() {
        this.sprite.processInput();
        // 进度变化时刷新显示
        if (this.lastProgress != this.target.progress) {
            // Clearing active first lets onShown set it again after rewriting the texts.
            this.active = false;
            onShown();
        }
    }

    @Override
    public final void removeSprite(Sprite childSprite, Actor newStatus) {
        removeSprite(this, childSprite, newStatus);
    }

    @Override
    public final boolean isBusy() {
        return hasChildren(this);
    }

    @Override
    public final BaseState getItemData() {
        return target;
    }

    @Override
    public final GridItem createItem() {
        // Each row gets its own copy of the view so rows don't share node text; the copy has no
        // uiManager, so its update skips the clear.
        AnimationCursor sprite = this.sprite.copy();
        DailyTargetInfoScene taskScene = new DailyTargetInfoScene();
        taskScene.bindSprite(sprite);
        return taskScene;
    }

    @Override
    public final void onHidden() {
        this.active = false;
    }

    @Override
    public final void onShown() {
        this.active = true;
        this.lastProgress = this.target.progress;
        ((ButtonView) this.sprite.nodeAt(2)).text = this.target.keyName;
        ((ButtonView) this.sprite.nodeAt(3)).text = Text.fromInt(this.target.timesMax);
        // Node 4 shows progress over goal, e.g. progress 3 and timesMax 5 give "3/5".
        Text progressText = Text.fromInt(this.target.progress);
        Text goalText = Text.fromInt(this.target.timesMax);
        ((ButtonView) this.sprite.nodeAt(4)).text = progressText.concat("/").concatText(goalText);
    }
}
