/*
 * Shows whether sound is off on node 38 of a layout view, and turns sound on or off when that node
 * is flicked. Unlike a plain setting flag, the value lives in playerStats.soundEnabled of the
 * GameState singleton, and node 38 holds its negation. The constructor loads page 19 into a new
 * PageList, creates a view on frame 7, copies the view's refreshed size into this sprite and syncs
 * node 38. updateTree polls input, calls setSoundEnabled with the opposite value on a flick, and
 * refreshes node 38 only on a release.
 */
package app.game.setting;

import app.GameState;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Sprite;

// 静音选项。
public final class MuteOption extends Sprite {
    // 布局资源。
    public PageList screen;
    // 视图实例。
    public AnimationCursor sprite;

    // 构造页面对象，并按当前设置更新状态。
    public MuteOption() {
        this.locked = true;
        this.screen = GameState.getInstance().buildRenderInfo();
        this.screen.load(19, -1);
        this.sprite = this.screen.createView(19);
        this.sprite.frameIndex = 7;
        // The size copied below is read after this refresh of the chosen frame.
        this.sprite.refreshSize();
        this.screenWidth = this.sprite.width;
        this.screenHeight = this.sprite.height;
        syncMute();
    }

    // 同步静音设置到界面。
    private void syncMute() {
        // Negated on purpose: with soundEnabled true, node 38 gets false; after a flick sets it
        // false, the next release sync gives node 38 true. The cast throws ClassCastException if
        // node 38 is not an AnchoredNode.
        GameState gameState = GameState.getInstance();
        ((AnchoredNode) this.sprite.nodeAt(38)).secondaryMode = !gameState.playerStats.soundEnabled;
    }

    @Override
    // 查找子对象，当前实现未启用。
    public final Sprite findChild(Text name, boolean isLocal) {
        return null;
    }

    @Override
    // 获取界面区域，当前实现未使用。
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    // 清空布局资源。
    public final void update() {
        this.screen.clear();
    }

    @Override
    // 添加待处理子对象。
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    // 绘制静音选项界面。
    public final void draw(Painter painter) {
        // 步骤 1：同步当前视图的位置、缩放与颜色。
        this.sprite.offsetX = (short) Sprite.getGlobalX(this);
        this.sprite.offsetY = (short) Sprite.getGlobalY(this);
        this.sprite.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.sprite.width = (short) this.screenWidth;
        this.sprite.height = (short) this.screenHeight;

        // 步骤 2：绘制当前界面。
        this.sprite.draw(painter);
    }

    @Override
    // 处理控件事件并更新静音选项。
    public final void updateTree() {
        // 步骤 1：渲染当前界面并读取点击事件。
        int node = this.sprite.processInput();

        // 步骤 2：处理控件点击并更新设置。
        if (app.platform.GameState.isFlicked()) {
            switch (node) {
                case 38: {
                    GameState gameState = GameState.getInstance();
                    // Changes go through setSoundEnabled rather than a direct field write; each
                    // flick on node 38 passes the opposite of the current value.
                    if (!gameState.playerStats.soundEnabled) {
                        gameState.playerStats.setSoundEnabled(true);
                    } else {
                        gameState.playerStats.setSoundEnabled(false);
                    }
                    break;
                }
            }
        }

        // 步骤 3：松开点击后刷新显示状态。
        if (app.platform.GameState.isReleasedNow(134217728)) {
            // Between the flick and this release, node 38 still reflects the old soundEnabled
            // value.
            syncMute();
        }
    }

    @Override
    // 返回当前页面是否仍有子对象。
    public final boolean isBusy() {
        return hasChildren(this);
    }
}
