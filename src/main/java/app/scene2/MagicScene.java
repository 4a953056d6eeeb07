/*
 * Runs the magic-space screen, where pets from the bag are dragged onto nine slots to gain
 * experience. Slots have per-slot cooldowns, and there are paid dialogs to unlock a slot, clear a
 * cooldown and refresh quality. The scene owns two views of layout 95. mainLayer holds the slot
 * grid, the page controls and a paged ScrollGridView of pet panels; overlayLayer is drawn only in
 * phase 2 and shows the selected pet and five quality choices. updateTree drives a phase machine
 * through userFlags and userData: phase 0 rebuilds slot images, phase 1 handles dragging, paging
 * and slot buttons, and phase 2 handles the overlay. initLayout must run before the first
 * updateTree, because every phase reads the slot lists and layers it builds.
 */
package app.scene2;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Rect2;
import app.platform.Text;

import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.dialog.ScrollGridView;
import app.pet.Pet;
import npc.refresh.NpcProbability;
import npc.refresh.RefreshItem;
import app.village12.ManorApi;
import app.village12.Reserved;
import app.platform.ObjectMap;
import app.platform.ObjectList;
import app.platform.IntList;
import app.platform.Painter;
import app.layout.ButtonView;
import app.layout.PageList;
import app.layout.AnimationCursor;
import app.layout.LayoutNode;
import app.layout.AnchoredNode;
import app.layout.GameLayer;
import app.sprite.Sprite;
import app.sprite.TileMap;
import app.tip.TipPopup;
import app.pet5.PetSortComparator;
import app.ordered.ListSorter;
import game.animation.MoveAnimation;
import sprite.Scene;
import sprite.Actor;
import sprite.FinishHandler;

public final class MagicScene extends Scene {
    public PageList ui;
    /**
     * Index of the pressed panel within the current page; set on press and left as is on release.
     */
    public int selectedIndex;
    /**
     * Image of the pet being dragged. It is non-null only from drag start until release, and draw
     * paints it at the pointer position.
     */
    public Sprite pendingIcon = null;
    /**
     * Panel pressed last. It is hidden during a drag through loaded = false and shown again on
     * release.
     */
    public PetPanel hoveredMonster;
    /**
     * Pet taken by the latest drag. updatePetInfo and the overlay buttons read it, so it must be
     * set before phase 2 starts.
     */
    public Pet selectedMonster;
    /**
     * Zero-based slot that received the dragged pet. It indexes slotButtons, slotLabels,
     * slotPanels and cdEndTimes alike.
     */
    public int activeSlot;
    public ScrollGridView windowManager;
    public ObjectMap mapData = null;
    public ObjectList monsterList = null;
    /**
     * Index into monsterList of the first pet on the shown page; it starts at 0 and the page
     * controls move it in steps of 9.
     */
    public int pageOffset;
    public FinishHandler closeListener;
    /**
     * Slot button playing its animation after experience was applied. Phase 1 waits on it before
     * rebuilding the slot images.
     */
    public app.layout.Sprite pendingButton;
    /**
     * Image drawn centered on the active slot while the overlay is open, and until the slot
     * animation ends.
     */
    public Sprite pendingEffect = null;
    public AnimationCursor mainLayer;
    public AnimationCursor overlayLayer;
    public Rect2 mainBounds;
    /**
     * slotButtons, slotBounds, slotLabels and slotPanels are parallel lists filled by initLayout
     * with nine entries each, in slot order.
     */
    public ObjectList slotButtons = null;
    public ObjectList slotBounds = null;
    public ObjectList slotLabels = null;
    public ObjectList slotPanels = null;
    public Text nameLabel;
    public Text levelLabel;
    public Text expLabel;
    public Text skillLabel;
    public Text cooldownLabel;
    /**
     * Drag state: 0 idle, 1 pressed on a pet panel, 2 dragging its image.
     */
    public int state;
    /**
     * Slot last tapped without a drag; read when the cooldown-clear price is computed.
     */
    public int selectedCell;

    public MagicScene() {
        // Paired with popPak in update, which runs when the scene is torn down.
        game.serverLogic.pushPak();
        ui = game.buildRenderInfo();
        // userFlags 0 asks the first updateTree to enter phase 0 and build the slot images.
        userFlags = 0;
        state = 0;
    }

    @Override
    public final Rect2 getImage(int index) {
        // Returns the bounds of a mainLayer node by its layout index.
        return mainLayer.boundsFor(index);
    }

    @Override
    public final void addSprite(sprite.Sprite node, Actor action) {
        Scene.addSprite(this, node, action);
    }

    @Override
    public final sprite.Sprite findChild(Text name, boolean flag) {
        return Scene.findSprite(this, name, flag);
    }

    @Override
    public final void addChild(Actor action) {
        // Queues an action as a pending child; the experience popup is attached through the same
        // helper.
        sprite.Sprite.addPending(this, action);
    }

    @Override
    public final void removeSprite(sprite.Sprite node, Actor action) {
        Scene.removeSprite(this, node, action);
    }

    @Override
    public final boolean isBusy() {
        // The scene reports busy while any child sprite is still attached.
        return sprite.Sprite.hasChildren(this);
    }

    @Override
    public final void update() {
        // Teardown: releases the render info, removes sprites, pops the pack pushed by the
        // constructor, then detaches the close listener, which initLayout sets to null.
        this.ui.clear();
        Scene.resetSprites(this);
        game.serverLogic.popPak();
        if (this.closeListener != null) {
            this.closeListener.detach(null);
        }
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // A non-negative userFlags is a requested phase. It is copied into userData and reset to
        // -1, so the entry work below runs once per request.
        if (this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
            switch (this.userData) {
                case 0:
                    // Phase 0 is only a setup step: after the slot images are built, phase 1 is
                    // requested for the next frame.
                    this.initMagicMonsters();
                    this.userFlags = 1;
                    break;
                case 2:
                    // Entering phase 2 fills the overlay from selectedMonster once; later frames
                    // in phase 2 skip this.
                    this.updatePetInfo();
                    break;
                default:
                    break;
            }
        }

        // userData keeps the last entered phase, so this switch runs every frame.
        switch (this.userData) {
            case 1:
                this.updateCooldownLabels();
                // While the slot animation plays, drag input is ignored. On its last frame the
                // effect is cleared and phase 0 is requested, so slot images are rebuilt from the
                // new cooldown.
                if (this.pendingButton != null) {
                    if (this.pendingButton.image.isLastFrame()) {
                        this.pendingEffect = null;
                        this.pendingButton = null;
                        this.userFlags = 0;
                    }
                    break;
                }

                // Press: find the page panel under the press point. If more than one matches, the
                // last one hit wins.
                if (this.state == 0 && app.platform.GameState.isDownNow(134217728) && this.state != 1) {
                    int count = this.windowManager.dataSource.size();
                    // Iterates the pets shown on this page, treating the grid sprite at each index
                    // as the matching PetPanel.
                    for (int index = 0; index < count; ++index) {
                        PetPanel panel = (PetPanel) this.windowManager.sprites.get(index);
                        if (app.platform.GameState.isStartHit(sprite.Sprite.getGlobalX(panel), sprite.Sprite.getGlobalY(panel), panel.screenWidth, panel.screenHeight)) {
                            this.hoveredMonster = panel;
                            this.selectedIndex = index;
                            this.state = 1;
                        }
                    }
                }

                if (this.state == 1 && app.platform.GameState.isMoved()) {
                    // Moving after a press turns it into a drag: the panel is hidden and its image
                    // follows the pointer.
                    this.hoveredMonster.loaded = false;
                    this.pendingIcon = this.hoveredMonster.petSprite.image;
                    this.selectedMonster = this.hoveredMonster.petData;
                    this.state = 2;
                }

                // Release: hit-test the nine slot buttons in screen coordinates, computed from the
                // layer offsets. The loop stops at the first hit.
                if (app.platform.GameState.isReleasedNow(134217728)) {
                    for (int slot = 0; slot < 9; ++slot) {
                        Rect2 bounds = ((LayoutNode) this.slotButtons.get(slot)).computeBounds(this.mainLayer.offsetX, this.mainLayer.offsetY, this.mainLayer.width, this.mainLayer.height);
                        if (app.platform.GameState.isPointerHit(bounds.x, bounds.y, bounds.width, bounds.height)) {
                            // Locked slots, at or beyond cellCount, ignore drops and taps here;
                            // they are unlocked through their buttons further down.
                            if (slot < game.magicSpace.cellCount) {
                                if (this.pendingIcon != null) {
                                    int now = game.mapHolder2.currentTime();
                                    // A drop counts only once the cooldown end has been
                                    // reached. The slot is then remembered and the overlay is
                                    // requested.
                                    if (game.magicSpace.cdEndTimes.get(slot) <= now) {
                                        this.activeSlot = slot;
                                        this.pendingEffect = this.pendingIcon;
                                        this.userFlags = 2;
                                    }
                                } else {
                                    // A tap without a drag on a cooling slot offers to clear its
                                    // cooldown. The price comes from costTable for the remaining
                                    // time, and handler mode 2 marks this dialog.
                                    this.selectedCell = slot;
                                    int now = game.mapHolder2.currentTime();
                                    int remaining = game.magicSpace.cdEndTimes.get(this.selectedCell) - now;
                                    if (remaining > 0) {
                                        game.playerStats.playSound(0);
                                        PurchaseHandler handler = new PurchaseHandler();
                                        handler.setup(this, 2);
                                        Text cost = Text.fromInt(game.bookData.costTable.getMagicspaceCost(remaining));
                                        Text message = (new Text("花费")).concatText(cost).concatText(new Text("钻石清除冷却时间"));
                                        (new DialogBox()).open(new Text("清除冷却时间"), message, 6, handler, null);
                                    }
                                }
                            }
                            break;
                        }
                    }

                    // Release always restores the hovered panel and resets the drag, whether or
                    // not a slot was hit.
                    if (this.hoveredMonster != null) {
                        this.hoveredMonster.loaded = true;
                    }

                    this.pendingIcon = null;
                    this.state = 0;
                }

                // processInput returns the id of the activated mainLayer node. 1 closes, 5 and 8
                // page back and forward, and 3, 10 to 13 and 26 to 29 are the nine slot buttons in
                // slot order.
                switch (this.mainLayer.processInput()) {
                    case 1: {
                        // Close fades alpha from 255 to 0 over 6 steps and hands that animation to
                        // the parent's removal.
                        game.playerStats.playSound(0);
                        MoveAnimation fadeOut = new MoveAnimation();
                        MoveAnimation.start(fadeOut, this, true, 6, 255, 0);
                        this.parent.removeSprite(this, fadeOut);
                        break;
                    }
                    case 3:
                        // Unlock prompts take one-based slot numbers, so node 3 is slot 1 and node
                        // 29 is slot 9.
                        this.promptUnlockSlot(1);
                        break;
                    case 5:
                        // Previous page: the data source is rebuilt 9 entries earlier. At offset 0
                        // the back control is hidden, and the next arrow is shown again.
                        game.playerStats.playSound(0);
                        this.windowManager.dataSource.clear();
                        this.pageOffset -= 9;
                        this.fillMonsterSlots(this.windowManager.dataSource);
                        if (this.pageOffset == 0) {
                            this.setTopLightVisible(false);
                        }

                        this.setNextArrowVisible(true);
                        this.updatePageLabel();
                        break;
                    case 8:
                        // Next page example: with 20 pets, moving from offset 9 to 18 gives 18 + 9
                        // >= 20, so the next arrow is hidden on page 3.
                        game.playerStats.playSound(0);
                        this.windowManager.dataSource.clear();
                        this.pageOffset += 9;
                        this.fillMonsterSlots(this.windowManager.dataSource);
                        if (this.pageOffset + 9 >= this.monsterList.size()) {
                            this.setNextArrowVisible(false);
                        }

                        this.setTopLightVisible(true);
                        this.updatePageLabel();
                        break;
                    case 10:
                        this.promptUnlockSlot(2);
                        break;
                    case 11:
                        this.promptUnlockSlot(3);
                        break;
                    case 12:
                        this.promptUnlockSlot(4);
                        break;
                    case 13:
                        this.promptUnlockSlot(5);
                        break;
                    case 26:
                        this.promptUnlockSlot(6);
                        break;
                    case 27:
                        this.promptUnlockSlot(7);
                        break;
                    case 28:
                        this.promptUnlockSlot(8);
                        break;
                    case 29:
                        this.promptUnlockSlot(9);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                // Phase 2: the overlay for selectedMonster is open, and the cooldown labels keep
                // updating underneath.
                this.updateCooldownLabels();
                switch (this.overlayLayer.processInput()) {
                    case 36: {
                        // Node 36 refreshes quality. When game.hasActiveFlag() is true, the button
                        // only plays sound 13 and calls ManorApi.refreshManorByDay().
                        if (game.hasActiveFlag()) {
                            game.playerStats.playSound(13);
                            ManorApi manorApi = game.stateMachine.buildingHandler;
                            ManorApi.refreshManorByDay();
                            break;
                        }

                        // 170 is the top of the five qualities 166 to 170, so nothing is offered
                        // there. Otherwise the exp of the next quality is run through
                        // calcMonsterEntry, and a refresh that would lift the pet above the
                        // player's level is refused before any price is shown.
                        if (game.magicSpace.npcId != 170) {
                            int gainedExp = this.lookupSkillBonus(game.magicSpace.npcId + 1);
                            IntList result = this.calcMonsterEntry(this.selectedMonster.petId, gainedExp);
                            int level = result.get(0);
                            result.get(1);
                            if (level > game.getLevel()) {
                                game.playerStats.playSound(13);
                                Text message = new Text("怪兽等级不能大于主角等级。");
                                (new MenuPanel()).openAt(message, 1, null);
                            } else {
                                // Handler mode 1 marks the refresh dialog.
                                game.playerStats.playSound(0);
                                PurchaseHandler handler = new PurchaseHandler();
                                handler.setup(this, 1);
                                // The price grows by fbPriceSpan for each refresh already made and
                                // is capped. For example, fbPrice 10, span 5 and 3 refreshes give
                                // 25, which becomes 20 if fbPriceMax is 20.
                                int cost = game.magicSpace.fbPrice + game.magicSpace.fbPriceSpan * game.magicSpace.refNpcTimes;
                                if (cost > game.magicSpace.fbPriceMax) {
                                    cost = game.magicSpace.fbPriceMax;
                                }

                                Text costText = Text.fromInt(cost);
                                Text message = (new Text("花费")).concatText(costText).concatText(new Text("钻石刷新品质"));
                                (new DialogBox()).open(new Text("刷新"), message, 6, handler, null);
                            }
                        }
                        break;
                    }
                    case 38: {
                        // Node 38 applies experience at the current quality. The configured level
                        // cap and the player's level are both checked before anything changes.
                        if (game.hasActiveFlag()) {
                            game.playerStats.playSound(13);
                            ManorApi manorApi = game.stateMachine.buildingHandler;
                            ManorApi.refreshManorByDay();
                            break;
                        }

                        int bonus = this.lookupSkillBonus(game.magicSpace.npcId);
                        IntList result = this.calcMonsterEntry(this.selectedMonster.petId, bonus);
                        int newLevel = result.get(0);
                        int newExp = result.get(1);
                        if (newLevel > game.config.maxPetLevel) {
                            Text message = new Text("怪兽等级无法提升。");
                            (new MenuPanel()).openAt(message, 1, null);
                            break;
                        }

                        if (newLevel > game.getLevel()) {
                            game.playerStats.playSound(13);
                            Text message = new Text("怪兽等级不能大于主角等级。");
                            (new MenuPanel()).openAt(message, 1, null);
                            break;
                        }

                        // The slot switches to the magic2 animation and phase 1 is requested,
                        // which stops drawing the overlay; phase 1 then waits for the animation to
                        // finish.
                        app.layout.Sprite button = (app.layout.Sprite) this.slotButtons.get(this.activeSlot);
                        Text effectName = new Text("magic2");
                        button.image = game.serverLogic.getPak(effectName, null);
                        this.pendingButton = button;
                        this.userFlags = 1;
                        game.playerStats.playSound(0);
                        // The pet gets the leftover exp from calcMonsterEntry, and its level is
                        // set only if it moved. On a level-up, the exp needed for the next level
                        // is read from the pet index.
                        this.selectedMonster.setLevelExp(newExp);
                        boolean levelChanged = false;
                        int level = this.selectedMonster.getLevel();
                        if (level != newLevel) {
                            this.selectedMonster.setLevel(newLevel);
                            levelChanged = true;
                        }

                        int gainedExp = this.lookupSkillBonus(game.magicSpace.npcId);
                        // The popup is a separate render of layout 95 at frame 11. It is widened
                        // by 100 pixels on each side of the slot bounds and shows the gain text in
                        // its node 4.
                        FadeEffect effect = new FadeEffect();
                        Rect2 bounds = button.computeBounds(this.mainLayer.offsetX, this.mainLayer.offsetY, this.mainLayer.width, this.mainLayer.height);
                        Text message = (new Text("获得经验：")).concatText(Text.fromInt(gainedExp));
                        if (levelChanged) {
                            message = message.concatText(new Text("|等级升至")).concatText(Text.fromInt(newLevel));
                            level = this.selectedMonster.getLevel();
                            int upLevelExp = game.pets.petIndex.getLevel(level).getThirdStat();
                            this.selectedMonster.setUpLevelExp(upLevelExp);
                        }

                        effect.game = GameState.getInstance();
                        effect.owner = effect.game.buildRenderInfo();
                        effect.owner.load(49, -1);
                        effect.sprite = effect.owner.createView(49);
                        effect.sprite.frameIndex = 11;
                        effect.sprite.refreshSize();
                        effect.sprite.offsetX = (short) (bounds.x - 100);
                        effect.sprite.offsetY = (short) bounds.y;
                        effect.sprite.width = (short) (bounds.width + 200);
                        effect.sprite.height = (short) bounds.height;
                        GameLayer textLayer = (GameLayer) effect.sprite.nodeAt(4);
                        textLayer.text = message;
                        textLayer.color = -1;
                        sprite.Sprite.addPending(this, effect);
                        // After use, the quality drops back to 166, the lowest of the five.
                        game.magicSpace.npcId = 166;
                        // The request uses a one-based cell index while the local cooldown table
                        // is zero-based, hence cellIndex - 1 below.
                        int cellIndex = this.activeSlot + 1;
                        Reserved session = game.stateMachine.reserved;
                        int petId = this.selectedMonster.petId;
                        GameState instance = GameState.getInstance();
                        Text module = new Text("villagecp");
                        Text service = new Text("magicspace");
                        Text action = new Text("addExpByMagic");
                        // The parameters are slot, pet id, the pet's level after the gain, the
                        // gained exp and the new cooldown end. One Text key is reused through
                        // setValue for every put.
                        ConfigNode params = new ConfigNode();
                        Text key = new Text();
                        key.setValue("cellIndex");
                        params.put(key, cellIndex);
                        key.setValue("mypId");
                        params.put(key, petId);
                        key.setValue("pLevel");
                        params.put(key, level);
                        key.setValue("exp");
                        params.put(key, gainedExp);
                        // The local cooldown end is written before the request is sent, so the
                        // labels and the drop check use it at once.
                        int cooldownEnd = instance.mapHolder2.currentTime() + instance.magicSpace.cdTime;
                        key.setValue("cdEndTime");
                        params.put(key, cooldownEnd);
                        instance.magicSpace.cdEndTimes.setValue(cellIndex - 1, cooldownEnd);
                        instance.stateMachine.sendRequest(instance.stateMachine.apiHost, module, service, action, 7102, params, true, true, true, null);
                        // Each application counts one step toward the daily magic-space task and
                        // refreshes missions.
                        game.dailyTargetData.addProgress(game.dailyTargetData.magicspaceTask, 1);
                        game.missionData.refreshByType170();
                        break;
                    }
                    case 39:
                        // Node 39 closes the overlay without changes and returns to phase 0, so
                        // the slot images are rebuilt.
                        game.playerStats.playSound(0);
                        this.pendingEffect = null;
                        this.userFlags = 0;
                        break;
                    case 56:
                        // Nodes 56 to 60 show a tip for each quality. Each passes the bounds of
                        // toggle nodes 20 to 24, the npcs index 0 to 4 and the quality 166 to 170.
                        this.drawSkillTip(20, 0, 166);
                        break;
                    case 57:
                        this.drawSkillTip(21, 1, 167);
                        break;
                    case 58:
                        this.drawSkillTip(22, 2, 168);
                        break;
                    case 59:
                        this.drawSkillTip(23, 3, 169);
                        break;
                    case 60:
                        this.drawSkillTip(24, 4, 170);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // Base scene input handling runs after the phase logic on every frame.
        Scene.handleInput(this);
    }

    @Override
    public final void draw(Painter painter) {
        // Draws the main layer at the scene's global position, with alpha folded into the color,
        // then the child sprites, the dragged icon, the pending effect and, in phase 2, the
        // overlay on top.
        int color = Painter.multiplyColor(this.zOrder, this.alpha);
        this.mainLayer.offsetX = (short) sprite.Sprite.getGlobalX(this);
        this.mainLayer.offsetY = (short) sprite.Sprite.getGlobalY(this);
        this.mainLayer.scale = color;
        this.mainLayer.draw(painter);
        Scene.drawScene(this, painter);
        if (this.pendingIcon != null) {
            int pointerX = app.platform.GameState.getPointerX();
            int pointerY = app.platform.GameState.getPointerY();
            this.pendingIcon.draw(painter, pointerX, pointerY);
        }

        if (this.pendingEffect != null) {
            Rect2 bounds = ((LayoutNode) this.slotButtons.get(this.activeSlot)).computeBounds(this.mainLayer.offsetX, this.mainLayer.offsetY, this.mainLayer.width, this.mainLayer.height);
            // Example: slot bounds x 100, width 60, y 40 and height 80 give the center (130, 80).
            int centerX = bounds.x + bounds.width / 2;
            int top = bounds.y;
            int centerY = bounds.height / 2 + top;
            this.pendingEffect.draw(painter, centerX, centerY);
        }

        switch (this.userData) {
            case 2:
                // Before the overlay is drawn, its pet image node 49 is adjusted to that node's
                // bounds.
                GameState.adjustViewDefault((app.layout.Sprite) this.overlayLayer.nodeAt(49), this.overlayLayer.boundsFor(49), 3);
                this.overlayLayer.offsetX = (short) sprite.Sprite.getGlobalX(this);
                this.overlayLayer.offsetY = (short) sprite.Sprite.getGlobalY(this);
                this.overlayLayer.scale = color;
                this.overlayLayer.draw(painter);
                break;
            default:
                break;
        }
    }

    /**
     * Node 5 is the back-page control, shown only while pageOffset is above 0.
     */
    private void setTopLightVisible(boolean visible) {
        ((AnchoredNode) this.mainLayer.nodeAt(5)).visible = visible;
    }

    /**
     * Node 8 is the next-page arrow.
     */
    private void setNextArrowVisible(boolean visible) {
        ((AnchoredNode) this.mainLayer.nodeAt(8)).visible = visible;
    }

    /**
     * Builds both views, the slot lists, the overlay texts and the paged pet grid, then fades the
     * scene in.
     */
    public final void initLayout() {
        this.closeListener = null;
        this.ui.load(95, -1);
        this.mainLayer = this.ui.createView(95);
        this.mainLayer.refreshSize();
        this.overlayLayer = this.ui.createView(95);
        this.overlayLayer.frameIndex = 10;
        this.overlayLayer.refreshSize();
        // The layer is centered on screen, but its top is clamped to at least 28. For example, a
        // 300-high layer on a 320-high screen would get 10 and is moved to 28.
        int left = (screenWidth - this.mainLayer.width) / 2;
        short layerHeight = this.mainLayer.height;
        int top = (screenHeight - layerHeight) / 2;
        if (top < 28) {
            top = 28;
        }

        // Node 6 gives the area of the paged pet grid.
        this.mainBounds = this.mainLayer.boundsFor(6);
        // Slot buttons are nodes 3, 10 to 13 and 26 to 29, the same ids processInput reports.
        // slotBounds keeps their layout bounds in the same order.
        this.slotButtons = new ObjectList();
        app.layout.Sprite button = (app.layout.Sprite) this.mainLayer.nodeAt(3);
        this.slotButtons.add(button);
        button = (app.layout.Sprite) this.mainLayer.nodeAt(10);
        this.slotButtons.add(button);
        button = (app.layout.Sprite) this.mainLayer.nodeAt(11);
        this.slotButtons.add(button);
        button = (app.layout.Sprite) this.mainLayer.nodeAt(12);
        this.slotButtons.add(button);
        button = (app.layout.Sprite) this.mainLayer.nodeAt(13);
        this.slotButtons.add(button);
        button = (app.layout.Sprite) this.mainLayer.nodeAt(26);
        this.slotButtons.add(button);
        button = (app.layout.Sprite) this.mainLayer.nodeAt(27);
        this.slotButtons.add(button);
        button = (app.layout.Sprite) this.mainLayer.nodeAt(28);
        this.slotButtons.add(button);
        button = (app.layout.Sprite) this.mainLayer.nodeAt(29);
        this.slotButtons.add(button);
        this.slotBounds = new ObjectList();
        Rect2 bounds = this.mainLayer.boundsFor(3);
        this.slotBounds.add(bounds);
        bounds = this.mainLayer.boundsFor(10);
        this.slotBounds.add(bounds);
        bounds = this.mainLayer.boundsFor(11);
        this.slotBounds.add(bounds);
        bounds = this.mainLayer.boundsFor(12);
        this.slotBounds.add(bounds);
        bounds = this.mainLayer.boundsFor(13);
        this.slotBounds.add(bounds);
        bounds = this.mainLayer.boundsFor(26);
        this.slotBounds.add(bounds);
        bounds = this.mainLayer.boundsFor(27);
        this.slotBounds.add(bounds);
        bounds = this.mainLayer.boundsFor(28);
        this.slotBounds.add(bounds);
        bounds = this.mainLayer.boundsFor(29);
        this.slotBounds.add(bounds);
        // Countdown labels 40 to 48 and their backing panels 61 to 69 start hidden;
        // updateCooldownLabels shows them per slot.
        this.slotLabels = new ObjectList();
        ButtonView label = (ButtonView) this.mainLayer.nodeAt(40);
        label.visible = false;
        this.slotLabels.add(label);
        label = (ButtonView) this.mainLayer.nodeAt(41);
        label.visible = false;
        this.slotLabels.add(label);
        label = (ButtonView) this.mainLayer.nodeAt(42);
        label.visible = false;
        this.slotLabels.add(label);
        label = (ButtonView) this.mainLayer.nodeAt(43);
        label.visible = false;
        this.slotLabels.add(label);
        label = (ButtonView) this.mainLayer.nodeAt(44);
        label.visible = false;
        this.slotLabels.add(label);
        label = (ButtonView) this.mainLayer.nodeAt(45);
        label.visible = false;
        this.slotLabels.add(label);
        label = (ButtonView) this.mainLayer.nodeAt(46);
        label.visible = false;
        this.slotLabels.add(label);
        label = (ButtonView) this.mainLayer.nodeAt(47);
        label.visible = false;
        this.slotLabels.add(label);
        label = (ButtonView) this.mainLayer.nodeAt(48);
        label.visible = false;
        this.slotLabels.add(label);
        this.slotPanels = new ObjectList();
        LayoutNode panel = this.mainLayer.nodeAt(61);
        panel.visible = false;
        this.slotPanels.add(panel);
        panel = this.mainLayer.nodeAt(62);
        panel.visible = false;
        this.slotPanels.add(panel);
        panel = this.mainLayer.nodeAt(63);
        panel.visible = false;
        this.slotPanels.add(panel);
        panel = this.mainLayer.nodeAt(64);
        panel.visible = false;
        this.slotPanels.add(panel);
        panel = this.mainLayer.nodeAt(65);
        panel.visible = false;
        this.slotPanels.add(panel);
        panel = this.mainLayer.nodeAt(66);
        panel.visible = false;
        this.slotPanels.add(panel);
        panel = this.mainLayer.nodeAt(67);
        panel.visible = false;
        this.slotPanels.add(panel);
        panel = this.mainLayer.nodeAt(68);
        panel.visible = false;
        this.slotPanels.add(panel);
        panel = this.mainLayer.nodeAt(69);
        panel.visible = false;
        this.slotPanels.add(panel);
        // These fields keep the template Text first read from each overlay node. updatePetInfo
        // assigns replaceAll's result to the node and always substitutes into these kept texts.
        this.nameLabel = ((ButtonView) this.overlayLayer.nodeAt(4)).text;
        this.levelLabel = ((ButtonView) this.overlayLayer.nodeAt(16)).text;
        this.expLabel = ((ButtonView) this.overlayLayer.nodeAt(19)).text;
        this.skillLabel = ((ButtonView) this.overlayLayer.nodeAt(34)).text;
        this.cooldownLabel = ((ButtonView) this.overlayLayer.nodeAt(35)).text;
        // The five quality names come from npcs 0 to 4, the same order as qualities 166 to 170 and
        // tip indexes 0 to 4.
        NpcProbability type = (NpcProbability) game.magicSpace.npcs.get(0);
        label = (ButtonView) this.overlayLayer.nodeAt(25);
        label.text = game.npcNameData.getName(type.npcId);
        type = (NpcProbability) game.magicSpace.npcs.get(1);
        label = (ButtonView) this.overlayLayer.nodeAt(30);
        label.text = game.npcNameData.getName(type.npcId);
        type = (NpcProbability) game.magicSpace.npcs.get(2);
        label = (ButtonView) this.overlayLayer.nodeAt(31);
        label.text = game.npcNameData.getName(type.npcId);
        type = (NpcProbability) game.magicSpace.npcs.get(3);
        label = (ButtonView) this.overlayLayer.nodeAt(32);
        label.text = game.npcNameData.getName(type.npcId);
        type = (NpcProbability) game.magicSpace.npcs.get(4);
        label = (ButtonView) this.overlayLayer.nodeAt(33);
        label.text = game.npcNameData.getName(type.npcId);
        // Quality icons are columns 0 to 4 of one sheet, one for each of choice nodes 51 to 55.
        TileMap iconSheet = new TileMap();
        iconSheet.loadByName(new Text("magicico.pak"));
        button = (app.layout.Sprite) this.overlayLayer.nodeAt(51);
        button.image = Sprite.create(iconSheet);
        button.image.setColumn(0);
        button = (app.layout.Sprite) this.overlayLayer.nodeAt(52);
        button.image = Sprite.create(iconSheet);
        button.image.setColumn(1);
        button = (app.layout.Sprite) this.overlayLayer.nodeAt(53);
        button.image = Sprite.create(iconSheet);
        button.image.setColumn(2);
        button = (app.layout.Sprite) this.overlayLayer.nodeAt(54);
        button.image = Sprite.create(iconSheet);
        button.image.setColumn(3);
        button = (app.layout.Sprite) this.overlayLayer.nodeAt(55);
        button.image = Sprite.create(iconSheet);
        button.image.setColumn(4);
        // The pet list comes from game.pets.bag.copyPets() and is sorted once here; paging reads
        // only this list.
        this.mapData = game.pets.bag.copyPets();
        this.monsterList = this.mapData.values();
        PetSortComparator comparator = new PetSortComparator();
        ListSorter.sort(this.monsterList, comparator, false);
        this.windowManager = new ScrollGridView();
        // Each grid cell is a PetPanel with its own render info of layout 95. ScrollGridView.setUp
        // receives it as the template together with the first page.
        PetPanel cellTemplate = new PetPanel();
        cellTemplate.owner = GameState.getInstance().buildRenderInfo();
        cellTemplate.owner.load(95, -1);
        cellTemplate.setSprite(cellTemplate.owner.createView(95));
        ObjectList firstPage = new ObjectList();
        this.fillMonsterSlots(firstPage);
        ScrollGridView.setUp(this.windowManager, false, firstPage, cellTemplate, null);
        sprite.Sprite.setBounds(this.windowManager, this.mainBounds.x, this.mainBounds.y, this.mainBounds.width, this.mainBounds.height);
        Scene.addSprite(this, this.windowManager, null);
        this.windowManager.scrollOffset = 0;
        this.windowManager.spacingH = 1;
        this.windowManager.spacingV = 1;
        // The next arrow shows only when there is more than one page; the back control starts
        // hidden at offset 0.
        if (this.monsterList.size() > 9) {
            this.setNextArrowVisible(true);
        } else {
            this.setNextArrowVisible(false);
        }

        this.setTopLightVisible(false);
        this.updatePageLabel();
        MoveAnimation fadeIn = new MoveAnimation();
        // Fades in from 0 to 255 over 6 steps while placing the scene at the centered position.
        MoveAnimation.start(fadeIn, this, false, 6, 0, 255);
        sprite.Sprite.startDrag(this, fadeIn, left, top, this.mainLayer.width, this.mainLayer.height);
    }

    private void updatePageLabel() {
        ButtonView pageLabel = (ButtonView) this.mainLayer.nodeAt(37);
        // Total pages is (size - 1) / 9 + 1. So 20 pets give 19 / 9 + 1 = 3, and an empty list
        // gives 0 + 1 = 1, because Java division truncates toward zero.
        int pageCount = (this.monsterList.size() - 1) / 9 + 1;
        pageLabel.text = Text.fromInt(this.pageOffset / 9 + 1).concat("/").appendInt(pageCount);
    }

    /**
     * Appends up to nine pets starting at pageOffset. The last page may hold fewer; for example,
     * 20 pets at offset 18 add two.
     */
    private void fillMonsterSlots(ObjectList slots) {
        int count = this.monsterList.size();

        for (int index = this.pageOffset; index < count && index < this.pageOffset + 9; ++index) {
            slots.add((Pet) this.monsterList.get(index));
        }
    }

    /**
     * Fills the overlay for selectedMonster; runs once on entering phase 2.
     */
    public final void updatePetInfo() {
        ((app.layout.Sprite) this.overlayLayer.nodeAt(49)).image = game.serverLogic.getPak(this.selectedMonster.template.id, null);
        app.layout.Sprite backlight = (app.layout.Sprite) this.overlayLayer.nodeAt(70);
        Text backlightName = new Text("petbacklight");
        game.serverLogic.getPak(backlightName);
        backlight.image = game.serverLogic.getPak(backlightName, null);
        Rect2 bounds = this.overlayLayer.boundsFor(70);
        // The scale is the box-to-image ratio times 10000, so a 60-wide image in a 120-wide box
        // gets 20000.
        backlight.image.scaleW = bounds.width * 10000 / backlight.image.bounds.width;
        backlight.image.scaleH = bounds.height * 10000 / backlight.image.bounds.height;
        // The backlight column is the template slot minus one, so slot 1 uses column 0.
        int column = this.selectedMonster.template.slot - 1;
        backlight.image.setColumn(column);
        ButtonView label = (ButtonView) this.overlayLayer.nodeAt(4);
        Text value = game.npcNameData.getName(this.selectedMonster.template.id);
        label.text = this.nameLabel.replaceAll(game.tokenDollar0, value);
        label = (ButtonView) this.overlayLayer.nodeAt(16);
        value = Text.fromInt(this.selectedMonster.getLevel());
        label.text = this.levelLabel.replaceAll(game.tokenDollar0, value);
        label = (ButtonView) this.overlayLayer.nodeAt(19);
        // Exp is shown as the current exp over the pet's stat 2.
        value = Text.fromInt(this.selectedMonster.getLevelExp()).concatText(new Text(" / ")).concatText(Text.fromInt(this.selectedMonster.stats.getValue(2)));
        label.text = this.expLabel.replaceAll(game.tokenDollar0, value);
        // typeIndex maps qualities 166 to 170 to npcs 0 to 4.
        int typeIndex = game.magicSpace.npcId - 166;
        NpcProbability type = (NpcProbability) game.magicSpace.npcs.get(typeIndex);
        label = (ButtonView) this.overlayLayer.nodeAt(34);
        value = game.npcNameData.getName(type.npcId);
        label.text = this.skillLabel.replaceAll(game.tokenDollar0, value);
        int bonus = this.lookupSkillBonus(game.magicSpace.npcId);
        label = (ButtonView) this.overlayLayer.nodeAt(35);
        value = Text.fromInt(bonus);
        label.text = this.cooldownLabel.replaceAll(game.tokenDollar0, value);
        // Each of toggle nodes 20 to 24 is reset first, and only the one matching the current
        // quality gets secondaryMode.
        AnchoredNode toggle = (AnchoredNode) this.overlayLayer.nodeAt(20);
        toggle.secondaryMode = false;
        if (game.magicSpace.npcId == 166) {
            toggle.secondaryMode = true;
        }

        toggle = (AnchoredNode) this.overlayLayer.nodeAt(21);
        toggle.secondaryMode = false;
        if (game.magicSpace.npcId == 167) {
            toggle.secondaryMode = true;
        }

        toggle = (AnchoredNode) this.overlayLayer.nodeAt(22);
        toggle.secondaryMode = false;
        if (game.magicSpace.npcId == 168) {
            toggle.secondaryMode = true;
        }

        toggle = (AnchoredNode) this.overlayLayer.nodeAt(23);
        toggle.secondaryMode = false;
        if (game.magicSpace.npcId == 169) {
            toggle.secondaryMode = true;
        }

        toggle = (AnchoredNode) this.overlayLayer.nodeAt(24);
        toggle.secondaryMode = false;
        if (game.magicSpace.npcId == 170) {
            toggle.secondaryMode = true;
        }
    }

    private void promptUnlockSlot(int slot) {
        // The unlock dialog opens only for a locked slot; the slot is one-based, so with cellCount
        // 3, slots 4 to 9 prompt. The price is cellFbPrices at index cellCount, whichever locked
        // slot was tapped. Mode 0 marks this dialog.
        if (slot > game.magicSpace.cellCount) {
            Text cost = Text.fromInt(game.magicSpace.cellFbPrices.get(game.magicSpace.cellCount));
            Text message = (new Text("是否花费")).concatText(cost).concatText(new Text("钻石解锁空间"));
            PurchaseHandler handler = new PurchaseHandler();
            handler.setup(this, 0);
            (new DialogBox()).open(new Text("解锁空间"), message, 6, handler, null);
        }
    }

    public final void initMagicMonsters() {
        // Rebuilds the nine slot images from the cooldown table. Unlocked cooling slots get a
        // random row of magic1 column 0, ready slots get the magic3 pack, and locked slots get a
        // random row of column 1.
        int now = game.mapHolder2.currentTime();
        TileMap sheet = new TileMap();
        sheet.loadByName(new Text("magic1.pak"));

        for (int slot = 0; slot < 9; ++slot) {
            app.layout.Sprite button = (app.layout.Sprite) this.slotButtons.get(slot);
            if (slot < game.magicSpace.cellCount) {
                if (game.magicSpace.cdEndTimes.get(slot) > now) {
                    button.image = Sprite.create(sheet);
                    // The row range for the random pick is the length of that column's cell-mask
                    // data.
                    int frameCount = ((app.platform.ByteBuffer) button.image.model.cellMasks.get(0)).data.length;
                    int frame = game.random.nextInt(0, frameCount);
                    button.image.setRow(frame);
                } else {
                    Text readyName = new Text("magic3");
                    button.image = game.serverLogic.getPak(readyName, null);
                }
            } else {
                button.image = Sprite.create(sheet);
                button.image.setColumn(1);
                int frameCount = ((app.platform.ByteBuffer) button.image.model.cellMasks.get(1)).data.length;
                int frame = game.random.nextInt(0, frameCount);
                button.image.setRow(frame);
            }
        }
    }

    // Returns the pet's level and remaining exp after adding the given exp.
    private IntList calcMonsterEntry(int petId, int gainedExp) {
        // Looks the pet up by id, then levels up while the exp covers the current level's
        // requirement, carrying the remainder. Example: 30 held plus 100 gained, with needs of 50
        // and then 60, gives two levels and 20 left; the next level's need stops the loop.
        Pet pet = game.pets.bag.getPet(petId);
        IntList result = new IntList();
        int levelExp = pet.getLevelExp();
        int level = pet.getLevel();
        int exp = levelExp + gainedExp;
        while (true) {
            int needed = game.pets.petIndex.getLevel(level).getThirdStat();
            if (exp < needed) {
                break;
            }
            ++level;
            exp -= needed;
        }

        result.add(level);
        result.add(exp);
        return result;
    }

    private int lookupSkillBonus(int quality) {
        // Returns the exp reward of a quality for the player's level. The first item whose
        // inclusive levelStart to levelEnd range holds the level decides, and qualities 166 to 170
        // pick exp1 to exp5; an unknown quality or no matching row gives 0.
        int playerLevel = game.getLevel();
        int count = game.magicSpace.items.size();

        for (int index = 0; index < count; ++index) {
            RefreshItem entry = (RefreshItem) game.magicSpace.items.get(index);
            if (playerLevel >= entry.levelStart && playerLevel <= entry.levelEnd) {
                switch (quality) {
                    case 166:
                        return entry.exp1;
                    case 167:
                        return entry.exp2;
                    case 168:
                        return entry.exp3;
                    case 169:
                        return entry.exp4;
                    case 170:
                        return entry.exp5;
                    default:
                        return 0;
                }
            }
        }

        return 0;
    }

    private void updateCooldownLabels() {
        // Runs every frame in phases 1 and 2 to refresh the nine countdowns. Locked slots, and the
        // active slot while its animation plays, stay hidden.
        int now = game.mapHolder2.currentTime();

        for (int slot = 0; slot < 9; ++slot) {
            ButtonView label = (ButtonView) this.slotLabels.get(slot);
            LayoutNode panel = (LayoutNode) this.slotPanels.get(slot);
            if (slot >= game.magicSpace.cellCount || this.activeSlot == slot && this.pendingButton != null) {
                label.visible = false;
                panel.visible = false;
            } else {
                int endTime = game.magicSpace.cdEndTimes.get(slot);
                if (endTime > now) {
                    panel.visible = true;
                    label.visible = true;
                    // Remaining time shown as hh:mm:ss
                    int remaining = endTime - now;
                    // Example: 3725 seconds left gives 1 hour, (3725 - 3600) / 60 = 2 minutes and
                    // 3725 % 60 = 5 seconds, shown as 01:02:05.
                    int hours = remaining / 3600;
                    int minutes = (remaining - hours * 3600) / 60;
                    int seconds = remaining % 60;
                    Text hoursText = Text.fromInt(hours).padLeft(2, '0');
                    Text minutesText = Text.fromInt(minutes).padLeft(2, '0');
                    Text secondsText = Text.fromInt(seconds).padLeft(2, '0');
                    Text separator = Text.fromChar(':');
                    label.text = (new Text()).concatText(hoursText).concatText(separator).concatText(minutesText).concatText(separator).concatText(secondsText);
                } else if (label.visible) {
                    panel.visible = false;
                    label.visible = false;
                    app.layout.Sprite button = (app.layout.Sprite) this.slotButtons.get(slot);
                    Text readyName = new Text("magic3");
                    button.image = game.serverLogic.getPak(readyName, null);
                }
            }
        }
    }

    private void drawSkillTip(int boundsId, int typeIndex, int quality) {
        // Plays the click sound and opens a tip at the given overlay bounds. The tip shows the
        // quality name, a | separator and the cooldown template filled with that quality's exp
        // reward, with its timer set to 90.
        game.playerStats.playSound(0);
        Text separator = new Text("|");
        Rect2 bounds = this.overlayLayer.boundsFor(boundsId);
        NpcProbability type = (NpcProbability) game.magicSpace.npcs.get(typeIndex);
        Text name = game.npcNameData.getName(type.npcId).concatText(separator);
        Text bonus = Text.fromInt(this.lookupSkillBonus(quality));
        Text tipText = name.concatText(this.cooldownLabel.replaceAll(game.tokenDollar0, bonus));
        TipPopup tip = new TipPopup();
        tip.placePopup(tipText, bounds.x, bounds.y, bounds.width, bounds.height, 16, screenWidth);
        tip.timer = 90;
    }
}
