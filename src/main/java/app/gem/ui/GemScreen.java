/*
 * Runs a single screen for one pet's gems: eight sockets on a ring, a scrolling gem bag, a crystal
 * counter and a furnace. enterHero builds the layout, the bag grid and the ring slots, and
 * showHero fills them for the current pet. updateTree runs a press, move and release drag machine
 * (stage 0, 1, 2, back to 0) that edits hero.gems and gemBag.secondaryGrid directly, or opens the
 * upgrade or smelt dialog. Every change to a pet's gems goes through queueRefresh, which hands the
 * pet to ArenaDungeonSender.sendUpdateGem or, while one is outstanding, queues it in pendingHeroes
 * for flushRefresh. draw paints the layout, a pulsing flash over the furnace, the grids and the
 * dragged icon.
 */
package app.gem.ui;

import app.platform.Arrays;

import app.platform.ByteBuffer;

import app.config.ConfigNode;
import app.crypto.Encryptor;
import app.dialog.DialogBox;
import app.dialog.GridItem;
import app.dialog.MenuPanel;
import app.dialog.ScrollGridView;
import app.gem.slot.GemSlots;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageDrawNode;
import app.layout.PageList;
import game.role.HeroConfig;
import app.ordered.ListSorter;
import app.pet.Pet;
import app.pet5.PetSortComparator;
import app.platform.GameState;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.sprite.Box;
import app.sprite.TileMap;
import app.pet.PetHolder;
import app.pet2.PetScene;
import app.stage.lottery.LotteryDraw;
import app.tip.TipPopup;
import app.village12.ArenaDungeonSender;
import game.animation.MoveAnimation;
import game.role.EquipConfig;
import game.role.Hero;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

// 宝石界面 — 佩戴、升级、熔炼、背包为一体，单场景多状态机
public final class GemScreen extends Scene {
    /**
     * Only read here. A value of 2 stops crystal drops from reaching bag cells, and only 0 lets a
     * dragged bag gem open the smelt dialog.
     */
    public int phase;
    public Hero sourceGem;        // 待升级宝石
    /**
     * True while a gem update started by queueRefresh or flushRefresh is outstanding. queueRefresh
     * then queues the pet instead of sending again.
     */
    public boolean refreshing;
    public ObjectMap paramMap = null;
    /**
     * The eight BattleSlotScene sockets on the ring. Entry i shows slot i of hero.gems, so the
     * order here must match GemSlots indices.
     */
    public ObjectList slots = null;
    /**
     * Index of the pressed item. Its meaning depends on the drag source: a bag grid cell when
     * dragging from the bag, a ring socket when dragging from the pet.
     */
    public int selectedIndex;
    /**
     * A sorted copy of the pet bag, so sorting never reorders the bag itself. heroPage indexes
     * this list for the page buttons.
     */
    public ObjectList heroes = null;
    public int heroPage;
    /**
     * Bounds of layout node 7. draw reapplies them to socketBoard every frame, so the grid follows
     * the layout.
     */
    public Rect2 boardRect;
    /**
     * Shared by enterHero for view 48. update clears it when the screen closes.
     */
    public PageList loader;
    public LotteryDraw gemBag; // 宝石背包及结晶数量
    /**
     * Crystals the open upgrade dialog offers to spend: the full amount needed, or every crystal
     * owned when that is short.
     */
    public int upgradeCost;
    /**
     * Pointer position captured when a dialog opens, together with lastY. While either is
     * non-zero, draw pins the dragged icon there instead of following the pointer.
     */
    public int lastX;
    public int lastY;
    public Hero mergeTarget;
    /**
     * The sprite hidden while its crystal or gem is dragged. Each release path shows it again
     * unless a dialog keeps the drag alive.
     */
    public app.layout.Sprite hoverButton;
    public int stage;             // 待机0/按下1/拖拽中2
    public int alpha2;         // 闪光 alpha 值
    /**
     * Set when crystals are dropped on a socketed gem rather than a bag gem before the upgrade
     * dialog opens. Cleared here only by a bag-to-ring swap.
     */
    public boolean merging;
    public int boardIndex;            // 背包中待升级宝石的索引
    public int alphaStep;      // 闪光脉冲步进方向
    /**
     * The bag grid cell pressed as the drag source. Cleared after every gem release.
     */
    public StageSlotScene hoveredSlot;
    /**
     * The gem being dragged, taken on the first move. It is not set for a crystal drag.
     */
    public Hero dragGem;
    /**
     * Ring socket a socketed gem is dragged from. Its data.stage is rewritten when the gem leaves
     * it or swaps in.
     */
    public BattleSlotScene dragSlot;

    public BattleSlotScene selectedSlot;
    /**
     * Non-null while a drag is in progress or while a dialog opened by a drop is showing. draw
     * paints it at the pointer.
     */
    public app.sprite.Sprite dragImage = null;
    public app.sprite.Sprite dragShadow = null;
    /**
     * View 48 built by enterHero. Node numbers used throughout this class (4, 7, 8, 16, 17, 18,
     * 26, …) index into it.
     */
    public AnimationCursor layout;
    /**
     * Created on the first enterHero call only. Later calls reuse it with the adapter, command and
     * data list it was set up with.
     */
    public ScrollGridView socketBoard;
    /**
     * Node 4, given the pet's portrait pak. It stays hidden until draw sees the image model
     * finished, then draw fits it to the node bounds and shows it.
     */
    public app.layout.Sprite closeButton;
    /**
     * Cleared by enterHero and detached in update if something set it in between.
     */
    public FinishHandler host;
    /**
     * Furnace image on node 16. When its column is 1, draw plays the frames once and then returns
     * to column 0.
     */
    public app.layout.Sprite stoneImage;
    public app.layout.Sprite hoverSlotButton;
    /**
     * Glow drawn over the furnace with the alpha that draw pulses.
     */
    public app.sprite.Sprite flashImage = null;

    /**
     * True when the drag started on the crystal overlay (node 17). If neither this nor
     * onPlayerSlot is set, the drag source is a bag cell.
     */
    public boolean onBoardSlot;

    /**
     * The pet whose gems are shown. Every GemSlots call and checkDuplicateGem works on its gems
     * map.
     */
    public Pet hero;
    /**
     * True when the drag started on a filled, unlocked ring socket.
     */
    public boolean onPlayerSlot;

    public DialogBox dialog;
    /**
     * Only read when a bag gem is dropped on another bag cell. While true, an empty cell does not
     * take the gem, which then falls back to its own cell.
     */
    public boolean canPlace;
    /** Theme colour (ARGB) of the screen, from GameState.defaultTheme. */
    public int theme;

    /**
     * ScenePayload wrappers for pets changed while a send was outstanding. flushRefresh drains it.
     */
    public ObjectList pendingHeroes = null;

    /** Set by the tutorial guide (app.battle.anim.NavigationTask) once it leads through this screen. */
    public boolean guided;

    /**
     * Places a TipPopup over the given rectangle with the caller's alignment and sets its timer.
     * No reference to the popup is kept.
     */
    private static void showTip(Text text, Rect2 bounds, int align) {
        TipPopup tip = new TipPopup();
        tip.placePopup(text, bounds.x, bounds.y, bounds.width, bounds.height, align,
            800);
        tip.timer = 300;
    }

    /**
     * Fills the screen for the given pet: portrait, page buttons and label, socket data, level,
     * name, markers and the two bars. Requires enterHero to have built layout and slots, and
     * heroPage to already point at this pet in heroes.
     */
    private void showHero(Pet hero) {
        GemScreen gs = this;
        this.hero = hero;
        gs.closeButton.image = game.serverLogic.getPak(
            hero.template.id, null);
        // Hidden until draw finds the new portrait model done, so a half-loaded image is never
        // shown.
        gs.closeButton.visible = false;
        gs.refreshTotalGems();
        AnchoredNode btnPrev = (AnchoredNode) gs.layout.nodeAt(28);
        AnchoredNode btnNext = (AnchoredNode) gs.layout.nodeAt(27);
        btnPrev.visible = true;
        btnNext.visible = true;

        // Hides prev on the first page and next on the last. With a single pet only the first
        // branch runs, so next stays visible, but case 27 ignores the press because heroPage is
        // already the last index.
        int total = gs.heroes.size();
        total--;
        if (gs.heroPage == 0) {
            btnPrev.visible = false;
        } else if (gs.heroPage == total) {
            btnNext.visible = false;
        }

        ButtonView pageLabel = (ButtonView) gs.layout.nodeAt(37);
        // Builds a one-based "page/count" label: heroPage 2 of 5 pets reads "3/5".
        pageLabel.text = Text.fromInt(gs.heroPage + 1);
        Text slash = new Text("/");
        pageLabel.text = pageLabel.text.concatText(slash);
        total = gs.heroes.size();
        pageLabel.text = pageLabel.text.appendInt(total);

        // Rebinds every socket with fresh data. slotIndex runs 10, 20, … 80. Sockets at or past
        // the unlocked count are inactive whatever gem they hold; unlocked ones carry their gem or
        // null.
        int slotsUnlocked = gs.getUnlockedSlots();
        total = gs.slots.size();
        for (int i = 0; i < total; i++) {
            BattleSlotScene slot = (BattleSlotScene) gs.slots.get(i);
            Hero detail = (Hero) GemSlots.get(this.hero.gems, i);
            SceneSlotData data = new SceneSlotData();
            data.slotIndex = (i + 1) * 10;
            if (i >= slotsUnlocked) {
                data.active = false;
            } else if (detail == null) {
                data.active = true;
                data.stage = null;
            } else {
                data.active = true;
                data.stage = detail;
            }
            slot.bindData(data);
        }
        ((ButtonView) gs.layout.nodeAt(10)).text = Text.fromInt(hero.getLevel());
        ButtonView nameLabel = (ButtonView) gs.layout.nodeAt(9);
        nameLabel.text = game.npcNameData.getName(hero.template.id);
        nameLabel.text = game.npcNameData.getName(hero.template.id);
        ImageDrawNode tempStar = (ImageDrawNode) gs.layout.nodeAt(49);
        if (hero.isTemp()) {
           tempStar.visible = true;
        } else {
           tempStar.visible = false;
        }
        ImageDrawNode formationStar = (ImageDrawNode) gs.layout.nodeAt(50);
        if (hero.isFormation()) {
            formationStar.visible = true;
        } else {
            formationStar.visible = false;
        }
        app.layout.Sprite starBar = (app.layout.Sprite) gs.layout.nodeAt(11);
        starBar.visible = true;
        // The template slot is one-based, so slot 1 picks column 0 of the star bar.
        int idx = hero.template.slot - 1;
        starBar.image.setColumn(idx);
        app.layout.Sprite raceBar = (app.layout.Sprite) gs.layout.nodeAt(36);
        raceBar.visible = true;
        // The rank is offset by 101: rank 103 selects column 2 of the race bar.
        idx = hero.template.rank - 101;
        raceBar.image.setColumn(idx);
    }

    /**
     * Starts a fade from 255 to 0 over 6 steps and asks the parent to remove this screen with that
     * animation. Both close commands call it after flushing pending updates.
     */
    private void openDetail() {
        GemScreen gs = this;
        MoveAnimation anim = new MoveAnimation();
        MoveAnimation.start(anim, gs, true, 6, 255, 0);
        gs.parent.removeSprite(gs, anim);
    }

    /**
     * Node 26 shows the pet's gem total from toMessage().getFighterSum(). queueRefresh calls this
     * after every change so the total follows the sockets.
     */
    private void refreshTotalGems() {
        ((ButtonView) layout.nodeAt(26)).text = Text.fromInt(hero.toMessage().getFighterSum());
    }

    /**
     * Asks whether the dragged gem should be smelted into getCost() crystals. The dialog's buttons
     * route back with command 4 (confirm) or 5 (cancel). The drag state is left in place so those
     * handlers still see dragGem.
     */
    private void showSmeltDialog() {
        GemScreen gs = this;
        gs.dialog = new DialogBox();

        // Freezes the drag icon where it was released while the dialog is up; see draw.
        gs.lastX = GameState.getPointerX();
        gs.lastY = GameState.getPointerY();

        Text t1 = new Text();
        // The message is the gem's colour prefix and bracketed name followed by the smelt and
        // reward text, wrapped in the markup codes the Text renderer uses.
        Text msg = new Text("`sA`b000000").concatText(dragGem.getColorPrefix()).concat("[");

        HeroConfig cfg = dragGem.getConfig();
        msg = msg.concatText(cfg.getName());
        Text msg2 = msg.concat("]`C").concat("`C`S 将被熔炼 ").concat("`S`C\n").concat("获得");
        int cost = dragGem.getCost();
        msg2 = msg2.appendInt(cost);
        msg2 = msg2.concat("宝石结晶");

        SceneCommand btnOk = new SceneCommand();
        btnOk.configure(4, gs);
        SceneCommand btnNo = new SceneCommand();
        btnNo.configure(5, gs);
        gs.dialog.open(t1, msg2, 3, btnOk, btnNo);
    }

    /**
     * Node 18 shows the crystal count from gemBag.getExpValues(). It is public so code outside
     * this class can refresh it after the count changes.
     */
    public final void refreshCapacity() {
        ((ButtonView) layout.nodeAt(18)).text = Text.fromInt(gemBag.getExpValues());
    }

    /**
     * Shows a one-button MenuPanel with the text. Used for the duplicate and max-level refusals.
     */
    private static void showMessage(Text text) {
        MenuPanel dialog = new MenuPanel();
        dialog.openAt(text, 1, null);
    }

    /**
     * Returns true, after showing a refusal, when gem shares any affix text with a gem already
     * socketed on the pet, other than excludeGem. For example, gem with affixes [A, B] against a
     * socketed gem with [B] conflicts, unless that socketed gem is excludeGem, the one being
     * replaced. A pet with no gems never blocks.
     */
    private boolean checkDuplicateGem(Hero gem, Hero excludeGem) {
        ObjectList keys = hero.gems.keys();
        int total = hero.gems.size();
        boolean blocked = false;
        for (int i = 0; i < total; i++) {
            Text k = (Text) keys.get(i);
            Hero resolved = (Hero) hero.gems.getEntry(k);
            boolean conflicting = false;

            ObjectList srcAttrs = gem.getConfig().affixes;
            ObjectList desc = resolved.getConfig().affixes;

            int size = srcAttrs.size();
            for (int j = 0; j < size; j++) {
                Text attr = (Text) srcAttrs.get(j);
                int aSize = desc.size();
                // The break leaves only this inner loop, but once conflicting is set it stays
                // true, so the remaining affixes cannot clear it.
                for (int k2 = 0; k2 < aSize; k2++) {
                    Text attr2 = (Text) desc.get(k2);
                    if (attr.equalsText(attr2)) {
                        conflicting = true;
                        break;
                    }
                }
            }

            if (conflicting && resolved != excludeGem) {
                blocked = true;
                break;
            }
        }
        if (blocked) {
            showMessage(new Text("不能有两个同类的宝石"));
        }
        return blocked;
    }

    /**
     * Needs sourceGem set. The level table for the gem's quality gives the crystals required for
     * its current level, minus what it already holds. For example, table[3] = 500 with 120 held
     * needs 380: owning 1000 offers 380 and names level 4; owning 200 offers all 200 with no level
     * text. The buttons route back with command 1 (confirm) or 2 (cancel).
     */
    private void showUpgradeDialog() {
        Hero gem = sourceGem;
        HeroConfig config = gem.getConfig();
        // 计算升级所需结晶
        IntList table = gem.client.mingGeData.findEntry(config.quality);
        int level = gem.getLevelIndex();
        int current = gem.getLevelValue();
        int needed = table.get(level) - current;
        int owned = gemBag.getExpValues();
        boolean enough = needed <= owned;

        dialog = new DialogBox();
        lastX = GameState.getPointerX();
        lastY = GameState.getPointerY();

        Text title = new Text();
        Text msg = new Text("`sA`b000000").concatText(sourceGem.getColorPrefix()).concat("[")
                .concatText(sourceGem.getConfig().getName()).concat("]`C").concat("`C`S 将吞噬 ");
        if (enough) {
            upgradeCost = needed;
            msg = msg.appendInt(needed).concat("宝石结晶").concat("升级到")
                    .appendInt(sourceGem.getLevelIndex() + 1).concat("级");
        } else {
            upgradeCost = owned;
            msg = msg.appendInt(owned).concat("宝石结晶");
        }

        SceneCommand btnOk = new SceneCommand();
        btnOk.configure(1, this);
        SceneCommand btnNo = new SceneCommand();
        btnNo.configure(2, this);
        dialog.open(title, msg, 3, btnOk, btnNo);
    }

    private static void showMaxLevelMessage() {
        showMessage(new Text("该宝石已经是最高级了。"));
    }

    /**
     * One socket per 10 pet levels, clamped to 1..8. Level 5 gives 0, raised to 1; level 37 gives
     * 3; level 95 gives 9, capped at 8.
     */
    private int getUnlockedSlots() {
        int slots = hero.getLevel();
        slots /= 10;
        return Arrays.clamp(slots, 1, 8);
    }

    public GemScreen() {
        // Balanced by popPak in update, which runs when the screen closes.
        game.serverLogic.pushPak();
        // The tutorial guide finds the gem screen by this tag.
        tag = game.mingGeForm;
        theme = game.defaultTheme;
        loader = game.buildRenderInfo();
        paramMap = new ObjectMap();
        stage = 0;
        pendingHeroes = new ObjectList();
        // The flash starts fully opaque and fades first, since the step starts at -1.
        alpha2 = 255;
        alphaStep = -1;
    }

    /**
     * Builds the view for someHero. The hero list is a sorted copy of the pet bag. heroPage keeps
     * its old value if someHero is not in it.
     * Openers that name no pet (the menu, the city ring, a mission) pass null and get the first pet
     * of that list.
     */
    public final void enterHero(Pet someHero) {
        GemScreen gs = this;
        // A fresh entry starts without a host, so update only detaches one set after this point.
        gs.host = null;
        gs.hero = someHero;

        gs.heroes = new ObjectList();
        ObjectList petList = game.pets.bag.bagPets.items;
        gs.heroes.addAll(petList);
        PetSortComparator comp = new PetSortComparator();
        ListSorter.sort(gs.heroes, comp, false);
        // A null pet falls back to the first pet in sorted order. With an empty bag hero stays
        // null, and showHero would then fail on it.
        if (someHero == null && gs.heroes.size() > 0) {
            someHero = (Pet) gs.heroes.get(0);
            gs.hero = someHero;
        }

        // 查找 someHero 在列表里的索引
        int count = gs.heroes.size();
        for (int i = 0; i < count; i++) {
            Pet h = (Pet) gs.heroes.get(i);
            if (h == someHero) {
                gs.heroPage = i;
                break;
            }
        }

        // The same view 48 is also loaded by every bag cell and ring socket, which take their
        // frames from it.
        gs.loader.load(48, -1);
        gs.layout = gs.loader.createView(48);
        gs.layout.refreshSize();

        gs.stoneImage = (app.layout.Sprite) gs.layout.nodeAt(16);

        TileMap imgRes1 = new TileMap();
        imgRes1.loadByName(new Text("baoshironglu.pak"));
        gs.stoneImage.image = app.sprite.Sprite.create(imgRes1);
        app.layout.Sprite borderImage = (app.layout.Sprite) gs.layout.nodeAt(17);
        TileMap imgRes2 = new TileMap();
        imgRes2.loadByName(new Text("baoshijiejing.pak"));
        borderImage.image = app.sprite.Sprite.create(imgRes2);
        TileMap imgRes3 = new TileMap();
        imgRes3.loadByName(new Text("baoshironglu1.pak"));
        gs.flashImage = app.sprite.Sprite.create(imgRes3);
        // Centres the layout on the screen but keeps its top at 28 or lower.
        int dlgX = (gs.screenWidth - gs.layout.width) / 2;
        int dlgY = (gs.screenHeight - gs.layout.height) / 2;
        if (dlgY < 28) {
            dlgY = 28;
        }
        Rect2 rc = gs.layout.boundsFor(7);
        gs.boardRect = rc;
        // Uses the shared gem collection when one exists; otherwise an empty LotteryDraw, so the
        // rest of the screen always has a bag.
        if (gs.game.mingGeData.collection != null) {
            gs.gemBag = gs.game.mingGeData.collection;
        } else {
            gs.gemBag = new LotteryDraw();
        }
        ObjectList scrollData = gs.gemBag.secondaryGrid;
        if (gs.socketBoard == null) {
            StageSlotScene adapter = new StageSlotScene();
            adapter.view = adapter.game.buildRenderInfo();
            adapter.view.load(48, -1);
            adapter.setFrame(adapter.view.createView(48));
            // Command 0 routes bag grid events back to this screen.
            SceneCommand cmd = new SceneCommand();
            cmd.configure(0, gs);
            gs.socketBoard = new ScrollGridView();
            ScrollGridView.setUp(gs.socketBoard, false, scrollData, adapter, cmd);
            gs.socketBoard.scrollOffset = 0;
            gs.socketBoard.spacingH = 2;
            gs.socketBoard.spacingV = 2;
        }
        ScrollGridView grid = gs.socketBoard;
        Scene.addSprite(gs, grid, null);
        gs.refreshCapacity();
        // On a repeat enterHero the old sockets are removed before new ones are built, so only
        // eight remain attached.
        if (gs.slots != null) {
            int slotCount = gs.slots.size();
            for (int j = 0; j < slotCount; j++) {
                BattleSlotScene prevSlot = (BattleSlotScene) gs.slots.get(j);
                Scene.removeSprite(gs, prevSlot, null);
            }
        }
        gs.slots = new ObjectList();
        // Node 8's bounds define the ring: centre at its middle, radius half its width.
        Rect2 circle = gs.layout.boundsFor(8);
        int centerX = circle.x + (circle.width / 2);
        int centerY = circle.y + (circle.height / 2);
        int radius = (circle.width / 2);
        int slotsUnlocked = gs.getUnlockedSlots();
        // 角度以万分之一度为单位，从 180° 起每隔 45° 放一个槽位
        int angle = 1800000;
        for (int i = 0; i < 8; i++) {
            Hero gem = (Hero) GemSlots.get(gs.hero.gems, i);
            SceneSlotData data = new SceneSlotData();
            data.slotIndex = (i + 1) * 10;
            if (i >= slotsUnlocked) {
                data.active = false;
            } else if (gem == null) {
                data.active = true;
                data.stage = null;
            } else {
                data.active = true;
                data.stage = gem;
            }
            BattleSlotScene slotScene = new BattleSlotScene();
            slotScene.view = slotScene.game.buildRenderInfo();
            slotScene.view.load(48, -1);
            slotScene.setFrame(slotScene.view.createView(48));
            slotScene.bindData(data);
            slotScene.onShown();
            // Arrays.cos and Arrays.sin are scaled so 10000 is 1, hence the division. For the
            // first socket at 180°, with radius 100 and socket width 40, cos is -10000, so x = -60
            // + centerX - 20. The socket's centre then sits 60 left of centre and its edge touches
            // the circle.
            int cos = Arrays.cos(angle);
            int sin = Arrays.sin(angle);
            int x = (cos * (radius - (slotScene.screenWidth / 2)) / 10000)
                    + centerX - (slotScene.screenWidth / 2);
            int y = (sin * (radius - (slotScene.screenHeight / 2)) / 10000)
                    + centerY - (slotScene.screenHeight / 2);
            // Eight steps of 45° place sockets from 180° round to 495°, evenly spaced.
            angle += 450000;
            slotScene.posX = x;
            slotScene.posY = y;
            Scene.addSprite(gs, slotScene, null);
            gs.slots.add(slotScene);
        }
        // A userFlags of 0 makes the next updateTree switch into input state 0.
        gs.userFlags = 0;
        gs.closeButton = (app.layout.Sprite) gs.layout.nodeAt(4);
        gs.closeButton.visible = false;
        gs.showHero(someHero);
        MoveAnimation anim = new MoveAnimation();
        // Fade in from 0 to 255 while placing the screen at dlgX, dlgY with the layout's size.
        MoveAnimation.start(anim, gs, false, 6, 0, 255);
        Sprite.startDrag(gs, anim, dlgX, dlgY,
                gs.layout.width, gs.layout.height);
    }

    /**
     * Sends the bag and the given pets' gems through ArenaDungeonSender.sendUpdateGem: bag reward
     * list and save data, then for each pet a ConfigNode of gem id to gem config, turned to text,
     * then bytes, then passed through Encryptor.encrypt. petIds and gemData are filled in the same
     * loop, so entry n of each belongs to the same pet. The SceneHandler with state 1 receives the
     * reply on this screen.
     */
    private void openHeroSelect(boolean fromDetail, ObjectList pets) {
        GemScreen theGemScreen = this;
        Text rewards = theGemScreen.gemBag.buildRewardList();
        Text packed = theGemScreen.gemBag.toSaveData();
        int petCount = pets.size();
        ObjectList gemData = new ObjectList();
        IntList petIds = new IntList();
        int index = 0;
        while (index < petCount) {
            ConfigNode node;
            Pet pet = (Pet) pets.get(index);
            node = new ConfigNode();
            ObjectList keys = pet.gems.keys();
            int keyCount = keys.size();
            for (int i = 0; i < keyCount; i++) {
                Text gemId = (Text) keys.get(i);
                Hero gem = (Hero) pet.gems.getEntry(gemId);
                node.put(gemId, gem.toConfigNode());
            }
            ConfigNode root = node;
            ByteBuffer buf = root.toText().toByteBuffer();
            Text encrypted = Encryptor.encrypt(buf);
            gemData.add(encrypted);
            petIds.add(pet.petId);
            index++;
        }
        SceneHandler h = new SceneHandler();
        h.owner = theGemScreen;
        h.state = 1;
        ArenaDungeonSender sndr = null;
        ArenaDungeonSender.sendUpdateGem(h, 0, true, rewards, packed, petIds,
                gemData, fromDetail, 0);
    }

    /**
     * Sends every pet queued while a send was outstanding, one entry per pet id (the map keeps the
     * last queued instance), then empties the queue. With nothing queued it only clears
     * refreshing. Both close commands call it with fromDetail true.
     */
    public final void flushRefresh(boolean fromDetail) {
        GemScreen gs = this;
        int pendingCount = gs.pendingHeroes.size();
        gs.refreshing = false;
        if (pendingCount > 0) {
            ObjectMap m = new ObjectMap();
            gs.refreshing = true;
            for (int i = 0; i < pendingCount; i++) {
                ScenePayload evt = (ScenePayload) gs.pendingHeroes.get(i);
                Pet pet = evt.payload;
                m.putEntry(Text.fromInt(pet.petId), pet);
            }
            ObjectList vals = m.values();
            gs.openHeroSelect(fromDetail, vals);
            gs.pendingHeroes.clear();
        }
    }

    /**
     * Called after each gem change to the current pet. When a send is outstanding the pet is only
     * queued; otherwise the two mission refreshes run and this pet alone is sent. Either way the
     * total label is updated at once.
     */
    public final void queueRefresh() {
        if (refreshing) {
            ScenePayload evt = new ScenePayload();
            evt.payload = hero;
            pendingHeroes.add(evt);
            refreshTotalGems();
        } else {
            refreshing = true;
            game.missionData.refreshByType90();
            game.missionData.refreshByType100();
            ObjectList one = new ObjectList();
            one.add(hero);
            openHeroSelect(false, one);
            refreshTotalGems();
        }
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void update() {
        loader.clear();
        Scene.resetSprites(this);
        game.serverLogic.popPak();
        if (host != null) {
            FinishHandler h = host;
            h.detach(null);
        }
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return Scene.findSprite(this, name, deep);
    }

    @Override
    public final void addChild(Actor entity) {
        Sprite.addPending(this, entity);
    }

    @Override
    public final void addSprite(Sprite child, Actor owner) {
        Scene.addSprite(this, child, owner);
    }

    @Override
    public final Rect2 getImage(int index) {
        Rect2 r;
        if (index < 1000) {
            r = layout.boundsFor(index);
        } else if (index >= 1000 && index < 2000) {
            int offset = index - 1000;
            if (socketBoard != null && socketBoard.sprites.size() > offset) {
                StageSlotScene slot = (StageSlotScene)
                        socketBoard.sprites.get(offset);
                r = new Rect2();
                r.x = slot.frame.offsetX;
                r.y = slot.frame.offsetY;
                r.width = slot.frame.width;
                r.height = slot.frame.height;
            } else {
                r = null;
            }
        } else {
            BattleSlotScene slot = (BattleSlotScene) slots.get(index - 2000);
            r = new Rect2();
            r.x = slot.frame.offsetX;
            r.y = slot.frame.offsetY;
            r.width = slot.frame.width;
            r.height = slot.frame.height;
        }
        return r;
    }

    @Override
    public final void removeSprite(Sprite child, Actor owner) {
        Scene.removeSprite(this, child, owner);
    }

    @Override
    public final void draw(Painter gr) {
        GemScreen gs = this;
        // Combines zOrder with the screen's alpha into the colour used as the layout scale, so
        // fades reach the whole layout.
        int color = Painter.multiplyColor(zOrder, alpha);
        // The layout draws at the screen's global position; the hit tests in updateTree add these
        // offsets to socket positions.
        gs.layout.offsetX = (short) Sprite.getGlobalX(gs);
        gs.layout.offsetY = (short) Sprite.getGlobalY(gs);
        if (gs.stoneImage != null && gs.stoneImage.image.column == 1) {
            boolean finished = gs.stoneImage.image.advanceFrame();
            if (finished) {
                gs.stoneImage.image.setColumn(0);
                gs.stoneImage.column = 0;
            }
        }
        gs.layout.scale = color;
        if (!gs.closeButton.visible && gs.closeButton.image.model.isDone()) {
            Rect2 rect = gs.layout.boundsFor(4);
            app.GameState.adjustViewDefault(gs.closeButton, rect, 3);
            gs.closeButton.visible = true;
        }
        gs.layout.draw(gr);
        if (gs.flashImage != null) {
            Rect2 rect = gs.layout.boundsFor(16);
            Box box = (Box) gs.stoneImage.image.frames.get(1);
            int flashX = rect.x + (rect.width / 2);
            int top = rect.y;
            int glowY = (rect.height / 2) + top + box.y;
            int flashY = (box.height / 2) + glowY;
            // Pulses by 20 per frame between 0 and 255. From 255 it falls 235, 215, … 15, -5,
            // which clamps to 0 and turns round; rising, 260 clamps to 255 and turns back.
            gs.alpha2 += gs.alphaStep * 20;
            if (gs.alphaStep > 0) {
                if (gs.alpha2 > 255) {
                    gs.alpha2 = 255;
                    gs.alphaStep = -1;
                }
            } else if (gs.alpha2 < 0) {
                gs.alpha2 = 0;
                gs.alphaStep = 1;
            }
            // After these two steps loopCount holds alpha2 in its top byte and zero in the lower
            // bits.
            gs.flashImage.loopCount |= 0xff000000;
            gs.flashImage.loopCount &= gs.alpha2 << 24;
            gs.flashImage.draw(gr, flashX, flashY);
        }
        if (gs.socketBoard != null) {
            Sprite.setBounds(gs.socketBoard, gs.boardRect.x, gs.boardRect.y,
                    gs.boardRect.width, gs.boardRect.height);
        }
        Scene.drawScene(gs, gr);
        // The drag icon is drawn after the scene, so it stays above the grid and sockets.
        if (gs.dragImage != null) {
            int px = GameState.getPointerX();
            int py = GameState.getPointerY();
            // 弹出对话框后，拖拽图标停留在松手的位置
            if (gs.lastX != 0) {
                px = gs.lastX;
                py = gs.lastY;
            } else if (gs.lastY != 0) {
                px = gs.lastX;
                py = gs.lastY;
            }
            if (gs.dragShadow != null) {
                gs.dragShadow.advanceLooped();
                gs.dragShadow.draw(gr, px, py);
            }
            gs.dragImage.draw(gr, px, py);
        }
    }

    @Override
    public final void updateTree() {
        GemScreen gs = this;
        Scene.updateScene(gs);
        // A non-negative userFlags is a one-shot request. It becomes userData and is reset to -1,
        // and node 1 uses alternate mode except in state 3.
        if (gs.userFlags >= 0) {
            gs.userData = gs.userFlags;
            gs.userFlags = -1;
            AnchoredNode toggle = (AnchoredNode) gs.layout.nodeAt(1);
            toggle.alternateMode = true;
            switch (gs.userData) {
                case 3:
                    toggle.alternateMode = false;
                    break;
                default:
                    break;
            }
        }
        int command = gs.layout.processInput();
        switch (gs.userData) {
            case 0:
                // Under the flick test, and only when the gesture started inside the screen, a
                // pointer over an active socket holding a gem shows that gem's tooltip.
                if (!Arrays.invert(GameState.isFlicked())) {
                    int touchX = Sprite.toLocalX(gs, GameState.getStartX());
                    int touchY = Sprite.toLocalY(gs, GameState.getStartY());
                    if (Rect2.contains(0, 0, gs.screenWidth, gs.screenHeight, touchX, touchY)) {
                        int pointerX = Sprite.toLocalX(gs, GameState.getPointerX());
                        int pointerY = Sprite.toLocalY(gs, GameState.getPointerY());
                        int count = gs.slots.size();
                        for (int i = 0; i < count; i++) {
                            GridItem item = (GridItem) gs.slots.get(i);
                            if (Rect2.contains(item.posX, item.posY, item.screenWidth, item.screenHeight,
                                    pointerX, pointerY)) {
                                SceneSlotData data = (SceneSlotData) item.getItemData();
                                if (data.active && data.stage != null) {
                                    int regionX = gs.layout.offsetX + item.posX;
                                    int regionY = gs.layout.offsetY + item.posY;
                                    Rect2 region = new Rect2();
                                    region.x = regionX;
                                    region.y = regionY;
                                    region.width = item.screenWidth;
                                    region.height = item.screenHeight;
                                    showGemTooltip(data.stage, region);
                                }
                                break;
                            }
                        }
                    }
                }
                // 按下：记录被按住的结晶、背包宝石或已镶嵌宝石
                if (gs.stage == 0 && GameState.isDownNow(134217728)) {
                    gs.onPlayerSlot = false;
                    gs.onBoardSlot = false;
                    if (gs.gemBag.getExpValues() > 0) {
                        Rect2 crystalRect = gs.layout.boundsFor(17);
                        app.layout.Sprite overlay = (app.layout.Sprite) gs.layout.nodeAt(17);
                        if (GameState.isStartHit(crystalRect.x, crystalRect.y,
                                crystalRect.width, crystalRect.height)) {
                            gs.onBoardSlot = true;
                            gs.stage = 1;
                            gs.hoverButton = overlay;
                        }
                    }
                    if (gs.stage != 1) {
                        int count = gs.socketBoard.dataSource.size();
                        for (int i = 0; i < count; i++) {
                            StageSlotScene slot = (StageSlotScene) gs.socketBoard.sprites.get(i);
                            if (slot.stage != null && GameState.isStartHit(Sprite.getGlobalX(slot),
                                    Sprite.getGlobalY(slot), slot.screenWidth, slot.screenHeight)) {
                                gs.hoverButton = slot.mainSprite;
                                gs.hoverSlotButton = slot.effectSprite;
                                gs.hoveredSlot = slot;
                                gs.selectedIndex = i;
                                gs.onPlayerSlot = false;
                                gs.stage = 1;
                                break;
                            }
                        }
                    }
                    if (gs.stage != 1) {
                        int unlocked = gs.getUnlockedSlots();
                        // This loop has no break, so if sockets overlapped the last hit would win.
                        for (int i = 0; i < unlocked; i++) {
                            BattleSlotScene slot = (BattleSlotScene) gs.slots.get(i);
                            if (GameState.isStartHit(slot.posX + gs.layout.offsetX, slot.posY + gs.layout.offsetY,
                                    slot.screenWidth, slot.screenHeight) && slot.data.stage != null) {
                                gs.onPlayerSlot = true;
                                gs.hoverButton = slot.mainSprite;
                                gs.hoverSlotButton = slot.effectSprite;
                                gs.selectedIndex = i;
                                gs.stage = 1;
                                gs.dragSlot = slot;
                            }
                        }
                    }
                }
                // 移动：开始拖拽
                if (gs.stage == 1 && GameState.isMoved()) {
                    if (gs.onBoardSlot) {
                        gs.dragImage = gs.hoverButton.image;
                        gs.hoverButton.visible = false;
                    } else if (gs.onPlayerSlot) {
                        gs.dragImage = gs.hoverButton.image;
                        if (gs.hoverSlotButton != null) {
                            gs.dragShadow = gs.hoverSlotButton.image;
                            gs.hoverSlotButton.visible = false;
                        }
                        gs.hoverButton.visible = false;
                        gs.dragGem = (Hero) GemSlots.get(gs.hero.gems, gs.selectedIndex);
                    } else {
                        gs.dragImage = gs.hoveredSlot.mainSprite.image;
                        if (gs.hoveredSlot.effectSprite != null) {
                            gs.dragShadow = gs.hoveredSlot.effectSprite.image;
                            gs.hoverSlotButton.visible = false;
                        }
                        gs.hoverButton.visible = false;
                        gs.dragGem = gs.hoveredSlot.stage;
                    }
                    gs.stage = 2;
                }
                // 松手：按拖拽来源处理放下位置
                if (GameState.isReleasedNow(134217728)) {
                    if (gs.stage == 2) {
                        // Crystal drop. A bag gem under the pointer gets the upgrade dialog unless
                        // it is at max level; otherwise a socketed gem under the pointer does,
                        // with merging set. The icon is kept while a dialog is up, and the confirm
                        // or cancel command finishes the job.
                        if (gs.onBoardSlot) {
                            boolean keepDragImage = false;
                            boolean handled = false;
                            int count = gs.gemBag.secondaryGrid.size();
                            for (int i = 0; i < count && gs.phase != 2; i++) {
                                StageSlotScene slot = (StageSlotScene) gs.socketBoard.sprites.get(i);
                                if (GameState.isPointerHit(Sprite.getGlobalX(slot), Sprite.getGlobalY(slot),
                                        slot.screenWidth, slot.screenHeight)) {
                                    if (slot.stage != null) {
                                        gs.sourceGem = slot.stage;
                                        if (gs.sourceGem.isMaxLevel()) {
                                            showMaxLevelMessage();
                                        } else {
                                            gs.boardIndex = i;
                                            gs.showUpgradeDialog();
                                            keepDragImage = true;
                                            handled = true;
                                        }
                                    }
                                    break;
                                }
                            }
                            if (Arrays.invert(handled)) {
                                int unlocked = gs.getUnlockedSlots();
                                for (int i = 0; i < unlocked; i++) {
                                    BattleSlotScene slot = (BattleSlotScene) gs.slots.get(i);
                                    if (GameState.isPointerHit(slot.posX + gs.layout.offsetX,
                                            slot.posY + gs.layout.offsetY, slot.screenWidth, slot.screenHeight)) {
                                        Hero slotGem = slot.data.stage;
                                        if (slotGem != null) {
                                            gs.sourceGem = slotGem;
                                            if (gs.sourceGem.isMaxLevel()) {
                                                showMaxLevelMessage();
                                                break;
                                            }
                                            gs.selectedSlot = slot;
                                            gs.merging = true;
                                            gs.showUpgradeDialog();
                                            keepDragImage = true;
                                            handled = true;
                                            break;
                                        }
                                        // An empty socket also ends the search, so the overlay
                                        // reappears and the icon is dropped.
                                        gs.onBoardSlot = false;
                                        break;
                                    }
                                }
                            }
                            if (Arrays.invert(handled)) {
                                gs.hoverButton.visible = true;
                            }
                            if (Arrays.invert(keepDragImage)) {
                                gs.dragImage = null;
                            }
                        } else if (gs.onPlayerSlot) {
                            gs.layout.nodeAt(16);
                            Rect2 furnace = gs.layout.boundsFor(16);
                            boolean smelting;
                            boolean handled;
                            if (GameState.isPointerHit(furnace.x, furnace.y, furnace.width, furnace.height)) {
                                gs.showSmeltDialog();
                                smelting = true;
                                handled = true;
                            } else {
                                smelting = false;
                                handled = false;
                            }
                            boolean swapped = false;
                            int count = gs.gemBag.secondaryGrid.size();
                            for (int i = 0; i < count; i++) {
                                StageSlotScene slot = (StageSlotScene) gs.socketBoard.sprites.get(i);
                                if (GameState.isPointerHit(Sprite.getGlobalX(slot), Sprite.getGlobalY(slot),
                                        slot.screenWidth, slot.screenHeight)) {
                                    gs.hoverButton.visible = true;
                                    if (gs.hoverSlotButton != null) {
                                        gs.hoverSlotButton.visible = true;
                                    }
                                    // An empty bag cell takes the gem and empties its socket. An
                                    // occupied cell swaps with it, provided the bag gem does not
                                    // duplicate an affix of any other socketed gem; the dragged
                                    // gem is excluded since it is leaving.
                                    if (slot.stage == null) {
                                        GemSlots.remove(gs.hero.gems, gs.selectedIndex);
                                        gs.gemBag.secondaryGrid.setAt(i, gs.dragGem);
                                        gs.dragSlot.data.stage = null;
                                        gs.queueRefresh();
                                        handled = true;
                                    } else if (Arrays.invert(gs.checkDuplicateGem(slot.stage, gs.dragGem))) {
                                        GemSlots.remove(gs.hero.gems, gs.selectedIndex);
                                        gs.merging = false;
                                        gs.gemBag.secondaryGrid.setAt(i, gs.dragGem);
                                        gs.dragSlot.data.stage = slot.stage;
                                        GemSlots.put(gs.hero.gems, gs.selectedIndex, slot.stage);
                                        gs.hoverButton.visible = true;
                                        gs.queueRefresh();
                                        swapped = true;
                                    }
                                    break;
                                }
                            }
                            if (Arrays.invert(handled)) {
                                int unlocked = gs.getUnlockedSlots();
                                for (int i = 0; i < unlocked; i++) {
                                    BattleSlotScene slot = (BattleSlotScene) gs.slots.get(i);
                                    if (gs.selectedIndex != i && GameState.isPointerHit(slot.posX + gs.layout.offsetX,
                                            slot.posY + gs.layout.offsetY, slot.screenWidth, slot.screenHeight)) {
                                        Hero target = slot.data.stage;
                                        gs.hoverButton.visible = true;
                                        if (gs.hoverSlotButton != null) {
                                            gs.hoverSlotButton.visible = true;
                                        }
                                        // An occupied target socket swaps gems with the source
                                        // socket, in both hero.gems and the two data objects.
                                        if (target != null) {
                                            GemSlots.remove(gs.hero.gems, gs.selectedIndex);
                                            gs.dragSlot.data.stage = slot.data.stage;
                                            slot.data.stage = gs.dragGem;
                                            GemSlots.put(gs.hero.gems, gs.selectedIndex, gs.dragSlot.data.stage);
                                            GemSlots.put(gs.hero.gems, i, gs.dragGem);
                                            gs.queueRefresh();
                                            swapped = true;
                                            break;
                                        }
                                        // Moving to an empty socket hands the source's data object
                                        // to the target with its slotIndex renumbered, sets its
                                        // gem, then gives the source a new empty, active data
                                        // object. For example, moving from socket 1 to socket 4
                                        // leaves data with slotIndex 40 on socket 4 and a new
                                        // slotIndex 20 record on socket 1.
                                        GemSlots.remove(gs.hero.gems, gs.selectedIndex);
                                        BattleSlotScene source = (BattleSlotScene) gs.slots.get(gs.selectedIndex);
                                        source.data.slotIndex = (i + 1) * 10;
                                        slot.bindData(source.data);
                                        source.data.stage = gs.dragGem;
                                        SceneSlotData empty = new SceneSlotData();
                                        empty.slotIndex = (gs.selectedIndex + 1) * 10;
                                        empty.active = true;
                                        empty.stage = null;
                                        source.bindData(empty);
                                        GemSlots.put(gs.hero.gems, i, gs.dragGem);
                                        gs.queueRefresh();
                                        handled = true;
                                        break;
                                    }
                                }
                            }
                            // When no target took the gem, it is written back to its own socket
                            // and the pressed sprites are shown again.
                            if (Arrays.invert(handled)) {
                                if (!swapped) {
                                    GemSlots.put(gs.hero.gems, gs.selectedIndex, gs.dragGem);
                                }
                                gs.sourceGem = null;
                                gs.mergeTarget = null;
                                gs.hoverButton.visible = true;
                                if (gs.hoverSlotButton != null) {
                                    gs.hoverSlotButton.visible = true;
                                }
                            }
                            // A pending smelt keeps dragGem and the icons for the dialog's command
                            // handlers.
                            if (Arrays.invert(smelting)) {
                                gs.dragShadow = null;
                                gs.dragImage = null;
                                gs.dragGem = null;
                            }
                            gs.hoveredSlot = null;
                        } else {
                            gs.layout.nodeAt(16);
                            Rect2 furnace = gs.layout.boundsFor(16);
                            boolean smelting;
                            boolean handled;
                            if (gs.phase == 0 && GameState.isPointerHit(furnace.x, furnace.y,
                                    furnace.width, furnace.height)) {
                                gs.showSmeltDialog();
                                smelting = true;
                                handled = true;
                            } else {
                                smelting = false;
                                handled = false;
                            }
                            if (!handled) {
                                gs.hoverButton.visible = true;
                                if (gs.hoverSlotButton != null) {
                                    gs.hoverSlotButton.visible = true;
                                }
                            }
                            boolean swapped = false;
                            int count = gs.gemBag.secondaryGrid.size();
                            for (int i = 0; i < count; i++) {
                                StageSlotScene slot = (StageSlotScene) gs.socketBoard.sprites.get(i);
                                if (GameState.isPointerHit(Sprite.getGlobalX(slot), Sprite.getGlobalY(slot),
                                        slot.screenWidth, slot.screenHeight) && i != gs.selectedIndex) {
                                    // Moves or swaps within the bag only edit secondaryGrid; a
                                    // plain move sends nothing, and a swap sends through the
                                    // fallback below.
                                    if (slot.stage == null && Arrays.invert(gs.canPlace)) {
                                        gs.gemBag.secondaryGrid.setAt(gs.selectedIndex, (Hero) null);
                                        gs.gemBag.secondaryGrid.setAt(i, gs.dragGem);
                                        handled = true;
                                        break;
                                    }
                                    if (slot.stage != null) {
                                        gs.gemBag.secondaryGrid.setAt(gs.selectedIndex, (Hero) null);
                                        gs.gemBag.secondaryGrid.setAt(gs.selectedIndex, slot.stage);
                                        gs.gemBag.secondaryGrid.setAt(i, gs.dragGem);
                                        swapped = true;
                                        break;
                                    }
                                }
                            }
                            if (Arrays.invert(handled)) {
                                int unlocked = gs.getUnlockedSlots();
                                for (int i = 0; i < unlocked; i++) {
                                    BattleSlotScene slot = (BattleSlotScene) gs.slots.get(i);
                                    if (GameState.isPointerHit(slot.posX + gs.layout.offsetX,
                                            slot.posY + gs.layout.offsetY, slot.screenWidth, slot.screenHeight)) {
                                        Hero current = (Hero) GemSlots.get(gs.hero.gems, i);
                                        // An occupied socket swaps with the bag gem when the
                                        // incoming gem would not duplicate another socketed gem's
                                        // affix (the replaced gem excluded). An empty socket takes
                                        // it only if it duplicates none.
                                        if (current != null) {
                                            if (Arrays.invert(gs.checkDuplicateGem(gs.dragGem, slot.data.stage))) {
                                                gs.gemBag.secondaryGrid.setAt(gs.selectedIndex, (Hero) null);
                                                gs.gemBag.secondaryGrid.setAt(gs.selectedIndex, current);
                                                GemSlots.put(gs.hero.gems, i, gs.dragGem);
                                                slot.data.stage = gs.dragGem;
                                                swapped = true;
                                            }
                                            break;
                                        }
                                        if (Arrays.invert(gs.checkDuplicateGem(gs.dragGem, (Hero) null))) {
                                            gs.gemBag.secondaryGrid.setAt(gs.selectedIndex, (Hero) null);
                                            gs.selectedSlot = slot;
                                            GemSlots.put(gs.hero.gems, i, gs.dragGem);
                                            gs.selectedSlot.data.stage = gs.dragGem;
                                            gs.queueRefresh();
                                            handled = true;
                                        }
                                        break;
                                    }
                                }
                            }
                            // Unless a target took it, a swap still sends the change, while a
                            // failed drop puts the gem back in its bag cell.
                            if (!handled) {
                                if (swapped) {
                                    gs.queueRefresh();
                                } else {
                                    gs.gemBag.secondaryGrid.setAt(gs.selectedIndex, gs.dragGem);
                                }
                                gs.sourceGem = null;
                                gs.mergeTarget = null;
                            }
                            if (Arrays.invert(smelting)) {
                                gs.dragImage = null;
                                gs.dragShadow = null;
                                gs.dragGem = null;
                            }
                            gs.hoveredSlot = null;
                        }
                    }
                    // Every release returns to idle, whatever the source or outcome.
                    gs.stage = 0;
                }
                switch (command) {
                    case 1:
                        game.playerStats.playSound(0);
                        // Pending gem updates are flushed before the screen closes, so queued pets
                        // are not lost.
                        gs.flushRefresh(true);
                        gs.openDetail();
                        break;
                    case 6:
                        {
                            game.playerStats.playSound(0);
                            gs.flushRefresh(true);
                            // Opens the pet detail for the current hero and closes this screen.
                            // The detail page pages through the list it is given; here that is
                            // the current hero alone.
                            ObjectList detailPets = new ObjectList();
                            PetHolder holder = new PetHolder();
                            holder.pet = gs.hero;
                            detailPets.add(holder);
                            PetScene detail = new PetScene();
                            detail.open(gs.hero, detailPets, null);
                            gs.openDetail();
                            break;
                        }
                    case 19:
                        showTip(new Text("`cfff100\u683c\u6321\uff1a`C\u683c\u6321\u5bf9\u65b9\u7684\u653b\u51fb\uff0c\u964d\u4f4e\u53d7\u5230\u7684\u4f24\u5bb3\u3002 |`cfff100\u95ea\u907f\uff1a`C\u8eb2\u5f00\u5bf9\u65b9\u7684\u653b\u51fb\u3002 |`cfff100\u66b4\u51fb\uff1a`C\u589e\u52a0\u653b\u51fb\u4f24\u5bb3\u3002 |`cfff100\u5fc5\u6740\uff1a`C\u589e\u52a0\u66b4\u51fb\u7684\u4f24\u5bb3\u503c\u3002 |`cfff100\u6c14\u52bf\uff1a`C\u6c14\u52bf\u6ee1\u4e86\u53ef\u4ee5\u91ca\u653e\u7edd\u6280\u3002 |`cfff100\u97e7\u6027\uff1a`C\u964d\u4f4e\u88ab\u66b4\u51fb\u7684\u51e0\u7387\u3002 |`cfff100\u7834\u51fb\uff1a`C\u964d\u4f4e\u5bf9\u65b9\u683c\u6321\u7684\u51e0\u7387\u3002 |`cfff100\u547d\u4e2d\uff1a`C\u964d\u4f4e\u5bf9\u65b9\u95ea\u907f\u7684\u51e0\u7387\u3002"),
                                gs.layout.boundsFor(command), 32);
                        break;
                    case 26:
                        {
                            game.playerStats.playSound(0);
                            // Lists the pet's gem total, then one line per socketed gem with its
                            // name, level and power, with newlines only between gems.
                            ObjectList gems = gs.hero.gems.values();
                            Text summary = new Text().concat("`cffffff宝石总能：")
                                    .appendInt(gs.hero.toMessage().getFighterSum()).concat("\n");
                            int count = gems.size();
                            for (int i = 0; i < count; i++) {
                                Hero gem = (Hero) gems.get(i);
                                HeroConfig config = gem.getConfig();
                                summary = summary.concatText(gem.getColorPrefix().concatText(config.getName())
                                        .concat(" Lv.").appendInt(gem.getLevelIndex())
                                        .concat("  `cff0000").appendInt(gem.getPower()));
                                if (i < count - 1) {
                                    summary = summary.concat("\n");
                                }
                            }
                            showTip(summary, gs.layout.boundsFor(command), 32);
                            break;
                        }
                    case 27:
                        {
                            game.playerStats.playSound(0);
                            // Next and previous stay within 0 and the last index, then showHero
                            // repaints for the new pet.
                            int last = gs.heroes.size() - 1;
                            if (gs.heroPage < last) {
                                gs.heroPage++;
                                gs.showHero((Pet) gs.heroes.get(gs.heroPage));
                            }
                            break;
                        }
                    case 28:
                        game.playerStats.playSound(0);
                        if (gs.heroPage > 0) {
                            gs.heroPage--;
                            gs.showHero((Pet) gs.heroes.get(gs.heroPage));
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Runs after the drag handling, so the children's input is handled after this screen's
        // own.
        Scene.handleInput(gs);
    }

    /**
     * Shows the gem's description with alignment 16 over the socket's on-screen rectangle. It is
     * static, so it needs no screen instance.
     */
    public static void showGemTooltip(Hero gem, Rect2 bounds) {
        showTip(gem.getDescription(), bounds, 16);
    }

}
