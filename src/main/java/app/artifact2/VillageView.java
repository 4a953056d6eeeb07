/*
 * Shows one pet at a time with six artifact slots and a twelve-cell grid of unassigned artifacts.
 * Players can browse pets, drag artifacts between grid and slots, or tap one to open a
 * ForgeScreen. openVillage must run first: it builds the layout, the per-slot node lists and the
 * grid, then calls showVillage, which leads to refreshSlots and refreshLabels. updateTree drives
 * input through the state field. Ownership changes are collected in pendingArtifacts and sent by
 * sendAllocate, which also fades the view out. A slot's index is always the artifact's artifactId
 * minus 121.
 */
package app.artifact2;

import app.GameState;
import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.forge.ForgeScene;
import app.pet5.PetSortComparator;
import app.artifact.Artifact;
import app.vip.HeroUnit;
import app.pet.Pet;
import app.dialog.ScrollGridView;
import app.platform.ObjectList;
import app.platform.Painter;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.LayoutNode;
import app.layout.PageList;
import app.sprite.TileMap;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;
import app.ordered.ListSorter;

public final class VillageView extends Scene {
    /**
     * Layout view built from resource 81 in openVillage; every nodeAt index in this class refers
     * into it.
     */
    public AnimationCursor scene;
    /**
     * Handler that update() calls with null.
     */
    public FinishHandler callback;
    /**
     * Six icon sprites, one per slot, taken from nodes 58 to 73 in steps of three.
     */
    public ObjectList nameLabels = null;
    /**
     * Six text labels, one per slot, from nodes 60 to 75 in steps of three.
     */
    public ObjectList levelLabels = null;
    /**
     * Slot nodes 25 to 30, used for hit tests and for the enabled flag that refreshLabels sets.
     */
    public ObjectList slotViews = null;
    /**
     * Six entries indexed by artifactId minus 121; an entry is null when that slot is empty.
     */
    public ObjectList slotArtifacts = null;
    /**
     * Twelve cells of artifacts with ownerPetId 0. This list is passed to the popup grid as its
     * items.
     */
    public ObjectList inventory = null;
    public ObjectList villages = null;
    /**
     * Sprite drawn at the pointer while a drag is in progress.
     */
    public app.sprite.Sprite tooltip = null;
    /**
     * Artifacts whose owner changed since the view opened, kept once per myArtifactId and created
     * lazily.
     */
    public ObjectList pendingArtifacts = null;
    public PageList resources;
    public ScrollGridView popup;
    public Rect2 layout;
    public app.layout.Sprite infoPanel;
    public Pet village;
    /**
     * Position of the shown pet within the sorted villages list.
     */
    public int villageIndex;
    public int slotCount;
    public int occupiedCount;
    /**
     * Grid panel a drag started from. It is null when the drag started from a slot, and the
     * release handling branches on that.
     */
    public ArtifactPanel selectedSlot;
    /**
     * Inventory index of selectedSlot, used to put a displaced slot occupant back into the same
     * cell.
     */
    public int selectedIndex;
    public Artifact selectedArtifact;
    // Drag state: 0 idle, 1 pressed on an artifact, 2 dragging it
    public int state;

    public VillageView() {
        // The pak pushed here is popped again in update().
        this.game.serverLogic.pushPak();
        this.resources = this.game.buildRenderInfo();
        this.state = 0;
        // updateTree copies this 0 into userData on its first call, which enables the input
        // handling there.
        this.userFlags = 0;
        this.inventory = new ObjectList();
    }

    /**
     * Fills the header for the given pet and then rebuilds its slots. The page label is 1-based:
     * villageIndex 2 of 5 pets reads "3/5".
     */
    private void showVillage(Pet pet) {
        this.village = pet;
        ButtonView nameLabel = (ButtonView)this.scene.nodeAt(7);
        int templateLevel = pet.template.id;
        nameLabel.color = this.game.palette.colorForLevel(pet.template.kind);
        nameLabel.text = this.game.npcNameData.getName(templateLevel);
        this.infoPanel = (app.layout.Sprite)this.scene.nodeAt(8);
        this.infoPanel.image = this.game.serverLogic.getPak(pet.template.id, null);
        // Kept hidden until draw sees the image loaded, then fitted and shown.
        this.infoPanel.visible = false;
        ButtonView levelLabel = (ButtonView)this.scene.nodeAt(84);
        levelLabel.text = new Text("Lv.");
        int level = pet.getLevel();
        levelLabel.text = levelLabel.text.appendInt(level);
        ButtonView pageLabel = (ButtonView)this.scene.nodeAt(19);
        pageLabel.text = Text.fromInt(this.villageIndex + 1);
        Text separator = new Text("/");
        pageLabel.text = pageLabel.text.concatText(separator);
        int count = this.villages.size();
        pageLabel.text = pageLabel.text.appendInt(count);
        app.layout.Sprite elementIcon = (app.layout.Sprite)this.scene.nodeAt(9);
        elementIcon.visible = true;
        // Template slot values start at 1, so slot 1 selects column 0.
        int column = pet.template.slot - 1;
        elementIcon.image.setColumn(column);
        this.refreshSlots();
    }

    private void addPending(Artifact artifact) {
        // Null is ignored, so callers may pass an empty slot's content without checking it.
        if(artifact != null) {
            if(this.pendingArtifacts == null) {
                this.pendingArtifacts = new ObjectList();
            }

            int count = this.pendingArtifacts.size();

            for(int i = 0; i < count; ++i) {
                Artifact pending = (Artifact)this.pendingArtifacts.get(i);
                // Matching is by myArtifactId. An artifact already listed keeps its existing
                // entry, and the list does not grow, so each artifact appears once in the allocate
                // request.
                if(artifact.myArtifactId == pending.myArtifactId) {
                    this.pendingArtifacts.setAt(i, pending);
                    return;
                }
            }

            this.pendingArtifacts.add(artifact);
        }
    }

    // Slot n only takes the artifact with id 121 + n
    private static boolean matchesSlot(Artifact artifact, int slot) {
        // Starts true, so a null artifact counts as a match. A non-null artifact that fails its
        // slot's id test, or any slot outside 0 to 5, falls through to false. For example, id 123
        // matches slot 2 but not slot 3.
        boolean result = true;
        if(artifact != null) {
            if(artifact != null) {
                switch(slot) {
                case 0:
                    if(artifact.artifactId != 121) {
                        break;
                    }

                    return result;
                case 1:
                    if(artifact.artifactId != 122) {
                        break;
                    }

                    return result;
                case 2:
                    if(artifact.artifactId != 123) {
                        break;
                    }

                    return result;
                case 3:
                    if(artifact.artifactId != 124) {
                        break;
                    }

                    return result;
                case 4:
                    if(artifact.artifactId != 125) {
                        break;
                    }

                    return result;
                case 5:
                    // Case 5 falls through to default on a mismatch and then to the false result,
                    // like the other cases.
                    if(artifact.artifactId == 126) {
                        return result;
                    }
                default:
                    break;
                }
            }

            result = false;
        }

        return result;
    }

    private void sendAllocate() {
        // Sends one update entry per pending artifact with its current ownerPetId, where 0 means
        // unassigned. The request is tagged 7301. When nothing is pending, no request is sent.
        if(this.pendingArtifacts != null && this.pendingArtifacts.size() > 0) {
            Text channel = this.game.stateMachine.apiHost;
            ObjectList pending = this.pendingArtifacts;
            GameState client = GameState.getInstance();
            Text module = new Text("villagecp");
            Text section = new Text("artifacts");
            Text action = new Text("allocate");
            ConfigNode params = new ConfigNode();
            Text key = new Text();
            DataArray list = new DataArray();
            Text update = new Text("update");
            int count = pending.size();

            for(int i = 0; i < count; ++i) {
                Artifact artifact = (Artifact)pending.get(i);
                ConfigNode entry = new ConfigNode();
                key.setValue("act");
                entry.put(key, update);
                key.setValue("myartifactsId");
                entry.put(key, artifact.myArtifactId);
                key.setValue("mypId");
                entry.put(key, artifact.ownerPetId);
                list.add(entry);
            }

            key.setValue("artifacts");
            params.put(key, list);
            client.stateMachine.sendRequest(client.stateMachine.apiHost, module, section, action, 7301, params, true, true, true, null);
        }

        // Runs whether or not a request was sent, so every call ends by fading the view out and
        // removing it from its parent.
        MoveAnimation fade = new MoveAnimation();
        MoveAnimation.start(fade, this, true, 6, 255, 0);
        this.parent.removeSprite(this, fade);
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return Scene.findSprite(this, name, deep);
    }

    @Override
    public final Rect2 getImage(int index) {
        // Returns the layout's bounds for the node with the given index.
        return this.scene.boundsFor(index);
    }

    @Override
    public final void update() {
        if(this.popup != null) {
            this.popup.update();
        }

        this.resources.clear();
        Scene.resetSprites(this);
        this.game.serverLogic.popPak();
        if(this.callback != null) {
            this.callback.detach(null);
        }

    }

    @Override
    public final void addChild(Actor actor) {
        // Queues the actor through Sprite.addPending rather than attaching it directly.
        Sprite.addPending(this, actor);
    }

    public final void openVillage(FinishHandler handler, Pet pet) {
        this.callback = handler;
        this.villages = new ObjectList();
        ObjectList pets = this.game.pets.bag.bagPets.items;
        // Copies the bag's pets so that sorting reorders only this view's list.
        this.villages.addAll(pets);
        PetSortComparator comparator = new PetSortComparator();
        ListSorter.sort(this.villages, comparator, false);
        this.village = pet;
        // With no pet given, the first pet after sorting is shown.
        if(this.village == null) {
            this.village = (Pet)this.villages.get(0);
        }

        int count = this.villages.size();
        Pet current = pet;

        for(int i = 0; i < count; ++i) {
            Pet candidate = (Pet)this.villages.get(i);
            // Mirrors the fallback above: with no pet given, index 0 is chosen. A pet that is not
            // in the list leaves villageIndex unchanged.
            if(current == null && i == 0) {
                current = candidate;
            }

            if(candidate == current) {
                this.villageIndex = i;
                break;
            }
        }

        this.resources.load(81, -1);
        this.scene = this.resources.createView(81);
        this.scene.refreshSize();
        int left = (this.screenWidth - this.scene.width) / 2;
        int top = (this.screenHeight - this.scene.height) / 2;
        // Centres the layout but keeps its top at least 28 pixels down. For example, a 280-high
        // layout on a 300-high screen gives 10, which is raised to 28.
        if(top < 28) {
            top = 28;
        }

        MoveAnimation fade = new MoveAnimation();
        MoveAnimation.start(fade, this, false, 6, 0, 255);
        // Fades in from alpha 0 to 255 while positioning the view at the centred bounds.
        Sprite.startDrag(this, fade, left, top, this.scene.width, this.scene.height);
        this.slotViews = new ObjectList();
        LayoutNode slotView = this.scene.nodeAt(25);
        this.slotViews.add(slotView);
        slotView = this.scene.nodeAt(26);
        this.slotViews.add(slotView);
        slotView = this.scene.nodeAt(27);
        this.slotViews.add(slotView);
        slotView = this.scene.nodeAt(28);
        this.slotViews.add(slotView);
        slotView = this.scene.nodeAt(29);
        this.slotViews.add(slotView);
        slotView = this.scene.nodeAt(30);
        this.slotViews.add(slotView);
        this.nameLabels = new ObjectList();
        app.layout.Sprite icon = (app.layout.Sprite)this.scene.nodeAt(58);
        this.nameLabels.add(icon);
        icon = (app.layout.Sprite)this.scene.nodeAt(61);
        this.nameLabels.add(icon);
        icon = (app.layout.Sprite)this.scene.nodeAt(64);
        this.nameLabels.add(icon);
        icon = (app.layout.Sprite)this.scene.nodeAt(67);
        this.nameLabels.add(icon);
        icon = (app.layout.Sprite)this.scene.nodeAt(70);
        this.nameLabels.add(icon);
        icon = (app.layout.Sprite)this.scene.nodeAt(73);
        this.nameLabels.add(icon);
        this.levelLabels = new ObjectList();
        ButtonView label = (ButtonView)this.scene.nodeAt(60);
        this.levelLabels.add(label);
        label = (ButtonView)this.scene.nodeAt(63);
        this.levelLabels.add(label);
        label = (ButtonView)this.scene.nodeAt(66);
        this.levelLabels.add(label);
        label = (ButtonView)this.scene.nodeAt(69);
        this.levelLabels.add(label);
        label = (ButtonView)this.scene.nodeAt(72);
        this.levelLabels.add(label);
        label = (ButtonView)this.scene.nodeAt(75);
        this.levelLabels.add(label);
        this.infoPanel = (app.layout.Sprite)this.scene.nodeAt(8);
        this.infoPanel.visible = false;
        // Node 41 marks the area the artifact grid occupies.
        this.layout = this.scene.boundsFor(41);
        // Must come after the slot, icon and label lists are built, because refreshSlots and
        // refreshLabels index into them.
        this.showVillage(current);
        // Template cell for the grid, with its own render info loaded from the same resource 81.
        ArtifactPanel panel = new ArtifactPanel();
        panel.stage = panel.game.buildRenderInfo();
        panel.stage.load(81, -1);
        panel.setPanel(panel.stage.createView(81));
        this.popup = new ScrollGridView();
        ScrollGridView.setUp(this.popup, false, this.inventory, panel, null);
        this.popup.selectedIndex = 0;
        this.popup.spacingH = 0;
        this.popup.spacingV = 1;
        Scene.addSprite(this, this.popup, null);
        Sprite.setBounds(this.popup, this.layout.x, this.layout.y, this.layout.width, this.layout.height);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor actor) {
        Scene.addSprite(this, sprite, actor);
    }

    @Override
    public final void draw(Painter painter) {
        // Fits and reveals the pet image only once its model has finished loading, using node 8's
        // bounds.
        if(!this.infoPanel.visible && this.infoPanel.image.model.isDone()) {
            Rect2 bounds = this.scene.boundsFor(8);
            GameState.adjustViewDefault(this.infoPanel, bounds, 3);
            this.infoPanel.visible = true;
        }

        int offset = Painter.multiplyColor(this.zOrder, this.alpha);
        this.scene.offsetX = (short)Sprite.getGlobalX(this);
        this.scene.offsetY = (short)Sprite.getGlobalY(this);
        // The value combined from zOrder and alpha by Painter.multiplyColor is stored as the
        // layout's scale before drawing.
        this.scene.scale = offset;
        this.scene.draw(painter);
        Scene.drawScene(this, painter);
        // Drawn last, at the pointer, so the dragged artifact stays above the layout and the child
        // sprites.
        if(this.tooltip != null) {
            int pointerX = app.platform.GameState.getPointerX();
            int pointerY = app.platform.GameState.getPointerY();
            this.tooltip.draw(painter, pointerX, pointerY);
        }

    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // Latches userFlags into userData once, then marks it -1 so later calls keep userData
        // unchanged.
        if(this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
            int current = this.userData;
        }

        int action = this.scene.processInput();
        // Action 1 sends pending changes and closes the view. Actions 5 and 18 step to the
        // previous or next pet, and the bounds checks keep villageIndex between 0 and size minus
        // 1.
        switch(action) {
            case 1:
                this.game.playerStats.playSound(0);
                this.sendAllocate();
                break;
            case 5:
                if(this.villageIndex > 0) {
                    this.game.playerStats.playSound(0);
                    --this.villageIndex;
                    this.showVillage((Pet)this.villages.get(this.villageIndex));
                }
                break;
            case 18: {
                int last = this.villages.size() - 1;
                if(this.villageIndex < last) {
                    this.game.playerStats.playSound(0);
                    ++this.villageIndex;
                    this.showVillage((Pet)this.villages.get(this.villageIndex));
                }
                break;
            }
            default:
                break;
        }

        // Drag and tap handling runs only while userData is 0.
        switch(this.userData) {
            case 0:
                switch(action) {
                    // Action 52 opens a ForgeScene and then closes this view through sendAllocate,
                    // so pending changes are sent first.
                    case 52:
                        this.game.playerStats.playSound(0);
                        (new ForgeScene()).open();
                        this.sendAllocate();
                        break;
                    default:
                        break;
                }

                // A new press while idle selects what lies under it. Grid cells are checked before
                // slots, and only cells or enabled slots that hold an artifact start a press.
                // Returning early skips the rest of this frame's handling.
                if(this.state == 0 && app.platform.GameState.isDownNow(134217728) && this.state != 1) {
                    int count = this.inventory.size();

                    for(int i = 0; i < count; ++i) {
                        ArtifactPanel panel = (ArtifactPanel)this.popup.sprites.get(i);
                        if(app.platform.GameState.isStartHit(Sprite.getGlobalX(panel), Sprite.getGlobalY(panel), panel.screenWidth, panel.screenHeight) && panel.artifact != null) {
                            this.selectedSlot = panel;
                            this.selectedIndex = i;
                            this.selectedArtifact = panel.artifact;
                            this.state = 1;
                            Scene.handleInput(this);
                            return;
                        }
                    }

                    for(int i = 0; i < 6; ++i) {
                        LayoutNode slotView = (LayoutNode)this.slotViews.get(i);
                        Rect2 bounds = slotView.computeBounds(this.scene.offsetX, this.scene.offsetY, this.scene.width, this.scene.height);
                        if(app.platform.GameState.isStartHit(bounds.x, bounds.y, bounds.width, bounds.height) && slotView.enabled) {
                            this.selectedArtifact = (Artifact)this.slotArtifacts.get(i);
                            if(this.selectedArtifact != null) {
                                this.state = 1;
                                Scene.handleInput(this);
                                return;
                            }
                        }
                    }
                }

                // Moving while pressed turns the press into a drag. The source is hidden, either
                // the grid cell's selection node or the slot's icon (switched to column 1) and its
                // label, and the tooltip image is loaded by artifact id.
                if(this.state == 1 && app.platform.GameState.isMoved()) {
                    if(this.selectedSlot != null) {
                        this.selectedSlot.selectedNode.visible = false;
                    } else {
                        int index = this.selectedArtifact.artifactId - 121;
                        app.layout.Sprite icon = (app.layout.Sprite)this.nameLabels.get(index);
                        ButtonView label = (ButtonView)this.levelLabels.get(index);
                        icon.image.setColumn(1);
                        label.visible = false;
                    }

                    Text spriteId = Text.fromInt(this.selectedArtifact.artifactId);
                    this.tooltip = this.game.serverLogic.getPak(spriteId, null);
                    this.state = 2;
                }

                // On release, state 2 means a drop; any other state is treated as a tap on
                // whatever lies under the pointer.
                if(app.platform.GameState.isReleasedNow(134217728)) {
                    if(this.state != 2) {
                        int count = this.inventory.size();
                        Artifact tapped = null;

                        // The last hit wins, and slots are scanned after the grid, so a slot under
                        // the pointer takes precedence.
                        for(int i = 0; i < count; ++i) {
                            ArtifactPanel panel = (ArtifactPanel)this.popup.sprites.get(i);
                            tapped = app.platform.GameState.isPointerHit(Sprite.getGlobalX(panel), Sprite.getGlobalY(panel), panel.screenWidth, panel.screenHeight) ? panel.artifact : tapped;
                        }

                        for(int i = 0; i < 6; ++i) {
                            LayoutNode slotView = (LayoutNode)this.slotViews.get(i);
                            Rect2 bounds = slotView.computeBounds(this.scene.offsetX, this.scene.offsetY, this.scene.width, this.scene.height);
                            tapped = app.platform.GameState.isPointerHit(bounds.x, bounds.y, bounds.width, bounds.height) && slotView.enabled ? (Artifact)this.slotArtifacts.get(i) : tapped;
                        }

                        if(tapped != null) {
                            // Opens a ForgeScreen for the tapped artifact, centred and faded in,
                            // using frame 1 of resource 81 with the artifact's image on node 40.
                            ForgeScreen forge = new ForgeScreen();
                            forge.village = this;
                            forge.artifact = tapped;
                            forge.stage.load(81, -1);
                            forge.root = forge.stage.createView(81);
                            forge.root.frameIndex = 1;
                            forge.root.refreshSize();
                            MoveAnimation fade = new MoveAnimation();
                            MoveAnimation.start(fade, forge, false, 6, 0, 255);
                            Sprite.startDrag(forge, fade, (forge.screenWidth - forge.root.width) / 2, (forge.screenHeight - forge.root.height) / 2, forge.root.width, forge.root.height);
                            forge.levelView = (ButtonView)forge.root.nodeAt(13);
                            app.layout.Sprite artifactIcon = (app.layout.Sprite)forge.root.nodeAt(40);
                            Text spriteId = Text.fromInt(tapped.artifactId);
                            artifactIcon.image = forge.game.serverLogic.getPak(spriteId, null);
                            LayoutNode heroPanel = forge.root.nodeAt(33);
                            // The hero config entry is chosen by the player's resource 12. Its
                            // quickForge flag shows or hides the node group that includes the auto
                            // button on node 21.
                            int heroIndex = forge.game.player.resources.getValue(12);
                            HeroUnit hero = (HeroUnit)forge.game.vipConfig.entries.get(heroIndex);
                            LayoutNode node10 = forge.root.nodeAt(10);
                            LayoutNode node2 = forge.root.nodeAt(2);
                            LayoutNode node12 = forge.root.nodeAt(12);
                            LayoutNode node11 = forge.root.nodeAt(11);
                            LayoutNode node21 = forge.root.nodeAt(21);
                            LayoutNode node13 = forge.root.nodeAt(13);
                            if(hero.quickForge) {
                                heroPanel.visible = true;
                                node10.visible = true;
                                node2.visible = true;
                                node12.visible = true;
                                node11.visible = true;
                                node21.visible = true;
                                node13.visible = true;
                            } else {
                                heroPanel.visible = false;
                                node10.visible = false;
                                node2.visible = false;
                                node12.visible = false;
                                node11.visible = false;
                                node21.visible = false;
                                node13.visible = false;
                            }

                            forge.autoButton = (app.layout.AnchoredNode)forge.root.nodeAt(21);
                            forge.updateLabels();
                        }
                    } else {
                        // Dropping a slot's artifact onto the grid: an empty cell takes it and
                        // empties the slot, setting its owner to 0.
                        if(this.selectedArtifact != null && this.selectedSlot == null) {
                            int count = this.inventory.size();

                            for(int i = 0; i < count; ++i) {
                                ArtifactPanel panel = (ArtifactPanel)this.popup.sprites.get(i);
                                if(app.platform.GameState.isPointerHit(Sprite.getGlobalX(panel), Sprite.getGlobalY(panel), panel.screenWidth, panel.screenHeight)) {
                                    Artifact target = panel.artifact;
                                    Artifact dragged = this.selectedArtifact;
                                    int slot = dragged.artifactId - 121;
                                    if(target == null) {
                                        this.slotArtifacts.setAt(slot, target);
                                        this.inventory.setAt(i, dragged);
                                        dragged.ownerPetId = 0;
                                        this.addPending(dragged);
                                        break;
                                    }

                                    // A cell holding an artifact of the same slot type swaps with
                                    // the slot, and that artifact becomes owned by the shown pet.
                                    // Any other artifact leaves both places unchanged. For
                                    // example, dragging id 122 onto a cell holding 122 swaps them,
                                    // while a cell holding 124 does nothing.
                                    if(matchesSlot(target, slot)) {
                                        this.inventory.setAt(i, dragged);
                                        this.slotArtifacts.setAt(slot, target);
                                        if(dragged != null) {
                                            dragged.ownerPetId = 0;
                                        }

                                        if(target != null) {
                                            target.ownerPetId = this.village.petId;
                                        }

                                        this.addPending(target);
                                        this.addPending(dragged);
                                    }
                                    break;
                                }
                            }
                        }

                        // Dropping a grid artifact onto a slot works only if the slot is enabled
                        // and the artifact's id matches that slot. The slot's previous occupant,
                        // possibly null, goes back into the source cell, and a hit on a disabled
                        // slot changes nothing.
                        if(this.selectedSlot != null) {
                            for(int i = 0; i < 6; ++i) {
                                LayoutNode slotView = (LayoutNode)this.slotViews.get(i);
                                Rect2 bounds = slotView.computeBounds(this.scene.offsetX, this.scene.offsetY, this.scene.width, this.scene.height);
                                if(app.platform.GameState.isPointerHit(bounds.x, bounds.y, bounds.width, bounds.height)) {
                                    if(slotView.enabled) {
                                        Artifact dragged = this.selectedArtifact;
                                        Artifact previous = (Artifact)this.slotArtifacts.get(i);
                                        if(matchesSlot(dragged, i)) {
                                            this.inventory.setAt(this.selectedIndex, previous);
                                            this.slotArtifacts.setAt(i, dragged);
                                            if(previous != null) {
                                                previous.ownerPetId = 0;
                                            }

                                            if(dragged != null) {
                                                dragged.ownerPetId = this.village.petId;
                                            }

                                            this.addPending(dragged);
                                            this.addPending(previous);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // This cleanup runs on every release, whether or not anything moved. It
                    // restores the hidden cell node and the slot visuals for the artifact's slot
                    // index, then clears the drag state.
                    if(this.selectedSlot != null) {
                        this.selectedSlot.selectedNode.visible = true;
                        this.selectedSlot = null;
                    }

                    if(this.selectedArtifact != null) {
                        int index = this.selectedArtifact.artifactId - 121;
                        app.layout.Sprite icon = (app.layout.Sprite)this.nameLabels.get(index);
                        ButtonView label = (ButtonView)this.levelLabels.get(index);
                        icon.image.setColumn(0);
                        label.visible = true;
                        this.selectedArtifact = null;
                    }

                    this.tooltip = null;
                    this.state = 0;
                    // Only the slot visuals are redrawn from slotArtifacts. Ownership changes live
                    // on the artifact objects and in pendingArtifacts until sendAllocate sends
                    // them.
                    this.refreshLabels();
                }
                break;
            default:
                break;
        }

        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final boolean isBusy() {
        // Reports busy while the view still has child sprites.
        return Sprite.hasChildren(this);
    }

    /**
     * Rebuilds both lists from artifactsData.forgeRecipes. Unowned artifacts fill inventory cells
     * in order, up to 12, and later ones are left out. Artifacts owned by the shown pet go to slot
     * artifactId minus 121, up to 6. Artifacts owned by other pets are skipped. For example,
     * owners 0, 0 and this pet give 2 filled cells and 1 filled slot.
     */
    public final void refreshSlots() {
        this.slotArtifacts = new ObjectList();
        this.slotArtifacts.setSize(6);
        this.inventory.clear();
        this.inventory.setSize(12);
        this.slotCount = 0;
        this.occupiedCount = 0;
        int count = this.game.artifactsData.forgeRecipes.size();

        for(int i = 0; i < count; ++i) {
            Artifact artifact = (Artifact)this.game.artifactsData.forgeRecipes.get(i);
            if(artifact.ownerPetId == 0) {
                if(this.slotCount < 12) {
                    this.inventory.setAt(this.slotCount, artifact);
                    ++this.slotCount;
                }
            } else if(artifact.ownerPetId == this.village.petId && this.occupiedCount < 6) {
                int slot = artifact.artifactId - 121;
                this.slotArtifacts.setAt(slot, artifact);
                ++this.occupiedCount;
            }
        }

        this.refreshLabels();
    }

    public final void refreshLabels() {
        // Each slot is first reset to enabled with its icon and label hidden, and then one of
        // three looks is applied.
        int level = this.village.getLevel();

        for(int i = 0; i < 6; ++i) {
            Artifact artifact = (Artifact)this.slotArtifacts.get(i);
            app.layout.Sprite icon = (app.layout.Sprite)this.nameLabels.get(i);
            ButtonView label = (ButtonView)this.levelLabels.get(i);
            LayoutNode slotView = (LayoutNode)this.slotViews.get(i);
            slotView.enabled = true;
            icon.visible = false;
            label.visible = false;
            if(artifact == null) {
                int requiredLevel = this.game.artifactsData.needPetLevels.get(i);
                // An empty slot whose required pet level is above the pet's level is disabled and
                // shows the requirement. For example, requirement 30 with a level 25 pet shows
                // "Lv.30".
                if(level < requiredLevel) {
                    slotView.enabled = false;
                    label.visible = true;
                    label.text = new Text("Lv.");
                    Text required = Text.fromInt(requiredLevel);
                    label.text = label.text.concatText(required);
                    label.color = -1;
                } else {
                    // An empty, usable slot shows a placeholder image loaded from the file named
                    // 121 plus the slot index followed by ".pak", in column 1.
                    icon.visible = true;
                    TileMap tileMap = new TileMap();
                    tileMap.loadByName(Text.fromInt(i + 121).concatText(new Text(".pak")));
                    icon.image = app.sprite.Sprite.create(tileMap);
                    icon.image.setColumn(1);
                }
            } else {
                icon.visible = true;
                label.visible = true;
                Text spriteId = Text.fromInt(artifact.artifactId);
                icon.image = this.game.serverLogic.getPak(spriteId, null);
                label.text = this.game.npcNameData.getName(artifact.artifactId);
                int grade = artifact.getGrade();
                // Grade 0 shows just the name. Higher grades append "+" and the grade, and the
                // label colour always comes from the grade.
                if(grade > 0) {
                    Text plus = new Text("+");
                    label.text = label.text.concatText(plus);
                    Text gradeText = Text.fromInt(grade);
                    label.text = label.text.concatText(gradeText);
                }

                label.color = this.game.artifactsData.getColor(grade);
            }
        }

    }
}
