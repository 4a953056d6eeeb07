/*
 * Shows the spirit-ball shop scene: a header with resource 5 and a scrolling list of price
 * entries. openVillage builds everything, including the scene, the header template and the list,
 * and must be called before the screen is drawn or updated. The list's rows are copies of a
 * VillageScreenLayer template, and taps on them go to a SpiritBallPurchase in mode 1. Command 1
 * fades the screen out and removes it, and other work is delegated to the Scene helpers.
 */
package app.village8;

import app.dialog.ScrollableList;

import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;

import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;

import game.animation.MoveAnimation;

public final class VillageScreen extends Scene {
    public AnimationCursor scene;
    public ButtonView layout;
    public Text label;
    public ScrollableList battle;
    public FinishHandler panel;

    public PageList resources;

    @Override
    public final Rect2 getImage(int nodeType) {
        return null;
    }

    @Override
    public final Sprite findChild(Text id, boolean deep) {
        return sprite.Scene.findSprite(this, id, deep);
    }

    @Override
    public final void update() {
        resources.clear();
        sprite.Scene.resetSprites(this);

        if (panel != null) {
            panel.detach(null);
        }
    }

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public final void addSprite(Sprite parent, Actor child) {
        sprite.Scene.addSprite(this, parent, child);
    }

    @Override
    public final void draw(Painter g) {
        scene.offsetX = (short) Sprite.getGlobalX(this);
        scene.offsetY = (short) Sprite.getGlobalY(this);
        scene.scale = Painter.multiplyColor(zOrder, alpha);

        // The header text is rebuilt from label each frame, with $0 replaced by resource 5. This
        // keeps label itself unchanged as the template.
        layout.text = label.replaceAll(game.tokenDollar0, Text.fromInt(game.player.resources.getValue(5)));
        scene.draw(g);

        sprite.Scene.drawScene(this, g);
    }

    @Override
    public final void updateTree() {
        sprite.Scene.updateScene(this);
        int command = scene.processInput();
        switch (command) {
            case 1: {
                game.playerStats.playSound(0);
                MoveAnimation animitor = new MoveAnimation();
                MoveAnimation.start(animitor, this, true, 6, 255, 0);
                parent.removeSprite(this, animitor);
            }
            break;
        }

        sprite.Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite parent, Actor child) {
        sprite.Scene.removeSprite(this, parent, child);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    public VillageScreen() {
        super();
        resources = game.buildRenderInfo();
    }

    //---------------------------------------------------------
    public final void openVillage() {
        // Clearing panel means update will not finish a panel left from earlier use.
        panel = null;
        resources.load(68, -1);
        scene = resources.createView(68);
        scene.refreshSize();
        // Node 3's text at load time is kept as the label template before draw replaces it.
        layout = (ButtonView) scene.nodeAt(3);
        label = layout.text;
        // The bounds of node 2 mark where the list is placed.
        Rect2 info = scene.boundsFor(2);

        ObjectList sbListItems = game.lifeSkillData.entries;

        SpiritBallPurchase purchaseHandler = new SpiritBallPurchase();
        purchaseHandler.init(this, 1);

        // 列表项模板使用同一布局资源
        VillageScreenLayer template = new VillageScreenLayer();
        template.loader = template.game.buildRenderInfo();
        template.loader.load(68, -1);
        template.setScene(template.loader.createView(68));

        battle = new ScrollableList();
        ScrollableList.setup(battle, false, sbListItems, template, purchaseHandler);
        // The list starts at the top with a gap of 1 between rows.
        battle.scrollOffset = 0;
        battle.itemGap = 1;

        Sprite.setBounds(battle, info.x, info.y, info.width, info.height);
        sprite.Scene.addSprite(this, battle, null);

        // The screen is centred and y is kept at least 28. For example, with screenHeight 300 and
        // scene height 280, y is 10 and becomes 28.
        int x = (screenWidth - scene.width) / 2;
        int y = (screenHeight - scene.height) / 2;
        if (y < 28) y = 28;

        MoveAnimation animitor = new MoveAnimation();
        // The screen fades in from alpha 0 to 255 while it is placed at the computed position and
        // scene size.
        MoveAnimation.start(animitor, this, false, 6, 0, 255);

        Sprite.startDrag(this, animitor, x, y, scene.width, scene.height);
    }
}
