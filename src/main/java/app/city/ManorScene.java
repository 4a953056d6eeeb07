/*
 * Runs the 27 by 27 isometric manor map: it holds a grid of tile entries, places, lifts, moves,
 * upgrades and harvests buildings on it, and converts between tile, world and screen coordinates.
 * Each frame updateTree applies any pending state from userFlags to userData and then runs the
 * input and tile logic for that state, while draw paints parallax background pictures around the
 * scene's sprites and keeps the camera in step with the zoom set by setViewScale. The grid
 * (tileRows), the selector's selected unit, the remembered tile touchX/touchY and the ring menu
 * buildMenu are shared by almost every method. State 0 loads the own or a friend's manor and
 * always moves on to state 1. While the own manor is shown it also spawns floating trade offers
 * and treasure chests and reports new buildings to the server.
 */
package app.city;

import app.GameSession;
import app.GameState;
import app.action.VillageScene;
import app.config.ConfigNode;
import app.crop.CropList;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.player.PlayerEntry;
import app.entry.PlayerHolder;
import app.farm.PetItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.IndexedNode;
import app.layout.ImageDrawNode;
import app.layout.ImageView2;
import app.layout.PageList;
import app.layout.TextNode;
import app.map2.TreasureManager;
import app.object.MapObject;
import app.object.ObjectConfig;
import app.object.ObjectManager;
import app.player.AttrBonus;
import app.player.PlayerStats;
import app.platform.Arrays;
import app.platform.AppUtil;
import app.platform.ByteBuffer;
import app.platform.Conversions;
import app.platform.DateTime;
import app.platform.IntHolder;
import app.platform.IntList;
import app.platform.IntPair;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Painter;
import app.platform.Picture;
import app.platform.Position;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import app.sprite.FrameInfo;
import app.sprite.Tile;
import app.sprite.TileMap;
import app.state.village.AcceptTradeBehavior;
import app.state.village.Behavior;
import app.state.village.VillageBehavior;
import app.state.walk.IdleTask;
import app.state.walk.UnitAction;
import app.state.walk.UpgradeTask;
import app.ui.treasure.TreasureScene;
import app.village.ring.RingLayout;
import app.village12.ManorApi;
import app.village12.TradeRequest;
import game.animation.MoveAnimation;
import game.scene2.PlayScene;
import game.stage.task.BobTask;
import game.stage.task.CenterOnScreenTask;
import game.stage.task.FadeTask;
import game.stage.task.ObjectiveWatchTask;
import game.stage.task.PopupTask;
import game.stage.task.TargetFollowTask;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * The inherited userData field holds the current state and userFlags holds the next one, or -1 for
 * none. In updateTree, state 0 loads buildings, 1 is plain browsing, 6 previews a new building
 * from the selector, 12 lifts an existing building to move it, and 23 previews an upgrade. States
 * -1 and 0 skip tile updates and taps.
 */
public final class ManorScene extends Scene {
    public ObjectManager manorView;
    public RingLayout buildMenu;
    public AnimationCursor sideMenuBoard;
    public AnimationCursor bottomBoard;
    /**
     * Gives the influence between buildings: collectBuildings returns the buildings within reach
     * of a tile, keyed by object id as text, and countInfluence returns the total a building
     * receives at a tile; refreshNeighbors and createBuilding both rely on it.
     */
    public InfluenceCalc grid;

    /**
     * 瓦片缓存
     */
    public TileMap spriteCache;
    /**
     * Four background pictures read lazily in draw the first time spriteCache reports isDone;
     * bgImage to bgImage3 are painted before the scene's sprites and bgImage4 after them, so it
     * covers the buildings.
     */
    public Picture bgImage;
    public Picture bgImage2;
    public Picture bgImage3;
    public Picture bgImage4;
    /**
     * Frame counter for state 1: updateTree resets it to 0 whenever it applies a new state and
     * increases it once per frame only in state 1, and a treasure chest spawns whenever it reaches
     * 3599 modulo 3600.
     */
    public int zoomLevel;

    /**
     * 光标选择器
     */
    public CursorController selector;
    /**
     * 上一次操作的位置
     */
    public int touchX;
    public int touchY;
    /**
     * 视图相机
     */
    public VillageRenderer camera;
    public CropList hoverInfo;
    public ObjectList tileEffects;
    /**
     * 飘动的交易/宝箱对象
     */
    public ObjectList overlays;
    /**
     * 27 rows indexed by tile y, each a list of 27 entries indexed by tile x. A null entry is
     * closed land, an IdleTask is free land, a building's UnitAction sits on its anchor tile, and
     * every other tile of its footprint keeps its entry with linked pointing at that anchor.
     */
    public ObjectList tileRows;
    public ObjectList tileLayerA;
    public ObjectList tileLayerB;
    public PlayerEntry mapData;
    public app.sprite.Sprite cursorMarker;
    /**
     * Set when a tap on a building's icon was handled in this frame, so the general tap later in
     * updateTree does not act on the same touch; cleared at the start of the state logic in every
     * updateTree.
     */
    public boolean dirty;
    public DateTime menuBar;

    /**
     * Zoom as a percentage of 2160/2160; updateCamera recomputes it from the camera only while no
     * pinch is active, so during a pinch the gesture scale is applied to the value taken just
     * before the pinch began.
     */
    public int zoomPercent;
    public PageList panel;
    /**
     * listenerA is notified by setViewScale after the scene width changes; listenerB is notified
     * with an IntHolder of 0 on every updateCamera call.
     */
    public FinishHandler listenerA;
    public FinishHandler listenerB;
    public FinishHandler listenerC;
    /**
     * 最小缩放基准
     */
    public int frameTick;
    public boolean ready;
    public boolean enabled;
    /**
     * 0 自己的庄园，1 访问好友庄园
     */
    public byte mode;
    public boolean paused2;
    public boolean busy;

    public ManorScene() {
        tileEffects = null;
        overlays = null;
        tileRows = null;
        tileLayerA = null;
        tileLayerB = null;
        cursorMarker = null;
        game.serverLogic.pushPak();
        // With a cell count of 1080 this is 1080 * 110 / 2160 = 55, so setViewScale keeps the zoom
        // at or above 55 percent of its denominator.
        frameTick = Screen.getCellCount() * 110 / 2160;
        ready = true;
        overlays = new ObjectList();
        tileRows = new ObjectList();
        // The island's closed tiles (the "islandforbiddenzone" resource), read once per run.
        if (game.mapData == null) {
            game.mapData = new IslandForbiddenZones();
        }
        // Rows are built by y (i1) and columns by x (i2), matching the tileRows[y][x] lookups
        // elsewhere; each free tile gets its own IdleTask so later code can tell buildable land
        // (non-null) from closed land (null).
        for (int i1 = 0; i1 < 27; i1++) {
            ObjectList row = new ObjectList();
            row.setSize(27);
            for (int i2 = 0; i2 < 27; i2++) {
                if (game.mapData.isPositionFree(i2, i1)) {
                    row.setAt(i2, new IdleTask());
                } else {
                    row.setAt(i2, null);
                }
            }
            tileRows.add(row);
        }
        tileLayerB = new ObjectList();
        enabled = false;
        // mode follows playerHolder.isReady(): ready gives 0, which the rest of the class treats
        // as the own manor when saving zoom, spawning trade offers and chests and loading from
        // game.farmNpcs.
        if (game.playerHolder.isReady()) {
            mode = 0;
        } else {
            mode = 1;
        }
    }

    /**
     * 刷新相邻格子产出百分比
     */
    private void refreshNeighbors(UnitAction unit, int x, int y) {
        if (unit != null) {
            MapObject obj = unit.data;
            ObjectConfig cfg = obj.config;
            // Only a kind 4 config with a positive level changes its neighbours' preview values; a
            // missing config, any other kind or level 0 returns without touching anything.
            if (cfg == null || cfg.kind == 1 || cfg.kind != 4 || cfg.level <= 0) {
                return;
            }
            // First pass, around the candidate tile (x, y): each building within reach gets
            // reserved set to the influence countInfluence already gives it plus this building's
            // level, and its task 2 is switched on to show the change.
            ObjectMap influence = grid.collectBuildings(obj, x, y);
            ObjectList neighbors = influence.values();
            int count = neighbors.size();
            if (count > 0) {
                for (int i3 = 0; i3 < count; i3++) {
                    UnitAction n1 = (UnitAction) neighbors.get(i3);
                    PetItem pet = (PetItem) n1.data;
                    if (pet != null) {
                        pet.reserved = grid.countInfluence(pet, pet.x, pet.y);
                        pet.reserved += cfg.level;
                        UnitAction.setTaskActive(n1, 2, true);
                    }
                }
            }
            // Second pass, around the selected unit's param/extra, which case 12 and case 23 of
            // updateTree fill with the tile the building came from. Buildings also reached from
            // the new tile get reserved reset to getState(); the others get their plain influence
            // count and task 2 switched on. selector.selected must be non-null here.
            UnitAction c1 = selector.selected;
            int phase = c1.param;
            int frames = c1.extra;
            ObjectList list2 = grid.collectBuildings(obj, phase, frames).values();
            int count2 = list2.size();
            if (count2 > 0) {
                for (int i3 = 0; i3 < count2; i3++) {
                    UnitAction n2 = (UnitAction) list2.get(i3);
                    PetItem pet2 = (PetItem) n2.data;
                    if (pet2 != null) {
                        if (influence.hasKey(Text.fromInt(pet2.objectId))) {
                            pet2.reserved = pet2.getState();
                        } else {
                            pet2.reserved = grid.countInfluence(pet2, pet2.x, pet2.y);
                            UnitAction.setTaskActive(n2, 2, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts the sprite at the screen point tileToScreen gives for tile (x, y), with a z of 0.
     */
    public static void placeAt(app.sprite.Sprite sprite, int x, int y) {
        Position pos = tileToScreen(x, y);
        sprite.setPosition(pos.x, pos.y, 0);
    }

    /**
     * Checks only that every tile of the w by h rectangle starting at (x, y) lies inside the 27 by
     * 27 grid; it returns false at the first tile outside and true otherwise, also when w or h is
     * zero or negative. Occupancy is left to canPlaceBuilding.
     */
    public static boolean canPlaceArea(int x, int y, int w, int h) {
        boolean result = false;
        for (int i5 = 0; i5 < w; i5++) {
            for (int i6 = 0; i6 < h; i6++) {
                if (!inBounds(x + i5, y + i6)) {
                    return result;
                }
            }
        }
        return true;
    }

    /**
     * Isometric projection of a tile's top corner: each step in x moves 40 right and 20 down, each
     * step in y 40 left and 20 down, and tile (0, 0) sits at x 1080. Tile (3, 1) gives x (3 - 1) *
     * 40 + 1080 = 1160 and y (3 + 1 + 1) * 20 = 100; tile (26, 26) gives (1080, 1060).
     */
    public static Position tileToScreen(int tx, int ty) {
        Position pos = new Position();
        pos.x = (tx - ty) * 80 / 2 + 1080;
        pos.y = (tx + ty + 1) * 20 + 0;
        return pos;
    }

    /**
     * Turns a unit's origin back into tile coordinates: the origin is shifted so x 1080 becomes 0,
     * then x + 2y and 2y - x, the same two sums worldToTile divides by 80, are passed to
     * Arrays.isoToTile. For an origin of (1160, 100) the sums are 280 and 120.
     */
    private static Position unitToScreen(UnitAction unit) {
        int n1 = unit.originX;
        int o1 = unit.originY;
        Position p1 = new Position();
        p1.x = n1 - 1080;
        p1.y = o1 + 0;
        Position p2 = new Position();
        int i1 = p1.x + p1.y * 2;
        int i2 = p1.y * 2 - p1.x;
        p2.x = Arrays.isoToTile(i1);
        p2.y = Arrays.isoToTile(i2);
        return p2;
    }

    /**
     * Queues a BobTask on the parent scene that runs for 5 frames (4 plus one); its update() is
     * called once before it is handed to addPending. Called after a building lands in
     * createBuilding and confirmMove.
     */
    private void spawnBob() {
        BobTask bob = new BobTask();
        bob.target = parent;
        bob.elapsed = 0;
        bob.startFrame = 0;
        bob.duration = 4;
        bob.duration++;
        bob.update();
        Sprite.addPending(this, bob);
    }

    private void updateCamera() {
        // During a pinch the new width is the gesture scale times zoomPercent over 10000, e.g. a
        // scale of 15000 at zoomPercent 100 gives 150, passed as 150/100; setViewScale is skipped
        // when the value is unchanged.
        if (app.platform.GameState.isPinching()) {
            int i1 = app.platform.GameState.getPinchScale() * zoomPercent / 10000;
            if (i1 != zoomPercent) {
                setViewScale(i1, 100);
            }
        } else {
            zoomPercent = camera.zoomNum * 100 / camera.zoomDen;
        }
        // Only one of the three keys applies per call. Keys 16 and 64 step the camera numerator by
        // 40 out of 2160 and key 32 snaps to 2160/2160; setViewScale clamps the result, so 2160 +
        // 40 comes back as 2160.
        if (app.platform.GameState.wasDown(16)) {
            camera.zoomNum -= 40;
            setViewScale(camera.zoomNum, 2160);
        } else if (app.platform.GameState.wasDown(64)) {
            camera.zoomNum += 40;
            setViewScale(camera.zoomNum, 2160);
        } else if (app.platform.GameState.isDownNow(32)) {
            setViewScale(2160, 2160);
        }
        if (listenerB != null) {
            IntHolder holder = new IntHolder();
            holder.value = 0;
            listenerB.detach(holder);
        }
    }

    public static boolean inBounds(int x, int y) {
        return x >= 0 && y >= 0 && x < 27 && y < 27;
    }

    /**
     * 获取格子状态信息
     */
    private UnitAction getTileBuilding(int x, int y) {
        // Returns the raw grid entry or null for any tile outside 0 to 26, so callers can pass
        // unchecked coordinates; a footprint tile returns its own entry, not the building it
        // belongs to (getSelectableAt follows linked).
        return x < 27 && y < 27 && y >= 0 && x >= 0 ? (UnitAction) ((ObjectList) tileRows.get(y)).get(x) : null;
    }

    /**
     * 根据名称查询子对象
     */
    @Override
    public Sprite findChild(Text text, boolean flag) {
        return Scene.findSprite(this, text, flag);
    }

    /**
     * 获取指定建筑在屏幕上的区域
     */
    @Override
    public Rect2 getImage(int i1) {
        // Finds the anchor whose object id equals i1 and returns its footprint rectangle on
        // screen, or null for id -1, for an unknown id, or while the building's sprite model is
        // not done.
        switch (i1) {
            case -1:
                break;
            default:
                int rowCount = tileRows.size();
                for (int i2 = 0; i2 < rowCount; i2++) {
                    ObjectList row = (ObjectList) tileRows.get(i2);
                    int colCount = row.size();
                    for (int i3 = 0; i3 < colCount; i3++) {
                        UnitAction unit = (UnitAction) row.get(i3);
                        if (unit != null && unit.data != null && unit.data.objectId == i1) {
                            if (unit.sprite.model.isDone()) {
                                int a1 = unit.data.getStage();
                                IntPair ac1 = unit.data.getPoint(a1);
                                // Footprint (w, h) becomes a box w * 40 wide and h * 20 high; its
                                // left edge is w * 20 left of the sprite cell and its top is (h -
                                // 1) * 20 minus half the height below it. For a 2 by 2 building
                                // that is 80 by 40 at (cellX - 40, cellZ), then scaled by the
                                // camera.
                                Rect2 rect = new Rect2();
                                rect.width = ac1.first * 80 / 2;
                                rect.height = ac1.second * 40 / 2;
                                rect.x = unit.sprite.cellX - ac1.first * 80 / 4;
                                rect.y = unit.sprite.cellZ + (ac1.second - 1) * 20 - rect.height / 2;
                                rect.x = camera.toScreenX(rect.x);
                                rect.y = camera.toScreenY(rect.y);
                                rect.width = camera.scaleLength(rect.width);
                                rect.height = camera.scaleLength(rect.height);
                                return rect;
                            }
                            return null;
                        }
                    }
                }
                break;
        }
        return null;
    }

    /**
     * 更新
     */
    @Override
    public void update() {
        // In the own manor the current zoom fraction is copied into the game settings every frame,
        // so it is kept whenever the scene is left.
        if (mode == 0) {
            game.maxLevelSetting = camera.zoomNum;
            game.maxSpaceSetting = camera.zoomDen;
        }
        Scene.resetSprites(this);
        game.serverLogic.popPak();
    }

    /**
     * 设置当前选中的格子
     */
    public void setScroll(int x, int y) {
        // ready is set in the constructor and no shown code clears it, so touchX/touchY follow
        // each call; every move of the tile cursor in this class passes through here or through
        // setup.
        if (ready) {
            touchX = x;
            touchY = y;
        }
    }

    /**
     * 播放获得奖励的飞出效果与数字
     */
    public void spawnWorkers(int index, int number, int x, int baseY, int offsetY, ManorScene scene, int workers) {
        int spriteType;
        // The first popup's direction is picked at random between 4 and 8 and the loop then
        // alternates it, so half of the workers go each way; each popup uses the bengbeng sprite
        // pak at (x, baseY, offsetY).
        if (game.random.nextInRange(0, 1) == 0) {
            spriteType = 4;
        } else {
            spriteType = 8;
        }
        for (int i6 = 0; i6 < workers; i6++) {
            PopupTask popup = new PopupTask();
            popup.velocity = index;
            popup.host = scene;
            popup.direction = spriteType;
            // maxFrames grows by 3 per popup (0, 3, 6, ...), staggering the six popups used by
            // createBuilding and harvestBuilding.
            popup.maxFrames = i6 * 3 + 0;
            Text name = new Text("bengbeng");
            popup.sprite = GameState.getInstance().serverLogic.getPak(name, null);
            popup.sprite.setPosition(x, baseY, offsetY);
            popup.step = Conversions.randomOffset(-3);
            popup.prevPhase = Conversions.random(0, 800);
            popup.update();
            Sprite.addPending(this, popup);
            if (spriteType == 8) {
                spriteType = 4;
            } else {
                spriteType = 8;
            }
        }
        // Only a positive number gets a label: a copy of sideMenuBoard shows picture number index
        // of child group 1 at node 2 and the number at node 1, held above the drop point by
        // offsetY and faded in over 20 frames.
        AnimationCursor anim = sideMenuBoard.copy();
        if (number > 0) {
            FadeTask fade = new FadeTask();
            fade.host = scene;
            fade.anchorX = x;
            fade.anchorY = baseY - offsetY;
            fade.holdFrames = 0;
            fade.target = anim;
            anim.refreshSize();
            ObjectList pics = anim.owner.getChildren(1);
            ((ImageDrawNode) anim.nodeAt(2)).image = (Picture) pics.get(index);
            Text numText = Text.fromInt(number);
            int len = numText.length();
            ((TextNode) anim.nodeAt(1)).setPaddedText(numText, '0');
            // The board widens by one digit picture plus one pixel per character, e.g. 250 with 12
            // pixel digits adds (12 + 1) * 3 = 39.
            anim.width = (short) ((((Picture) anim.owner.getChildren(2).get(0)).getWidth() + 1) * len + anim.width);
            fade.tick = 0;
            fade.duration = 10;
            fade.fadeInFrames = 20;
            fade.update();
            Sprite.addPending(this, fade);
        }
    }

    /**
     * 放置建筑
     */
    public void placeBuilding(UnitAction unit) {
        // The anchor tile must be inside the grid; a null unit or an outside anchor places nothing
        // at all.
        if (unit != null && unit.data.x < 27 && unit.data.y < 27 && unit.data.y >= 0 && unit.data.x >= 0) {
            ObjectList row = (ObjectList) tileRows.get(unit.data.y);
            UnitAction existing = getTileBuilding(unit.data.x, unit.data.y);
            // An occupied anchor or footprint tile is only logged with its coordinates; placement
            // carries on and overwrites the anchor entry and relinks the other tiles.
            if (existing != null) {
                if (existing.data != null) {
                    Text ae1 = new Text("该格已有建筑GX = $0 /GY = $1");
                    Text ae2 = Text.fromInt(unit.data.x);
                    Text ae3 = Text.fromInt(unit.data.y);
                    AppUtil.logDebug(ae1.replaceAll(game.tokenDollar0, ae2).replaceAll(game.tokenDollar1, ae3));
                } else if (existing.linked != null) {
                    Text ae1 = new Text("该格已经属于已有建筑GX = $0 /GY = $1");
                    Text ae2 = Text.fromInt(unit.data.x);
                    Text ae3 = Text.fromInt(unit.data.y);
                    AppUtil.logDebug(ae1.replaceAll(game.tokenDollar0, ae2).replaceAll(game.tokenDollar1, ae3));
                }
            }
            row.setAt(unit.data.x, unit);
            int a1 = unit.data.getStage();
            IntPair ac1 = unit.data.getPoint(a1);
            int i1 = unit.data.x + ac1.first;
            int i2 = unit.data.y + ac1.second;
            // Walks the whole footprint from the anchor. A 2 by 2 building at (5, 5) puts the unit
            // at (5, 5) and sets linked on the entries at (5, 6), (6, 5) and (6, 6); closed (null)
            // or outside tiles are skipped.
            for (int g1 = unit.data.x; g1 < i1; g1++) {
                for (int h1 = unit.data.y; h1 < i2; h1++) {
                    int i3 = 1;
                    if (g1 == unit.data.x && h1 == unit.data.y) {
                        i3 = 0;
                    }
                    if (i3 != 0) {
                        UnitAction tile = getTileBuilding(g1, h1);
                        if (tile != null) {
                            if (tile.data != null) {
                                Text ae1 = new Text("该格已有建筑GX = $0 /GY = $1");
                                Text ae2 = Text.fromInt(unit.data.x);
                                Text ae3 = Text.fromInt(unit.data.y);
                                AppUtil.logDebug(ae1.replaceAll(game.tokenDollar0, ae2).replaceAll(game.tokenDollar1, ae3));
                            } else if (tile.linked != null) {
                                Text ae1 = new Text("该格已经属于已有建筑GX = $0 /GY = $1");
                                Text ae2 = Text.fromInt(unit.data.x);
                                Text ae3 = Text.fromInt(unit.data.y);
                                Text ae4 = ae1.replaceAll(game.tokenDollar0, ae2).replaceAll(game.tokenDollar1, ae3);
                                AppUtil.logDebug(ae4);
                                AppUtil.logDebug(ae4);
                            }
                        }
                        UnitAction tile2 = getTileBuilding(g1, h1);
                        if (tile2 != null) {
                            tile2.linked = unit;
                        }
                    }
                }
            }
        }
    }

    /**
     * 添加子对象
     */
    @Override
    public void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public void addSprite(Sprite sprite, Actor actor) {
        Scene.addSprite(this, sprite, actor);
    }

    /**
     * 绘制步骤
     */
    @Override
    public void draw(Painter painter) {
        // The zoom is passed on in units of 1/10000, e.g. 1188/2160 gives 5500, and marked dirty
        // so the shared draw settings pick it up.
        game.nullDb.scaleW = camera.zoomNum * 10000 / camera.zoomDen;
        game.nullDb.scaleH = game.nullDb.scaleW;
        game.nullDb.dirty = true;
        int cellCount = Screen.getCellCount();
        int tileSize = Screen.getTileSize();
        int useImages = 0;
        // Background pictures are drawn only on wide-screen devices; otherwise a single solid fill
        // is drawn below.
        if (app.device.DeviceInfo.isWideScreen()) {
            useImages = 1;
            if (Screen.getHeight() > 480 && Screen.getWidth() > 480) {
                useImages = 1;
            }
        }
        if (useImages != 0) {
            // All four pictures are read together once: mask bytes 0, 1, 3 and 5 of the first cell
            // mask select tiles, and the width field of each tile's first frame is used as the
            // index into tileRefs.
            if (bgImage == null && spriteCache.isDone()) {
                ByteBuffer masks = (ByteBuffer) spriteCache.cellMasks.get(0);
                byte tileA = masks.byteAt(0);
                FrameInfo frameA = (FrameInfo) ((ObjectList) ((Tile) spriteCache.objects.get(tileA)).cells.get(0)).get(0);
                bgImage = (Picture) spriteCache.tileRefs.get(frameA.width);
                byte tileB = masks.byteAt(1);
                FrameInfo frameB = (FrameInfo) ((ObjectList) ((Tile) spriteCache.objects.get(tileB)).cells.get(0)).get(0);
                bgImage2 = (Picture) spriteCache.tileRefs.get(frameB.width);
                byte tileC = masks.byteAt(3);
                FrameInfo frameC = (FrameInfo) ((ObjectList) ((Tile) spriteCache.objects.get(tileC)).cells.get(0)).get(0);
                bgImage3 = (Picture) spriteCache.tileRefs.get(frameC.width);
                byte tileD = masks.byteAt(5);
                FrameInfo frameD = (FrameInfo) ((ObjectList) ((Tile) spriteCache.objects.get(tileD)).cells.get(0)).get(0);
                bgImage4 = (Picture) spriteCache.tileRefs.get(frameD.width);
            }
            if (bgImage != null) {
                int c1 = bgImage.getWidth();
                // The far layer is stretched so its width equals the cell count, the scale being
                // in 1/10000. A 540 pixel wide picture with a cell count of 1080 gets scale 20000
                // and is centred at x 540 and at half its scaled height, so its top edge sits at
                // 0.
                int i2 = cellCount * 10000 / c1;
                int g1 = bgImage.getHeight();
                int i3 = cellCount / 2;
                int i4 = g1 * cellCount / (c1 * 2);
                painter.drawPictureScaled(bgImage, i3, i4, 0, false, i2, i2, -1);
            }
            if (bgImage2 != null) {
                // When the parent's width reaches the cell count the layer is widened with the
                // zoom, from the cell count up to 120 percent of it at width 2160, and shifted
                // with parent.posX/posY over a smaller range than the scene, giving a parallax
                // effect.
                if (parent.screenWidth >= cellCount) {
                    int i2 = cellCount * 120 / 100;
                    int c1 = Arrays.interpolate(parent.screenWidth, cellCount, cellCount, 2160, i2);
                    int c2 = bgImage2.getWidth();
                    int i3 = c1 * 10000 / c2;
                    int i4 = bgImage2.getHeight() * c1 / c2;
                    int i5 = cellCount - parent.screenWidth;
                    int i6 = cellCount - c1;
                    int c3 = Arrays.interpolate(parent.posX, 0, 0, i5, i6);
                    int c4 = Arrays.interpolate(parent.posY, 0, 0, i5, i6);
                    int i7 = c3 + c1 / 2;
                    int i8 = c4 + i4 / 2;
                    painter.drawPictureScaled(bgImage2, i7, i8, 0, false, i3, i3, -1);
                } else {
                    int c1 = bgImage2.getWidth();
                    int i2 = cellCount * 10000 / c1;
                    int i3 = bgImage2.getHeight() * cellCount / c1;
                    int c2 = Arrays.interpolate(parent.posY, -100, -20, 0, 0);
                    int i4 = cellCount / 2;
                    int i5 = c2 + i3 / 2;
                    painter.drawPictureScaled(bgImage2, i4, i5, 0, false, i2, i2, -1);
                }
            }
            if (bgImage3 != null) {
                // Same scheme as bgImage2 but widened to 140 percent and lowered by a twentieth of
                // the parent's height (a tenth in the narrow branch), so it moves more than the
                // layer behind it.
                if (parent.screenWidth >= cellCount) {
                    int i2 = cellCount * 140 / 100;
                    int c1 = Arrays.interpolate(parent.screenWidth, cellCount, cellCount, 2160, i2);
                    int c2 = bgImage3.getWidth();
                    int i3 = c1 * 10000 / c2;
                    int i4 = bgImage3.getHeight() * c1 / c2;
                    int i5 = cellCount - parent.screenWidth;
                    int i6 = cellCount - c1;
                    int c3 = Arrays.interpolate(parent.posX, 0, 0, i5, i6);
                    int c4 = Arrays.interpolate(parent.posY, 0, 0, i5, i6);
                    int i7 = parent.screenHeight * 1 / 20 + c4;
                    int i8 = c3 + c1 / 2;
                    int i9 = i7 + i4 / 2;
                    painter.drawPictureScaled(bgImage3, i8, i9, 0, false, i3, i3, -1);
                } else {
                    int c1 = bgImage3.getWidth();
                    int i2 = cellCount * 10000 / c1;
                    int i3 = bgImage3.getHeight() * cellCount / c1;
                    int i4 = Arrays.interpolate(parent.posY, -100, -30, 0, 0) + parent.screenHeight * 1 / 10;
                    int i5 = cellCount / 2;
                    int i6 = i4 + i3 / 2;
                    painter.drawPictureScaled(bgImage3, i5, i6, 0, false, i2, i2, -1);
                }
            }
        } else {
            painter.fillScreen(-16758136);
        }
        int originX = Sprite.getGlobalX(this);
        int originY = Sprite.getGlobalY(this);
        // The camera is re-synced every frame to the scene's global position and to
        // screenWidth/2160, the width setViewScale computes, before any world sprite is drawn.
        camera.setOrigin(originX, originY);
        camera.setZoom(screenWidth, 2160);
        switch (userData) {
            case 0:
            case 1:
            case 6:
            case 12:
            case 23:
                if (app.device.DeviceInfo.isWideScreen()) {
                    // loopCount is used as the marker's colour here: it is multiplied by zOrder
                    // for this one draw and put back afterwards, so the stored value is never
                    // changed.
                    int zOrder = this.zOrder;
                    int blended = Painter.multiplyColor(cursorMarker.loopCount, zOrder);
                    int savedLoop = cursorMarker.loopCount;
                    cursorMarker.loopCount = blended;
                    int i3 = camera.worldX - camera.offsetX;
                    int i4 = camera.worldY - camera.offsetY;
                    cursorMarker.drawWithOffset(painter, camera.originX2, camera.originY2, i3, i4, camera.zoomNum, camera.zoomDen);
                    cursorMarker.loopCount = savedLoop;
                }
                break;
        }
        switch (userData) {
            case 0:
                camera.drawEffect(painter);
                break;
            case 1:
            case 6:
            case 12:
            case 23:
                camera.drawEffect(painter);
                break;
        }
        // In states 6, 12 and 23 the selected unit is not in the grid, so it is drawn here with
        // the hover target under it, followed by each of its tasks.
        switch (userData) {
            case 6:
            case 12:
            case 23:
                CursorController cursor = selector;
                if (cursor.selected != null) {
                    UnitAction sel = cursor.selected;
                    if (sel.sprite.visible) {
                        int i2 = cursor.view.camera.worldX - cursor.view.camera.offsetX;
                        int i3 = cursor.view.camera.worldY - cursor.view.camera.offsetY;
                        cursor.hoverTarget.drawWithOffset(painter, cursor.view.camera.originX2, cursor.view.camera.originY2, i2, i3, cursor.view.camera.zoomNum, cursor.view.camera.zoomDen);
                        sel.sprite.advanceLooped();
                        sel.sprite.drawWithOffset(painter, cursor.view.camera.originX2, cursor.view.camera.originY2, i2, i3, cursor.view.camera.zoomNum, cursor.view.camera.zoomDen);
                        int b2 = sel.tasks.size();
                        for (int i4 = 0; i4 < b2; i4++) {
                            StageTask task = (StageTask) sel.tasks.get(i4);
                            int z1 = cursor.hoverTarget.cellX;
                            int i5 = cursor.hoverTarget.cellZ;
                            task.draw(painter);
                        }
                    }
                }
                break;
        }
        Scene.drawScene(this, painter);
        // After the scene is drawn the ring menu is centred on the building it belongs to: the
        // floating selection if any, otherwise the building under touchX/touchY.
        if (buildMenu != null) {
            UnitAction target;
            if (selector.selected == null) {
                target = getSelectableAt(touchX, touchY);
            } else {
                target = selector.selected;
            }
            if (target != null) {
                int a2 = camera.toScreenX(target.sprite.cellX);
                int b2 = camera.toScreenY(target.sprite.cellZ);
                RingLayout menu = buildMenu;
                menu.posX = a2 - menu.screenWidth / 2;
                menu.posY = b2 - menu.screenHeight / 2;
            }
        }
        // The near layer is drawn last, over the buildings, widened up to 2592 at width 2160 and
        // pinned to the bottom of the view through Screen.getTileSize().
        if (useImages != 0 && bgImage4 != null) {
            if (parent.screenWidth >= cellCount) {
                int c2 = Arrays.interpolate(parent.screenWidth, cellCount, cellCount, 2160, 2592);
                int c3 = bgImage4.getWidth();
                int i2 = c2 * 10000 / c3;
                int i3 = bgImage4.getHeight() * c2 / c3;
                int i4 = cellCount - parent.screenWidth;
                int i5 = cellCount - c2;
                int c4 = Arrays.interpolate(parent.posX, 0, 0, i4, i5);
                int i6 = tileSize - parent.screenHeight - i4;
                int i7 = tileSize - parent.screenHeight;
                int c5 = Arrays.interpolate(parent.posY, i6, tileSize - i3 - i5, i7, tileSize - i3);
                int i8 = c4 + c2 / 2;
                int i9 = c5 + i3 / 2;
                painter.drawPictureScaled(bgImage4, i8, i9, 0, false, i2, i2, -1);
            } else {
                int c2 = bgImage4.getWidth();
                int i2 = cellCount * 10000 / c2;
                int i3 = bgImage4.getHeight() * cellCount / c2;
                int i4 = tileSize - parent.screenHeight + 100;
                int i5 = tileSize - parent.screenHeight;
                int c3 = Arrays.interpolate(parent.posY, i4, tileSize - i3 + 150, i5, tileSize - i3);
                int i6 = cellCount / 2;
                int i7 = c3 + i3 / 2;
                painter.drawPictureScaled(bgImage4, i6, i7, 0, false, i2, i2, -1);
            }
        }
    }

    /**
     * 是否可以放置建筑
     */
    public boolean canPlaceBuilding(int x, int y, MapObject obj) {
        // Every tile of the footprint for the object's current stage must be open land: inside the
        // grid (getTileBuilding gives null outside), non-null, with no building and no linked
        // anchor. A footprint of zero size passes.
        boolean result = false;
        IntPair ac1 = obj.getPoint(obj.getStage());
        int i3 = ac1.first + x;
        int i4 = y + ac1.second;
        for (; x < i3; x++) {
            for (int i5 = y; i5 < i4; i5++) {
                UnitAction tile = getTileBuilding(x, i5);
                if (tile == null || tile.data != null || tile.linked != null) {
                    return result;
                }
            }
        }
        return true;
    }

    /**
     * Converts a screen point to a tile and returns the data of the building covering it; null for
     * closed or outside tiles, and for a free tile the result is the IdleTask's own data.
     */
    public MapObject getLandAt(int i1, int i2) {
        Position w1 = worldToTile(i1, i2);
        UnitAction a_ = getSelectableAt(w1.x, w1.y);
        return a_ == null ? null : a_.data;
    }

    /**
     * Matches on config.index, the building type, not on the object id, and returns the first
     * match scanning rows from y 0 and each row from x 0.
     */
    public UnitAction getBuildingById(int id) {
        for (int i2 = 0; i2 < 27; i2++) {
            ObjectList row = (ObjectList) tileRows.get(i2);
            for (int i3 = 0; i3 < 27; i3++) {
                UnitAction unit = (UnitAction) row.get(i3);
                if (unit != null && unit.data != null && unit.data.config.index == id) {
                    return unit;
                }
            }
        }
        return null;
    }

    /**
     * 获取鼠标所在的瓦片
     */
    public Position getCursorTile(boolean z1) {
        // true clamps the tile to 0 to 26 through tileToWorld; false returns the unclamped tile,
        // which can lie outside the grid.
        int c1 = app.platform.GameState.getPointerX();
        int g1 = app.platform.GameState.getPointerY();
        return z1 ? tileToWorld(c1, g1) : worldToTile(c1, g1);
    }

    /**
     * 每帧逻辑更新
     */
    @Override
    public void updateTree() {
        // Finished overlays are removed first, walking backwards so removals do not skip entries;
        // the survivors then get canAct() in a second backward pass.
        for (int i1 = overlays.size() - 1; i1 >= 0; i1--) {
            if (((Behavior) overlays.get(i1)).finished) {
                overlays.removeAt(i1);
            }
        }
        for (int i1 = overlays.size() - 1; i1 >= 0; i1--) {
            ((Behavior) overlays.get(i1)).canAct();
        }
        Scene.updateScene(this);
        Scene.handleInput(this);

        // At most one of these keys is handled per frame; key 128 stops the later keys from being
        // checked.
        if (app.platform.GameState.isDownNow(512)) {
            game.saveBase.createScene(8, 1, false);
        } else if (app.platform.GameState.isDownNow(128)) {
            // 按下 128 时不处理其余按键
        } else if (app.platform.GameState.isDownNow(4)) {
            // Builds a PlayScene on view 69 centred on screen but never placed higher than y 28,
            // and lays five shaizi sprites around the centre of the board's bounds 4.
            PlayScene scene = new PlayScene();
            scene.callback = null;
            scene.resources.load(69, -1);
            scene.board = scene.resources.createView(69);
            scene.board.refreshSize();
            int i1 = (scene.screenWidth - scene.board.width) / 2;
            int i2 = (scene.screenHeight - scene.board.height) / 2;
            if (i2 < 28) {
                i2 = 28;
            }
            scene.board.offsetX = (short) i1;
            scene.board.offsetY = (short) i2;
            MoveAnimation anim = new MoveAnimation();
            MoveAnimation.start(anim, scene, false, 6, 0, 255);
            Sprite.startDrag(scene, anim, i1, i2, scene.board.width, scene.board.height);
            Text ae1 = new Text("shaizi");
            scene.bounds = scene.board.boundsFor(4);
            int a1 = scene.bounds.x;
            int i3 = scene.bounds.width / 2 + a1;
            int b1 = scene.bounds.y;
            int i4 = scene.bounds.height / 2 + b1;
            scene.pieces = new ObjectList();
            for (int i5 = 0; i5 < 5; i5++) {
                app.sprite.Sprite d_ = scene.game.serverLogic.getPak(ae1, null);
                scene.pieces.add(d_);
                // The offsets around that centre are (0, -20), (-30, -20), (+30, -20) for the top
                // three and (-20, +10), (+20, +10) for the bottom two.
                switch (i5) {
                    case 0:
                        d_.setCellPosition(i3, i4 - 20);
                        break;
                    case 1:
                        d_.setCellPosition(i3 - 30, i4 - 20);
                        break;
                    case 2:
                        d_.setCellPosition(i3 + 30, i4 - 20);
                        break;
                    case 3:
                        d_.setCellPosition(i3 - 20, i4 + 10);
                        break;
                    case 4:
                        d_.setCellPosition(i3 + 20, i4 + 10);
                        break;
                }
            }
        } else if (app.platform.GameState.isDownNow(8)) {
            game.saveBase.createScene(12, 1, false);
        } else if (app.platform.GameState.isDownNow(256)) {
            ObjectiveWatchTask f_ = new ObjectiveWatchTask();
            f_.init(this);
            Sprite.addPending(this, f_);
        }
        // These per-frame flags start each frame cleared; dirty is raised again only by an icon
        // tap below.
        paused2 = false;
        busy = false;
        dirty = false;
        int busyFlag;
        // busyFlag is taken from the state before any pending state is applied, so the frame that
        // leaves state 0 still skips taps and tile updates.
        switch (userData) {
            case -1:
            case 0:
                busyFlag = 0;
                break;
            default:
                busyFlag = 1;
        }
        // A pending state is applied once and userFlags goes back to -1; the setup below runs only
        // on the frame the state changes, and zoomLevel restarts at 0.
        if (userFlags != -1) {
            userData = userFlags;
            userFlags = -1;
            zoomLevel = 0;
            switch (userData) {
                case 0:
                    // Own manor: the scene reads game.player and game.farmNpcs directly and places
                    // each saved object into the grid.
                    if (mode == 0) {
                        mapData = game.player;
                        manorView = game.farmNpcs;
                        ObjectList b1 = game.farmNpcs.objects;
                        int b2 = b1.size();
                        for (int i2 = 0; i2 < b2; i2++) {
                            placeBuilding(UnitAction.create(this, (MapObject) b1.get(i2)));
                        }
                    } else {
                        // Friend's manor: an empty ObjectManager shares the own manor's configs
                        // and counts, and a request carrying the owner's uid and server id is sent
                        // with a VillageSyncHandler bound to this scene.
                        PlayerHolder x1 = game.playerHolder;
                        GameState u_ = GameState.getInstance();
                        x1.manor = new ObjectManager();
                        x1.manor.configs = u_.farmNpcs.configs;
                        x1.manor.counts = u_.farmNpcs.counts;
                        manorView = game.playerHolder.manor;
                        mapData = game.playerHolder.player;
                        VillageSyncHandler sync = new VillageSyncHandler();
                        sync.village = this;
                        ManorApi j1 = game.stateMachine.buildingHandler;
                        int o1 = game.playerHolder.player.uid;
                        Text j2 = game.playerHolder.player.serverId;
                        GameState u_1 = GameState.getInstance();
                        Text ae1 = new Text("manor");
                        Text ae2 = new Text("index");
                        Text ae3 = new Text("friend");
                        ConfigNode c_ = new ConfigNode();
                        Text ae4 = new Text();
                        ae4.setValue("ownerid");
                        c_.put(ae4, o1);
                        ae4.setValue("ownersid");
                        c_.put(ae4, j2);
                        u_1.stateMachine.sendRequest(u_1.stateMachine.baseHost, ae1, ae2, ae3, 1029, c_, false, false, true, sync);
                    }
                    // Whichever branch ran, the next frame moves to state 1.
                    userFlags = 1;
                    break;
                case 1:
                    clearSelection();
                    selector.update();
                    break;
                // State 6 expects selector.selected to be set already (createBuilding copies its
                // data); the menu is built only once, with items 1 and 4 and actions 13 and 9.
                case 6: {
                    selector.canAct();
                    UnitAction c1 = selector.selected;
                    refreshNeighbors(c1, touchX, touchY);
                    MapObject b1 = c1.data;
                    if (buildMenu == null) {
                        ObjectList items = new ObjectList();
                        IntHolder holder = new IntHolder();
                        holder.value = 1;
                        items.add(holder);
                        IntHolder holder2 = new IntHolder();
                        holder2.value = 4;
                        items.add(holder2);
                        CityAction d_ = new CityAction();
                        d_.configure(this, 9);
                        buildMenu = new RingLayout();
                        int a1 = camera.toScreenX(c1.originX);
                        int b2 = camera.toScreenY(c1.originY);
                        Text ae1 = new Text("修建");
                        int a2 = b1.config.index;
                        Text ae2 = game.npcNameData.getName(a2);
                        CityAction d_1 = new CityAction();
                        d_1.configure(this, 13);
                        buildMenu.build(ae1, ae2, items, a1, b2, d_1, d_, false, false);
                    }
                    selector.selectAt(touchX, touchY);
                    break;
                }
                // Without a building under touchX/touchY the state goes straight back to 1.
                case 12: {
                    UnitAction target = getSelectableAt(touchX, touchY);
                    if (target == null) {
                        userFlags = 1;
                        break;
                    }
                    selector.canAct();
                    MapObject b1 = target.data;
                    selector.selected = target;
                    if (buildMenu == null) {
                        ObjectList items = new ObjectList();
                        IntHolder holder = new IntHolder();
                        holder.value = 0;
                        items.add(holder);
                        // Item 7 is added only for kinds 1, 3 and 4; items 0 and 3 are always
                        // present.
                        switch (b1.config.kind) {
                            case 1:
                            case 3:
                            case 4:
                                IntHolder holder3 = new IntHolder();
                                holder3.value = 7;
                                items.add(holder3);
                        }
                        IntHolder holder1 = new IntHolder();
                        holder1.value = 3;
                        items.add(holder1);
                        CityAction d_ = new CityAction();
                        d_.configure(this, 9);
                        buildMenu = new RingLayout();
                        int a1 = camera.toScreenX(target.originX);
                        int b2 = camera.toScreenY(target.originY);
                        int a2 = b1.config.index;
                        Text ae1 = game.npcNameData.getName(a2);
                        Text ae2 = new Text();
                        CityAction d_1 = new CityAction();
                        d_1.configure(this, 13);
                        buildMenu.build(ae1, ae2, items, a1, b2, d_1, d_, false, false);
                    }
                    // The building's own tile is stored in param/extra; moveBuilding uses it to
                    // put the building back and refreshNeighbors uses it for the second pass.
                    Position w1 = unitToScreen(target);
                    selector.moveCursor(w1.x, w1.y);
                    setScroll(w1.x, w1.y);
                    target.param = touchX;
                    target.extra = touchY;
                    if (target.animation != null) {
                        target.animation.visible = false;
                    }
                    refreshNeighbors(target, touchX, touchY);
                    // Lifting the building clears its footprint to IdleTasks so canPlaceBuilding
                    // does not reject the building's own tiles while it is being moved.
                    clearTiles(target);
                    selector.selectAt(touchX, touchY);
                    break;
                }
                // Assumes the building under touchX/touchY is an UpgradeTask; its counter is set
                // to the next stage and a second unit built from the same data becomes the
                // floating preview.
                case 23: {
                    selector.canAct();
                    UpgradeTask d_ = (UpgradeTask) getSelectableAt(touchX, touchY);
                    Position w1 = unitToScreen(d_);
                    PetItem b1 = (PetItem) d_.data;
                    d_.counter = b1.getStage() + 1;
                    b1.confirmed = false;
                    UpgradeTask d_1 = (UpgradeTask) UnitAction.create(this, b1);
                    d_1.initSubTasks();
                    selector.selected = d_1;
                    selector.moveCursor(w1.x, w1.y);
                    setScroll(w1.x, w1.y);
                    d_1.param = touchX;
                    d_1.extra = touchY;
                    if (buildMenu == null) {
                        ObjectList items = new ObjectList();
                        IntHolder holder = new IntHolder();
                        holder.value = 2;
                        items.add(holder);
                        IntHolder holder5 = new IntHolder();
                        holder5.value = 5;
                        items.add(holder5);
                        CityAction d_3 = new CityAction();
                        d_3.configure(this, 9);
                        buildMenu = new RingLayout();
                        int a1 = camera.toScreenX(d_1.originX);
                        int b2 = camera.toScreenY(d_1.originY);
                        Text ae1 = new Text("升级");
                        Text ae2 = new Text();
                        CityAction d_4 = new CityAction();
                        d_4.configure(this, 13);
                        buildMenu.build(ae1, ae2, items, a1, b2, d_4, d_3, false, false);
                    }
                    if (d_1.animation != null) {
                        d_1.animation.visible = false;
                    }
                    selector.selectAt(touchX, touchY);
                    // clearTiles reads getStage() and getPoint() of this data, so the cleared
                    // footprint is computed while shifted is false; shifted is then set to true.
                    b1.shifted = false;
                    clearTiles(d_1);
                    b1.shifted = true;
                    break;
                }
            }
        }
        // Per-state work that runs every frame; the camera is left alone while the selector is
        // being dragged so a drag does not also zoom.
        switch (userData) {
            case 1:
                updateCamera();
                selector.initTasks();
                zoomLevel++;
                break;
            case 6: {
                if (!selector.dragging) {
                    updateCamera();
                }
                selector.initTasks();
                UnitAction c2 = selector.selected;
                if (selector.moved) {
                    refreshNeighbors(c2, touchX, touchY);
                }
                break;
            }
            case 12: {
                UnitAction c1 = selector.selected;
                // State 12 does nothing more while the lifted building is missing or its data is
                // not enabled.
                if (c1 != null && c1.data.enabled) {
                    if (!selector.dragging) {
                        updateCamera();
                    }
                    selector.initTasks();
                    if (selector.moved) {
                        refreshNeighbors(c1, touchX, touchY);
                    }
                }
                break;
            }
            case 23:
                if (!selector.dragging) {
                    updateCamera();
                }
                selector.initTasks();
                ((UpgradeTask) selector.selected).initSubTasks();
                break;
        }
        // Icon taps are checked from the last row and column backwards; the first building whose
        // visible icon is hit is activated, the cursor moves to its tile, and the scan ends.
        if (busyFlag != 0) {
            for (int i2 = tileRows.size() - 1; i2 >= 0; i2--) {
                ObjectList row = (ObjectList) tileRows.get(i2);
                int i3 = row.size() - 1;
                int i4;
                while (true) {
                    if (i3 < 0) {
                        i4 = 0;
                        break;
                    }
                    UnitAction a_ = (UnitAction) row.get(i3);
                    if (a_ != null && a_.animation != null) {
                        Rect2 hitRect;
                        int i5;
                        if (a_.animation.visible && !a_.battle.dirty && a_.battle.game.farmNpcs.ready && app.platform.GameState.isFlicked()
                                && app.platform.GameState.isPointerHit((hitRect = a_.battle.camera.getBounds(a_.animation)).x, hitRect.y, hitRect.width, hitRect.height)) {
                            a_.active = true;
                            a_.battle.setScroll(a_.data.x, a_.data.y);
                            a_.battle.selector.moveCursor(a_.data.x, a_.data.y);
                            a_.battle.dirty = true;
                            i5 = 1;
                        } else {
                            i5 = 0;
                        }
                        if (i5 != 0) {
                            i4 = 1;
                            break;
                        }
                    }
                    i3--;
                }
                if (i4 != 0) {
                    break;
                }
            }
            // A tap that landed on the grid and was not taken by an icon activates the building at
            // touchX/touchY, the remembered tile, not the tile just tapped.
            if (app.platform.GameState.isFlicked()) {
                Position w1 = getCursorTile(false);
                if (inBounds(w1.x, w1.y) && !dirty) {
                    UnitAction a_ = getSelectableAt(touchX, touchY);
                    if (a_ != null) {
                        a_.active = true;
                    }
                }
            }
            if (mode == 0 && app.platform.GameState.isAnyActive(-1)) {
                int i2 = 0;
                // stateIndex 62 is consumed once (reset to -1) and opens an objective task only
                // when the current VIP entry is enabled.
                if (game.stateIndex == 62) {
                    game.stateIndex = -1;
                    if (game.vipConfig.getCurrentEntry().enabled) {
                        i2 = 1;
                    }
                }
                if (i2 != 0) {
                    ObjectiveWatchTask f_ = new ObjectiveWatchTask();
                    f_.init(this);
                    Sprite.addPending(this, f_);
                }
            }
            // Every non-null grid entry, free IdleTasks as well as buildings, is updated once per
            // frame.
            for (int i2 = tileRows.size() - 1; i2 >= 0; i2--) {
                ObjectList row = (ObjectList) tileRows.get(i2);
                for (int i3 = row.size() - 1; i3 >= 0; i3--) {
                    UnitAction a_ = (UnitAction) row.get(i3);
                    if (a_ != null) {
                        a_.update();
                    }
                }
            }
        }
        if (game.features.feature6 && mode == 0) {
            PlayerStats a_ = game.tradeData;
            GameState u_ = GameState.getInstance();
            int c1 = u_.mapHolder2.currentTime();
            // reserve holds the next time to refresh trade invites; a value of 0 only schedules
            // the first one 1200 units of currentTime() ahead without a request.
            if (a_.reserve == 0) {
                a_.reserve = c1 + 1200;
            } else if (a_.reserve < c1) {
                a_.reserve = c1 + 1200;
                if (u_.hasActiveFlag()) {
                    ManorApi j1 = u_.stateMachine.buildingHandler;
                    ManorApi.refreshManorByDay();
                } else {
                    TradeRequest t1 = u_.stateMachine.tradeHandler;
                    GameState u_1 = GameState.getInstance();
                    Text ae1 = new Text("villagecp");
                    Text ae2 = new Text("trade");
                    Text ae3 = new Text("getmytradeInvite");
                    ConfigNode c_ = new ConfigNode();
                    u_1.stateMachine.sendRequest(u_1.stateMachine.apiHost, ae1, ae2, ae3, 5506, c_, true, true, false, null);
                }
            }
            int i2;
            // morale holds the next time a trade offer may spawn; when it passes it is pushed
            // speed units ahead and one offer is tried.
            if (a_.morale < c1) {
                a_.morale = a_.speed + c1;
                i2 = 1;
            } else {
                i2 = 0;
            }
            if (i2 != 0) {
                // Collects the attributes of trade offers already floating whose sprite pivotX is
                // 0, so the same attribute is not offered twice.
                IntList o_ = new IntList();
                int b1 = overlays.size();
                for (int i3 = 0; i3 < b1; i3++) {
                    Behavior a_1 = (Behavior) overlays.get(i3);
                    if (a_1.type == 1) {
                        AcceptTradeBehavior e_ = (AcceptTradeBehavior) a_1;
                        if ((e_.sprite.pivotX == 0 ? 1 : 0) != 0) {
                            o_.add(e_.offer.attr);
                        }
                    }
                }
                PlayerStats a_1 = game.tradeData;
                GameState u_1 = GameState.getInstance();
                GameSession s_ = GameSession.getInstance();
                int b2 = a_1.attrBonuses.size();
                AttrBonus b_;
                // One bonus is drawn at random and removed from the list whatever happens next; it
                // is dropped if value plus speed is already before now or if its attribute is not
                // a friend.
                if (b2 == 0) {
                    b_ = null;
                } else {
                    int a1 = u_1.random.nextInt(0, b2);
                    b_ = (AttrBonus) a_1.attrBonuses.get(a1);
                    a_1.attrBonuses.removeAt(a1);
                    if (b_.value + a_1.speed < u_1.mapHolder2.currentTime()) {
                        b_ = null;
                    } else if (!s_.resources.hasFriend(b_.attr)) {
                        b_ = null;
                    }
                }
                int b3 = o_.size();
                // rank plus the floating offers must stay below hp, otherwise nothing spawns; e.g.
                // rank 2 with one offer and hp 3 spawns nothing.
                if (a_1.rank + b3 < a_1.hp) {
                    if (b_ != null) {
                        for (int i3 = 0; i3 < b3; i3++) {
                            int c2 = o_.get(i3);
                            if (b_.attr == c2) {
                                b_ = null;
                                break;
                            }
                        }
                    }
                } else {
                    b_ = null;
                }
                // The offer starts at x 1 and a random height, uses view 102 for its panel, and
                // gets a follow task in the farm sub screen before joining overlays.
                if (b_ != null) {
                    panel.load(102, -1);
                    AnimationCursor a_3 = panel.createView(102);
                    int d1 = b_.min;
                    app.sprite.Sprite d_ = game.serverLogic.getPak(d1, null);
                    Position w1 = new Position();
                    w1.x = 1;
                    w1.y = game.random.nextInt(100, 980);
                    d_.setPosition(w1.x, w1.y, 20);
                    AcceptTradeBehavior e_ = new AcceptTradeBehavior();
                    e_.type = 1;
                    e_.game = GameState.getInstance();
                    e_.tradeUi = a_3;
                    a_3.refreshSize();
                    e_.tradeOverlay = (ImageView2) a_3.nodeAt(19);
                    e_.tradeMeter = (ButtonView) a_3.nodeAt(18);
                    e_.scene = this;
                    e_.sprite = d_;
                    d_.velocityX = (short) Conversions.randomOffset(1);
                    d_.velocityY = 0;
                    TargetFollowTask d_1 = new TargetFollowTask();
                    d_1.init(this, d_, 2);
                    Scene.findSprite(game.saveBase, e_.game.farmSubScreen, true).addChild(d_1);
                    e_.offer = b_;
                    overlays.add(e_);
                }
            }
        }
        // Fires once per 3600 frames spent in state 1 of the own manor, the first time on the
        // frame zoomLevel reaches 3599.
        if (game.features.feature18 && mode == 0 && zoomLevel % 3600 == 3599) {
            Text ae1 = new Text("flyTreasureChest");
            app.sprite.Sprite d_ = game.serverLogic.getPak(ae1, null);
            d_.loopCount = Painter.withAlpha(d_.loopCount, 0);
            // The chest starts fully transparent over a random tile of the 27 by 27 grid.
            Position w1 = tileToScreen(game.random.nextInt(0, 27), game.random.nextInt(0, 27));
            d_.setPosition(w1.x, w1.y, 0);
            VillageBehavior c_ = new VillageBehavior();
            c_.type = 2;
            c_.game = GameState.getInstance();
            c_.scene = this;
            c_.sprite = d_;
            c_.startOffset = (short) Conversions.randomOffset(4);
            TargetFollowTask d_1 = new TargetFollowTask();
            d_1.init(this, d_, 1);
            Scene.findSprite(game.saveBase, c_.game.farmSubScreen, true).addChild(d_1);
            overlays.add(c_);
        }
    }

    /**
     * Moves the remembered tile and the cursor onto the tile the unit's origin maps back to.
     */
    public void refreshTile(UnitAction unit) {
        Position w1 = unitToScreen(unit);
        setScroll(w1.x, w1.y);
        selector.moveCursor(w1.x, w1.y);
    }

    /**
     * 删除子对象
     */
    @Override
    public void removeSprite(Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    /**
     * 等级，内部等级 2160 正常 1080 2倍
     */
    public void setViewScale(int i1, int i2) {
        // The zoom i1/i2 is clamped between frameTick percent and 1. With frameTick 55 and i2
        // 2160, an i1 of 1000 gives 1000 * 100 / 55 = 1818 < 2160, so i1 becomes 1188, making
        // screenWidth 1188 and screenHeight 594.
        if (i1 * 100 / frameTick < i2) {
            i1 = frameTick * i2 / 100;
        } else if (i1 > i2) {
            i1 = i2;
        }
        int i3 = i1 * 2160 / i2;
        // The point under (getCellCount()/2, getTileSize()/2) is kept in place: its local position
        // is stored as a fraction in 1/10000 of the old size, recomputed at the new size, and the
        // parent is shifted by the difference. screenWidth and screenHeight must be non-zero.
        if (screenWidth != i3) {
            int a1 = Screen.getCellCount();
            int b1 = Screen.getTileSize();
            int i4 = a1 / 2;
            int i5 = b1 / 2;
            int c1 = Sprite.toLocalX(this, i4);
            int d1 = Sprite.toLocalY(this, i5);
            int i6 = c1 * 10000 / screenWidth;
            int i7 = d1 * 10000 / screenHeight;
            screenWidth = i3;
            screenHeight = i1 * 1080 / i2;
            int i8 = screenWidth * i6 / 10000;
            int i9 = screenHeight * i7 / 10000;
            int a2 = Sprite.toGlobalX(this, i8);
            int b2 = Sprite.toGlobalY(this, i9);
            Scene parentScene = this.parent;
            int at = parentScene.posX;
            parentScene.posX = a1 / 2 - a2 + at;
            parentScene.posY += b1 / 2 - b2;
            if (listenerA != null) {
                listenerA.detach(this);
            }
        }
    }

    /**
     * 设置菜单界面中 83 号节点的显示状态
     */
    public void setFlag(boolean z1) {
        ((IndexedNode) ((VillageScene) Scene.findSprite(game.saveBase, game.menuView, true)).viewTemplate.nodeAt(83)).visible = z1;
    }

    @Override
    public boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    /**
     * true only while the ring menu is open without a floating selection and the given unit is the
     * building under touchX/touchY.
     */
    public boolean isSelected(UnitAction a_) {
        if (buildMenu != null && selector.selected == null) {
            UnitAction a1 = getSelectableAt(touchX, touchY);
            if (a1 != null && a1 == a_) {
                return true;
            }
        }
        return false;
    }

    public void hideMenu() {
        if (buildMenu != null) {
            buildMenu.onFinished();
        }
    }

    /**
     * Puts the tile cursor on tile (tx, ty) before the first frame; IslandScene starts it at (7, 4)
     * and then moves the cursor sprite there.
     */
    public void setup(int tx, int ty) {
        this.touchX = tx;
        this.touchY = ty;
    }

    /**
     * A new sprite of the manor's effect pak (ResourceNames.effectPackName, tmeffect_star.pak),
     * showing the given column. The walk actions make the tap icon over a building with it (and
     * later pick the icon by column: 2 harvest, 3 to 7 and 9 the other states); IslandScene makes
     * the tile cursor with column 0. Until the pak has loaded, the sprite draws nothing.
     */
    public final app.sprite.Sprite createEffect(int column) {
        // PakLoader adds ".pak" to the name it is given.
        Text name = new Text("tmeffect_star");
        app.sprite.Sprite sprite = game.serverLogic.getPak(name, game.nullDb);
        sprite.setColumn(column);
        return sprite;
    }

    /**
     * The parent must be an IslandScene. The zoom is reset to 1:1 and the camera synced before the
     * cursor moves, so the 6 frame CenterOnScreenTask starts from the island's current position
     * and targets the cursor at that zoom.
     */
    public void centerOn(int tx, int ty) {
        IslandScene island = (IslandScene) this.parent;
        setViewScale(2160, 2160);
        int c1 = Sprite.getGlobalX(this);
        int d1 = Sprite.getGlobalY(this);
        camera.setOrigin(c1, d1);
        camera.setZoom(2160, 2160);
        island.clampViewport();
        selector.moveCursor(tx, ty);
        VillageRenderer h1 = camera;
        int z1 = selector.hoverTarget.cellX;
        int i3 = selector.hoverTarget.cellZ;
        CenterOnScreenTask g_ = new CenterOnScreenTask();
        g_.host = island;
        g_.anchor = h1;
        g_.elapsed = 0;
        g_.startFrame = 0;
        g_.duration = 6;
        g_.baseX = island.posX;
        g_.baseY = island.posY;
        g_.widthRef = z1;
        g_.heightRef = i3;
        g_.update();
        Sprite.addPending(this, g_);
    }

    /**
     * Replaces every non-null entry of the footprint with a fresh IdleTask, dropping both the
     * anchor and the linked references; closed (null) tiles stay null.
     */
    public void clearTiles(UnitAction unit) {
        int a1 = unit.data.getStage();
        IntPair ac1 = unit.data.getPoint(a1);
        int i1 = unit.data.x + ac1.first;
        int i2 = unit.data.y + ac1.second;
        for (int h1 = unit.data.y; h1 < i2; h1++) {
            ObjectList row = (ObjectList) tileRows.get(h1);
            for (int g1 = unit.data.x; g1 < i1; g1++) {
                if ((UnitAction) row.get(g1) != null) {
                    row.setAt(g1, new IdleTask());
                }
            }
        }
    }

    /**
     * 创建建筑
     */
    public UnitAction createBuilding() {
        // A new object of the selected config is tried at touchX/touchY; it must fit both
        // canPlaceBuilding and canPlaceArea, otherwise null is returned and nothing is charged.
        int tx = touchX;
        int ty = touchY;
        MapObject b1 = selector.selected.data;
        MapObject obj = MapObject.create(b1.config);
        obj.config = b1.config;
        obj.x = tx;
        obj.y = ty;
        UnitAction unit;
        if (canPlaceBuilding(tx, ty, obj)) {
            IntPair ac1 = obj.getPoint(obj.getStage());
            if (canPlaceArea(tx, ty, ac1.first, ac1.second)) {
                unit = UnitAction.create(this, obj);
            } else {
                unit = null;
            }
        } else {
            unit = null;
        }
        if (unit != null) {
            game.playerStats.playSound(2);
            MapObject b2 = unit.data;
            GameState game = this.game;
            // New buildings get a negative temporary id from the running counter, e.g. battleFlag
            // 4 becomes 5 and the id is -5, so they never clash with each other.
            game.battleFlag++;
            b2.objectId = 0 - game.battleFlag;
            manorView.objects.add(b2);
            b2.setLevel(b2.config.exp);
            boolean z1;
            // Stage 0 waits growTime before it is ripe and stays unconfirmed; any other stage is
            // confirmed at once, shows a price popup and passes the price to tryLevelUp, whose
            // result decides refreshCity below.
            if (b2.getStage() == 0) {
                b2.confirmed = false;
                b2.ripeTime = game.mapHolder2.currentTime() + b2.config.growTime;
                z1 = false;
            } else {
                b2.confirmed = true;
                int c1 = b2.config.price;
                spawnWorkers(2, c1, unit.originX, unit.originY, 0, this, 6);
                z1 = game.tryLevelUp(c1);
                game.playerStats.playSound(3);
            }
            placeBuilding(unit);
            spawnBob();
            // Coins and farm points are charged by adding the negated sellPrice and harvestYield.
            int i1 = 0 - b2.config.sellPrice;
            game.addCoins(i1);
            int i2 = 0 - b2.config.harvestYield;
            game.addFarmPoints(i2);
            InfluenceCalc g_ = grid;
            ConfigNode c_;
            // A kind 4 building updates the stored influence of every building it reaches and
            // sends each value with the request; a kind 1 building only stores its own influence.
            if (b2.config.kind == 4) {
                ObjectList q_ = g_.collectBuildings(b2, b2.x, b2.y).values();
                int b3 = q_.size();
                if (b3 > 0) {
                    c_ = new ConfigNode();
                    for (int i3 = 0; i3 < b3; i3++) {
                        PetItem b4 = (PetItem) ((UnitAction) q_.get(i3)).data;
                        int a1 = g_.countInfluence(b4, b4.x, b4.y);
                        b4.setState(a1);
                        InfluenceCalc.saveInfluence(c_, b4.objectId, a1);
                    }
                } else {
                    c_ = null;
                }
            } else {
                if (b2.config.kind == 1) {
                    ((PetItem) b2).setState(g_.countInfluence(b2, b2.x, b2.y));
                }
                c_ = null;
            }
            // The layout create request carries the type id, time, coordinate as "x,y", temporary
            // id, total influence ratio, land id 11 and the kind plus one.
            int a1 = MapObject.getProgress(b2);
            ManorApi j1 = game.stateMachine.buildingHandler;
            GameState u_ = GameState.getInstance();
            Text ae1 = new Text("manorcp");
            Text ae2 = new Text("layout");
            Text ae3 = new Text("create");
            ConfigNode c_1 = new ConfigNode();
            Text ae4 = new Text();
            ae4.setValue("id");
            c_1.put(ae4, b2.config.index);
            ae4.setValue("opdate");
            c_1.put(ae4, u_.mapHolder2.currentTime());
            ae4.setValue("coordinate");
            c_1.put(ae4, b2.config.index);
            c_1.put(ae4, Text.fromInt(tx).concatText(Text.fromChar(',')).concatText(Text.fromInt(ty)));
            ae4.setValue("tempbuilding");
            c_1.put(ae4, b2.objectId);
            ae4.setValue("totalInfluRatio");
            c_1.put(ae4, a1);
            if (c_ != null) {
                ae4.setValue("influmybuilding");
                c_1.put(ae4, c_);
            }
            ae4.setValue("landid");
            c_1.put(ae4, 11);
            ae4.setValue("bType");
            c_1.put(ae4, b2.config.kind + 1);
            u_.stateMachine.sendRequest(u_.stateMachine.apiHost, ae1, ae2, ae3, 1077, c_1, true, true, false, null);
            if (z1) {
                game.refreshCity();
            }
            unit.decideNext();
        } else {
            unit = null;
        }
        return unit;
    }

    /**
     * Same formula as worldToTile, clamped so the result is always a tile inside the grid.
     */
    public Position tileToWorld(int i1, int i2) {
        int i3 = camera.toWorldX(i1) - 1080;
        int d1 = camera.toWorldY(i2);
        Position w1 = new Position();
        w1.x = (i3 * 40 + d1 * 80) / 3200;
        w1.y = (d1 * 80 - i3 * 40) / 3200;
        w1.x = Arrays.clamp(w1.x, 0, 26);
        w1.y = Arrays.clamp(w1.y, 0, 26);
        return w1;
    }

    /**
     * 收获宠物
     */
    public void harvestBuilding(UnitAction unit) {
        PetItem pet = (PetItem) unit.data;
        GameState u_ = GameState.getInstance();
        // The coin amount is the building's settled income (PetStorage.calcIdleReward). A result of 0 or less pays nothing
        // and falls through to the empty-building notice when no pets live there.
        int a1 = u_.pets.bag.calcIdleReward(pet);
        if (a1 > 0) {
            u_.addCoins(a1);
            ManorApi j1 = game.stateMachine.buildingHandler;
            // The server is told of the harvest, the stored capacity is emptied and slot records
            // the harvest time; the coin popup uses picture index 0.
            ManorApi.sendManorOp(2, pet.objectId, -2);
            game.dailyTargetData.addProgress(game.dailyTargetData.collMoneyTask, 1);
            pet.setCapacity(0);
            pet.slot = u_.mapHolder2.currentTime();
            game.playerStats.playSound(5);
            spawnWorkers(0, a1, unit.originX, unit.originY, 0, this, 6);
            unit.decideNext();
        } else if (pet.livePets.size() == 0) {
            game.playerStats.playSound(13);
            Text ae1 = new Text("建筑里没有安排怪兽，就没有收入!");
            new MenuPanel().openAt(ae1, 1, null);
        }
    }

    /**
     * 取消移动，把建筑放回原来的位置
     */
    public UnitAction moveBuilding(UnitAction unit) {
        // Cancels a move: the lifted data goes back to the tile in param/extra as a new unit,
        // decideNext runs on the unit passed in, and the state returns to 1 with the selection
        // cleared.
        UnitAction selected = selector.selected;
        MapObject b1 = selected.data;
        b1.x = selected.param;
        b1.y = selected.extra;
        UnitAction newUnit = UnitAction.create(this, b1);
        placeBuilding(newUnit);
        unit.decideNext();
        setScroll(selected.param, selected.extra);
        selector.moveCursor(touchX, touchY);
        userFlags = 1;
        clearSelection();
        return newUnit;
    }

    /**
     * 屏幕坐标转换为格子坐标
     */
    public Position worldToTile(int i1, int i2) {
        // Inverse of tileToScreen with truncating division: world (1160, 100) gives x (80 * 40 +
        // 100 * 80) / 3200 = 3 and y (8000 - 3200) / 3200 = 1. Small negative sums also truncate
        // to 0, and no clamping is done.
        int i3 = camera.toWorldX(i1) - 1080;
        int d1 = camera.toWorldY(i2);
        Position w1 = new Position();
        w1.x = (i3 * 40 + d1 * 80) / 3200;
        w1.y = (d1 * 80 - i3 * 40) / 3200;
        return w1;
    }

    public void clearSelection() {
        selector.selected = null;
    }

    /**
     * false only in states 6 and 12; state 23 counts as not busy.
     */
    public boolean isNotBusy() {
        return userData != 12 && userData != 6;
    }

    /**
     * 获取格子上的建筑（被占用的格子返回所属建筑）
     */
    public final UnitAction getSelectableAt(int i1, int i2) {
        // Follows linked so any tile of a footprint yields the building's anchor; a free tile
        // yields its own IdleTask, and closed or outside tiles yield null.
        UnitAction a_ = getTileBuilding(i1, i2);
        if (a_ != null) {
            if (a_.linked != null) {
                a_ = a_.linked;
            }
        } else {
            a_ = null;
        }
        return a_;
    }

    /**
     * 显示宝物界面
     */
    public void showTreasureMenu() {
        TreasureManager al = game.treasureData;
        // Session result 0 opens scene 10 and 4 asks for confirmation through a dialog bound to
        // action 17; any other result opens the reward list.
        switch (TreasureManager.checkSession()) {
            case 0:
                game.saveBase.createScene(10, 1, false);
                break;
            case 4:
                CityAction d_ = new CityAction();
                d_.configure(this, 17);
                Text ae1 = new Text("藏宝阁");
                Text ae2 = new Text("当前阵型与存档阵型不符，即将清除存档。");
                new DialogBox().open(ae1, ae2, 6, d_);
                break;
            default:
                new TreasureScene().populateRewards();
                break;
        }
    }

    public final UnitAction confirmMove(int i1, int i2) {
        // Drops the lifted building on (i1, i2) only if its footprint is open there; the data,
        // origin and sprite are updated before it is placed back in the grid. Returns null and
        // leaves everything unchanged otherwise.
        UnitAction c1 = selector.selected;
        MapObject b1 = c1.data;
        if (canPlaceBuilding(i1, i2, b1)) {
            // Coordinates that pass canPlaceBuilding are within 0 to 26, so the byte casts keep
            // them exact.
            b1.x = (byte) i1;
            b1.y = (byte) i2;
            Position w1 = tileToScreen(i1, i2);
            c1.originX = w1.x;
            c1.originY = w1.y;
            c1.sprite.setCellPosition(c1.originX, c1.originY);
            placeBuilding(c1);
            selector.update();
            spawnBob();
        } else {
            c1 = null;
        }
        return c1;
    }
}
