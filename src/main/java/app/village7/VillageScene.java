/*
 * Shows a training panel for one pet: open() builds the layout, caches its nodes, rolls a gold
 * price and fills the price labels, and each updateTree frame turns the pressed control into a
 * close, save, discard, mode pick or train action. A train press charges gold or diamonds, stores
 * three rolled stat deltas in trainTable and reports the spend through ExpendSender with a
 * VillageCallback, whose 6010 reply calls selectMode(2) to show the deltas capped at cellSize.
 * Saving adds the stored deltas to the pet's stats and sends the new totals with request 6011. The
 * constructor's pushPak is paired with the popPak in update().
 */
package app.village7;

import app.config.ConfigNode;

import app.GameState;
import app.dialog.MenuPanel;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageDrawNode;
import app.layout.ImageView3;
import app.layout.PageList;
import app.platform.Arrays;
import app.platform.KeyedIntArray;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.pet.Pet;
import app.village12.ExpendSender;
import app.vip.HeroUnit;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class VillageScene extends Scene {

    /**
     * The pet being trained, set by open(); every stat read and the save write go through it, so
     * open() must run before any input or mode change.
     */
    public Pet session;
    public AnimationCursor layout;
    public PageList resources;
    public FinishHandler listener;
    /**
     * Per-stat cap shared by all three stats: the divisor in the "value/cap" labels, the upper end
     * of the bar mapping, and the limit on the applied gain.
     */
    public int cellSize;
    /**
     * Gold price for mode 1, rolled once in open(), so reopening the panel can show a different
     * price.
     */
    public int trainCost;
    /**
     * Selected training mode, 1 to 5, set by the mode buttons and read by the train button; 1 is
     * the gold mode and 2 to 5 use the diamond prices 192 to 195.
     */
    public int mode;
    /**
     * Three slots of pending deltas in the order wuLi, jueJi, faShu: a train press fills them with
     * raw rolls, selectMode(2) overwrites them with the capped values, and save adds them to the
     * pet.
     */
    public KeyedIntArray trainTable;
    public ButtonView foodText1;
    public ButtonView foodText2;
    public ButtonView foodText3;
    public ButtonView statText1;
    public ButtonView statText2;
    public ButtonView statText3;
    public AnchoredNode trainBtn1;
    public AnchoredNode trainBtn2;
    public AnchoredNode trainBtn3;
    public AnchoredNode modeBtn1;
    public AnchoredNode modeBtn2;
    public AnchoredNode modeBtn3;
    public AnchoredNode modeBtn4;
    public AnchoredNode modeBtn5;
    public ButtonView goldCost;
    public ButtonView diamondCost2;
    public ButtonView diamondCost3;
    public ButtonView diamondCost4;
    public ButtonView diamondCost5;
    public Rect2 bar1;
    public Rect2 bar2;
    public Rect2 bar3;
    public ImageDrawNode signIcon1;
    public ImageDrawNode signIcon2;
    public ImageDrawNode plusIcon1;
    public ImageDrawNode minusIcon1;
    public ImageDrawNode plusIcon2;
    public ImageDrawNode minusIcon2;

    /**
     * Needs GameState already set up; open() must be called after construction, because layout and
     * all cached nodes stay null until then.
     */
    public VillageScene() {
        final GameState gameState = GameState.getInstance();
        // Balanced by popPak in update(), so each constructed scene must eventually go through
        // update() or the stack stays one level deep.
        gameState.serverLogic.pushPak();
        resources = gameState.buildRenderInfo();
        tag = gameState.trainForm;
        // A value of 0 here is a pending request that the first updateTree turns into
        // selectMode(1), so the stat view appears on the first frame after open().
        userFlags = 0;
        mode = 1;
        trainTable = new KeyedIntArray();
        // Three slots are needed because the train and save paths address indices 0, 1 and 2.
        trainTable.setSize(3);
    }

    @Override
    public final Sprite findChild(Text tag, boolean recursive) {
        return Scene.findSprite(this, tag, recursive);
    }

    /**
     * Delegates to the layout, so it only works after open() has created it.
     */
    @Override
    public final Rect2 getImage(int id) {
        return layout.boundsFor(id);
    }

    /**
     * Teardown: frees the loaded resources, resets child sprites, restores the pak pushed by the
     * constructor, and then tells the finish listener, if one was given to open().
     */
    @Override
    public final void update() {
        resources.clear();
        Scene.resetSprites(this);
        GameState.getInstance().serverLogic.popPak();
        if(listener != null) {
            listener.detach(null);
        }
    }

    @Override
    public final void addChild(Actor node) {
        Sprite.addPending(this, node);
    }

    /**
     * Builds the panel for the given pet and starts its entry animation; the listener is kept for
     * update(). The cached nodes are read from layout 76 by fixed indices, so those indices must
     * match that layout and the ids that processInput returns in updateTree.
     */
    public final void open(FinishHandler listener, Pet pet) {
        final GameState gameState = GameState.getInstance();
        this.listener = listener;

        resources.load(76, -1);
        layout = resources.createView(76);
        layout.refreshSize();
        // Centres the panel on the screen, then keeps it at least 28 pixels from the top; for
        // example, a 300-high panel on a 320-high screen gives (320 - 300) / 2 = 10, which is
        // raised to 28.
        int overlayX = (screenWidth - layout.width) / 2;
        int overlayY = (screenHeight - layout.height) / 2;
        if (overlayY < 28) {
            overlayY = 28;
        }

        this.session = pet;
        app.layout.Sprite petSprite = (app.layout.Sprite) layout.nodeAt(30);

        // Node 30 shows the pet's own picture, looked up by its template id; draw() fits this same
        // node again on every frame.
        petSprite.image = gameState.serverLogic.getPak(session.template.id, null);
        // Nodes 2, 3 and 20 are the save, discard and train buttons, matching the cases 2, 3 and
        // 20 in updateTree.
        trainBtn1 = (AnchoredNode) layout.nodeAt(2);
        trainBtn2 = (AnchoredNode) layout.nodeAt(3);
        trainBtn3 = (AnchoredNode) layout.nodeAt(20);
        modeBtn1 = (AnchoredNode) layout.nodeAt(4);
        modeBtn2 = (AnchoredNode) layout.nodeAt(11);
        modeBtn3 = (AnchoredNode) layout.nodeAt(12);
        modeBtn4 = (AnchoredNode) layout.nodeAt(13);
        modeBtn5 = (AnchoredNode) layout.nodeAt(14);
        goldCost = (ButtonView) layout.nodeAt(15);
        diamondCost2 = (ButtonView) layout.nodeAt(16);
        diamondCost3 = (ButtonView) layout.nodeAt(17);
        diamondCost4 = (ButtonView) layout.nodeAt(18);
        diamondCost5 = (ButtonView) layout.nodeAt(19);

        // The last three modes start hidden with their prices and are shown again only when the
        // player's VIP entry allows them, so a player without those flags cannot select modes 3 to
        // 5.
        modeBtn3.visible = false;
        modeBtn4.visible = false;
        modeBtn5.visible = false;
        diamondCost3.visible = false;
        diamondCost4.visible = false;
        diamondCost5.visible = false;

        // Resource 12 is used as the key into the VIP config; the cast assumes that entry is a
        // HeroUnit.
        int mapType = gameState.player.resources.getValue(12);
        final HeroUnit unit = (HeroUnit) gameState.vipConfig.entries.get(mapType);
        if (unit.train1) {
            modeBtn3.visible = true;
            diamondCost3.visible = true;
        }
        if (unit.train2) {
            modeBtn4.visible = true;
            diamondCost4.visible = true;
        }
        if (unit.train3) {
            modeBtn5.visible = true;
            diamondCost5.visible = true;
        }

        foodText1 = (ButtonView) layout.nodeAt(5);
        foodText2 = (ButtonView) layout.nodeAt(6);
        foodText3 = (ButtonView) layout.nodeAt(7);
        statText1 = (ButtonView) layout.nodeAt(8);
        statText2 = (ButtonView) layout.nodeAt(9);
        statText3 = (ButtonView) layout.nodeAt(10);
        // Bar bounds are read in node order 21, 23, 22, so bar2 is node 23 and bar3 is node 22;
        // selectMode keeps the same pairing when it lays out the bar images.
        bar1 = layout.boundsFor(21);
        bar2 = layout.boundsFor(23);
        bar3 = layout.boundsFor(22);

        int level = this.session.getLevel();
        // Cap grows by 4 per level from a base of 20; level 10 gives 10 * 4 + 20 = 60.
        this.cellSize = level * 4 + 20;
        final int levelGroup = level / 10;
        // Above level 60 a flat 6000 is added for each group of ten levels past 50: level 72 has
        // levelGroup 7, so with a roll r from randomRange(2, 5) the cost is r * 200 + 2 * 6000. At
        // level 60 or below the upper end of the roll is the level group itself, so level 45 rolls
        // between 2 and 4 before the multiply by 200.
        if (level > 60) {
            this.trainCost = Arrays.randomRange(2, 5);
            this.trainCost *= 200;

            this.trainCost += (levelGroup - 5) * 6000;
        } else {
            this.trainCost = Arrays.randomRange(2, levelGroup);
            this.trainCost *= 200;
        }
        // Each price label is a template from trainPrices with tokenDollar0 replaced by the price,
        // followed by the currency word; the gold label uses the rolled trainCost and the diamond
        // labels use the fixed fbPrice values.
        Text goldText = gameState.trainPrices.name191.replaceAll(gameState.tokenDollar0, Text.fromInt(this.trainCost));

        goldText = goldText.concatText(new Text("金币"));
        this.goldCost.text = goldText;

        Text text = gameState.trainPrices.name192.replaceAll(gameState.tokenDollar0, Text.fromInt(gameState.trainPrices.fbPrice192));

        text = text.concatText(new Text("钻石"));
        this.diamondCost2.text = text;

        text = gameState.trainPrices.name193.replaceAll(gameState.tokenDollar0, Text.fromInt(gameState.trainPrices.fbPrice193));

        text = text.concatText(new Text("钻石"));
        this.diamondCost3.text = text;

        text = gameState.trainPrices.name194.replaceAll(gameState.tokenDollar0, Text.fromInt(gameState.trainPrices.fbPrice194));

        text = text.concatText(new Text("钻石"));
        this.diamondCost4.text = text;

        text = gameState.trainPrices.name195.replaceAll(gameState.tokenDollar0, Text.fromInt(gameState.trainPrices.fbPrice195));

        text = text.concatText(new Text("钻石"));
        this.diamondCost5.text = text;
        this.signIcon1 = (ImageDrawNode) layout.nodeAt(24);
        this.signIcon2 = (ImageDrawNode) layout.nodeAt(25);
        this.plusIcon1 = (ImageDrawNode) layout.nodeAt(26);
        this.minusIcon1 = (ImageDrawNode) layout.nodeAt(27);
        this.plusIcon2 = (ImageDrawNode) layout.nodeAt(28);
        this.minusIcon2 = (ImageDrawNode) layout.nodeAt(29);

        ButtonView nameText = (ButtonView) layout.nodeAt(31);
        int id = session.template.id;
        nameText.text = gameState.npcNameData.getName(id);
        // Entry animation over 6 steps from 0 to 255; the close path in updateTree runs the same
        // animation with the range reversed, 255 to 0.
        MoveAnimation animation = new MoveAnimation();

        MoveAnimation.start(animation, this, false, 6, 0, 255);
        // Starts the move at the centred position worked out above, using the panel's full size.
        Sprite.startDrag(this, animation, overlayX, overlayY, layout.width, layout.height);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor pending) {
        Scene.addSprite(this, sprite, pending);
    }

    @Override
    public final void draw(Painter painter) {
        int color = Painter.multiplyColor(zOrder, alpha);

        // The offset is reset from the sprite's global position on every frame, so the layout
        // follows the scene while it moves.
        layout.offsetX = (short) Sprite.getGlobalX(this);
        layout.offsetY = (short) Sprite.getGlobalY(this);
        // The product of zOrder and alpha is passed to the layout through its scale field.
        layout.scale = color;
        app.layout.Sprite petSprite = (app.layout.Sprite) layout.nodeAt(30);

        GameState.adjustViewDefault(petSprite, layout.boundsFor(30), 3);
        layout.draw(painter);
        Scene.drawScene(this, painter);
    }

    // 1 shows the current stats, 2 shows the pending training result
    public final void selectMode(int dataIndex) {
        // Every control that depends on the mode is hidden first, so each case only has to switch
        // on its own set; any value other than 1 or 2 leaves all of them hidden.
        this.trainBtn1.visible = false;
        this.trainBtn2.visible = false;
        this.trainBtn3.visible = false;
        this.foodText1.visible = false;
        this.foodText2.visible = false;
        this.foodText3.visible = false;
        this.statText1.visible = false;
        this.statText2.visible = false;
        this.statText3.visible = false;

        this.signIcon1.visible = false;
        this.signIcon2.visible = false;
        this.plusIcon1.visible = false;
        this.minusIcon1.visible = false;
        this.plusIcon2.visible = false;
        this.minusIcon2.visible = false;
        switch (dataIndex) {
            case 1:
                // Stat view: only the train button and the three "current/cap" labels, for example
                // "30/60" for wuLi 30 at level 10.
                this.trainBtn3.visible = true;
                this.foodText1.visible = true;
                this.foodText2.visible = true;
                this.foodText3.visible = true;

                int GhyValue = session.getWuLi();
                Text ghyText = Text.fromInt(GhyValue);

                ghyText = ghyText.concatText(new Text("/"));
                ghyText = ghyText.concatText(Text.fromInt(this.cellSize));
                this.foodText1.text = ghyText;

                int byValue = session.getJueJi();
                Text byText = Text.fromInt(byValue);

                byText = byText.concatText(new Text("/"));
                byText = byText.concatText(Text.fromInt(this.cellSize));
                this.foodText2.text = byText;

                int dxValue = session.getFaShu();
                Text dxText = Text.fromInt(dxValue);

                dxText = dxText.concatText(new Text("/"));
                dxText = dxText.concatText(Text.fromInt(this.cellSize));
                this.foodText3.text = dxText;


                // Each bar width is computed by Arrays.interpolate from the stat with the pairs
                // (0, 18) and (cellSize, bar width), then clamped to the range 18 to full width,
                // so a zero stat still shows an 18-pixel stub and a stat above the cap never draws
                // past the bar.
                ImageView3 bar1Image = (ImageView3) layout.nodeAt(21);
                int barWidth = 18;
                int scaledWidth = Arrays.interpolate(GhyValue, 0, barWidth, this.cellSize, this.bar1.width);

                scaledWidth = Arrays.clamp(scaledWidth, 18, this.bar1.width);
                bar1Image.layout(layout.width, layout.height, this.bar1.x, this.bar1.y, scaledWidth, this.bar1.height);
                ImageView3 bar2Image = (ImageView3) layout.nodeAt(23);

                // Bar2 (node 23) takes faShu and bar3 (node 22) takes jueJi, the reverse of the
                // label order, which matches the bounds read in open().
                scaledWidth = Arrays.interpolate(dxValue, 0, 18, this.cellSize, this.bar2.width);
                scaledWidth = Arrays.clamp(scaledWidth, 18, this.bar2.width);
                bar2Image.layout(layout.width, layout.height, this.bar2.x, this.bar2.y, scaledWidth, this.bar2.height);
                ImageView3 bar3Image = (ImageView3) layout.nodeAt(22);

                scaledWidth = Arrays.interpolate(byValue, 0, 18, this.cellSize, this.bar3.width);
                scaledWidth = Arrays.clamp(scaledWidth, 18, this.bar3.width);
                bar3Image.layout(layout.width, layout.height, this.bar3.x, this.bar3.y, scaledWidth, this.bar3.height);
                break;


            case 2:
                // Result view: the save and discard buttons plus each current value alongside its
                // pending change.
                this.trainBtn1.visible = true;
                this.trainBtn2.visible = true;
                this.foodText1.visible = true;
                this.foodText2.visible = true;
                this.foodText3.visible = true;
                this.statText1.visible = true;
                this.statText2.visible = true;
                this.statText3.visible = true;


                int wuLiValue = this.trainTable.getValue(0);

                int jueJiValue = this.trainTable.getValue(1);

                int faShuValue = this.trainTable.getValue(2);

                // a gain never lifts a stat above the cap
                int curWuLi = this.session.getWuLi();
                // Each applied change is the smaller of the rolled delta and the room left under
                // the cap: with cap 60 and wuLi 58, a roll of +5 becomes +2, while a roll of -3
                // stays -3. If a stat already sits above the cap, the headroom is negative, so
                // with wuLi 62 a roll of +4 becomes -2.
                int cap = this.cellSize;
                int headroom = cap - curWuLi;
                int appliedWuLi = headroom < wuLiValue ? headroom : wuLiValue;

                int curJueJi = this.session.getJueJi();
                cap = this.cellSize;
                headroom = cap - curJueJi;
                int appliedJueJi = headroom < jueJiValue ? headroom : jueJiValue;

                int curFaShu = this.session.getFaShu();
                cap = this.cellSize;
                headroom = cap - curFaShu;
                int appliedFaShu = headroom < faShuValue ? headroom : faShuValue;


                // The text colour starts from one value and is replaced for negative and zero
                // changes; only positive changes get an explicit "+" before the number, and a zero
                // change shows no icon.
                Text wuLiLabel = new Text();
                this.statText1.color = -15343104;

                // Each stat has its own icon pair: signIcon1/2 for wuLi, plusIcon1/minusIcon1 for
                // jueJi, plusIcon2/minusIcon2 for faShu.
                if (appliedWuLi > 0) {
                    wuLiLabel = new Text("+");
                    this.signIcon1.visible = true;
                } else if (appliedWuLi < 0) {
                    this.signIcon2.visible = true;
                    this.statText1.color = -59392;
                } else {
                    this.signIcon1.visible = false;
                    this.signIcon2.visible = false;
                    this.statText1.color = -1;
                }


                wuLiLabel = wuLiLabel.concatText(Text.fromInt(appliedWuLi));
                this.statText1.text = wuLiLabel;

                Text jueJiLabel = new Text();
                this.statText2.color = -15343104;
                if (appliedJueJi > 0) {
                    jueJiLabel = new Text("+");
                    this.plusIcon1.visible = true;
                } else if (appliedJueJi < 0) {
                    this.minusIcon1.visible = true;
                    this.statText2.color = -59392;
                } else {
                    this.plusIcon1.visible = false;
                    this.minusIcon1.visible = false;
                    this.statText2.color = -1;
                }


                jueJiLabel = jueJiLabel.concatText(Text.fromInt(appliedJueJi));
                this.statText2.text = jueJiLabel;

                Text faShuLabel = new Text();
                this.statText3.color = -15343104;
                if (appliedFaShu > 0) {
                    faShuLabel = new Text("+");
                    this.plusIcon2.visible = true;
                } else if (appliedFaShu < 0) {
                    this.minusIcon2.visible = true;
                    this.statText3.color = -59392;
                } else {
                    this.plusIcon2.visible = false;
                    this.minusIcon2.visible = false;
                    this.statText3.color = -1;
                }


                faShuLabel = faShuLabel.concatText(Text.fromInt(appliedFaShu));
                this.statText3.text = faShuLabel;

                // The capped values replace the raw rolls, so save adds exactly what was shown,
                // and calling this mode again gives the same numbers because each value is already
                // within the headroom.
                this.trainTable.setValue(0, appliedWuLi);
                this.trainTable.setValue(1, appliedJueJi);
                this.trainTable.setValue(2, appliedFaShu);
                break;
        }
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor pending) {
        Scene.removeSprite(this, sprite, pending);
    }

    @Override
    public final void updateTree() {
        // Used only to hold the negated gold cost in the mode 1 train path.
        int page;
        Scene.updateScene(this);
        // userFlags works as a one-shot request: a value of 0 or more is moved to userData and
        // cleared to -1, so the chosen selectMode runs on one frame only.
        if (this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
            switch (this.userData) {
                case 0:
                    selectMode(1);
                    break;
                case 1:
                    selectMode(2);
                    break;
            }

        }
        GameState gameState = GameState.getInstance();
        // The ids returned here are the layout node indices cached in open(): 2 save, 3 discard, 4
        // and 11 to 14 the mode buttons, 20 train.
        switch (this.layout.processInput()) {
            case 1: // close
                gameState.playerStats.playSound(0);
                MoveAnimation animation = new MoveAnimation();
                MoveAnimation.start(animation, this, true, 6, 255, 0);

                // The parent removes this scene together with the closing animation.
                this.parent.removeSprite(this, animation);

                break;
            case 2: // save the training result
                gameState.playerStats.playSound(0);
                // Reads the capped deltas left by selectMode(2); the raw rolls would still be here
                // only if the result view was never shown.
                int GhyValue = this.trainTable.getValue(0);
                int byValue = this.trainTable.getValue(1);
                int dxValue = this.trainTable.getValue(2);

                // Stat slots 3, 5 and 4 receive the new wuLi, jueJi and faShu totals;
                // selectMode(1) right after redraws the labels and bars from the updated values.
                this.session.stats.setValue(3, this.session.getWuLi() + GhyValue);
                this.session.stats.setValue(5, this.session.getJueJi() + byValue);
                this.session.stats.setValue(4, this.session.getFaShu() + dxValue);
                selectMode(1);
                // The variable names are crossed: mypByValue holds faShu and mypDxValue holds
                // jueJi, and each is placed under its matching key further down.
                int mypGhyValue = this.session.getWuLi();
                int mypByValue = this.session.getFaShu();
                int mypDxValue = this.session.getJueJi();
                final ExpendSender sender = gameState.stateMachine.storeHandler;
                int petId = this.session.petId;

                GameState.getInstance();
                Text trainTag = new Text("villagecp");
                Text saveTag = new Text("pettrain");
                Text key = new Text("save");
                ConfigNode value = new ConfigNode();
                Text tag = new Text();

                // One Text is reused for every key, so this relies on put keeping the key's
                // current content and not just the reference.
                tag.setValue("mypId");
                value.put(tag, petId);
                tag.setValue("WuLi");
                value.put(tag, mypGhyValue);
                tag.setValue("JueJi");
                value.put(tag, mypDxValue);
                tag.setValue("FaShu");
                value.put(tag, mypByValue);
                GameState gameState2 = GameState.getInstance();

                // The request also carries the current time under "opdate"; request code 6011 goes
                // to the API host along with the tags and the three boolean flags.
                value.put(new Text("opdate"), gameState2.mapHolder2.currentTime());
                gameState2.stateMachine.sendRequest(gameState2.stateMachine.apiHost, trainTag, saveTag, key, 6011, value, true, true, true, null);

                Text title = new Text("保存成功");

                new MenuPanel().openAt(title, 1, null);

                break;
            case 3: // discard the training result
                gameState.playerStats.playSound(0);
                // Discarding only switches back to the stat view; trainTable keeps its values
                // until the next train press overwrites them.
                selectMode(1);
                break;
            case 4:
                gameState.playerStats.playSound(0);
                mode = 1;
                // Exactly one mode button is marked through secondaryMode, so the marked button
                // shows which mode the train button will use.
                this.modeBtn1.secondaryMode = true;
                this.modeBtn2.secondaryMode = false;
                this.modeBtn3.secondaryMode = false;
                this.modeBtn4.secondaryMode = false;
                this.modeBtn5.secondaryMode = false;
                break;
            case 11:
                gameState.playerStats.playSound(0);
                mode = 2;
                this.modeBtn1.secondaryMode = false;
                this.modeBtn2.secondaryMode = true;
                this.modeBtn3.secondaryMode = false;
                this.modeBtn4.secondaryMode = false;
                this.modeBtn5.secondaryMode = false;
                break;
            case 12:
                gameState.playerStats.playSound(0);
                mode = 3;
                this.modeBtn1.secondaryMode = false;
                this.modeBtn2.secondaryMode = false;
                this.modeBtn3.secondaryMode = true;
                this.modeBtn4.secondaryMode = false;
                this.modeBtn5.secondaryMode = false;
                break;
            case 13:
                gameState.playerStats.playSound(0);
                mode = 4;
                this.modeBtn1.secondaryMode = false;
                this.modeBtn2.secondaryMode = false;
                this.modeBtn3.secondaryMode = false;
                this.modeBtn4.secondaryMode = true;
                this.modeBtn5.secondaryMode = false;
                break;
            case 14:
                gameState.playerStats.playSound(0);
                mode = 5;
                this.modeBtn1.secondaryMode = false;
                this.modeBtn2.secondaryMode = false;
                this.modeBtn3.secondaryMode = false;
                this.modeBtn4.secondaryMode = false;
                this.modeBtn5.secondaryMode = true;
                break;
            case 20: // train
                // The constructor takes the scene from BaseState.current; setting it to this makes
                // sure the 6010 reply updates this panel.
                VillageCallback callback = new VillageCallback();
                callback.scene = this;
                switch (this.mode) {
                    case 1:
                        // Mode 1 checks resource 3 against the rolled gold price; when it falls
                        // short, an error sound and message are shown, and the break leaves only
                        // the inner switch, so no stats are rolled and nothing is charged.
                        if (gameState.player.resources.getValue(3) < this.trainCost) {
                            gameState.playerStats.playSound(13);
                            Text text = new Text("金币不足");

                            new MenuPanel().openAt(text, 1, null);
                            break;
                        }
                        gameState.playerStats.playSound(0);
                        int wuLi = this.session.getWuLi();
                        // The delta is a draw from nextInt between 1 and stat + 5, minus the stat,
                        // so the new value can drop as low as 1; with wuLi 30, the draw between 1
                        // and 35 gives a delta from -29 up to about +5.
                        int delta = gameState.random.nextInt(1, wuLi + 5) - wuLi;

                        this.trainTable.setValue(0, delta);
                        int jueJi = this.session.getJueJi();
                        delta = gameState.random.nextInt(1, jueJi + 5) - jueJi;

                        this.trainTable.setValue(1, delta);
                        int faShu = this.session.getFaShu();
                        delta = gameState.random.nextInt(1, faShu + 5) - faShu;

                        this.trainTable.setValue(2, delta);
                        page = 0 - this.trainCost;
                        // Gold is deducted locally before the spend is reported; the result view
                        // opens only when the server replies with 6010 through the callback.
                        gameState.addCoins(page);
                        Text snapshot = (new Text("train1:191,")).appendInt(this.session.getLevel());
                        // The gold amount goes in the first amount slot and the diamond slot is 0;
                        // the tag carries the pet's level.
                        ExpendSender.sendExpend(callback, this.trainCost, 0, snapshot);
                        gameState.missionData.setVisibleById(191);
                        gameState.dailyTargetData.addProgress(gameState.dailyTargetData.trainTask, 1);
                        break;
                    case 2:
                        // Modes 2 to 5 check resource 0 against the diamond price of the mode,
                        // show the same kind of message on a shortfall, and deduct with
                        // addFarmPoints.
                        if (gameState.player.resources.getValue(0) < gameState.trainPrices.fbPrice192) {
                            gameState.playerStats.playSound(13);
                            Text text = new Text("钻石不足");

                            new MenuPanel().openAt(text, 1, null);
                            break;
                        }
                        gameState.playerStats.playSound(0);
                        wuLi = this.session.getWuLi();
                        // The draw starts at price192 and reaches up to stat + 6, raised to at
                        // least the floor so the range never inverts. With a floor of 20 and wuLi
                        // 30, the draw between 20 and 36 gives -10 to about +6; with wuLi 10, the
                        // upper bound 16 becomes 20, so the draw is 20 and the delta is +10.
                        int upperBound = wuLi + 6;
                        if (upperBound < gameState.trainPrices.price192) {
                            upperBound = gameState.trainPrices.price192;
                        }
                        int base = gameState.random.nextInt(gameState.trainPrices.price192, upperBound) - wuLi;
                        this.trainTable.setValue(0, base);
                        jueJi = this.session.getJueJi();
                        upperBound = jueJi + 6;
                        if (upperBound < gameState.trainPrices.price192) {
                            upperBound = gameState.trainPrices.price192;
                        }
                        base = gameState.random.nextInt(gameState.trainPrices.price192, upperBound) - jueJi;
                        this.trainTable.setValue(1, base);
                        faShu = this.session.getFaShu();
                        upperBound = faShu + 6;
                        if (upperBound < gameState.trainPrices.price192) {
                            upperBound = gameState.trainPrices.price192;
                        }
                        base = gameState.random.nextInt(gameState.trainPrices.price192, upperBound) - faShu;
                        this.trainTable.setValue(2, base);
                        int farmPoints = 0 - gameState.trainPrices.fbPrice192;
                        gameState.addFarmPoints(farmPoints);
                        Text text2 = new Text("train2:192");
                        // The diamond spend goes in the second amount slot, with 0 for gold; the
                        // mission id and the daily training progress step are updated as in mode
                        // 1.
                        ExpendSender.sendExpend(callback, 0, gameState.trainPrices.fbPrice192, text2);
                        gameState.missionData.setVisibleById(192);
                        gameState.dailyTargetData.addProgress(gameState.dailyTargetData.trainTask, 1);
                        break;
                    case 3:
                        if (gameState.player.resources.getValue(0) < gameState.trainPrices.fbPrice193) {
                            gameState.playerStats.playSound(13);
                            Text text = new Text("钻石不足");

                            new MenuPanel().openAt(text, 1, null);
                            break;
                        }
                        gameState.playerStats.playSound(0);
                        wuLi = this.session.getWuLi();
                        // Same scheme as mode 2, with price193 as the floor and a reach of stat +
                        // 8.
                        upperBound = wuLi + 8;
                        if (upperBound < gameState.trainPrices.price193) {
                            upperBound = gameState.trainPrices.price193;
                        }
                        base = gameState.random.nextInt(gameState.trainPrices.price193, upperBound) - wuLi;
                        this.trainTable.setValue(0, base);
                        jueJi = this.session.getJueJi();
                        upperBound = jueJi + 8;
                        if (upperBound < gameState.trainPrices.price193) {
                            upperBound = gameState.trainPrices.price193;
                        }
                        base = gameState.random.nextInt(gameState.trainPrices.price193, upperBound) - jueJi;
                        this.trainTable.setValue(1, base);
                        faShu = this.session.getFaShu();
                        upperBound = faShu + 8;
                        if (upperBound < gameState.trainPrices.price193) {
                            upperBound = gameState.trainPrices.price193;
                        }
                        base = gameState.random.nextInt(gameState.trainPrices.price193, upperBound) - faShu;
                        this.trainTable.setValue(2, base);
                        farmPoints = 0 - gameState.trainPrices.fbPrice193;
                        gameState.addFarmPoints(farmPoints);
                        Text text3 = new Text("train3:193");
                        ExpendSender.sendExpend(callback, 0, gameState.trainPrices.fbPrice193, text3);
                        gameState.missionData.setVisibleById(193);
                        gameState.dailyTargetData.addProgress(gameState.dailyTargetData.trainTask, 1);
                        break;
                    case 4:
                        if (gameState.player.resources.getValue(0) < gameState.trainPrices.fbPrice194) {
                            gameState.playerStats.playSound(13);
                            Text text = new Text("钻石不足");

                            new MenuPanel().openAt(text, 1, null);
                            break;
                        }
                        gameState.playerStats.playSound(0);
                        wuLi = this.session.getWuLi();
                        // Same scheme again, with price194 as the floor and a reach of stat + 10.
                        upperBound = wuLi + 10;
                        if (upperBound < gameState.trainPrices.price194) {
                            upperBound = gameState.trainPrices.price194;
                        }
                        base = gameState.random.nextInt(gameState.trainPrices.price194, upperBound) - wuLi;
                        this.trainTable.setValue(0, base);
                        jueJi = this.session.getJueJi();
                        upperBound = jueJi + 10;
                        if (upperBound < gameState.trainPrices.price194) {
                            upperBound = gameState.trainPrices.price194;
                        }
                        base = gameState.random.nextInt(gameState.trainPrices.price194, upperBound) - jueJi;
                        this.trainTable.setValue(1, base);
                        faShu = this.session.getFaShu();
                        upperBound = faShu + 10;
                        if (upperBound < gameState.trainPrices.price194) {
                            upperBound = gameState.trainPrices.price194;
                        }
                        base = gameState.random.nextInt(gameState.trainPrices.price194, upperBound) - faShu;
                        this.trainTable.setValue(2, base);
                        farmPoints = 0 - gameState.trainPrices.fbPrice194;
                        gameState.addFarmPoints(farmPoints);
                        Text text4 = new Text("train4:194");
                        ExpendSender.sendExpend(callback, 0, gameState.trainPrices.fbPrice194, text4);
                        gameState.missionData.setVisibleById(194);
                        gameState.dailyTargetData.addProgress(gameState.dailyTargetData.trainTask, 1);
                        break;
                    case 5:
                        if (gameState.player.resources.getValue(0) < gameState.trainPrices.fbPrice195) {
                            gameState.playerStats.playSound(13);
                            Text text = new Text("钻石不足");

                            new MenuPanel().openAt(text, 1, null);
                            break;
                        }
                        gameState.playerStats.playSound(0);

                        // Mode 5 sets a flat +5 on each stat; selectMode(2) can still cut it down
                        // to the room left under the cap.
                        this.trainTable.setValue(0, 5);
                        this.trainTable.setValue(1, 5);
                        this.trainTable.setValue(2, 5);
                        farmPoints = 0 - gameState.trainPrices.fbPrice195;
                        gameState.addFarmPoints(farmPoints);
                        Text text5 = new Text("train5:195");
                        ExpendSender.sendExpend(callback, 0, gameState.trainPrices.fbPrice195, text5);
                        gameState.missionData.setVisibleById(195);
                        gameState.dailyTargetData.addProgress(gameState.dailyTargetData.trainTask, 1);
                        break;
                }
                break;
        }

        // Runs after this frame's action, including a close that has just asked the parent to
        // remove this scene.
        Scene.handleInput(this);
    }

    /**
     * Busy while any child sprite is still attached.
     */
    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
