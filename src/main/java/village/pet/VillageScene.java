/*
 * Pet farm scene that shows one PetSlot's adoption prices, the adoption cooldown and a list placed
 * in layout region 3. The constructor pushes a resource pak; update pops it and then notifies
 * tradeListener with the scene. updateTree refreshes the cooldown display each frame and reacts to
 * layout regions: 28 closes with a move animation, 61 opens a diamond payment dialog backed by
 * ConfirmHandler mode 2, and 4 tries to adopt. refreshLabels rewrites the three price labels from
 * cached templates and does nothing until slot is set.
 */
package village.pet;

import app.platform.GameState;

import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.dialog.ScrollableList;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;
import app.tip.TipPopup;

/**
 * Pet farm scene.
 * 宠物牧场，支持领养宠物和花费钻石清除领养冷却时间。
 */
public final class VillageScene extends Scene {
    public AnimationCursor map;
    public Text costLabel;
    public ScrollableList dialog;
    public Text levelLabel;
    public PetSlot slot;
    public Text timeLabel;
    public int baseColor;
    public ButtonView gaugeSprite;
    public AnchoredNode moodSprite;
    public int timeLeft;
    public FinishHandler tradeListener;
    public PageList timer;
    public TipPopup tooltipScene;

    // ═══════════════════════════════════════
    // 构造与数据
    // ═══════════════════════════════════════

    public VillageScene() {
        // Paired with the popPak call in update.
        game.serverLogic.pushPak();
        timer = game.buildRenderInfo();
    }

    @Override
    public final Sprite findChild(Text name, boolean recursive) {
        return findSprite(this, name, recursive);
    }

    @Override
    public final Rect2 getImage(int imageId) {
        // IDs below 1000 are layout region bounds; any other ID gives null.
        if (imageId < 1000) {
            return map.boundsFor(imageId);
        }
        return null;
    }

    @Override
    public final void update() {
        timer.clear();
        resetSprites(this);
        game.serverLogic.popPak();
        if (tradeListener != null) {
            tradeListener.detach(this);
        }
    }

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    // ═══════════════════════════════════════
    // 渲染
    // ═══════════════════════════════════════

    @Override
    public final void addSprite(Sprite sprite, Actor actor) {
        Scene.addSprite(this, sprite, actor);
    }

    @Override
    public final void draw(Painter painter) {
        map.offsetX = (short) Sprite.getGlobalX(this);
        map.offsetY = (short) Sprite.getGlobalY(this);
        map.scale = Painter.multiplyColor(zOrder, alpha);
        map.draw(painter);
        // 将列表放到地图区域#3
        if (dialog != null) {
            Rect2 bounds = map.boundsFor(3);
            // Region bounds are converted to scene-relative coordinates: a region at x 120 in a
            // scene at posX 100 puts the list at x 20.
            bounds.x -= posX;
            bounds.y -= posY;
            Sprite.setBounds(dialog, bounds.x, bounds.y, bounds.width, bounds.height);
        }
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);

        // 更新领养冷却时间显示
        timeLeft = game.petTradeCooldown.elapsed();
        // A remaining time of 0 or less hides both cooldown views; otherwise the gauge shows the
        // time formatted.
        if (timeLeft <= 0) {
            gaugeSprite.visible = false;
            moodSprite.visible = false;
        } else {
            gaugeSprite.visible = true;
            moodSprite.visible = true;
            gaugeSprite.text = Text.formatTime(timeLeft);
        }

        // 按下时弹出提示
        if (tooltipScene != null && GameState.isDownNow(0x8000000)) {
            tooltipScene.showPopup();
            tooltipScene = null;
        }

        switch (map.processInput()) {
            case 28:
                game.playerStats.playSound(0);
                MoveAnimation anim = new MoveAnimation();
                MoveAnimation.start(anim, this, true, 6, 255, 0);
                this.parent.removeSprite(this, anim);
                break;

            case 61: // 加速
                game.playerStats.playSound(0);
                ConfirmHandler confirm = new ConfirmHandler();
                // Mode 2 selects the cooldown-clearing branch of ConfirmHandler.
                confirm.setup(this, 2);
                Text title = new Text("加速");
                Text msg = new Text("花费钻石$0清除冷却时间？");
                // The price shown comes from the same cost table that ConfirmHandler charges,
                // using the remaining time read this frame.
                Text price = Text.fromInt(game.bookData.costTable.getPettradeCost(timeLeft));
                msg = msg.replaceAll(game.tokenDollar0, price);
                DialogBox dialogBox = new DialogBox();
                dialogBox.open(title, msg, 6, confirm, null);
                break;

            case 4: // 领养
                // Checks run in order and the first failure sets the message: cost against gems,
                // computed cost against gold, a full bag, then the cooldown.
                Text errorMsg = new Text();
                int gold = game.getGems();
                if (slot.pet.template.cost > gold) {
                    errorMsg = new Text("声望不足。");
                } else {
                    int energyCost = game.bookData.formula.compute(slot.pet.template.cost);
                    int energy = game.getGold();
                    if (energyCost > energy) {
                        errorMsg = new Text("金币不足。");
                    } else if (game.pets.bag.isFull()) {
                        errorMsg = new Text("怪兽空间不足。");
                    } else if (timeLeft > 0) {
                        errorMsg = new Text("还未到下次领养时间。");
                    } else {
                        // null means every check passed.
                        errorMsg = null;
                    }
                }
                if (errorMsg == null) {
                    game.playerStats.playSound(10);
                    // Adoption restarts the cooldown from the current time before paying and
                    // sending the buy request.
                    game.petTradeCooldown.time = game.mapHolder2.currentTime();
                    int cost = game.bookData.formula.compute(slot.pet.template.cost);
                    game.addCoins(-cost);
                    game.stateMachine.buildingHandler.buyPet(cost, slot.pet.template.id, slot.pet.template.cost);
                    refreshLabels();
                    // The slot is deselected after purchase; a PetPanel bound to this slot sees
                    // the change on its next draw and refreshes.
                    slot.selected = false;
                } else {
                    game.playerStats.playSound(13);
                    MenuPanel dlg = new MenuPanel();
                    dlg.openAt(errorMsg, 1, null);
                }
                break;
        }
        Scene.handleInput(this);
    }

    // ═══════════════════════════════════════
    // 资源管理
    // ═══════════════════════════════════════

    @Override
    public final void removeSprite(Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    // ═══════════════════════════════════════
    // 内部方法
    // ═══════════════════════════════════════

    public final void refreshLabels() {
        // There is nothing to show until a slot has been chosen, for example through
        // ConfirmHandler mode 1.
        if (slot == null) {
            return;
        }
        ButtonView spriteView = (ButtonView) map.nodeAt(9);
        // The first call caches the label's original text as the template, so later calls replace
        // game.tokenDollar0 in it instead of in an already filled value.
        if (levelLabel == null) {
            levelLabel = spriteView.text;
        }
        Text text = Text.fromInt(slot.pet.template.cost);
        int gold = game.getGems();
        if (slot.pet.template.cost <= gold) {
            spriteView.color = baseColor;
        } else {
            // Red marks a price the player cannot afford; baseColor is used otherwise.
            spriteView.color = 0xFFFF0000;
        }
        spriteView.text = levelLabel.replaceAll(game.tokenDollar0, text);
        ButtonView button = (ButtonView) map.nodeAt(12);
        if (costLabel == null) {
            costLabel = button.text;
        }
        // This uses the same formula as the adoption check, so the label matches what region 4
        // charges.
        int cost = game.bookData.formula.compute(slot.pet.template.cost);
        Text costText = Text.fromInt(cost);
        int energy = game.getGold();
        if (cost <= energy) {
            button.color = baseColor;
        } else {
            button.color = 0xFFFF0000;
        }
        button.text = costLabel.replaceAll(game.tokenDollar0, costText);
        ButtonView timeButton = (ButtonView) map.nodeAt(24);
        if (timeLabel == null) {
            timeLabel = timeButton.text;
        }
        // The third label shows the player's current gold, not a price.
        text = Text.fromInt(game.getGold());
        timeButton.text = timeLabel.replaceAll(game.tokenDollar0, text);
    }
}
