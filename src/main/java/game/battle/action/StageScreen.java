/*
 * Runs a treasure-map stage screen as a small state machine driven by updateTree. A pending state
 * written to userFlags is copied into userData. State 0 may ask the server to enter first, state 1
 * builds the layout and the map (generated fresh or restored from a local save), and state 2 runs
 * the map each frame. While running, draw refreshes counters and renders two layout views, and
 * updateTree turns layout actions into moves, dice rolls, healing, map edits and prompts. The map
 * controller in game.treasureData.currentMap is shared with MapView, and update tears the screen
 * down, dropping that controller unless keepSave is set.
 */
package game.battle.action;

import app.data.DataArray;
import app.platform.Rect2;
import app.platform.Text;

import app.Inventory;
import app.GameState;
import app.map2.TreasureManager;
import app.battle.action.BaseAction;
import app.map.state.StyleRef;
import app.map.state.MapController2;
import app.map.state.Marker;
import app.map.state.SpawnEntry;
import app.map.state.RewardByType;
import app.resource.ResourceFile;
import app.crypto.Encryptor;
import app.config.ConfigNode;
import app.battle2.path.PathNode;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.IndexedNode;
import app.layout.PageList;
import app.platform.Arrays;
import app.platform.IntHolder;
import app.platform.LoadingScreen;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Position;
import app.platform.Screen;
import app.dialog.MenuPanel;
import app.dialog.DialogBox;
import app.dialog.ScrollableList;
import sprite.Scene;
import game.role.CombatStats;
import game.animation.MoveAnimation;
import app.shop3.MarketScene;
import app.ui.dice.DicePanel;
import app.ui.dice.DiceScene;
import app.effect3.DailyBoxStarEffect;
import app.effect3.MoveEffect;
import app.village12.ArenaDungeonSender;
import app.village12.ManorApi;
import app.ordered.KeyedList;
import sprite.Actor;
import sprite.Sprite;

/**
 * Scene for the treasure map; most fields are filled once in state 1 of updateTree and read each
 * frame by draw and updateTree.
 */
public final class StageScreen extends Scene {
    /**
     * Layout root loaded in state 1 from layout 117; update clears it when the screen is torn
     * down.
     */
    public PageList sceneRoot;
    public AnimationCursor worldLayer;
    /**
     * Copy of worldLayer switched to frameIndex 1; its input is read before the world layer's, and
     * it carries the quit action 17.
     */
    public AnimationCursor uiLayer;
    public MapView mapView;
    /**
     * List of the team's spawn entries, built in state 1 over currentMap.spawns.items with a
     * MemberRenderer per row.
     */
    public ScrollableList battleDialog;
    /**
     * Reward list over currentMap.rewards.items; resetOverlay removes the old instance before
     * building a new one, so at most one is attached.
     */
    public ScrollableList promptDialog;
    /**
     * Assigned only when treasureData.roadLocked held during state 1, together with bombCountLabel
     * and pathLabel; draw checks bombCountLabel for null before touching either counter label.
     */
    public AnchoredNode editModeLabel;
    public ButtonView tipLabel;
    public ButtonView pathLabel;
    public ButtonView bombCountLabel;
    public ButtonView heartCountLabel;
    public IndexedNode hintButton;
    public ButtonView hintText;
    public AnchoredNode autoButton;
    /**
     * Centre of bounds rectangle 3 of the world layer, computed in state 1.
     */
    public Position centerPoint;
    /**
     * While true, canProceed refuses new steps but updateTree still applies drag scrolling.
     */
    public boolean autoMoving;
    /**
     * Blocks canProceed while set; update resets it together with autoMoving and autoMode.
     */
    public boolean paused;
    /**
     * When false, update drops treasureData.currentMap, so the next entry into state 1 generates
     * or restores the map again.
     */
    public boolean keepSave;

    /**
     * Runs detach on a handler carrying action 37, then opens a one-button MenuPanel with a fixed
     * message; it is used by the heal action when item 602 is owned.
     */
    public static void showNotice() {
        ActionHandler command = new ActionHandler();
        command.action = 37;
        command.detach(null);
        Text message = new Text("恢复所有怪兽体力到全满");
        new MenuPanel().openAt(message, 1, null);
    }

    /**
     * Gate for starting a step. Every condition must hold: input enabled, no child sprites under
     * this scene, not autoMoving, not paused, the map state's sprite list empty, and no server
     * request pending. Both manual actions and auto-mode moves check it, so a move never starts
     * while a previous effect or request is still running.
     */
    private boolean canProceed() {
        return app.platform.GameState.isInputEnabled()
                && !Sprite.hasChildren(this)
                && !autoMoving
                && !paused
                && game.mapState.sprites.size() <= 0
                && game.stateMachine.getPendingRequestCount() <= 0;
    }

    /**
     * Drags the map by the frame's pointer delta. For example, a delta of (5, -3) on a view at
     * (100, 40) moves it to (105, 37); nothing happens when isMoved reports false.
     */
    private void applyScroll() {
        if (app.platform.GameState.isMoved()) {
            int dx = app.platform.GameState.getDeltaX();
            int dy = app.platform.GameState.getDeltaY();
            int x = dx + mapView.posX;
            int y = dy + mapView.posY;
            mapView.setFixedXY(x, y);
        }
    }

    /**
     * Busy exactly while this scene has child sprites, which is the same test canProceed applies.
     */
    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void draw(Painter painter) {
        // Draws only in the running state 2; in states 0 and 1 nothing is painted.
        switch (this.userData) {
            case 2:
                ((AnchoredNode) this.worldLayer.nodeAt(86)).visible = game.vipGiftData.isBagFull();
                // The colour is computed from zOrder and alpha before drawScene and then written
                // into worldLayer.scale.
                int color = Painter.multiplyColor(this.zOrder, this.alpha);
                Scene.drawScene(this, painter);
                
                this.worldLayer.scale = color;
                // Owned counts for items 601 and 602 are written into the two labels each frame,
                // so they follow inventory changes without any other refresh.
                int count1 = game.treasureData.getOwnedCount(601);
                tipLabel.text = Text.fromInt(count1);
                int count2 = game.treasureData.getOwnedCount(602);
                heartCountLabel.text = Text.fromInt(count2);
                
                // Present only when the map was set up with roadLocked. Each label shows a count
                // and its limit as "count/limit", for example placedCount 3 with placedLimit 10
                // gives "3/10".
                if (this.bombCountLabel != null) {
                    Text textHp = Text.fromInt(this.mapView.placedCount).concat("/").appendInt(this.mapView.placedLimit);
                    this.bombCountLabel.text = textHp;
                    
                    Text textBomb = Text.fromInt(this.mapView.extraCount).concat("/").appendInt(this.mapView.extraLimit);
                    this.pathLabel.text = textBomb;
                }
                
                // The world layer is painted before the UI layer, so UI nodes sit on top.
                this.worldLayer.draw(painter);
                this.uiLayer.draw(painter);
                break;
            default:
                break;
        }
    }

    @Override
    public final void updateTree() {
        // Loops while a new state is pending, so a transition requested during this pass (state 0
        // falling through to 1, or any handler writing userFlags) is processed in the same call
        // instead of waiting a frame.
        do {
            // userFlags holds the next state and -1 means none pending; it is cleared before the
            // switch so a branch can queue a further state.
            if (this.userFlags != -1) {
                this.userData = this.userFlags;
                this.userFlags = -1;
                switch (this.userData) {
                    case 0:
                        // The server is asked first only when the road is not locked and
                        // checkSession is non-zero; the StageResponseHandler then drives the next
                        // state. Otherwise the screen goes straight to state 1 on the next loop
                        // pass.
                        if (!this.game.treasureData.roadLocked && TreasureManager.checkSession() != 0) {
                            StageResponseHandler handler = new StageResponseHandler();
                            handler.owner = this;
                            ManorApi.enterTreasure(handler, this.game.mapHolder2.currentTime());
                            break;
                        } else {
                            this.userFlags = 1;
                            break;
                        }
                    case 1:
                        {
                            // Setup order matters: pushPak here is paired with popPak in update,
                            // and worldLayer must exist before any nodeAt lookup or the
                            // resetOverlay call below.
                            LoadingScreen.start();
                            this.tag = game.subScreenTreasureMap;
                            game.serverLogic.pushPak();
                            this.sceneRoot = this.game.buildRenderInfo();
                            this.sceneRoot.load(117, -1);
                            this.worldLayer = this.sceneRoot.createView(117);
                            this.worldLayer.width = (short) screenWidth;
                            this.worldLayer.height = (short) screenHeight;
                            this.uiLayer = this.worldLayer.copy();
                            this.uiLayer.width = (short) screenWidth;
                            this.uiLayer.height = (short) screenHeight;
                            this.uiLayer.frameIndex = 1;
                            // frameIndex is set before each group of nodeAt lookups, and the
                            // lookups that follow run with that value, so reordering these lines
                            // changes which nodes are picked.
                            this.worldLayer.frameIndex = 10;
                            this.tipLabel = (ButtonView) this.worldLayer.nodeAt(7);
                            this.worldLayer.frameIndex = 7;
                            this.heartCountLabel = (ButtonView) this.worldLayer.nodeAt(65);
                            // A controller left in currentMap (keepSave was set) is reused as is.
                            // Otherwise a locked road or a non-zero session generates a new map
                            // and saves it, and the remaining case reads the local save.
                            if (this.game.treasureData.currentMap == null) {
                                if (this.game.treasureData.roadLocked || TreasureManager.checkSession() != 0) {
                                    this.game.treasureData.generateMap(this.game.treasureData.pendingCount);
                                    this.game.treasureData.currentMap.saveState();
                                } else {
                                    // Restore the map from the local save
                                    ResourceFile reader = new ResourceFile();
                                    reader.mode = 2;
                                    reader.loadResource(game.buildingList.recordId);
                                    TreasureManager treasureData = game.treasureData;
                                    treasureData.currentMap = new MapController2();
                                    MapController2 savedMap = treasureData.currentMap;
                                    GameState instance = GameState.getInstance();
                                    // The save is read strictly in this order, so any change to
                                    // the writer must match it: short (skipped), int day
                                    // (dayOfTime), byte member count, then per member byte status,
                                    // int energy and int hp; short template id; byte counts for
                                    // items 603, 602 and 601; byte effect count, then per effect
                                    // byte type and int value; unsigned short cell count, then per
                                    // cell a type byte and one skipped byte; then byte direction,
                                    // byte marker x, byte marker y and a flags byte.
                                    reader.readShort();
                                    int savedUser = reader.readInt();
                                    // The rest is read only when today's dayOfTime equals the
                                    // stored int (a save of another day is stale). On a mismatch nothing more is
                                    // read, and the default map is generated and saved in place of
                                    // the empty controller created above.
                                    if (instance.dayOfTime(instance.mapHolder2.currentTime()) == savedUser) {
                                        // Spawns are rebuilt from the live team before the save is
                                        // read. Null team slots are skipped, so list indices are
                                        // compact. Each entry is keyed by the text of its config
                                        // id, and its id starts as the team index before the saved
                                        // byte overwrites it.
                                        savedMap.spawns = new KeyedList();
                                        ObjectList team = PathNode.getInstance().getUnits();
                                        int teamSize = team.size();
                                        for (int i = 0; i < teamSize; i++) {
                                            CombatStats stats = (CombatStats) team.get(i);
                                            if (stats != null) {
                                                SpawnEntry entry = new SpawnEntry();
                                                entry.load(stats);
                                                entry.id = i;
                                                Text entryKey = Text.fromInt(stats.mCfgId);
                                                savedMap.spawns.add(entry, entryKey);
                                            }
                                        }
                                        // Saved members are applied by list position, so the i-th
                                        // saved record updates the i-th spawn entry built above.
                                        byte memberCount = reader.readByte();
                                        for (int i = 0; i < memberCount; i++) {
                                            SpawnEntry entry = (SpawnEntry) savedMap.spawns.get(i);
                                            entry.id = reader.readByte();
                                            entry.rank = reader.readInt();
                                            entry.current = reader.readInt();
                                        }
                                        short templateId = reader.readShort();
                                        // The template id chooses the map config, and
                                        // loadResources must run before styleId, rows and tiles
                                        // are read further down.
                                        savedMap.map = instance.treasureData.getMap(templateId);
                                        savedMap.loadResources();
                                        // Stock is cleared and then refilled in save order 603,
                                        // 602, 601, each StyleRef keyed by the text of its item id
                                        // and given its saved byte as growth.
                                        instance.treasureData.treasureCounts.clear();
                                        StyleRef stock603 = new StyleRef();
                                        stock603.loadCurve(603);
                                        stock603.growth = reader.readByte();
                                        Text key603 = Text.fromInt(603);
                                        instance.treasureData.treasureCounts.add(stock603, key603);
                                        StyleRef stock602 = new StyleRef();
                                        stock602.loadCurve(602);
                                        stock602.growth = reader.readByte();
                                        Text key602 = Text.fromInt(602);
                                        instance.treasureData.treasureCounts.add(stock602, key602);
                                        StyleRef stock601 = new StyleRef();
                                        stock601.loadCurve(601);
                                        stock601.growth = reader.readByte();
                                        Text key601 = Text.fromInt(601);
                                        instance.treasureData.treasureCounts.add(stock601, key601);
                                        // Rewards are cleared first so the staged effects below
                                        // replace, rather than add to, any earlier list.
                                        savedMap.rewards.clear();
                                        byte effectCount = reader.readByte();
                                        for (int i = 0; i < effectCount; i++) {
                                            // Each effect is staged in pendingReward and handed
                                            // over by updateFlag. The field is reset to null
                                            // after the loop, and the rewards list then holds the
                                            // whole list.
                                            savedMap.pendingReward = new RewardByType();
                                            savedMap.pendingReward.kind = reader.readByte();
                                            savedMap.pendingReward.amount = reader.readInt();
                                            savedMap.updateFlag();
                                        }
                                        savedMap.pendingReward = null;
                                        // The count is read unsigned, so up to 65535 saved cells
                                        // are accepted. Each record's second byte is read and
                                        // discarded.
                                        int savedCellCount = reader.readUnsignedShort();
                                        ObjectList savedCells = new ObjectList();
                                        for (int i = 0; i < savedCellCount; i++) {
                                            byte cellType = reader.readByte();
                                            reader.readByte();
                                            // A negative type marks an inactive cell
                                            boolean active = true;
                                            // The type's sign holds the enabled state: -5 restores
                                            // an inactive type-5 cell, and 5 restores an active
                                            // one.
                                            if (cellType < 0) {
                                                active = false;
                                                cellType = (byte) (0 - cellType);
                                            }
                                            BaseAction savedCell = BaseAction.create(cellType, savedMap.map.styleId);
                                            savedCell.gridType = cellType;
                                            savedCell.setEnabled(active);
                                            savedCells.add(savedCell);
                                        }
                                        // The grid is square: rows.size() gives both the row count
                                        // and the column count.
                                        savedMap.cells = new ObjectList();
                                        int gridSize = savedMap.map.rows.size();
                                        savedMap.cells.setSize(gridSize);
                                        Text dataKey = new Text();
                                        // Index into savedCells, consumed in row-major order (y
                                        // outer, x inner) by each road cell and each opened final
                                        // box.
                                        int savedIndex = 0;
                                        for (int y = 0; y < gridSize; y++) {
                                            ObjectList row = new ObjectList();
                                            row.setSize(gridSize);
                                            savedMap.cells.setAt(y, row);
                                            for (int x = 0; x < gridSize; x++) {
                                                ConfigNode data = savedMap.map.getCell(x, y);
                                                dataKey.setValue("gridType");
                                                int gridType = data.getInt(dataKey);
                                                dataKey.setValue("roadType");
                                                int roadType = data.getInt(dataKey);
                                                boolean boxOpened = false;
                                                // Once the chapter is passed, the final box (type
                                                // 24) becomes type 27 as a fresh cell, and its saved
                                                // record is skipped by advancing savedIndex without
                                                // reading it.
                                                if (gridType == 24 && instance.treasureData.isMapPassed(savedMap.map.chapter)) {
                                                    gridType = 27;
                                                    boxOpened = true;
                                                }
                                                BaseAction cell;
                                                if (boxOpened) {
                                                    cell = BaseAction.create(gridType, roadType);
                                                    savedIndex++;
                                                } else {
                                                    // Road cells reuse the next saved cell, which keeps
                                                    // its saved type and enabled flag but takes the
                                                    // config's roadType; config data is read into it
                                                    // only when the config gridType is non-zero.
                                                    if (roadType != 0) {
                                                        cell = (BaseAction) savedCells.get(savedIndex);
                                                        cell.roadType = roadType;
                                                        savedIndex++;
                                                        if (gridType != 0) {
                                                            BaseAction.readFrom(cell, data);
                                                        }
                                                    } else {
                                                        cell = BaseAction.create(gridType, roadType);
                                                        BaseAction.readFrom(cell, data);
                                                    }
                                                    // An unopened final box is always left enabled,
                                                    // whatever its saved flag said.
                                                    if (gridType == 24) {
                                                        cell.setEnabled(true);
                                                    }
                                                }
                                                // tier and extra hold the column and row, which
                                                // MapView.positionOf reads below to place the
                                                // marker.
                                                cell.tier = x;
                                                cell.extra = y;
                                                cell.game = savedMap;
                                                cell.listener = app.sprite.Sprite.create(savedMap.gridTiles);
                                                cell.listener.setColumn(cell.gridType);
                                                cell.pendingData = app.sprite.Sprite.create(savedMap.styleTiles);
                                                // Style tile columns are offset by one, so roadType
                                                // 0 uses column 1.
                                                int frame = cell.roadType + 1;
                                                cell.pendingData.setColumn(frame);
                                                row.setAt(x, cell);
                                            }
                                        }
                                        byte direction = reader.readByte();
                                        byte markerX = reader.readByte();
                                        byte markerY = reader.readByte();
                                        savedMap.marker = new Marker();
                                        // The marker's cell is looked up from the saved column and
                                        // row, and the direction byte goes into marker.id.
                                        savedMap.marker.action = savedMap.getTile(markerX, markerY);
                                        savedMap.marker.id = direction;
                                        // Auto mode is restored from the flags byte through
                                        // Arrays.hasBit with 1.
                                        savedMap.autoMode = Arrays.hasBit(reader.readByte(), 1);
                                    } else {
                                        this.game.treasureData.generateMap(this.game.treasureData.pendingCount);
                                        this.game.treasureData.currentMap.saveState();
                                    }
                                }
                            }
                            // From here on both the generated and the restored path share the same
                            // setup, which relies on currentMap having a marker and cells.
                            this.mapView = new MapView();
                            Scene.addSprite(this, this.mapView, null);
                            MapView view = this.mapView;
                            Position markerPos = view.positionOf(view.map.marker.action.tier, view.map.marker.action.extra);
                            view.map.marker.setPosition(markerPos.x, markerPos.y);
                            // Centres the view on the marker: on a screen 480 wide, a marker at x
                            // 300 gives an x offset of 240 - 300 = -60.
                            view.setFixedXY(Screen.getWidth() / 2 - view.map.marker.x, Screen.getHeight() / 2 - view.map.marker.y);
                            DailyBoxStarEffect effect1 = new DailyBoxStarEffect();
                            effect1.finishHandler = null;
                            GameState gs = GameState.getInstance();
                            // The effect's owner is found by searching saveBase for the sprite
                            // named subScreenTreasureMap, which is the tag assigned to this screen
                            // above.
                            effect1.owner = (StageScreen) Scene.findSprite(gs.saveBase, gs.subScreenTreasureMap, false);
                            MapController2 current = gs.treasureData.currentMap;
                            int rowCount = current.cells.size();
                            // Locate the final treasure box cell
                            BaseAction finalBox = null;
                            // Takes the first type-24 cell in row-major order. finalBox stays null
                            // when the grid has none, and that null is what the effect receives.
                            search:
                            for (int y = 0; y < rowCount; y++) {
                                ObjectList row = (ObjectList) current.cells.get(y);
                                int columns = row.size();
                                for (int x = 0; x < columns; x++) {
                                    BaseAction cell = (BaseAction) row.get(x);
                                    if (cell.gridType == 24) {
                                        finalBox = cell;
                                        break search;
                                    }
                                }
                            }
                            effect1.boss = finalBox;
                            Sprite.addPending(this.mapView, effect1);
                            this.worldLayer.frameIndex = 0;
                            AnchoredNode pageList1 = (AnchoredNode) this.worldLayer.nodeAt(88);
                            // Node 88 is shown only from player level 40 upward.
                            if (this.game.getLevel() >= 40) {
                                pageList1.visible = true;
                            } else {
                                pageList1.visible = false;
                            }
                            Rect2 rect1 = this.worldLayer.boundsFor(1);
                            MemberRenderer uiScene1 = new MemberRenderer();
                            // The row renderer loads its own copy of layout 117 instead of sharing
                            // worldLayer.
                            uiScene1.layout = uiScene1.game.buildRenderInfo();
                            uiScene1.layout.load(117, -1);
                            uiScene1.setPanel(uiScene1.layout.createView(117));
                            this.battleDialog = new ScrollableList();
                            // The list is bound to the spawns list itself, so later changes to the
                            // entries appear without rebuilding it.
                            ScrollableList.setup(this.battleDialog, true, this.mapView.game.treasureData.currentMap.spawns.items, uiScene1, null);
                            this.battleDialog.scrollOffset = 0;
                            this.battleDialog.itemGap = 1;
                            Sprite.setBounds(this.battleDialog, rect1.x, rect1.y, rect1.width, rect1.height);
                            Scene.addSprite(this, this.battleDialog, null);
                            IndexedNode pageList2 = (IndexedNode) this.worldLayer.nodeAt(48);
                            // Edit-mode nodes are assigned only for a locked road. In other cases
                            // bombCountLabel and pathLabel stay null, and draw skips them.
                            if (this.game.treasureData.roadLocked) {
                                this.editModeLabel = (AnchoredNode) this.worldLayer.nodeAt(50);
                                this.bombCountLabel = (ButtonView) this.worldLayer.nodeAt(51);
                                this.pathLabel = (ButtonView) this.worldLayer.nodeAt(52);
                                pageList2.visible = true;
                            } else {
                                pageList2.visible = false;
                            }
                            this.hintButton = (IndexedNode) this.worldLayer.nodeAt(83);
                            this.hintText = (ButtonView) this.worldLayer.nodeAt(84);
                            this.autoButton = (AnchoredNode) this.worldLayer.nodeAt(3);
                            // Must run after mapView exists, since it reads the rewards through
                            // mapView.game.
                            this.resetOverlay();
                            Rect2 rect2 = this.worldLayer.boundsFor(3);
                            this.centerPoint = new Position();
                            // Integer centre of bounds 3: x 10 with width 51 gives 10 + 25 = 35.
                            this.centerPoint.x = rect2.x + (rect2.width / 2);
                            this.centerPoint.y = rect2.y + (rect2.height / 2);
                            LoadingScreen.setProgress(100);
                            // The last setup step asks for the user's fight data; the state stays
                            // 1 until something writes a new state into userFlags.
                            StageResponseHandler handler2 = new StageResponseHandler();
                            handler2.owner = this;
                            ArenaDungeonSender.sendGetUserFight(handler2, -1, null);
                            break;
                        }
                    // Runs once on entering state 2, before the per-frame block. It first checks
                    // for defeat and otherwise triggers the cell under the marker.
                    case 2:
                        {
                            // The team counts as defeated when no spawn entry's current value is
                            // above 1. Values {1, 0} end the run, and {1, 5} do not. An empty
                            // spawn list also counts as defeated.
                            boolean flag = true;
                            MapController2 mapController = this.mapView.map;
                            int count = mapController.spawns.items.size();
                            for (int i = 0; i < count; i++) {
                                flag = ((SpawnEntry) mapController.spawns.get(i)).current > 1 ? false : flag;
                            }
                            if (flag) {
                                MapView.onTeamDefeated();
                            } else {
                                // Start cells (type 1) never trigger. Other cells run only while
                                // enabled, and each run raises the cell's state by one and saves
                                // the map so the step persists.
                                if (game.treasureData.currentMap.marker.action.gridType != 1) {
                                    if (this.game.treasureData.currentMap.marker.action.isEnabled()) {
                                        this.game.treasureData.currentMap.marker.action.execute();
                                        this.game.treasureData.currentMap.marker.action.state += 1;
                                        this.game.treasureData.currentMap.saveState();
                                    }
                                }
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
            switch (userData) {
                case 2:
                    Scene.updateScene(this);
                    // Reads the UI layer first. Action 17 opens the quit confirmation, which sends
                    // action 35 through its handler.
                    int actionId = uiLayer.processInput();
                    switch (actionId) {
                        case 17:
                            game.playerStats.playSound(0);
                            ActionHandler topPopup1 = new ActionHandler();
                            topPopup1.action = 35;
                            Text title1 = new Text("退出关卡");
                            Text body1 = new Text("是否退出本关冒险？");
                            new DialogBox().open(title1, body1, 6, topPopup1, null);
                            break;
                        default:
                            break;
                    }
                    // Any handled action turns input off for the platform, which also makes
                    // canProceed fail later in this pass.
                    if (actionId > 0) {
                        app.platform.GameState.disable();
                    }
                    // The hint text is set only when the button goes from hidden to visible. A
                    // title that changes while the hint is already shown keeps the old text until
                    // the title goes null and returns.
                    if (this.mapView.game.treasureData.currentMap.title != null) {
                        if (!this.hintButton.visible) {
                            this.hintButton.visible = true;
                            this.hintText.text = this.mapView.game.treasureData.currentMap.title;
                        }
                    } else if (this.hintButton.visible) {
                        this.hintButton.visible = false;
                    }
                    // Computed once before the world input, so autoButton's visibility below
                    // reflects the state at the start of the frame.
                    boolean proceed = canProceed();
                    if (proceed) {
                        // In auto mode the world layer takes no input and no drag scrolling is
                        // applied.
                        if (!this.mapView.map.autoMode) {
                            applyScroll();
                            int actionId2 = worldLayer.processInput();
                            switch (actionId2) {
                                case 3:
                                    {
                                        // A full bag blocks the step with sound 13 and a message.
                                        // Otherwise a MoveEffect with action 42 pans the camera
                                        // toward the marker's current position; its last argument
                                        // is -1 here and 1 in auto mode.
                                        if (game.vipGiftData.isBagFull()) {
                                            game.playerStats.playSound(13);
                                            Inventory.showFullBagMessage();
                                            break;
                                        }
                                        game.playerStats.playSound(0);
                                        ActionHandler moveCommand = new ActionHandler();
                                        moveCommand.action = 42;
                                        Position target = new Position();
                                        target.x = this.mapView.game.treasureData.currentMap.marker.x;
                                        target.y = this.mapView.game.treasureData.currentMap.marker.y;
                                        MoveEffect moveEffect = new MoveEffect();
                                        moveEffect.start(moveCommand, this.mapView, this.mapView.camera, 10, target.x, target.y, -1);
                                        Sprite.addPending(this, moveEffect);
                                        break;
                                    }
                                case 5:
                                    {
                                        // Builds the dice dialog by hand: a list of six faces
                                        // valued 1 to 6, rendered by a DicePanel inside bounds 13
                                        // of layout frame 26, with the first face selected.
                                        if (game.vipGiftData.isBagFull()) {
                                            game.playerStats.playSound(13);
                                            Inventory.showFullBagMessage();
                                            break;
                                        }
                                        game.playerStats.playSound(0);
                                        ActionHandler diceCommand = new ActionHandler();
                                        diceCommand.action = 4;
                                        DiceScene diceScene = new DiceScene();
                                        diceScene.sender = diceCommand;
                                        diceScene.layout.load(117, -1);
                                        diceScene.scene = diceScene.layout.createView(117);
                                        diceScene.scene.frameIndex = 26;
                                        diceScene.scene.refreshSize();
                                        Rect2 listBounds = diceScene.scene.boundsFor(13);
                                        ObjectList faces = new ObjectList();
                                        for (int i = 0; i < 6; i++) {
                                            IntHolder face = new IntHolder();
                                            face.value = i + 1;
                                            faces.add(face);
                                        }
                                        DicePanel dicePanel = new DicePanel();
                                        dicePanel.layout = dicePanel.game.buildRenderInfo();
                                        dicePanel.layout.load(117, -1);
                                        dicePanel.setScene(dicePanel.layout.createView(117));
                                        diceScene.dialog = new ScrollableList();
                                        ScrollableList.setup(diceScene.dialog, true, faces, dicePanel, null);
                                        diceScene.dialog.scrollOffset = 0;
                                        diceScene.dialog.itemGap = 0;
                                        Sprite.setBounds(diceScene.dialog, listBounds.x, listBounds.y, listBounds.width, listBounds.height);
                                        Scene.addSprite(diceScene, diceScene.dialog, null);
                                        diceScene.dialog.selectedIndex = 0;
                                        ButtonView costLabel = (ButtonView) diceScene.scene.nodeAt(67);
                                        // When item 601 is owned the label says the use is free.
                                        // Otherwise it shows getItem601Count as the diamond price,
                                        // substituted for the $0 token.
                                        diceScene.pendingDice = diceScene.game.treasureData.getOwnedCount(601);
                                        if (diceScene.pendingDice <= 0) {
                                            Text price = Text.fromInt(diceScene.game.treasureData.getItem601Count());
                                            costLabel.text = new Text("本次使用，花费钻石$0")
                                                    .replaceAll(diceScene.game.tokenDollar0, price);
                                        } else {
                                            costLabel.text = new Text("本次使用免费");
                                        }
                                        MoveAnimation modal = new MoveAnimation();
                                        MoveAnimation.start(modal, diceScene, false, 6, 0, 255);
                                        // Centres the dialog: a 480-wide screen with a 300-wide
                                        // scene gives x = (480 - 300) / 2 = 90.
                                        Sprite.startDrag(diceScene, modal, (diceScene.screenWidth - diceScene.scene.width) / 2, (diceScene.screenHeight - diceScene.scene.height) / 2, diceScene.scene.width, diceScene.scene.height);
                                        break;
                                    }
                                case 6:
                                    {
                                        game.playerStats.playSound(0);
                                        // The scan stops at the first member whose current value
                                        // differs from max; if every member matches, a message
                                        // says no healing is needed.
                                        int memberCount = game.treasureData.currentMap.spawns.items.size();
                                        boolean injured = false;
                                        for (int i = 0; i < memberCount; i++) {
                                            SpawnEntry entry = (SpawnEntry) game.treasureData.currentMap.spawns.get(i);
                                            int maxHp = entry.max;
                                            if (entry.current != maxHp) {
                                                injured = true;
                                                break;
                                            }
                                        }
                                        if (injured) {
                                            // An owned item 602 heals at once through showNotice.
                                            // Without one, a dialog offers the purchase at
                                            // getItem602Count diamonds and sends action 38 on
                                            // confirm.
                                            if (game.treasureData.getOwnedCount(602) > 0) {
                                                showNotice();
                                                break;
                                            }
                                            ActionHandler potionCommand = new ActionHandler();
                                            potionCommand.action = 38;
                                            Text potionTitle = new Text("神奇药水");
                                            Text potionBody = new Text("花费$0钻石换取并使用让生命全满的神奇药水");
                                            Text potionPrice = Text.fromInt(game.treasureData.getItem602Count());
                                            Text potionMessage = potionBody.replaceAll(game.tokenDollar0, potionPrice);
                                            new DialogBox().open(potionTitle, potionMessage, 6, potionCommand, null);
                                            break;
                                        }
                                        Text fullNotice = new Text("全体成员生命全满，不需要补充。");
                                        new MenuPanel().openAt(fullNotice, 1, null);
                                        break;
                                    }
                                case 49:
                                    {
                                        this.game.playerStats.playSound(0);
                                        Text errors = new Text();
                                        // The map must have exactly one type-1 cell and exactly
                                        // one type-24 cell. Each failure adds a message ending in
                                        // '|', and all collected messages are shown together when
                                        // submission fails.
                                        if (this.mapView.game.treasureData.currentMap.countByType(1) != 1) {
                                            errors = errors.concat("起点，有且必须只有一格|");
                                        }
                                        if (this.mapView.game.treasureData.currentMap.countByType(24) != 1) {
                                            errors = errors.concat("终极宝箱，有且必须只有一格|");
                                        }
                                        if (errors.length() == 0) {
                                            MapController2 map = this.mapView.game.treasureData.currentMap;
                                            int size = map.cells.size();
                                            Text key = new Text();
                                            // Serialises the square grid: both counts take
                                            // cells.size(), followed by tile size, style and a
                                            // row-major grids array. Each cell's createState is
                                            // extended with its gridType, roadType and rewardID.
                                            ConfigNode root = new ConfigNode();
                                            key.setValue("gridCountV");
                                            root.put(key, size);
                                            key.setValue("gridCountH");
                                            root.put(key, size);
                                            key.setValue("gridWidth");
                                            root.put(key, map.map.width);
                                            key.setValue("gridHeight");
                                            root.put(key, map.map.height);
                                            key.setValue("styleID");
                                            root.put(key, map.map.styleId);
                                            DataArray grids = new DataArray();
                                            for (int y = 0; y < size; y++) {
                                                for (int x = 0; x < size; x++) {
                                                    BaseAction cell = map.getTile(x, y);
                                                    Text cellKey = new Text();
                                                    ConfigNode cellData = cell.createState();
                                                    cellKey.setValue("gridType");
                                                    cellData.put(cellKey, cell.gridType);
                                                    cellKey.setValue("roadType");
                                                    cellData.put(cellKey, cell.roadType);
                                                    cellKey.setValue("rewardID");
                                                    cellData.put(cellKey, cell.rewardId);
                                                    grids.add(cellData);
                                                }
                                            }
                                            key.setValue("grids");
                                            root.put(key, grids);
                                            // The encoded text is loaded into the local map and is
                                            // also sent as "file" with the chapter as mapId, using
                                            // request code 1102.
                                            Text file = Encryptor.encode(root.toText());
                                            map.map.loadMap(file);
                                            int mapId = this.mapView.game.treasureData.currentMap.map.chapter;
                                            GameState gs = GameState.getInstance();
                                            Text module = new Text("villagecp");
                                            Text service = new Text("treasure");
                                            Text method = new Text("updatMapSeed");
                                            ConfigNode params = new ConfigNode();
                                            Text paramKey = new Text();
                                            paramKey.setValue("mapId");
                                            params.put(paramKey, mapId);
                                            paramKey.setValue("file");
                                            params.put(paramKey, file);
                                            gs.stateMachine.sendRequest(gs.stateMachine.apiHost, module, service, method, 1102, params, true, true, true, null);
                                        } else {
                                            Text title2 = new Text("提交失败");
                                            new DialogBox().open(title2, errors, 6, null);
                                        }
                                        break;
                                    }
                                case 50:
                                    this.game.playerStats.playSound(0);
                                    // Toggles the terrain editing mode and swaps the label between
                                    // the two edit-mode captions.
                                    this.mapView.terrainMode = Arrays.invert(this.mapView.terrainMode);
                                    if (this.mapView.terrainMode) {
                                        this.editModeLabel.image = new Text("编辑地型");
                                    } else {
                                        this.editModeLabel.image = new Text("编辑地貌");
                                    }
                                    break;
                                case 66:
                                    {
                                        // Resets the grid to blank type-0 cells of the same size,
                                        // except (0,0), which becomes a type-1 road-1 start cell.
                                        // The marker is then moved to findStartTile, and the view
                                        // refreshes.
                                        MapController2 map = mapView.game.treasureData.currentMap;
                                        int grid = map.cells.size();
                                        ObjectList list = new ObjectList();
                                        list.setSize(grid);
                                        for (int y = 0; y < grid; y++) {
                                            ObjectList grdList2 = new ObjectList();
                                            grdList2.setSize(grid);
                                            list.setAt(y, grdList2);
                                            for (int x = 0; x < grid; x++) {
                                                int type = 0;
                                                int point = 0;
                                                if (x == 0 && y == 0) {
                                                    type = 1;
                                                    point = 1;
                                                }
                                                BaseAction base = BaseAction.create(type, point);
                                                base.gridType = type;
                                                base.roadType = point;
                                                base.tier = x;
                                                base.extra = y;
                                                base.game = map;
                                                base.listener = app.sprite.Sprite.create(map.gridTiles);
                                                base.listener.setColumn(base.gridType);
                                                base.pendingData = app.sprite.Sprite.create(map.styleTiles);
                                                int frame = base.roadType + 1;
                                                base.pendingData.setColumn(frame);
                                                grdList2.setAt(x, base);
                                            }
                                        }
                                        map.cells = list;
                                        map.marker = new Marker();
                                        map.marker.action = map.findStartTile();
                                        mapView.refresh();
                                        break;
                                    }
                                case 86:
                                    new MarketScene().setupScene();
                                    break;
                                // Asks for confirmation before auto-run; the dialog sends action
                                // 47 when accepted.
                                case 88:
                                    this.game.playerStats.playSound(0);
                                    ActionHandler topPopup2 = new ActionHandler();
                                    topPopup2.action = 47;
                                    Text ok = new Text("一往直前");
                                    Text message = new Text("连续自动往前冲，每次前进一格，直到到达终点或战斗失败。|是否开始？");
                                    new DialogBox().open(ok, message, 6, topPopup2, null);
                                    break;
                                default:
                                    break;
                            }
                            if (actionId2 > 0) {
                                app.platform.GameState.disable();
                            }
                        }
                    } else if (autoMoving) {
                        applyScroll();
                    }
                    Scene.handleInput(this);
                    // Auto mode starts one move each time canProceed passes, so steps chain one
                    // after another. A full bag switches auto mode off and shows the message
                    // instead.
                    if (this.mapView.map.autoMode) {
                        if (this.canProceed()) {
                            if (!this.game.vipGiftData.isBagFull()) {
                                ActionHandler topPopup3 = new ActionHandler();
                                topPopup3.action = 42;
                                Position pos3 = new Position();
                                pos3.x = this.mapView.game.treasureData.currentMap.marker.x;
                                pos3.y = this.mapView.game.treasureData.currentMap.marker.y;
                                MoveEffect moveEffect = new MoveEffect();
                                moveEffect.start(topPopup3, this.mapView, this.mapView.camera, 10, pos3.x, pos3.y, 1);
                                Sprite.addPending(this, moveEffect);
                            } else {
                                this.mapView.map.autoMode = false;
                                Inventory.showFullBagMessage();
                            }
                        }
                        // The auto button stays hidden in auto mode; outside it, the button shows
                        // only when a step could start at the beginning of the frame.
                        this.autoButton.visible = false;
                        break;
                    } else {
                        this.autoButton.visible = proceed;
                    }
                    break;
                default:
                    break;
            }
        } while (this.userFlags != -1);
    }

    /**
     * Rebuilds the reward list: any previous list is detached first, and a new ScrollableList over
     * currentMap.rewards.items is placed in bounds 2 with a handler for action 41. It needs
     * worldLayer and mapView to be set, so it can only run once setup has built them.
     */
    public final void resetOverlay() {
        if (this.promptDialog != null) {
            Scene.removeSprite(this, this.promptDialog, null);
            this.promptDialog = null;
        }
        ActionHandler topPopup = new ActionHandler();
        topPopup.action = 41;
        Rect2 rect = worldLayer.boundsFor(2);
        StatusEffectRenderer uiScene = new StatusEffectRenderer();
        uiScene.layout = uiScene.game.buildRenderInfo();
        uiScene.layout.load(117, -1);
        uiScene.setPanel(uiScene.layout.createView(117));
        this.promptDialog = new ScrollableList();
        ScrollableList.setup(this.promptDialog, true, this.mapView.game.treasureData.currentMap.rewards.items, uiScene, topPopup);
        this.promptDialog.scrollOffset = 0;
        this.promptDialog.itemGap = 0;
        Sprite.setBounds(this.promptDialog, rect.x, rect.y, rect.width, rect.height);
        Scene.addSprite(this, this.promptDialog, null);
    }

    /**
     * Children are queued through addPending rather than attached right away.
     */
    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void update() {
        Scene.resetSprites(this);
        game.serverLogic.popPak();
        sceneRoot.clear();
        paused = false;
        autoMoving = false;
        mapView.map.autoMode = false;
        // Dropping currentMap makes the next state 1 restore from the local save or generate a new
        // map.
        if (!keepSave) {
            game.treasureData.currentMap = null;
        }
    }

    /**
     * No bitmap lookup is provided here; every id yields null.
     */
    @Override
    public final Rect2 getImage(int bitmapId) {
        return null;
    }

    /**
     * The remaining overrides forward to the static Scene helpers with this scene as the owner.
     */
    @Override
    public final void removeSprite(Sprite sprite, Actor topPopup) {
        Scene.removeSprite(this, sprite, topPopup);
    }

    @Override
    public final Sprite findChild(Text name, boolean child) {
        return Scene.findSprite(this, name, child);
    }

	@Override
	public final void addSprite(Sprite sprite, Actor actor) {
	    Scene.addSprite(this, sprite, actor);
	}
}
