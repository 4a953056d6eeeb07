/*
 * Shows the pet talent inheritance screen, where a source pet (selectedPet) passes talents to a
 * partner (partnerPet), and previews what the partner would end up with. updateTree turns layout
 * input into actions: picking each pet through openPetPicker, whose menu returns the pick via
 * InheritConfirmHandler action 1; switching tab between the gold-and-crystal route (0) and the
 * diamond route (1); closing; and confirming, which opens a dialog whose handler checks costs and
 * sends the request. refreshPanels rebuilds the visible nodes from selectedPet, partnerPet and tab
 * after each such change.
 */
package game.inherit;

import app.GameState;
import game.logic.buff.BuffRules;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.LayoutNode;
import app.layout.PageList;
import app.layout.Sprite;
import app.ordered.ListSorter;
import app.panel.MenuScene;
import app.pet.Pet;
import app.pet.scene.PetSlot;
import app.pet.scene.PetSlotComparator;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.vip.HeroUnit;
import game.animation.MoveAnimation;
import game.role.Equipment;
import pet.manor.PetDetailScreen;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Actor;

public final class PetInheritScene extends Scene {
    public PageList ui;
    /**
     * Nodes are addressed by fixed indices: 3 and 6 hold the source and partner portraits, and 3
     * to 52 are hidden on every refresh.
     */
    public AnimationCursor layout;

    /**
     * A non-null partnerPet implies a non-null selectedPet: the partner picker needs a source and
     * a new source clears the partner. refreshPanels reads selectedPet inside the partner branch
     * on this basis.
     */
    public Pet selectedPet;
    public Pet partnerPet;
    /**
     * 1 while picking the source, 2 while picking the partner; InheritConfirmHandler reads it to
     * know which pet a pick sets.
     */
    public int mode;
    /**
     * 0 selects the successionData fields without the fb prefix, 1 the fb fields; it also picks
     * green or yellow for highlighted preview values.
     */
    public int tab;

    public Text whiteColor;
    public Text greenColor;
    public Text yellowColor;
    public Text colorReset;

    public Text costText;
    public Text hpLabel;
    public Text atkLabel;
    public Text defLabel;

    public FinishHandler listener;
    public PetInheritScene() {
        // Pushed here and popped in update, so the two stay paired over the scene's life.
        this.game.serverLogic.pushPak();

        this.ui = this.game.buildRenderInfo();
        // Makes the first updateTree call enter state 0 and draw the empty panels once.
        this.userFlags = 0;
        this.whiteColor = new Text("`cffffff");
        this.greenColor = new Text("`c15e200");
        this.yellowColor = new Text("`cffff00");
        this.colorReset = new Text("`C");
    }

    /**
     * Returns text, then prefix, then colorReset. Callers pass the colour as text and the value as
     * prefix, so the value shows in that colour.
     */
    private Text joinLabel(Text prefix, Text text) {
        return text.concatText(prefix).concatText(this.colorReset);
    }

    /**
     * Shows one source talent row: the name for nameId in labelNode, and in valueNode the colour
     * of the gift under attr, the text 阶 and its level.
     */
    private void setLevelLabels(int nameId, int attr, int labelNode, int valueNode) {
        GameLayer labelNodeLayer = (GameLayer) this.layout.nodeAt(labelNode);
        labelNodeLayer.visible = true;
        labelNodeLayer.text = this.game.npcNameData.getName(nameId);

        Equipment eq = (Equipment) BuffRules.lookup(this.selectedPet.gifts, attr);
        GameLayer valueNodeLayer = (GameLayer) this.layout.nodeAt(valueNode);
        valueNodeLayer.visible = true;

        Text dash = new Text("阶 ");
        valueNodeLayer.text = Text.fromInt(eq.color).
                concatText(dash).
                concatText(Text.fromInt(eq.level));
    }

    /**
     * Shows the partner's stat after inheritance: value scaled by percent, or current if that is
     * not lower. Source 1000 at 30 percent gives 300; a partner at 250 shows 300 highlighted, one
     * at 400 shows 400 plain. The result replaces tokenDollar0 in label.
     */
    private void setValueLabel(int value, int current, int nodeIdx, Text label, int percent) {
        GameLayer node = (GameLayer) this.layout.nodeAt(nodeIdx);
        node.visible = true;

        // Integer math truncates: 999 at 30 percent gives 299.
        int scaled = value * percent / 100;
        Text percentText = Text.fromInt(scaled);

        Text shown;
        if (current < scaled) {
            if (this.tab == 0) {
                shown = joinLabel(percentText, this.greenColor);
            } else {
                shown = joinLabel(percentText, this.yellowColor);
            }
        } else {
            shown = Text.fromInt(current);

        }

        node.text = label.replaceAll(this.game.tokenDollar0, shown);
    }

    private void setTextLabel(int value, int nodeIdx, Text label) {
        GameLayer node = (GameLayer) this.layout.nodeAt(nodeIdx);
        node.visible = true;

        Text valueText = Text.fromInt(value);
        node.text = label.replaceAll(this.game.tokenDollar0, valueText);
    }

    /**
     * True when the gift under attr has a level below limit. The source picker needs at least one
     * of seven attributes where this is false.
     */
    private static boolean hasAttrBelow(Pet pet, int attr, int limit) {
        Equipment eq = (Equipment) BuffRules.lookup(pet.gifts, attr);
        return eq.level < limit;
    }

    /**
     * Builds the marker `c, then text, then prefix, then colorReset; with text from colorForRank
     * this colours the name.
     */
    private Text colorWrap(Text prefix, Text text) {
        Text wrapped = text.concatText(prefix);
        Text wrapped2 = new Text("`c");
        wrapped2 = wrapped2.concatText(wrapped);
        return wrapped2.concatText(this.colorReset);
    }

    /**
     * Like setLevelLabels, but shows the partner's row after inheritance. Colour and level each
     * take the larger of the partner's own value and what the source passes on.
     */
    private void setLevelCompare(int nameId, int attr, int labelNode, int valueNode) {
        GameLayer labelNodeLayer = (GameLayer) this.layout.nodeAt(labelNode);
        labelNodeLayer.visible = true;

        Equipment selected = (Equipment) BuffRules.lookup(this.selectedPet.gifts, attr);
        Equipment partner = (Equipment) BuffRules.lookup(this.partnerPet.gifts, attr);

        labelNodeLayer.text = this.game.npcNameData.getName(nameId);

        GameLayer valueNodeLayer = (GameLayer) this.layout.nodeAt(valueNode);
        valueNodeLayer.visible = true;

        Text baseText = Text.fromInt(selected.color);
        Text shownText;
        // A partner colour lower than the source's is replaced by the source's colour and
        // highlighted; otherwise the partner's own colour shows plain.
        if (partner.color < selected.color) {
            if (this.tab == 0) {
                shownText = joinLabel(baseText, this.greenColor);
            } else {
                shownText = joinLabel(baseText, this.yellowColor);
            }
        } else {
            shownText = Text.fromInt(partner.color);
        }

        Text dash = new Text("阶 ");
        shownText = shownText.concatText(dash);

        // The level passed on is the source level minus a tab-specific drop, never below 1. A
        // source at 10 with gLevelB 3 passes 7; with gLevelB 12 it passes 1.
        int spent = selected.level;
        switch (this.tab) {
            case 0:
                spent -= this.game.successionData.gLevelB;
                break;
            case 1:
                spent -= this.game.successionData.fbGLevelB;
                break;
        }
        if (spent <= 0) {
            spent = 1;
        }

        Text spentText = Text.fromInt(spent);
        // Checked apart from the colour, so a row can show a raised level with an unchanged
        // colour, or the reverse.
        if (partner.level < spent) {
            if (this.tab == 0) {
                shownText = shownText.concatText(joinLabel(spentText, this.greenColor));
            } else {
                shownText = shownText.concatText(joinLabel(spentText, this.yellowColor));
            }
        } else {
            shownText = shownText.concatText(Text.fromInt(partner.level));
        }

        valueNodeLayer.text = shownText;
    }

    /**
     * Builds the candidates for the source (mode 1) or partner (mode 2) from every pet in the bag.
     * It shows them in a menu anchored over portrait node 3 or 6; with no candidates it plays a
     * sound and shows a notice instead.
     */
    private void openPetPicker(int mode) {
        this.mode = mode;

        ObjectList list = new ObjectList();
        ObjectList source = this.game.pets.bag.bagPets.items;
        int count = source.size();

        for (int i = 0; i < count; ++i) {
            Pet pet = (Pet) source.get(i);
            // Skip pets already chosen; a partner must share the source's category and not be inherited yet;
            // a source needs the minimum level, no succession yet and at least one gift at the minimum level.
            if ((this.selectedPet == null || this.selectedPet.petId != pet.petId
                    && (mode != 2 || this.selectedPet.template.slot == pet.template.slot
                    && pet.inherit != 1))
                    && (this.partnerPet == null || this.partnerPet.petId != pet.petId)
                    && (mode != 1 || pet.getLevel() >= this.game.successionData.gLevel && pet.succession != 1
                    && (!hasAttrBelow(pet, 1, this.game.successionData.gLevel)
                    || !hasAttrBelow(pet, 4, this.game.successionData.gLevel)
                    || !hasAttrBelow(pet, 5, this.game.successionData.gLevel)
                    || !hasAttrBelow(pet, 6, this.game.successionData.gLevel)
                    || !hasAttrBelow(pet, 7, this.game.successionData.gLevel)
                    || !hasAttrBelow(pet, 2, this.game.successionData.gLevel)
                    || !hasAttrBelow(pet, 3, this.game.successionData.gLevel)))) {
                PetSlot slot = new PetSlot();
                slot.state = 0;
                slot.pet = pet;
                list.add(slot);
            }
        }

        if (list.size() > 0) {
            PetSlotComparator comparator = new PetSlotComparator();
            comparator.sorter.setSortRules(true, false, false, false, false);
            ListSorter.sort(list, comparator, false);
            InheritConfirmHandler handler = new InheritConfirmHandler();
            // Action 1: the menu's pick comes back to InheritConfirmHandler.detach, which stores
            // it by this.mode and refreshes.
            handler.bindOwner(this, 1);
            PetDetailScreen detailScreen = new PetDetailScreen();
            detailScreen.loadScene();
            // These are the nodes whose images the handler replaces, so the menu opens over the
            // slot being filled.
            Rect2 bounds = this.layout.boundsFor(3);
            if (this.mode == 2) {
                bounds = this.layout.boundsFor(6);
            }

            MenuScene menu = new MenuScene();
            menu.showAt(list, bounds.x, bounds.y, bounds.width, bounds.height, detailScreen, handler);
        } else {
            // Nothing passed the filter; the notice says there is no suitable pet.
            this.game.playerStats.playSound(13);
            Text message = new Text("没有适合的精灵");
            MenuPanel menu = new MenuPanel();
            menu.openAt(message, 1, null);
        }
    }

    @Override
    public final sprite.Sprite findChild(Text text, boolean deep) {
        return Scene.findSprite(this, text, deep);
    }

    @Override
    public final Rect2 getImage(int idx) {
        return this.layout.boundsFor(idx);
    }

    /**
     * Tears the scene down: clears the render list, resets sprites, pops the pak pushed in the
     * constructor, then calls listener, if set, with a null item.
     */
    @Override
    public final void update() {
        this.ui.clear();
        Scene.resetSprites(this);
        this.game.serverLogic.popPak();
        if (this.listener != null) {
            this.listener.detach(null);
        }

    }

    @Override
    public final void addChild(Actor actor) {
        sprite.Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(sprite.Sprite child, Actor actor) {
        Scene.addSprite(this, child, actor);
    }

    @Override
    public final void draw(Painter px) {
        // The layout follows the scene's global position, with a scale from zOrder and alpha, so
        // moving or fading the scene moves and fades the layout.
        int scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.layout.offsetX = (short) sprite.Sprite.getGlobalX(this);
        this.layout.offsetY = (short) sprite.Sprite.getGlobalY(this);
        this.layout.scale = scale;

        // Portrait nodes 3 and 6 are fitted to their bounds every frame, since detach can swap
        // their images at any time.
        GameState.adjustViewDefault((Sprite) this.layout.nodeAt(3), this.layout.boundsFor(3), 3);
        GameState.adjustViewDefault((Sprite) this.layout.nodeAt(6), this.layout.boundsFor(6), 3);
        this.layout.draw(px);
        // Child sprites such as the picker menu are drawn after the layout, on top of it.
        Scene.drawScene(this, px);
    }

    @Override
    public final void removeSprite(sprite.Sprite child, Actor actor) {
        Scene.removeSprite(this, child, actor);
    }

    @Override
    public final boolean isBusy() {
        // Busy while any child, such as an open menu or dialog, is attached.
        return sprite.Sprite.hasChildren(this);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // userFlags holds a pending state. Copying it into userData and setting -1 runs the entry
        // work once, here the first empty refresh.
        if (this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
            switch (this.userData) {
                case 0:
                    this.refreshPanels(0);
                    break;
            }
        }

        // Layout input is read only in state 0.
        switch (this.userData) {
            case 0:
                int result = this.layout.processInput();
                switch (result) {
                    // 99 opens the source picker; 100 opens the partner picker, but only once a
                    // source exists.
                    case 99:
                        this.openPetPicker(1);
                        break;
                    case 100:
                        if (this.selectedPet != null) {
                            this.openPetPicker(2);
                        }

                        break;
                    // 45 flips tab and redraws, since costs, limits and colours all depend on it.
                    case 45:
                        if (this.tab == 0) {
                            this.tab = 1;
                        } else {
                            this.tab = 0;
                        }

                        this.refreshPanels(1);
                        break;
                    case 1:
                        this.game.playerStats.playSound(0);
                        MoveAnimation anim = new MoveAnimation();
                        // 1 closes: the scene is removed from its parent together with this
                        // animation.
                        MoveAnimation.start(anim, this, true, 6, 255, 0);
                        this.parent.removeSprite(this, anim);
                        break;
                    case 53:
                        // 53 confirms, and only with both pets chosen. The costs shown here use
                        // the same formulas that InheritConfirmHandler checks against resources
                        // before sending.
                        if (this.selectedPet != null && this.partnerPet != null) {
                            int level;
                            int cost;
                            if (this.tab == 0) {
                                level = this.selectedPet.getLevel();
                                // Floor division: level 25, mValue 10, nValue 100 gives 200 gold;
                                // the crystal cost uses oValue the same way.
                                cost = level / this.game.successionData.mValue * this.game.successionData.nValue;
                                int crystalCost = level / this.game.successionData.mValue * this.game.successionData.oValue;
                                Text message = (new Text("是否花费")).concatText(Text.fromInt(cost)).concatText(new Text("金币 "))
                                        .concatText(Text.fromInt(crystalCost)).concatText(new Text("魔晶传承"));
                                DialogBox dialog = new DialogBox();
                                Text title = new Text("天赋传承");
                                InheritConfirmHandler handler = new InheritConfirmHandler();
                                handler.bindOwner(this, 2);
                                dialog.open(title, message, 6, handler, null);
                            } else if (this.tab == 1) {
                                level = this.selectedPet.getLevel();
                                // Rounds the level up to a multiple of fbM: level 21, fbM 10, fbN
                                // 5 gives 3*5 = 15.
                                cost = (level + this.game.successionData.fbM - 1) / this.game.successionData.fbM * this.game.successionData.fbN;
                                Text message = (new Text("是否花费")).concatText(Text.fromInt(cost)).concatText(new Text("钻石传承"));
                                DialogBox dialog = new DialogBox();
                                Text title = new Text("天赋传承");
                                InheritConfirmHandler handler = new InheritConfirmHandler();
                                handler.bindOwner(this, 3);
                                dialog.open(title, message, 6, handler, null);
                            }
                        }
                }
        }

        // Input goes to child sprites after the layout has had its turn.
        Scene.handleInput(this);
    }

    /**
     * Hides nodes 3 to 52, then shows nodes 47 and 48, which stay shown only while the source or
     * partner slot is empty. Phase 1 fills the panel of each pet that is set; any other phase
     * leaves the slots empty. Called with 0 after a successful request and with 1 after picks and
     * tab changes.
     */
    public final void refreshPanels(int phase) {
        int minValue = 0;

        for (int idx = 3; idx < 53; ++idx) {
            LayoutNode node = this.layout.nodeAt(idx);
            // Some indices in this range may have no node.
            if (node != null) {
                node.visible = false;
            }
        }

        this.layout.nodeAt(47).visible = true;
        this.layout.nodeAt(48).visible = true;
        switch (phase) {
            case 1:
                int heroIdx;
                HeroUnit hero;
                int i2;

                if (this.selectedPet != null) {
                    // The VIP entry at the index held in resource slot 12 decides whether node 46,
                    // the diamond route button with its cost, is shown.
                    heroIdx = this.game.player.resources.getValue(12);
                    hero = (HeroUnit) this.game.vipConfig.entries.get(heroIdx);
                    if (hero.diamondSuccession) {
                        ((AnchoredNode) this.layout.nodeAt(45)).visible = true;
                        ButtonView button = (ButtonView) this.layout.nodeAt(46);
                        button.visible = true;
                        // Same diamond formula as the confirmation dialog and
                        // InheritConfirmHandler.
                        Text cost = Text.fromInt((this.selectedPet.getLevel() + this.game.successionData.fbM - 1)
                                / this.game.successionData.fbM * this.game.successionData.fbN);
                        button.text = costText.replaceAll(this.game.tokenDollar0, cost);
                    }

                    this.layout.nodeAt(47).visible = false;
                    this.layout.nodeAt(52).visible = true;
                    this.layout.nodeAt(3).visible = true;
                    Sprite backlight = (Sprite) this.layout.nodeAt(14);
                    backlight.visible = true;
                    Text lightName = new Text("petbacklight");
                    this.game.serverLogic.getPak(lightName);
                    backlight.image = this.game.serverLogic.getPak(lightName, null);

                    Rect2 rect = this.layout.boundsFor(14);
                    // Scale is slot size over image size times 10000: a 120-wide slot and a
                    // 60-wide image give 20000.
                    backlight.image.scaleW = rect.width * 10000 / backlight.image.bounds.width;
                    backlight.image.scaleH = rect.height * 10000 / backlight.image.bounds.height;

                    // Image columns are zero-based: slot 1, star level 1 and rank 101 each pick
                    // column 0.
                    i2 = this.selectedPet.template.slot - 1;
                    backlight.image.setColumn(i2);
                    int i3 = this.selectedPet.getStarLevel() - 1;
                    Sprite ring = (Sprite) this.layout.nodeAt(11);
                    ring.visible = true;
                    ring.image.setColumn(i3);

                    Sprite barOne = (Sprite) this.layout.nodeAt(4);
                    barOne.visible = true;
                    int i4 = this.selectedPet.template.rank - 101;
                    barOne.image.setColumn(i4);

                    Sprite barTwo = (Sprite) this.layout.nodeAt(5);
                    barTwo.visible = true;
                    int i5 = this.selectedPet.template.slot - 1;
                    barTwo.image.setColumn(i5);

                    GameLayer nameNode = (GameLayer) this.layout.nodeAt(9);
                    nameNode.visible = true;
                    nameNode.text = this.game.npcNameData.getName(this.selectedPet.template.id);

                    Text rank = this.game.palette.colorForRank(this.selectedPet.template.slot);
                    // The name is wrapped in the colour for the pet's slot.
                    nameNode.text = this.colorWrap(nameNode.text, rank);

                    // With feature26 on, the owned data for the pet id is appended after two
                    // spaces.
                    if (this.game.features.feature26) {
                        Text spacer = new Text("  ");
                        nameNode.text = nameNode.text.concatText(spacer);
                        Text skill = this.game.contractData.getOwnedData(this.selectedPet.petId);
                        nameNode.text = nameNode.text.concatText(skill);
                    }

                    ButtonView levelButton = (ButtonView) this.layout.nodeAt(10);
                    levelButton.visible = true;
                    levelButton.text = Text.fromInt(this.selectedPet.getLevel());

                    this.setLevelLabels(50057, 1, 15, 16);
                    this.setLevelLabels(50052, 3, 19, 20);
                    this.setLevelLabels(50055, 4, 21, 22);
                    this.setLevelLabels(50056, 5, 23, 24);
                    this.setLevelLabels(50054, 6, 25, 26);
                    // Slot 5 pets show attribute 7 in this row, others attribute 2.
                    if (this.selectedPet.template.slot == 5) {
                        this.setLevelLabels(50053, 7, 17, 18);
                    } else {
                        this.setLevelLabels(50051, 2, 17, 18);
                    }

                    int wuLi = this.selectedPet.getWuLi();
                    int jueJi = this.selectedPet.getJueJi();
                    int faShu = this.selectedPet.getFaShu();
                    // The source's three stats replace tokenDollar0 in the label texts.
                    this.setTextLabel(wuLi, 39, this.hpLabel);
                    this.setTextLabel(jueJi, 40, this.atkLabel);
                    this.setTextLabel(faShu, 41, this.defLabel);
                }

                // The partner panel mirrors the source one using nodes 6, 7, 8, 12, 13, 49 and 50,
                // and shows preview values instead of current ones.
                if (this.partnerPet != null) {
                    this.layout.nodeAt(48).visible = false;
                    this.layout.nodeAt(51).visible = true;
                    this.layout.nodeAt(6).visible = true;
                    Sprite backlight = (Sprite) this.layout.nodeAt(13);
                    backlight.visible = true;
                    Text lightName = new Text("petbacklight");
                    this.game.serverLogic.getPak(lightName);
                    backlight.image = this.game.serverLogic.getPak(lightName, null);

                    Rect2 rect = this.layout.boundsFor(13);
                    backlight.image.scaleW = rect.width * 10000 / backlight.image.bounds.width;
                    backlight.image.scaleH = rect.height * 10000 / backlight.image.bounds.height;

                    i2 = this.partnerPet.template.slot - 1;
                    backlight.image.setColumn(i2);
                    int i3 = this.partnerPet.getStarLevel() - 1;
                    Sprite ring = (Sprite) this.layout.nodeAt(49);
                    ring.visible = true;
                    ring.image.setColumn(i3);

                    Sprite barOne = (Sprite) this.layout.nodeAt(7);
                    barOne.visible = true;
                    int i4 = this.partnerPet.template.rank - 101;
                    barOne.image.setColumn(i4);

                    Sprite barTwo = (Sprite) this.layout.nodeAt(8);
                    barTwo.visible = true;
                    int i5 = this.partnerPet.template.slot - 1;
                    barTwo.image.setColumn(i5);

                    GameLayer nameNode = (GameLayer) this.layout.nodeAt(12);
                    nameNode.visible = true;
                    nameNode.text = this.game.npcNameData.getName(this.partnerPet.template.id);

                    Text rank = this.game.palette.colorForRank(this.partnerPet.template.slot);
                    nameNode.text = this.colorWrap(nameNode.text, rank);

                    if (this.game.features.feature26) {
                        Text spacer = new Text("  ");
                        nameNode.text = nameNode.text.concatText(spacer);
                        // The contract shown is the source's index minus a tab-specific drop, not
                        // below 0, unless the partner's own index is higher. Source 5 with drop 2
                        // gives 3: a partner at 1 shows entry 3, a partner at 4 shows 4.
                        int contract = this.game.contractData.getContractIndex(this.selectedPet.petId);
                        int limitA;
                        if (this.tab == 0) {
                            limitA = contract - this.game.successionData.contract;
                        } else {
                            limitA = contract - this.game.successionData.fbContract;
                        }
                        if (limitA >= 0) {
                            minValue = limitA;
                        }

                        int partnerContract = this.game.contractData.getContractIndex(this.partnerPet.petId);
                        int top = partnerContract > minValue ? partnerContract : minValue;
                        Text contractText = this.game.contractData.getContractData(top);

                        Text suffix;
                        if (this.tab == 0) {
                            suffix = this.greenColor.concatText(contractText).concatText(this.colorReset);
                        } else {
                            suffix = this.yellowColor.concatText(contractText).concatText(this.colorReset);
                        }

                        nameNode.text = nameNode.text.concatText(suffix);
                    }

                    int selectedLevel = this.selectedPet.getLevel();
                    int limit;
                    // Tab 0 passes a percentage of the source level, tab 1 the source level minus
                    // fbPLevelB. Level 80 with pLevelB 50 gives 40, so a level 30 partner shows 40
                    // and a level 45 partner shows 45.
                    if (this.tab == 0) {
                        limit = selectedLevel * this.game.successionData.pLevelB / 100;
                    } else {
                        limit = selectedLevel - this.game.successionData.fbPLevelB;
                    }
                    int partnerLevel = this.partnerPet.getLevel();
                    int shown = partnerLevel <= limit ? limit : partnerLevel;

                    ButtonView levelButton = (ButtonView) this.layout.nodeAt(50);
                    levelButton.visible = true;
                    levelButton.text = Text.fromInt(shown);
                    if (this.tab == 0) {
                        levelButton.color = -15343104;
                    } else {
                        levelButton.color = -256;
                    }

                    this.setLevelCompare(50057, 1, 27, 28);
                    this.setLevelCompare(50052, 3, 31, 32);
                    this.setLevelCompare(50055, 4, 33, 34);
                    this.setLevelCompare(50056, 5, 35, 36);
                    this.setLevelCompare(50054, 6, 37, 38);
                    // Uses the partner's slot, which the picker keeps equal to the source's, so
                    // both panels show the same attribute in this row.
                    if (this.partnerPet.template.slot == 5) {
                        this.setLevelCompare(50053, 7, 29, 30);
                    } else {
                        this.setLevelCompare(50051, 2, 29, 30);
                    }

                    int wuLiPercent = this.game.successionData.wuLi;
                    int jueJiPercent = this.game.successionData.jueJi;
                    int faShuPercent = this.game.successionData.faShu;
                    if (this.tab == 1) {
                        wuLiPercent = this.game.successionData.fbWuLi;
                        jueJiPercent = this.game.successionData.fbJueJi;
                        faShuPercent = this.game.successionData.fbFaShu;
                    }

                    int selectedWuLi = this.selectedPet.getWuLi();
                    int selectedJueJi = this.selectedPet.getJueJi();
                    int selectedFaShu = this.selectedPet.getFaShu();

                    int partnerWuLi = this.partnerPet.getWuLi();
                    int partnerJueJi = this.partnerPet.getJueJi();
                    int partnerFaShu = this.partnerPet.getFaShu();

                    this.setValueLabel(selectedWuLi, partnerWuLi, 42, this.hpLabel, wuLiPercent);
                    this.setValueLabel(selectedJueJi, partnerJueJi, 43, this.atkLabel, jueJiPercent);
                    this.setValueLabel(selectedFaShu, partnerFaShu, 44, this.defLabel, faShuPercent);
                }
            // Phases other than 1 add nothing after the reset above.
            default:
        }
    }
}
