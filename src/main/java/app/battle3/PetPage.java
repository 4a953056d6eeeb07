/*
 * Renders one pet slot in a grid as a GridItem whose look follows a bound SlotState and is drawn
 * through an AnimationCursor. setActivity must run first: it stores the cursor, caches node 10's
 * image as the placeholder texture and sets the cell size, and createItem copies the cursor to
 * build each new cell. Each draw copies position, size and alpha onto the cursor. When the bound
 * slot's pet or state differs from what onShown last recorded, draw rebuilds the cell by calling
 * onHidden and then onShown.
 */
package app.battle3;

import app.GameState;
import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.pet.Pet;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/**
 * 宠物面板
 */
public final class PetPage extends GridItem {
    /** 展示动画游标 */
    public AnimationCursor scene;
    /** 资源加载器 */
    public PageList loader;

    /**
     * Set by bindData; draw and onShown read it without a null check, so data must be bound before
     * the cell is drawn or shown.
     */
    public SlotState petInfo;
    /**
     * petLevel and petData hold the state and pet seen by the last onShown, and draw compares them
     * with petInfo to notice a change.
     */
    public int petLevel;
    public Pet petData;
    /**
     * Node 10's image as it was when setActivity ran; onHidden puts it back, and draw treats any
     * other image as a loaded model.
     */
    public app.sprite.Sprite savedTexture = null;
    public app.layout.Sprite petSprite;

    @Override
    public final Sprite findChild(Text tag, boolean deep) {
        return Scene.findSprite(this, tag, deep);
    }

    @Override
    public final Rect2 getImage(int i) {
        return null;
    }

    @Override
    public final void update() {
        if (loader != null) {
            loader.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState data) {
        petInfo = (SlotState) data;
    }

    @Override
    public final void addChild(Actor newChildren) {
        Sprite.addPending(this, newChildren);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor animation) {
        Scene.addSprite(this, sprite, animation);
    }

    @Override
    public final void draw(Painter painter) {
        scene.offsetX = (short) Sprite.getGlobalX(this);
        scene.offsetY = (short) Sprite.getGlobalY(this);
        scene.width = (short) screenWidth;
        scene.height = (short) screenHeight;
        scene.scale = Painter.multiplyColor(zOrder, alpha);
        // 状态修改
        if (petInfo.pet != petData || petInfo.state != petLevel) {
            // onHidden runs first, so node 10 is back on the placeholder before onShown records
            // the new values and loads the new model.
            onHidden();
            onShown();
        }
        // A state-2 slot whose node 10 no longer holds the placeholder has a loaded model. It is
        // fitted to node 10's bounds, and it turns to direction 2 once while still on direction 0.
        if (petInfo.state == 2 && petSprite.image != savedTexture) {
            Rect2 r = scene.boundsFor(10);
            GameState.adjustViewDefault(petSprite, r, 3);
            if (petSprite.image.frameIndex == 0) {
                petSprite.image.setDirection(2);
            }
        }

        scene.draw(painter);
    }

    public final void setActivity(AnimationCursor activity) {
        scene = activity;
        // Frame 6 is the layout that onShown uses for state 2, so node 10 here is the model node
        // that onShown later fills.
        scene.frameIndex = 6;
        scene.refreshSize();
        petSprite = (app.layout.Sprite) scene.nodeAt(10);
        savedTexture = petSprite.image;
        screenWidth = scene.width;
        screenHeight = scene.height;
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor animation) {
        Scene.removeSprite(this, sprite, animation);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final BaseState getItemData() {
        return petInfo;
    }

    @Override
    public final GridItem createItem() {
        AnimationCursor view = scene.copy();
        PetPage page = new PetPage();
        page.setActivity(view);
        return page;
    }

    public boolean shown;

    @Override
    public final void onHidden() {
        shown = false;
        petSprite.image = savedTexture;
    }

    @Override
    public final void onShown() {
        shown = true;
        // 记录状态
        petData = petInfo.pet;
        petLevel = petInfo.state;
        // 初始化宠物信息
        switch (petInfo.state) {
            // States 0, 1 and 2 pick frames 4, 5 and 6, and any other state leaves the frame as it
            // was; state 0 also writes the unlock cost into button 16, e.g. a cost of 30 gives
            // "30级开启".
            case 0:
                // 未开启
                scene.frameIndex = 4;
                ButtonView bt = (ButtonView) scene.nodeAt(16);
                bt.text = new Text();
                bt.text = bt.text.appendInt(petInfo.cost);
                bt.text = bt.text.concat("级开启");
                break;
            case 1:
                scene.frameIndex = 5;
                break;
            case 2:
                scene.frameIndex = 6;
                break;
        }
        // Sizes are refreshed after the frame is chosen, so the node lookups and bounds below
        // match that frame.
        scene.refreshSize();
        if (petInfo.state == 2) {
            // Node 10 is fetched again from the refreshed frame, node 11 shows the pet level
            // (level 12 gives "12"), and node 10 then takes the pack fetched for the template id.
            petSprite = (app.layout.Sprite) scene.nodeAt(10);
            ((ButtonView) scene.nodeAt(11)).text = Text.fromInt(petInfo.pet
                    .getLevel());
            app.sprite.Sprite tex = game.serverLogic.getPak(petInfo.pet.template.id,
                    savedTexture);
            petSprite.image = tex;
            // 更新元素
            Pet pet = petInfo.pet;
            {
                app.layout.Sprite f = (app.layout.Sprite) scene.nodeAt(3);
                f.visible = true;
                // Job ids start at 1, so job 1 shows column 0.
                int col = pet.template.comparator.rank - 1;
                f.image.setColumn(col);
            }
            {
                app.layout.Sprite f = (app.layout.Sprite) scene.nodeAt(12);
                f.visible = true;
                // Ranks map to columns from 101 upward, e.g. rank 103 gives column 2; a column at
                // or past the number of cell masks falls back to column 0.
                int col = pet.template.rank - 101;
                if (col >= f.image.model.cellMasks.size()) {
                    f.image.setColumn(0);
                } else {
                    f.image.setColumn(col);
                }
            }
            {
                // 光环
                app.layout.Sprite f = (app.layout.Sprite) scene.nodeAt(22);
                Text saflag = new Text("petbacklight");
                game.serverLogic.getPak(saflag);
                f.image = game.serverLogic.getPak(saflag, null);
                // 按区域大小缩放
                Rect2 r = scene.boundsFor(22);
                // Scale is the area-to-image ratio times 10000, e.g. a 120-wide area over a
                // 60-wide image gives 20000; this divides by the image bounds, so they must be
                // non-zero.
                f.image.scaleW = r.width * 10000 / f.image.bounds.width;
                f.image.scaleH = r.height * 10000 / f.image.bounds.height;
                // Slot numbers start at 1, so slot 1 shows column 0.
                int col = pet.template.slot - 1;
                f.image.setColumn(col);
            }
        }
    }
}
