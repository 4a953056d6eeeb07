/*
 * Renders one reward cell in the summary list as a GridItem bound to a RewardEntry and drawn
 * through its own AnimationCursor. setActivity must run first to store the cursor, cache node 10's
 * placeholder image and set the cell size; createItem copies the cursor for each new cell. onShown
 * fills the icon, amount and name from the entry, and draw fits any loaded icon to node 10's
 * bounds.
 */
package app.battle4;

import app.GameState;
import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.sprite.TileMap;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class PetEffectPage extends GridItem {
    /** 展示动画游标 */
    public AnimationCursor scene;
    /** 资源加载器 */
    public PageList loader;

    public RewardEntry petData;
    /**
     * Node 10's image as captured by setActivity; onHidden restores it, and draw fits node 10 only
     * while its image differs from this one.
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
        petData = (RewardEntry) data;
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
        if (petSprite != null && petSprite.image != savedTexture) {
            // A non-placeholder image is a loaded icon, centered within node 10's area.
            Rect2 r = scene.boundsFor(10);
            GameState.adjustViewCentered(petSprite, r, 3);
        }

        scene.draw(painter);
    }

    public boolean shown;

    public final void setActivity(AnimationCursor activity) {
        scene = activity;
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
        return petData;
    }

    @Override
    public final GridItem createItem() {
        AnimationCursor view = scene.copy();
        PetEffectPage page = new PetEffectPage();
        page.setActivity(view);
        return page;
    }

    @Override
    public final void onHidden() {
        shown = false;
        // With the placeholder back, draw stops fitting the old icon until onShown loads a new
        // one.
        petSprite.image = savedTexture;
    }

    @Override
    public final void onShown() {
        shown = true;
        // 初始化宠物信息
        scene.frameIndex = 6;
        scene.refreshSize();
        // A hidden entry switches to frame 7 and gets no icon, amount or name.
        if (petData.hidden) {
            // 未提供信息
            scene.frameIndex = 7;
        } else {
            scene.frameIndex = 6;
            scene.refreshSize();
            petSprite = (app.layout.Sprite) scene.nodeAt(10);
            // The icon pack name is the kind plus ".pak", e.g. kind 1203 loads "1203.pak", and
            // savedTexture is passed to the loader with it.
            Text file = Text.fromInt(petData.kind).concat(".pak");
            TileMap sp = new TileMap();
            sp.startLoad(file, savedTexture);
            app.sprite.Sprite t = app.sprite.Sprite.create(sp);
            petSprite.image = t;
            ((ButtonView) scene.nodeAt(12)).text = new Text().appendInt(petData.amount);
            ButtonView tex = (ButtonView) scene.nodeAt(11);
            // 0x320 is 800, the crystal kind that BeastInfoPage adds, and it takes a fixed name;
            // other kinds look up their name by kind.
            if (petData.kind == 0x320) {
                tex.text = new Text("魔晶");
            } else {
                tex.text = game.npcNameData.getName(petData.kind);
            }
        }
    }
}
