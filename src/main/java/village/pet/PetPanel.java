/*
 * Renders one pet farm list entry from a PetSlot on a copied AnimationCursor layout. setup caches
 * the pet and backlight nodes and bindData attaches the slot. draw calls onShown again whenever
 * slot.selected differs from the value it last recorded. onShown writes the name, level, rank and
 * slot frames and the selection mark, and starts loading the pet and backlight images while hiding
 * them; draw shows each image once its model is done. updateTree only forwards input to the
 * layout.
 */
package village.pet;

import app.GameState;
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

/**
 * 宠物信息面板项视图。
 */
public final class PetPanel extends GridItem {
    public AnimationCursor map;
    public PetSlot slot;
    public app.layout.Sprite statusBar;
    public app.layout.Sprite cleanBar;
    public boolean lastState;
    public PageList timer;

    // ═══════════════════════════════════════
    // 视图操作
    // ═══════════════════════════════════════

    @Override
    public final Sprite findChild(Text name, boolean recursive) {
        return Scene.findSprite(this, name, recursive);
    }

    @Override
    public final Rect2 getImage(int imageId) {
        return null;
    }

    @Override
    public final void update() {
        if (timer != null) {
            timer.clear();
        }
        Scene.resetSprites(this);
    }

    // ═══════════════════════════════════════
    // 数据绑定
    // ═══════════════════════════════════════

    @Override
    public final void bindData(BaseState data) {
        slot = (PetSlot) data;
    }

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor actor) {
        Scene.addSprite(this, sprite, actor);
    }

    // ═══════════════════════════════════════
    // 渲染
    // ═══════════════════════════════════════

    /**
     * 绘制宠物项，动画加载完成后再显示宠物和背光。
     */
    @Override
    public final void draw(Painter painter) {
        map.offsetX = (short) Sprite.getGlobalX(this);
        map.offsetY = (short) Sprite.getGlobalY(this);
        map.width = (short) screenWidth;
        map.height = (short) screenHeight;
        map.scale = Painter.multiplyColor(zOrder, alpha);
        // lastState starts false, so a slot that is already selected is refreshed on its first
        // draw.
        if (lastState != slot.selected) {
            onShown();
        }
        // The pet image is shown only after its model finishes loading; onShown hides it whenever
        // the image is replaced.
        if (!statusBar.visible && statusBar.image.model.isDone()) {
            Rect2 bounds = map.boundsFor(10);
            GameState.adjustViewDefault(statusBar, bounds, 3);
            statusBar.visible = true;
        }
        if (!cleanBar.visible && cleanBar.image.model.isDone()) {
            Rect2 bounds = map.boundsFor(19);
            // The backlight scales with region 19: a 70 by 105 region gives 10000 by 15000.
            int scaleX = bounds.width * 10000 / 70;
            int scaleY = bounds.height * 10000 / 70;
            cleanBar.image.scaleW = scaleX;
            cleanBar.image.scaleH = scaleY;
            // The backlight column is the template slot minus 1, so slot 3 gives column 2.
            int frame = slot.pet.template.slot - 1;
            cleanBar.image.setColumn(frame);
            cleanBar.visible = true;
        }
        // The background frame follows the item's own selected flag rather than slot.selected: 3
        // when set, 2 otherwise.
        if (selected) {
            map.frameIndex = 3;
        } else {
            map.frameIndex = 2;
        }
        map.draw(painter);
    }

    // ═══════════════════════════════════════
    // 初始化
    // ═══════════════════════════════════════

    public final void setup(AnimationCursor map) {
        this.map = map;
        // Nodes are fetched before refreshSize. The width and height read after it become the
        // item's size, which draw writes back into the layout each frame.
        statusBar = (app.layout.Sprite) map.nodeAt(10);
        cleanBar = (app.layout.Sprite) this.map.nodeAt(19);
        this.map.refreshSize();
        screenWidth = this.map.width;
        screenHeight = this.map.height;
    }

    @Override
    public final void updateTree() {
        // Only the layout handles input here; the region it returns is not used.
        map.processInput();
    }

    // ═══════════════════════════════════════
    // 资源管理
    // ═══════════════════════════════════════

    @Override
    public final void removeSprite(Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    // ═══════════════════════════════════════
    // 回调
    // ═══════════════════════════════════════

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    // ═══════════════════════════════════════
    // 内部创建与生命周期
    // ═══════════════════════════════════════

    @Override
    public final BaseState getItemData() {
        return slot;
    }

    @Override
    public final GridItem createItem() {
        // A separate layout copy per item keeps node images and visibility independent.
        AnimationCursor m = map.copy();
        PetPanel panel = new PetPanel();
        panel.setup(m);
        return panel;
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void onShown() {
        // Recording the flag first stops draw from calling onShown again until slot.selected
        // changes.
        lastState = slot.selected;
        statusBar.image = game.serverLogic.getPak(slot.pet.template.id, null);
        statusBar.visible = false;
        ButtonView spriteView = (ButtonView) map.nodeAt(4);
        int typeId = slot.pet.template.id;
        spriteView.text = game.npcNameData.getName(typeId);
        spriteView.color = game.palette.colorForLevel(slot.pet.template.slot);
        int level = slot.pet.getLevel();
        ((ButtonView) map.nodeAt(20)).text = Text.fromInt(level);
        app.layout.Sprite sprite = (app.layout.Sprite) map.nodeAt(36);
        // Rank 101 maps to column 0.
        int frame = slot.pet.template.rank - 101;
        sprite.image.setColumn(frame);
        sprite = (app.layout.Sprite) map.nodeAt(6);
        frame = slot.pet.template.slot - 1;
        sprite.image.setColumn(frame);
        // Node 5 is the selection mark, visible exactly while slot.selected is true as of this
        // call.
        map.nodeAt(5).visible = slot.selected;
        Text petBackgrd = new Text("petbacklight");
        cleanBar.image = game.serverLogic.getPak(petBackgrd, null);
        cleanBar.visible = false;
    }
}
