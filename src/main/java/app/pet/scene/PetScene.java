/*
 * Builds and runs the pet list screen. open loads layout 32, purges expired stored pets, builds
 * the tab list and calls refresh. refresh lazily creates one ScrollGridView per tab, for bag slots
 * or stored pets, and swaps it into view. PetAction handlers bound to this scene handle tab
 * changes and slot taps. updateTree handles the close control, drops stored pets whose time has
 * run out, and keeps the grid sized to the layout. The constructor pushes a resource pack that
 * update pops.
 */
package app.pet.scene;

import app.GameState;
import app.dialog.ListDialog;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.ordered.ListSorter;
import app.pet.Pet;
import app.pet.PetStorage;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.dialog.ScrollGridView;
import app.dialog.PlainList;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class PetScene extends Scene {
    public AnimationCursor view;
    public PlainList world;
    public ScrollGridView currentArea;
    /**
     * Grid for tab 0; kept across tab switches and rebuilt only after PetAction mode 5 nulls it.
     */
    public ScrollGridView shopArea;
    /**
     * Grid for the stored-pet tab, built on first selection.
     */
    public ScrollGridView pendingArea;
    /**
     * Notified with null when the close control is used; open resets it to null.
     */
    public FinishHandler layer;
    /**
     * Bounds of layout node 6, captured once in open. Its x and y anchor the visible grid, while
     * the size is re-read every frame.
     */
    public Rect2 anchor;
    /**
     * Tab list width measured right after resizeToContent in open.
     */
    public int baseline;
    public PageList input;

    public ObjectMap items = null;

    public PetScene() {
        this.game.serverLogic.pushPak();
        this.tag = this.game.petListForm;
        this.input = this.game.buildRenderInfo();
        this.items = new ObjectMap();
    }

    public final void open() {
        this.layer = null;
        this.input.load(32, -1);
        this.view = this.input.createView(32);
        this.view.refreshSize();
        this.anchor = this.view.boundsFor(6);
        Rect2 contentRect = this.view.boundsFor(20);
        PetAction callback = new PetAction();
        // Mode 0 makes a tab selection rerun refresh, which reads world.selectedIndex.
        callback.bind(this, 0);
        ObjectList tabs = new ObjectList();
        tabs.add(new Text("我的怪兽"));
        PetStorage petData = this.game.pets.bag;
        GameState game = GameState.getInstance();
        // Drop temporary pets that are no longer owned.
        for (int i = petData.storedPets.items.size() - 1; i >= 0; i--) {
            // Walks backwards so a removal does not shift pets not yet visited; a remaining time
            // of 0 or less counts as expired.
            Pet tempPet = (Pet) petData.storedPets.get(i);
            int petNumber = game.bookData.getRemainingTime(tempPet);
            if (petNumber <= 0) {
                petData.removeStored(tempPet.petId);
            }
        }
        // The second tab is added only when a stored pet survives the purge, so tab index 1 refers
        // to stored pets.
        if (this.game.pets.bag.getStoredCount() > 0) {
            tabs.add(new Text("临时怪兽"));
        }
        ListDialog list = new ListDialog();
        list.load();
        this.world = new PlainList();
        PlainList.setup(this.world, true, tabs, list, callback);
        this.world.itemGap = 1;
        this.world.posX = contentRect.x;
        this.world.posY = contentRect.y;
        this.world.resizeToContent();
        this.baseline = this.world.screenWidth;
        // Width was sized to the tab content, but height comes from layout node 20.
        this.world.screenHeight = contentRect.height;
        this.world.offset = 0;
        this.world.selectedIndex = 0;
        addSprite(this.world, null);
        refresh();
        // Centres the screen with its top at 28 or lower, the same rule as the pet home page.
        int x = (this.screenWidth - this.view.width) / 2;
        int y = (this.screenHeight - this.view.height) / 2;
        if (y < 28) {
            y = 28;
        }
        MoveAnimation opener = new MoveAnimation();
        MoveAnimation.start(opener, this, false, 6, 0, 255);
        Sprite.startDrag(this, opener, x, y, this.view.width, this.view.height);
    }

    public final void refresh() {
        // Index 0 shows the bag grid and index 1 the stored-pet grid. clearCurrent returns false
        // when that grid is already shown, which makes the call a no-op.
        switch (this.world.selectedIndex) {
            case 0:
                if (clearCurrent(this.shopArea)) {
                    if (this.shopArea == null) {
                        ObjectList designsList = new ObjectList();
                        PetAction callback = new PetAction();
                        callback.bind(this, 1);
                        PetView gridItem = new PetView();
                        // The template cell loads its own copy of layout 32 with level 0; every
                        // grid cell is cloned from it.
                        gridItem.host = gridItem.game.buildRenderInfo();
                        gridItem.host.load(32, -1);
                        AnimationCursor anim = gridItem.host.createView(32);
                        gridItem.init(anim, 0);
                        this.shopArea = new ScrollGridView();
                        this.shopArea.needsCleanup = false;
                        ScrollGridView.setUp(this.shopArea, true, designsList, gridItem, callback);
                        this.shopArea.scrollOffset = 0;
                        this.shopArea.spacingV = 2;
                        if (this.shopArea != null) {
                            ObjectList petList = this.game.pets.bag.bagPets.items;
                            int petNum = petList.size();
                            // Resource 10 is the bag capacity, and one extra entry is the buy
                            // slot. For example, 3 pets and capacity 5 give 6 entries with states
                            // 0, 0, 0, 1, 1, 2. With more pets than capacity + 1, only the first
                            // capacity + 1 pets get entries.
                            int capacity = this.game.player.resources.getValue(10);
                            int totalPets = capacity + 1;
                            ObjectList slots = new ObjectList();
                            slots.setSize(totalPets);
                            // Owned pets first, then empty slots, then one slot for buying more space.
                            for (int i = 0; i < totalPets; i++) {
                                PetSlot slot = new PetSlot();
                                if (i < petNum) {
                                    slot.pet = (Pet) petList.get(i);
                                    slot.pet.clearCooldown();
                                    slot.state = 0;
                                } else if (i < capacity) {
                                    slot.pet = null;
                                    slot.state = 1;
                                } else {
                                    slot.pet = null;
                                    slot.state = 2;
                                }
                                slots.setAt(i, slot);
                            }
                            // Sorting by state puts owned pets first, then empty slots, then the
                            // buy slot; owned pets are ordered among themselves by
                            // PetSortComparator.
                            ListSorter.sort(slots, new PetSlotComparator(), false);
                            this.shopArea.dataSource.clear();
                            this.shopArea.dataSource.addAll(slots);
                        }
                    }
                    this.currentArea = this.shopArea;
                    addSprite(this.currentArea, null);
                    return;
                }
                return;
            case 1:
                if (clearCurrent(this.pendingArea)) {
                    if (this.pendingArea == null) {
                        // Each stored pet becomes a state-0 slot; the list is then ordered by
                        // createTime through PetSlotOrder.
                        ObjectList storedPets = this.game.pets.bag.storedPets.items;
                        ObjectList pendingList = new ObjectList();
                        int petCount = storedPets.size();
                        for (int i = 0; i < petCount; i++) {
                            PetSlot item = new PetSlot();
                            item.state = 0;
                            item.pet = (Pet) storedPets.get(i);
                            pendingList.add(item);
                        }
                        ListSorter.sort(pendingList, new PetSlotOrder(), true);
                        PetAction fa = new PetAction();
                        // Mode 2 opens the pet home page for the tapped stored pet.
                        fa.bind(this, 2);
                        PetFaceView renderer = new PetFaceView();
                        renderer.host = renderer.game.buildRenderInfo();
                        // Stored-pet cells use layout 33, while the bag grid uses 32.
                        renderer.host.load(33, -1);
                        AnimationCursor ac = renderer.host.createView(33);
                        renderer.init(ac);
                        this.pendingArea = new ScrollGridView();
                        this.pendingArea.needsCleanup = false;
                        ScrollGridView.setUp(this.pendingArea, true, pendingList, renderer, fa);
                        this.pendingArea.scrollOffset = 0;
                        this.pendingArea.spacingV = 2;
                    }
                    this.currentArea = this.pendingArea;
                    addSprite(this.currentArea, null);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Returns true when the caller must show newContent: either nothing was shown, or a different
     * grid was shown and has now been removed. Returns false, changing nothing, when newContent is
     * already current. Passing null while a grid is shown removes it and returns true.
     */
    private boolean clearCurrent(ScrollGridView newContent) {
        boolean needsRefresh = true;
        if (this.currentArea != null) {
            if (this.currentArea != newContent) {
                removeSprite(this.currentArea, null);
                this.currentArea = null;
            } else {
                needsRefresh = false;
            }
        }
        return needsRefresh;
    }

    @Override
    public final void update() {
        // Disposes both grids, clears the page list and pops the pack pushed in the constructor.
        if (this.shopArea != null) {
            this.shopArea.update();
        }
        if (this.pendingArea != null) {
            this.pendingArea.update();
        }
        this.input.clear();
        Scene.resetSprites(this);
        this.game.serverLogic.popPak();
    }

    @Override
    public final void addChild(Actor action) {
        Sprite.addPending(this, action);
    }

    @Override
    public final void addSprite(Sprite item, Actor hover) {
        Scene.addSprite(this, item, hover);
    }

    @Override
    public final Sprite findChild(Text name, boolean recursive) {
        return Scene.findSprite(this, name, recursive);
    }

    @Override
    public final void removeSprite(Sprite item, Actor hover) {
        Scene.removeSprite(this, item, hover);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void draw(Painter graphics) {
        this.view.offsetX = (short) Sprite.getGlobalX(this);
        this.view.offsetY = (short) Sprite.getGlobalY(this);
        this.view.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.view.draw(graphics);
        Scene.drawScene(this, graphics);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // Result 1 is the close control. It plays sound 0 and animates out while the parent
        // removes this scene, then notifies layer if one is set.
        switch (this.view.processInput()) {
            case 1:
                this.game.playerStats.playSound(0);
                MoveAnimation a = new MoveAnimation();
                MoveAnimation.start(a, this, true, 6, 255, 0);
                this.parent.removeSprite(this, a);
                if (this.layer != null) {
                    this.layer.detach(null);
                    break;
                }
                break;
        }
        if (this.pendingArea != null) {
            // The expiry check runs every frame. Walking backwards keeps indices valid while each
            // expired pet is removed from both the bag and the grid's data.
            for (int i = this.pendingArea.dataSource.size() - 1; i >= 0; i--) {
                PetSlot slot = (PetSlot) this.pendingArea.dataSource.get(i);
                int count = this.game.bookData.getRemainingTime(slot.pet);
                if (count <= 0) {
                    this.game.pets.bag.removeStored(slot.pet.petId);
                    this.pendingArea.dataSource.removeAt(i);
                }
            }
            // Once the stored-pet grid is empty and not on screen, the tab adapter is cut to size
            // 1.
            if (this.pendingArea != this.currentArea && this.pendingArea.dataSource.size() <= 0) {
                this.world.adapter.setSize(1);
            }
        }
        Rect2 newTabArea = this.view.boundsFor(20);
        // When the layout's tab area is narrower than the width measured in open, the tab list
        // takes that width; otherwise its width is left as it is.
        if (newTabArea.width < this.baseline) {
            this.world.screenWidth = newTabArea.width;
        }
        if (this.currentArea != null) {
            Rect2 gridArea = this.view.boundsFor(6);
            // The grid stays at the anchor captured in open, while its size follows node 6 every
            // frame.
            Sprite.setBounds(this.currentArea, this.anchor.x, this.anchor.y, gridArea.width, gridArea.height);
        }
        Scene.handleInput(this);
    }

    @Override
    public final Rect2 getImage(int id) {
        // Ids below 1000 are layout node ids. Ids 1000 to 1999 map to tab sprites, so 1001 is tab
        // 1. Ids 2000 and above map to cells of the visible grid: 2002 gives the third cell's
        // global bounds, and an index past the last cell gives null.
        Rect2 r;
        if (id < 1000) {
            r = this.view.boundsFor(id);
        } else if (id >= 1000 && id < 2000) {
            Sprite parent = (Sprite) this.world.sprites.get(id - 1000);
            r = new Rect2();
            r.x = Sprite.toGlobalX(parent, 0);
            r.y = Sprite.toGlobalY(parent, 0);
            r.width = parent.screenWidth;
            r.height = parent.screenHeight;
        } else {
            int index = id - 2000;
            if (index < this.currentArea.sprites.size()) {
                Sprite parent2 = (Sprite) this.currentArea.sprites.get(index);
                r = new Rect2();
                r.x = Sprite.toGlobalX(parent2, 0);
                r.y = Sprite.toGlobalY(parent2, 0);
                r.width = parent2.screenWidth;
                r.height = parent2.screenHeight;
            } else {
                r = null;
            }
        }
        return r;
    }
}
