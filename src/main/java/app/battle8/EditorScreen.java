/*
 * Runs a tile-map editing and walking scene: it loads a stage map into a BattleScene view, lets
 * the player step around with keys or by tapping a cell, and opens key doors using counted items.
 * updateTree is a state machine driven by userFlags/userData: state 0 waits for or requests entry,
 * state 1 builds the views and the map, and state 2 runs every frame, following a planned path,
 * handling buttons, saving the edited layout, switching maps or planning a new A* path. draw only
 * paints in state 2, reading the same item counts that the movement code consumes. Movement goes
 * through effects queued with Sprite.addPending, and isIdle holds off new moves until those
 * effects and any popups are gone.
 */
package app.battle8;

import app.config.ConfigNode;
import app.crypto.Encryptor;

import app.GameState;
import app.base.BaseState;
import app.battle8.effect.ActionEffect;
import app.battle8.effect.CellEffect;
import app.battle8.effect.KeyUseEffect;
import app.battle8.effect.MoveEffect;
import app.battle8.effect.StepEffect;
import app.data.DataArray;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.dialog.ScrollableList;
import app.engine.Scene;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.IndexedNode;
import app.layout.PageList;
import app.map3.GameSave;
import app.map.board.CellRef;
import app.map.board.PlayerMove;
import app.map.board.StageMap;
import app.map.treasure.Skill;
import app.ordered.KeyedList;
import app.platform.AppUtil;
import app.platform.Arrays;
import app.platform.IntList;
import app.platform.LoadingScreen;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Position;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import app.resource.ResourceFile;
import app.shop3.MarketScene;
import sprite.Actor;
import sprite.Sprite;
import app.village12.ArenaDungeonSender;
import app.village12.ManorApi;

/**
 * Scene that edits and walks one stage map; the fields below are filled when state 1 builds the
 * scene and are read by draw and the state-2 loop.
 */
public final class EditorScreen extends Scene {
    /**
     * Render data from game.buildRenderInfo(), loaded with layout 137 in state 1 and cleared in
     * update when the scene is left.
     */
    public PageList stage;
    /**
     * Main layout view; its nodes are fetched by index for labels and buttons, and its
     * processInput result picks the state-2 button action.
     */
    public AnimationCursor rootView;
    /**
     * Copy of rootView shown at frame 1 and drawn after it, so it sits on top; its input is read
     * only when rootView reported no press.
     */
    public AnimationCursor overlayView;
    /**
     * Map view created in state 1 and holding the stageMap used for cell lookup, pixel conversion
     * and scrolling.
     */
    public BattleScene mapView;
    public ScrollableList gridState;
    /**
     * Node whose image text switches between two edit-mode labels in button 50; it is assigned
     * only when magicSpaceData.ready is true.
     */
    public AnchoredNode cursorView;
    /**
     * Hint box shown while the current map has a non-null key, with hintLabel carrying that key's
     * text.
     */
    public IndexedNode hintImage;
    public ButtonView hintLabel;
    /**
     * When set, state 2 only pans the map on pointer drag instead of taking moves or buttons;
     * isIdle also returns false while it is set.
     */
    public boolean closing;
    public boolean busy;
    /**
     * If true, update keeps magicSpaceData.currentMap when the scene is left, so the next entry
     * reuses it instead of loading the map again.
     */
    public boolean keepState;
    /**
     * Original text of the map-number button, kept so draw can substitute the token into a fresh
     * copy every frame.
     */
    public Text baseLabelText;
    public ButtonView yellowKeyLabel;
    public ButtonView blueKeyLabel;
    public ButtonView redKeyLabel;
    /**
     * Cells still to walk, as TreeNode steps from the A* search; the first entry drives the next
     * StepEffect, and an obstacle clears the list.
     */
    public ObjectList pathSteps = null;
    /** The row of buff icons (BuffCell items over the map's buffs), rebuilt when a buff is added. */
    public ScrollableList buffList = null;

    /**
     * Queues a CellEffect that animates the player from its current pixel position to the given
     * cell, finishing with handler action 2; used for plain steps by useTileAt.
     */
    private void beginMove(CellRef cell) {
        BattleActionHandler handler = new BattleActionHandler();
        handler.action = 2;
        CellEffect effect = new CellEffect();
        effect.owner = this;
        effect.finishHandler = handler;
        effect.next = null;
        effect.kind = 1;
        effect.cell = cell;
        effect.speed = 4;
        effect.delay = 0;
        effect.from = new Position();
        // Start point is the player's present pixel position, not its cell, so a move that begins
        // mid-scroll starts where the sprite is drawn.
        effect.from.x = game.magicSpaceData.currentMap.playerPosition.x;
        effect.from.y = game.magicSpaceData.currentMap.playerPosition.y;
        // The target pixel position comes from the cell's slot (column) and rank (row) through the
        // map view's conversion.
        effect.to = mapView.toPosition(cell.cell.slot, cell.cell.rank);
        // Facing is set to the CellRef's direction, which replaces the dir that useTileAt stored
        // just before calling here.
        game.magicSpaceData.currentMap.playerPosition.targetStage = cell.direction;
        Sprite.addPending(this, effect);
    }

    /**
     * Scrolls the map by the pointer's movement since the last frame; for example, a drag of (+12,
     * -5) with the view at (40, 30) moves it to (52, 25).
     */
    private void panToPointer() {
        if (app.platform.GameState.isMoved()) {
            int deltaX = app.platform.GameState.getDeltaX();
            int deltaY = app.platform.GameState.getDeltaY();
            int i2 = deltaX + mapView.posX;
            int i3 = deltaY + mapView.posY;
            mapView.setOffset(i2, i3);
        }
    }

    /**
     * Looks up a child sprite by name through the shared sprite helper, exactly or not as asked.
     */
    @Override
    public final Sprite findChild(Text name, boolean exact) {
        return findSprite(this, name, exact);
    }

    /**
     * This scene supplies no image for any index.
     */
    @Override
    public final Rect2 getImage(int r) {
        return null;
    }

    /**
     * Runs when the scene is left: it drops sprites, pops the pak pushed in state 1, clears render
     * data and resets the flags, so a fresh entry starts from state 0 or 1 with nothing stale.
     */
    @Override
    public final void update() {
        resetSprites(this);
        game.serverLogic.popPak();
        stage.clear();
        busy = false;
        closing = false;
        if (!keepState) {
            // Unless keepState is set, the map is dropped here, which makes state 1 call
            // loadMap(spare) on the next entry.
            game.magicSpaceData.currentMap = null;
        }
    }

    @Override
    public final void addChild(Actor newChild) {
        Sprite.addPending(this, newChild);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor succe) {
        addSprite(this, sprite, succe);
    }

    /**
     * Paints only in state 2; the other states draw nothing, so loading shows no half-built views.
     */
    @Override
    public final void draw(Painter painter) {
        switch (userData) {
            case 2: {
                IndexedNode node = (IndexedNode) rootView.nodeAt(24);
                ButtonView button = (ButtonView) rootView.nodeAt(23);
                AnchoredNode anchored = (AnchoredNode) rootView.nodeAt(26);
                // The text is cached on the first frame because replaceAll below overwrites the
                // button text; without the copy the token would be gone after one frame and the
                // number would never change.
                if (baseLabelText == null) {
                    baseLabelText = button.text;
                }
                // The shown map number is layout.extraB; for example extraB 3 turns the cached
                // label's token into "3".
                Text text = Text.fromInt(mapView.stageMap.layout.extraB + 0);
                button.text = baseLabelText.replaceAll(game.tokenDollar0, text);
                // In ready mode both nodes are always shown; otherwise each depends on its own
                // condition count (607 and 608) being above zero.
                if (game.magicSpaceData.ready) {
                    node.visible = true;
                    anchored.visible = true;
                } else {
                    if (game.magicSpaceData.gridLoader.checkCondition(607) > 0) {
                        node.visible = true;
                    } else {
                        node.visible = false;
                    }
                    if (game.magicSpaceData.gridLoader.checkCondition(608) > 0) {
                        anchored.visible = true;
                    } else {
                        anchored.visible = false;
                    }
                }
                ((AnchoredNode) rootView.nodeAt(86)).visible = game.vipGiftData.isBagFull();
                // The color factor is computed before drawScene and only then given to rootView,
                // so the map drawn by drawScene does not use it.
                int i2 = Painter.multiplyColor(zOrder, alpha);
                drawScene(this, painter);
                rootView.scale = i2;
                // The counts 604, 605 and 606 are the same ones useTileAt and the path code check
                // and consume for yellow, blue and red doors, so the labels show what is left
                // after each use.
                int a1 = game.magicSpaceData.gridLoader.checkCondition(604);
                yellowKeyLabel.text = Text.fromInt(a1);
                int a2 = game.magicSpaceData.gridLoader.checkCondition(605);
                blueKeyLabel.text = Text.fromInt(a2);
                int a3 = game.magicSpaceData.gridLoader.checkCondition(606);
                redKeyLabel.text = Text.fromInt(a3);
                // rootView is drawn before overlayView, so the overlay frame sits on top of the
                // main layout.
                rootView.draw(painter);
                overlayView.draw(painter);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs once per frame; a pending userFlags value switches userData and runs that state's entry
     * code once, and the loop repeats while an entry step has requested yet another state.
     */
    @Override
    public final void updateTree() {
        do {
            // userFlags is -1 when no state change is pending; it is reset to -1 before the entry
            // code so that code can request the next state itself.
            if (userFlags != -1) {
                userData = userFlags;
                userFlags = -1;
                switch (userData) {
                    case 0: {
                        // In ready mode there is nothing to ask the server for, so it jumps
                        // straight to state 1 on this same pass of the loop.
                        if (game.magicSpaceData.ready) {
                            userFlags = 1;
                            break;
                        }
                        GameSave save = game.magicSpaceData;
                        ViewCallbackHandler ref = new ViewCallbackHandler();
                        ref.view = this;
                        ManorApi dispatcher = game.stateMachine.buildingHandler;
                        // Outside ready mode, entry is requested from the server with a callback
                        // bound to this view; nothing else happens in state 0 until userFlags
                        // changes.
                        ManorApi.enterTreasure(ref, game.magicSpaceData.enterDateline);
                        break;
                    }
                    case 1: {
                        LoadingScreen.start();
                        // The scene's tag is set to the same name that the ActionEffect owner
                        // lookup below searches for.
                        tag = game.subScreenMagicJower;
                        // This push is paired with the popPak in update, so each entry into state
                        // 1 must be matched by leaving the scene.
                        game.serverLogic.pushPak();
                        stage = game.buildRenderInfo();
                        stage.load(137, -1);
                        rootView = stage.createView(137);
                        rootView.width = (short) screenWidth;
                        rootView.height = (short) screenHeight;
                        // The overlay is a copy of the main view shown at frame 1, while rootView
                        // is set to frame 0 further down; both are sized to the screen.
                        overlayView = rootView.copy();
                        overlayView.width = (short) screenWidth;
                        overlayView.height = (short) screenHeight;
                        overlayView.frameIndex = 1;
                        // These three nodes are kept because draw writes the key counts into them
                        // every frame.
                        yellowKeyLabel = (ButtonView) rootView.nodeAt(68);
                        blueKeyLabel = (ButtonView) rootView.nodeAt(70);
                        redKeyLabel = (ButtonView) rootView.nodeAt(69);
                        // Both branches load the map indexed by spare; the map-switch buttons 51
                        // and 52 set spare before rebuilding the scene, which is how they choose
                        // the next map.
                        if (game.magicSpaceData.currentMap == null) {
                            if (game.magicSpaceData.ready) {
                                game.magicSpaceData.loadMap(game.magicSpaceData.spare);
                            } else {
                                GameSave save2 = game.magicSpaceData;
                                game.magicSpaceData.loadMap(game.magicSpaceData.spare);
                                StageMap map2 = game.magicSpaceData.currentMap;
                            }
                        }
                        mapView = new BattleScene();
                        addSprite(this, mapView, null);
                        BattleScene mv2 = mapView;
                        // Snaps the player sprite to the pixel position of the cell it stands on
                        // before the view is centred on it.
                        Position w = mv2.toPosition(mv2.stageMap.playerPosition.cell.slot, mv2.stageMap.playerPosition.cell.rank);
                        mv2.stageMap.playerPosition.setPosition(w.x, w.y);
                        // Offset is half of each screen measure minus the player's position; for
                        // example, with 480 and 320 and the player at (100, 60), the offset
                        // becomes (140, 100).
                        mv2.setOffset(Screen.getCellCount() / 2 - mv2.stageMap.playerPosition.x, Screen.getTileSize() / 2 - mv2.stageMap.playerPosition.y);
                        ActionEffect effect2 = new ActionEffect();
                        effect2.finishHandler = null;
                        GameState gameState = GameState.getInstance();
                        // The owner is found by name from saveBase instead of using this, through
                        // the tag set at the start of this state.
                        effect2.owner = (EditorScreen) findSprite(gameState.saveBase, gameState.subScreenMagicJower, false);
                        StageMap stageMap2 = gameState.magicSpaceData.currentMap;
                        int rowCount = stageMap2.rows.size();
                        // first cell of type 27 on the map, or null
                        Skill skill = null;
                        for (int row = 0; row < rowCount; ++row) {
                            ObjectList cells = (ObjectList) stageMap2.rows.get(row);
                            int cellCount = cells.size();
                            for (int col = 0; col < cellCount; ++col) {
                                Skill s = (Skill) cells.get(col);
                                if (s.type == 27) {
                                    skill = s;
                                    break;
                                }
                            }
                            if (skill != null) break;
                        }
                        // The target stays null when no cell has type 27.
                        effect2.target = skill;
                        Sprite.addPending(mapView, effect2);
                        rootView.frameIndex = 0;
                        // The node at 48, and the two number labels from extraA and extraB, are
                        // only shown in ready mode.
                        IndexedNode indexedNode2 = (IndexedNode) rootView.nodeAt(48);
                        if (game.magicSpaceData.ready) {
                            cursorView = (AnchoredNode) rootView.nodeAt(50);
                            indexedNode2.visible = true;
                            ButtonView currentMotionButton2 = (ButtonView) rootView.nodeAt(3);
                            currentMotionButton2.text = Text.fromInt(mapView.stageMap.layout.extraA);
                            ButtonView button2 = (ButtonView) rootView.nodeAt(6);
                            button2.text = Text.fromInt(mapView.stageMap.layout.extraB);
                        } else {
                            indexedNode2.visible = false;
                        }
                        hintImage = (IndexedNode) rootView.nodeAt(83);
                        hintLabel = (ButtonView) rootView.nodeAt(84);
                        // A fresh empty path, so the state-2 check finds a list rather than null
                        // until a tap replaces it.
                        pathSteps = new ObjectList();
                        LoadingScreen.setProgress(100);
                        ViewCallbackHandler ref2 = new ViewCallbackHandler();
                        ref2.view = this;
                        ArenaDungeonSender dispatcher2 = game.stateMachine.roomHandler;
                        // The last step of state 1 asks the server for fight data, with -1 and
                        // null as arguments, after the loading bar reaches 100.
                        ArenaDungeonSender.sendGetUserFight(ref2, -1, null);
                        break;
                    }
                    // Entry into state 2 uses the cell the player stands on once, if its type is
                    // neither 1 nor 2 and it is ready, and starts its cooldown.
                    case 2:
                        switch (game.magicSpaceData.currentMap.playerPosition.cell.type) {
                            case 1:
                            case 2:
                                break;
                            default:
                                if (game.magicSpaceData.currentMap.playerPosition.cell.isReady()) {
                                    game.magicSpaceData.currentMap.playerPosition.cell.use();
                                    Skill.addCooldown(game.magicSpaceData.currentMap.playerPosition.cell);
                                    StageMap stageMap = game.magicSpaceData.currentMap;
                                }
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
            switch (userData) {
                case 2:
                    updateScene(this);
                    if (mapView.game.magicSpaceData.currentMap.key != null) {
                        // The label text is set only when the hint box turns visible, so a change
                        // of key while it is already shown does not update it.
                        if (!hintImage.visible) {
                            hintImage.visible = true;
                            hintLabel.text = mapView.game.magicSpaceData.currentMap.key;
                        }
                    } else if (hintImage.visible) {
                        hintImage.visible = false;
                    }
                    // A step of the path is taken only when input is enabled and no effect, popup
                    // or server request is running, so each StepEffect finishes before the next
                    // one starts.
                    if (isIdle()) {
                        if (pathSteps != null && pathSteps.size() > 0) {
                            TreeNode firstStep = (TreeNode) pathSteps.get(0);
                            int playerSlot = game.magicSpaceData.currentMap.playerPosition.cell.slot;
                            int playerRank = game.magicSpaceData.currentMap.playerPosition.cell.rank;
                            int dir;
                            // Direction from the player's cell to the first step: 3 for a smaller
                            // x, 1 for a larger x, 0 for a larger y, 2 for a smaller y; a step
                            // equal to the player's cell falls back to 0.
                            if (firstStep.x < playerSlot) {
                                dir = 3;
                            } else if (firstStep.x > playerSlot) {
                                dir = 1;
                            } else if (firstStep.y > playerRank) {
                                dir = 0;
                            } else if (firstStep.y < playerRank) {
                                dir = 2;
                            } else {
                                dir = 0;
                            }
                            CellRef cellRef3 = mapView.stageMap.getNextMove(dir);
                            boolean moveOn;
                            // moveOn ends true only for a cell that can't be used, or a door or
                            // type-12 cell that isn't ready; every other case, including a missing
                            // cell, stops the path.
                            blockLabel3025:
                            {
                                if (cellRef3.cell != null) {
                                    // The player turns toward the step even when the step is then
                                    // refused.
                                    mapView.stageMap.playerPosition.targetStage = dir;
                                    if (!cellRef3.cell.canUse()) {
                                        moveOn = true;
                                    } else {
                                        switch (cellRef3.cell.type) {
                                            case 3:
                                                if (cellRef3.cell.isReady()) {
                                                    // A ready yellow door with at least one 604 item is
                                                    // opened by a KeyUseEffect and one item is consumed;
                                                    // the player stays put and the path ends below
                                                    // because moveOn becomes false.
                                                    if (game.magicSpaceData.gridLoader.checkCondition(604) > 0) {
                                                        KeyUseEffect keyUse = new KeyUseEffect();
                                                        keyUse.setCell(cellRef3.cell);
                                                        Sprite.addPending(this, keyUse);
                                                        game.magicSpaceData.gridLoader.consumeItem(604);
                                                        break;
                                                    }
                                                    // Without the key, a one-button panel says a yellow
                                                    // key is needed, and the path is then cleared.
                                                    Text text = new Text("你需要一把黄色的钥匙。");
                                                    MenuPanel panel = new MenuPanel();
                                                    panel.openAt(text, 1, null);
                                                    break;
                                                }
                                                moveOn = true;
                                                break blockLabel3025;
                                            case 4:
                                                if (cellRef3.cell.isReady()) {
                                                    if (game.magicSpaceData.gridLoader.checkCondition(605) > 0) {
                                                        KeyUseEffect keyUse = new KeyUseEffect();
                                                        keyUse.setCell(cellRef3.cell);
                                                        Sprite.addPending(this, keyUse);
                                                        game.magicSpaceData.gridLoader.consumeItem(605);
                                                        break;
                                                    }
                                                    Text text = new Text("你需要一把蓝色的钥匙。");
                                                    MenuPanel panel = new MenuPanel();
                                                    panel.openAt(text, 1, null);
                                                    break;
                                                }
                                                moveOn = true;
                                                break blockLabel3025;
                                            case 5:
                                                if (cellRef3.cell.isReady()) {
                                                    if (game.magicSpaceData.gridLoader.checkCondition(606) > 0) {
                                                        KeyUseEffect keyUse = new KeyUseEffect();
                                                        keyUse.setCell(cellRef3.cell);
                                                        Sprite.addPending(this, keyUse);
                                                        game.magicSpaceData.gridLoader.consumeItem(606);
                                                        break;
                                                    }
                                                    Text text = new Text("你需要一把红色的钥匙。");
                                                    MenuPanel panel = new MenuPanel();
                                                    panel.openAt(text, 1, null);
                                                    break;
                                                }
                                                moveOn = true;
                                                break blockLabel3025;
                                            // A ready type-12 cell is used in place instead of
                                            // being entered.
                                            case 12:
                                                if (cellRef3.cell.isReady()) {
                                                    cellRef3.cell.use();
                                                    break;
                                                }
                                                moveOn = true;
                                                break blockLabel3025;
                                            default:
                                                break;
                                        }
                                        // Cells of level 2 or 3 show a panel that a fire-guarding
                                        // or water-guarding bead is needed; other levels end the
                                        // path silently.
                                        switch (cellRef3.cell.level) {
                                            case 2: {
                                                Text text = new Text("你需要避火珠的保驾护航。");
                                                MenuPanel panel = new MenuPanel();
                                                panel.openAt(text, 1, null);
                                                break;
                                            }
                                            case 3: {
                                                Text text = new Text("你需要避水珠的保驾护航。");
                                                MenuPanel panel = new MenuPanel();
                                                panel.openAt(text, 1, null);
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                        moveOn = false;
                                    }
                                } else {
                                    moveOn = false;
                                }
                            }
                            if (moveOn) {
                                // The same first step is read again; it is handed to the
                                // StepEffect, which finishes with handler action 3 and target
                                // action 36.
                                TreeNode nextStep = (TreeNode) pathSteps.get(0);
                                BattleActionHandler handler2 = new BattleActionHandler();
                                handler2.action = 3;
                                BattleActionHandler h2 = new BattleActionHandler();
                                h2.action = 36;
                                StepEffect alignment2 = new StepEffect();
                                alignment2.owner = this;
                                alignment2.finishHandler = handler2;
                                alignment2.finishTarget = h2;
                                alignment2.speed = 4;
                                alignment2.delay = 0;
                                alignment2.from = new Position();
                                alignment2.from.x = game.magicSpaceData.currentMap.playerPosition.x;
                                alignment2.from.y = game.magicSpaceData.currentMap.playerPosition.y;
                                alignment2.step = nextStep;
                                // The destination pixel position comes from the step's x and y,
                                // the same slot and rank pair used by the search.
                                alignment2.to = mapView.toPosition(nextStep.x, nextStep.y);
                                int stepSlot = game.magicSpaceData.currentMap.playerPosition.cell.slot;
                                int stepRank = game.magicSpaceData.currentMap.playerPosition.cell.rank;
                                // Recomputes the facing with the same rule as above, since the
                                // value from the check is out of scope here; it gives the same
                                // direction.
                                int stepDir = nextStep.x < stepSlot ? 3 : nextStep.x > stepSlot ? 1 : nextStep.y > stepRank ? 0 : nextStep.y < stepRank ? 2 : 0;
                                game.magicSpaceData.currentMap.playerPosition.targetStage = stepDir;
                                Sprite.addPending(this, alignment2);
                            } else {
                                // An obstacle clears the whole plan, so a blocked path needs a new
                                // tap.
                                pathSteps.clear();
                            }
                        }
                        panToPointer();
                        handleKeyInput();
                        // Buttons of the main layout are read first; the number is the index of
                        // the pressed node, or 0 or less when nothing is pressed.
                        int pressed = rootView.processInput();
                        switch (pressed) {
                            // Moves the player to the point mirrored through the board: with 8
                            // active cells and the player at slot 2, rank 5, the lookup is
                            // getCell(5, 2).
                            case 26: {
                                StageMap stageMap2 = mapView.stageMap;
                                int level = stageMap2.countActiveCells();
                                int row = level - 1 - stageMap2.playerPosition.cell.slot;
                                int col = level - 1 - stageMap2.playerPosition.cell.rank;
                                Skill skill = stageMap2.getCell(row, col);
                                // The mirrored cell is taken only when it can't be used and isn't
                                // ready; otherwise the player stays, and facing is cleared with -1
                                // when it moves.
                                if (skill.canUse() || skill.isReady()) {
                                    skill = null;
                                }
                                if (skill != null) {
                                    mapView.stageMap.playerPosition.cell = skill;
                                    mapView.stageMap.playerPosition.targetStage = -1;
                                }
                                break;
                            }
                            case 49: {
                                // save the edited map layout
                                game.playerStats.playSound(0);
                                StageMap selectedMap = mapView.game.magicSpaceData.currentMap;
                                // The save treats the board as square, writing the row count as
                                // both counts and looping over size × size cells.
                                int gridSize = selectedMap.rows.size();
                                Text text = new Text();
                                ConfigNode mapConfig = new ConfigNode();
                                text.setValue("gridCountV");
                                mapConfig.put(text, gridSize);
                                text.setValue("gridCountH");
                                mapConfig.put(text, gridSize);
                                text.setValue("gridWidth");
                                mapConfig.put(text, selectedMap.layout.gridWidth);
                                text.setValue("gridHeight");
                                mapConfig.put(text, selectedMap.layout.gridHeight);
                                text.setValue("styleID");
                                mapConfig.put(text, selectedMap.layout.styleId);
                                DataArray cellArray = new DataArray();
                                // Cells are written row by row with getCell(col, row), so the
                                // array index is row × size + col; each entry starts from the
                                // cell's own saved state and adds its type, level and index.
                                for (int row = 0; row < gridSize; ++row) {
                                    for (int col = 0; col < gridSize; ++col) {
                                        Skill skill = selectedMap.getCell(col, row);
                                        Text textValue = new Text();
                                        ConfigNode entryNode = skill.saveState();
                                        textValue.setValue("gridType");
                                        entryNode.put(textValue, skill.type);
                                        textValue.setValue("roadType");
                                        entryNode.put(textValue, skill.level);
                                        textValue.setValue("rewardID");
                                        entryNode.put(textValue, skill.index);
                                        cellArray.add(entryNode);
                                    }
                                }
                                text.setValue("grids");
                                mapConfig.put(text, cellArray);
                                // Hidden cells are the exclusive ones, stored by the same flat
                                // index; on an 8-wide board, column 3 of row 2 is 19.
                                IntList hiddenIndices = new IntList();
                                for (int row = 0; row < gridSize; ++row) {
                                    for (int col = 0; col < gridSize; ++col) {
                                        if (selectedMap.getCell(col, row).exclusive) {
                                            hiddenIndices.add(row * gridSize + col);
                                        }
                                    }
                                }
                                Text hiddenText = new Text();
                                int hiddenCount = hiddenIndices.size();
                                // The list text starts with the count and then each index prefixed
                                // by a comma; two hidden cells 19 and 40 give "2,19,40", and none
                                // gives "0".
                                Text hiddenChain = hiddenText.appendInt(hiddenCount);
                                for (int row = 0; row < hiddenCount; ++row) {
                                    int hiddenIdx = hiddenIndices.get(row);
                                    if (row >= 0) {
                                        hiddenChain = hiddenChain.concat(",");
                                    }
                                    hiddenChain = hiddenChain.appendInt(hiddenIdx);
                                }
                                text.setValue("hideGrid");
                                mapConfig.put(text, hiddenChain);
                                Text layoutText = mapConfig.toText();
                                // The layout text is encrypted, loaded back into the live map's
                                // layout, and that same encrypted text is written to the file.
                                Text encryptedLayout = Encryptor.encrypt(layoutText);
                                selectedMap.layout.loadLayout(encryptedLayout);
                                GameSave saveState = mapView.game.magicSpaceData;
                                int mapIndex = mapView.stageMap.layout.extraB;
                                // The file name is the save's seed name followed by the map number
                                // and ".sav", so each map index has its own file.
                                Text fileName = saveState.seedName.appendInt(mapIndex).concat(".sav");
                                AppUtil.logDebug(encryptedLayout);
                                ResourceFile file = new ResourceFile();
                                file.mode = 2;
                                file.writeName(encryptedLayout);
                                file.save(fileName);
                                Text infoText = new Text("地图编辑存档OK～");
                                MenuPanel panel = new MenuPanel();
                                panel.openAt(infoText, 1, null);
                                break;
                            }
                            case 50:
                                game.playerStats.playSound(0);
                                // Toggles the map view's edit flag and shows the matching mode
                                // label on cursorView.
                                mapView.flag = Arrays.invert(mapView.flag);
                                if (mapView.flag) {
                                    cursorView.image = new Text("编辑地型");
                                    break;
                                }
                                cursorView.image = new Text("编辑地貌");
                                break;
                            case 51: {
                                // Goes to the previous map: extraB 0 gives -1, which is ignored,
                                // while extraB 4 stores 3 in spare and rebuilds scene 17.
                                int goMapIdx = mapView.stageMap.layout.extraB + 0 - 1;
                                if (goMapIdx >= 0) {
                                    game.magicSpaceData.spare = goMapIdx;
                                    game.magicSpaceData.initialized = false;
                                    game.saveBase.createScene(17, 1, false);
                                }
                                break;
                            }
                            case 52: {
                                // Goes to the next map only while the new index is within the map
                                // table; with 10 maps, index 9 is the last one allowed.
                                int lastMapIdx = game.magicSpaceData.mapTable.items.size() - 1;
                                int goMapIdx = mapView.stageMap.layout.extraB + 0 + 1;
                                if (goMapIdx <= lastMapIdx) {
                                    game.magicSpaceData.spare = goMapIdx;
                                    game.magicSpaceData.initialized = true;
                                    game.saveBase.createScene(17, 1, false);
                                }
                                break;
                            }
                            case 66: {
                                // rebuild an empty map, with the start cell at the corner
                                StageMap selectedMap = mapView.game.magicSpaceData.currentMap;
                                // Replaces the board with new rows of the same size; every cell
                                // has type 0 and level 0 except the corner at column 0, row 0,
                                // which gets type 1 and level 1.
                                int gridSize = selectedMap.rows.size();
                                ObjectList rows = new ObjectList();
                                rows.setSize(gridSize);
                                for (int row = 0; row < gridSize; ++row) {
                                    ObjectList rowList = new ObjectList();
                                    rowList.setSize(gridSize);
                                    rows.setAt(row, (BaseState) rowList);
                                    for (int col = 0; col < gridSize; ++col) {
                                        int b1 = 0;
                                        int b2 = 0;
                                        if (col == 0 && row == 0) {
                                            b1 = 1;
                                            b2 = 1;
                                        }
                                        // Each new cell is linked to the map and gets two sprites,
                                        // one showing its type column and one showing level + 1,
                                        // the same columns used for drawn cells.
                                        Skill skill2 = Skill.create(b1, b2);
                                        skill2.type = b1;
                                        skill2.level = b2;
                                        skill2.slot = col;
                                        skill2.rank = row;
                                        skill2.config = selectedMap;
                                        skill2.target = app.sprite.Sprite.create(selectedMap.targetPos);
                                        skill2.target.setColumn(skill2.type);
                                        skill2.effectHandler = app.sprite.Sprite.create(selectedMap.currentPos);
                                        int col2 = skill2.level + 1;
                                        skill2.effectHandler.setColumn(col2);
                                        rowList.setAt(col, skill2);
                                    }
                                }
                                selectedMap.rows = rows;
                                // The player is placed again from findStartCell, so the corner
                                // cell set up above is the one it looks for, and the view is
                                // refreshed.
                                selectedMap.playerPosition = new PlayerMove();
                                selectedMap.playerPosition.cell = selectedMap.findStartCell();
                                mapView.refresh();
                                break;
                            }
                            case 86:
                                new MarketScene().setupScene();
                                break;
                            default:
                                break;
                        }
                        // A press on the main layout disables input for the rest of the frame, so
                        // the overlay and the tap-to-move code don't act on the same touch.
                        if (pressed > 0) {
                            app.platform.GameState.disable();
                        } else {
                            int overlayPressed = overlayView.processInput();
                            switch (overlayPressed) {
                                case 17: {
                                    game.playerStats.playSound(0);
                                    // The exit button opens a two-part confirm dialog whose
                                    // handler carries action 35.
                                    BattleActionHandler a1 = new BattleActionHandler();
                                    a1.action = 35;
                                    Text dialogTitle = new Text("退出关卡");
                                    Text dialogBody = new Text("是否退出本关冒险？");
                                    new DialogBox().open(dialogTitle, dialogBody, 6, a1, null);
                                    break;
                                }
                                default:
                                    break;
                            }
                            if (overlayPressed > 0) {
                                app.platform.GameState.disable();
                            }
                            // Tap-to-move works only outside ready mode, and only for a tapped
                            // cell with a non-zero level.
                            if (!game.magicSpaceData.ready && app.platform.GameState.isFlicked()) {
                                int x2 = app.platform.GameState.getPointerX();
                                int y2 = app.platform.GameState.getPointerY();
                                // The tap's screen point is turned into a cell position; a point
                                // off the board gets no cell and is ignored.
                                Position tapped = mapView.toCell(x2, y2);
                                Skill skill3 = mapView.stageMap.getCell(tapped.x, tapped.y);
                                if (skill3 != null && skill3.level != 0) {
                                    Position source2 = new Position();
                                    source2.x = mapView.stageMap.playerPosition.cell.slot;
                                    source2.y = mapView.stageMap.playerPosition.cell.rank;
                                    Position target2 = new Position();
                                    target2.x = skill3.slot;
                                    target2.y = skill3.rank;
                                    BattleScene solo = mapView;
                                    int gridSize = solo.stageMap.rows.size();
                                    // A* search from the player's cell to the tapped cell
                                    KeyedList froms = new KeyedList();
                                    KeyedList progress = new KeyedList();
                                    TreeNode start = new TreeNode();
                                    start.parent = null;
                                    start.x = source2.x;
                                    start.y = source2.y;
                                    // Each step costs 10, and the score compared below presumably
                                    // adds this cost to the estimate to the target.
                                    start.cost = 0;
                                    int sx = source2.x;
                                    int sy = source2.y;
                                    start.heuristic = TreeNode.estimate(sx, sy, target2.x, target2.y);
                                    // froms is the open set and progress the closed set, both
                                    // keyed by key(gridSize) so a cell is found by position, not
                                    // by object.
                                    froms.add(start, start.key(gridSize));
                                    TreeNode planSolution = null;
                                    TreeNode found;
                                    while (true) {
                                        TreeNode least = null;
                                        int openCount = froms.items.size();
                                        // Picks the open node with the smallest score by a linear
                                        // scan; on ties the earlier node is kept.
                                        for (int cIdx = 0; cIdx < openCount; ++cIdx) {
                                            TreeNode candidate = (TreeNode) froms.get(cIdx);
                                            if (least == null || candidate.score() < least.score()) {
                                                least = candidate;
                                            }
                                        }
                                        // An empty open set means the target can't be reached, and
                                        // found is null.
                                        if (least == null) {
                                            found = planSolution;
                                            break;
                                        }
                                        Text leastKey = least.key(gridSize);
                                        progress.add(least, leastKey);
                                        froms.removeByKey(leastKey);
                                        TreeNode targetMatch = null;
                                        for (int dir = 0; dir < 4; ++dir) {
                                            TreeNode toNode = null;
                                            switch (dir) {
                                                case 0:
                                                    toNode = new TreeNode();
                                                    toNode.x = least.x;
                                                    toNode.y = least.y + 1;
                                                    break;
                                                case 1:
                                                    toNode = new TreeNode();
                                                    toNode.x = least.x + 1;
                                                    toNode.y = least.y;
                                                    break;
                                                case 2:
                                                    toNode = new TreeNode();
                                                    toNode.x = least.x;
                                                    toNode.y = least.y - 1;
                                                    break;
                                                case 3:
                                                    toNode = new TreeNode();
                                                    toNode.x = least.x - 1;
                                                    toNode.y = least.y;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            Skill cellCheck = solo.stageMap.getCell(toNode.x, toNode.y);
                                            // Only cells with a non-zero level are entered, the
                                            // same test that decides whether a tap starts a search
                                            // at all.
                                            // Beyond the board's edge there is no cell.
                                            if (cellCheck != null && cellCheck.level != 0) {
                                                Text nodeKey = toNode.key(gridSize);
                                                if (!progress.containsKey(nodeKey)) {
                                                    if (froms.containsKey(nodeKey)) {
                                                        TreeNode other = (TreeNode) froms.getByKey(nodeKey);
                                                        // A node already open is given a new parent when
                                                        // this route reaches it with a lower cost, which
                                                        // keeps the cheapest known path.
                                                        if (least.cost + 10 < other.cost) {
                                                            other.parent = least;
                                                            other.cost = other.parent.cost + 10;
                                                        }
                                                    } else {
                                                        toNode.parent = least;
                                                        toNode.cost = toNode.parent.cost + 10;
                                                        int eb = toNode.x;
                                                        int ec = toNode.y;
                                                        toNode.heuristic = TreeNode.estimate(eb, ec, target2.x, target2.y);
                                                        froms.add(toNode, nodeKey);
                                                        // The search ends as soon as the target enters the
                                                        // open set, not when it is expanded.
                                                        if (toNode.x == target2.x && toNode.y == target2.y) {
                                                            targetMatch = toNode;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (targetMatch == null) {
                                            targetMatch = planSolution;
                                        }
                                        if (targetMatch != null) {
                                            found = targetMatch;
                                            break;
                                        }
                                        planSolution = targetMatch;
                                    }
                                    ObjectList planPath;
                                    if (found != null) {
                                        planPath = new ObjectList();
                                        // Walks parents back from the target, inserting at the
                                        // front, so the list runs from the first step to the
                                        // target; the start node has no parent and is left out.
                                        for (TreeNode rewind = found; rewind.parent != null; rewind = rewind.parent) {
                                            planPath.insert(0, rewind);
                                        }
                                    } else {
                                        planPath = null;
                                    }
                                    // A null plan is allowed; the step code checks for null before
                                    // it uses the list.
                                    pathSteps = planPath;
                                    Position startPos = new Position();
                                    startPos.x = mapView.game.magicSpaceData.currentMap.playerPosition.x;
                                    startPos.y = mapView.game.magicSpaceData.currentMap.playerPosition.y;
                                    MoveEffect follow = new MoveEffect();
                                    // Starts a MoveEffect on the map layer from the player's pixel
                                    // position before the first step is taken.
                                    follow.start(null, mapView, mapView.layer, startPos.x, startPos.y);
                                    Sprite.addPending(this, follow);
                                }
                            }
                        }
                    } else if (closing) {
                        panToPointer();
                    }
                    // Runs the scene's shared input handling in state 2, whether the scene is
                    // closing or not.
                    handleInput(this);
                    break;
                default:
                    break;
            }
        } while (userFlags != -1);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor succe) {
        removeSprite(this, sprite, succe);
    }

    /**
     * Busy while any child sprite, such as a move effect, is still attached.
     */
    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    /**
     * Idle requires input enabled, no child effects, neither flag set, no popup on the popup layer
     * and no server request in flight; moves are only started when all of these hold.
     */
    public final boolean isIdle() {
        return app.platform.GameState.isInputEnabled() && !Sprite.hasChildren(this) && !closing && !busy && game.mapState.sprites.size() <= 0 && game.stateMachine.requestCount <= 0;
    }

    /** True while a popup (a message or tip) is open on the popup layer. */
    public final boolean hasPopup() {
        return game.mapState.sprites.size() > 0;
    }

    /** Closes every popup of the popup layer. */
    public final void closePopup() {
        // Removes from the end so that each removal does not shift the popups not yet visited.
        for (int i = game.mapState.sprites.size() - 1; i >= 0; --i) {
            Sprite popup = (Sprite) game.mapState.sprites.get(i);
            game.mapState.removeSprite(popup, null);
        }
    }

    /**
     * Maps held keys to a move direction; the masks are tested in order 3, 1, 2, 0, so only the
     * first match moves the player this frame.
     */
    public final void handleKeyInput() {
        if (app.platform.GameState.isAnyActive(16400))
            useTileAt(3);
        else if (app.platform.GameState.isAnyActive(32832)) {
            useTileAt(1);
        } else if (app.platform.GameState.isAnyActive(4100)) {
            useTileAt(2);
        } else if (app.platform.GameState.isAnyActive(8448)) {
            useTileAt(0);
        }
    }

    /**
     * Handles one step in direction dir: a missing cell does nothing; otherwise facing is set, a
     * plain cell is entered, and a door or type-12 cell is entered when not ready and used when
     * ready.
     */
    public final void useTileAt(int dir) {
        CellRef cellRef;
        MenuPanel panel;
        KeyUseEffect keyUse;
        GameState gameState = GameState.getInstance();
        if ((cellRef = mapView.stageMap.getNextMove(dir)).cell != null) {
            Text text2;
            mapView.stageMap.playerPosition.targetStage = dir;
            // A cell that can't be used is simply walked onto with beginMove.
            if (!cellRef.cell.canUse()) {
                beginMove(cellRef);
            } else {
                switch (cellRef.cell.type) {
                    case 3:
                        if (!cellRef.cell.isReady()) {
                            beginMove(cellRef);
                            break;
                        }
                        // A ready yellow door needs a 604 item; one is consumed and a KeyUseEffect
                        // is queued, and the player does not move this step.
                        if (gameState.magicSpaceData.gridLoader.checkCondition(604) > 0) {
                            keyUse = new KeyUseEffect();
                            keyUse.setCell(cellRef.cell);
                            Sprite.addPending(this, keyUse);
                            gameState.magicSpaceData.gridLoader.consumeItem(604);
                            break;
                        }
                        // With no yellow key, a panel explains it and the player stays.
                        text2 = new Text("你需要一把黄色的钥匙。");
                        panel = new MenuPanel();
                        panel.openAt(text2, 1, null);
                        break;
                    case 4:
                        if (!cellRef.cell.isReady()) {
                            beginMove(cellRef);
                            break;
                        }
                        if (gameState.magicSpaceData.gridLoader.checkCondition(605) > 0) {
                            keyUse = new KeyUseEffect();
                            keyUse.setCell(cellRef.cell);
                            Sprite.addPending(this, keyUse);
                            gameState.magicSpaceData.gridLoader.consumeItem(605);
                            break;
                        }
                        text2 = new Text("你需要一把蓝色的钥匙。");
                        panel = new MenuPanel();
                        panel.openAt(text2, 1, null);
                        break;
                    case 5:
                        if (!cellRef.cell.isReady()) {
                            beginMove(cellRef);
                            break;
                        }
                        if (gameState.magicSpaceData.gridLoader.checkCondition(606) > 0) {
                            keyUse = new KeyUseEffect();
                            keyUse.setCell(cellRef.cell);
                            Sprite.addPending(this, keyUse);
                            gameState.magicSpaceData.gridLoader.consumeItem(606);
                            break;
                        }
                        text2 = new Text("你需要一把红色的钥匙。");
                        panel = new MenuPanel();
                        panel.openAt(text2, 1, null);
                        break;
                    case 12:
                        if (!cellRef.cell.isReady()) {
                            beginMove(cellRef);
                            break;
                        }
                        // A ready type-12 cell is used in place and is not entered.
                        cellRef.cell.use();
                        break;
                    default:
                        // Any other usable cell blocks the step; levels 2 and 3 explain that a
                        // fire-guarding or water-guarding bead is needed, and other levels give no
                        // message.
                        switch (cellRef.cell.level) {
                            case 2:
                                text2 = new Text("你需要避火珠的保驾护航。");
                                panel = new MenuPanel();
                                panel.openAt(text2, 1, null);
                                break;
                            case 3:
                                text2 = new Text("你需要避水珠的保驾护航。");
                                panel = new MenuPanel();
                                panel.openAt(text2, 1, null);
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }
        }
    }
}
