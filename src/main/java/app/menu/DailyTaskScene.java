/*
 * Shows one reward step (an UpgradeGroup) as a list row whose button follows the step's count. A
 * count of 2 disables the button; 0 enables it in normal mode and shows the step's endLevel in
 * node 3; any other value enables it in secondary mode. onShown applies this and records the
 * count, and updateTree repeats it whenever the count changes, such as after DailyTargetScene sets
 * a claimed step to 2.
 */
package app.menu;

import app.GameState;
import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.AnchoredNode;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.upgrade.UpgradeGroup;
import sprite.Actor;
import sprite.Sprite;

public final class DailyTaskScene extends GridItem {

    public PageList uiManager; // 引用的ui管理器文件
    public AnimationCursor sprite; // 精灵
    public UpgradeGroup task;
    /**
     * Count last applied to the button, compared in updateTree.
     */
    public int lastState;

    @Override
    public final Sprite findChild(Text name, boolean b) {
        return findSprite(this, name, b);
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
        resetSprites(this);
    }

    @Override
    public final void bindData(BaseState data) {
        this.task = (UpgradeGroup) data;
    }

    @Override
    public final void addChild(Actor actor) {
        addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite childSprite, Actor newStatus) {
        addSprite(this, childSprite, newStatus);
    }

    @Override
    public final void draw(Painter painter) {
        // Position and size are copied onto the view each frame; the size comes from bindSprite.
        this.sprite.offsetX = (short) getGlobalX(this);
        this.sprite.offsetY = (short) getGlobalY(this);
        this.sprite.width = (short) screenWidth;
        this.sprite.height = (short) screenHeight;
        this.sprite.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.sprite.draw(painter);
    }

    /**
     * Must run before draw; width overrides the layout width, and both dimensions are stored for
     * draw to write back.
     */
    public final void bindSprite(AnimationCursor sprite, int width) {
        this.sprite = sprite;
        this.sprite.frameIndex = 5;
        this.sprite.width = (short) width;
        screenWidth = this.sprite.width;
        screenHeight = this.sprite.height;
    }

    @Override
    public final void updateTree() {
        GameState.getInstance();
        // 状态变化时刷新显示
        if (this.task.count != this.lastState) {
            // active is cleared so onShown can set it again while rewriting the button.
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
        return this.task;
    }

    /**
     * 创建列表项
     */
    @Override
    public final GridItem createItem() {
        AnimationCursor sprite = this.sprite.copy();
        DailyTaskScene taskScene = new DailyTaskScene();
        // Copies inherit this row's width, so every row lays out alike; they have no uiManager,
        // which update allows for.
        taskScene.bindSprite(sprite, screenWidth);
        return taskScene;
    }

    @Override
    public final void onHidden() {
        this.active = false;
    }

    @Override
    public final void onShown() {
        this.active = true;
        this.lastState = this.task.count;
        AnchoredNode claim = (AnchoredNode) this.sprite.nodeAt(1);
        if (this.task.count == 2) {
            claim.enabled = false;
        } else {
            claim.enabled = true;
            if (this.task.count == 0) {
                claim.secondaryMode = false;
                // Only an unclaimed step (count 0) writes its threshold into node 3; other counts
                // leave node 3 as it was.
                int endLevel = this.task.endLevel;
                ((ButtonView) this.sprite.nodeAt(3)).text = Text.fromInt(endLevel);
            } else {
                claim.secondaryMode = true;
            }
        }
    }
}
