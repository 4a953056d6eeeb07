/*
 * Shows the isometric mine board with its counters and buttons, and turns drags, button presses
 * and taps into scrolling, dialogs and digs. The constructor loads the layout and the MineBoard
 * and sizes the scene from the board. draw refreshes the labels from mineData2 on every frame.
 * updateTree scrolls the view, dispatches panel actions and maps a tap to a grid cell. A tap on an
 * undug cell reaches startMining, which charges, sends the request and starts the reveal sprite;
 * the MineActionHandler chain on that sprite finishes the dig.
 */
package app.mine2;

import app.GameState;
import app.village12.ManorApi;
import app.village12.Reserved;
import app.platform.Arrays;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Position;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.LayoutNode;
import app.layout.PageList;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.mine.MineItem;
import app.mine.MineReward;
import app.tip.TipPopup;
import app.shop3.MarketScene;
import app.mine2.effect.RevealSprite;
import app.crypto.Encryptor;
import app.config.ConfigNode;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class MineScene2 extends Scene {
    public AnimationCursor panel;
    public PageList pages;
    public ButtonView durabilityLabel;
    public Text durabilityText;
    public ButtonView stoneLabel;
    public ButtonView capacityLabel;
    public Text stoneText;
    /**
     * Template whose $0 gets the diamond cost once the free digs run out; stoneText is the
     * template for the free-count case.
     */
    public Text capacityFormat;
    public LayoutNode counter;
    public MineBoard mapModel;
    /**
     * Drawn each frame, with an optional shake offset, and converts pointer and grid coordinates;
     * the constructor sets its owner to this scene.
     */
    public CellSprite cloud;
    /**
     * Background image. draw skips it until its model reports done, then scales it once and sets
     * initialized.
     */
    public app.sprite.Sprite map = null;
    public boolean initialized;

    public MineScene2() {
        // The pak is pushed here; update pops it and clears pages.
        game.serverLogic.pushPak();
        pages = game.buildRenderInfo();
        // Layout 119 also supplies the confirm and help dialogs. Node 4 is shown only on
        // double-output days, and nodes 1, 2 and 5 are the labels that draw fills in.
        this.pages.load(119, -1);
        panel = pages.createView(119);
        // The panel takes the screen size before screenWidth and screenHeight are replaced by the
        // board's size below.
        panel.width = (short)screenWidth;
        panel.height = (short)screenHeight;
        panel.frameIndex = 0;
        counter = panel.nodeAt(4);
        durabilityLabel = (ButtonView)panel.nodeAt(1);
        durabilityText = durabilityLabel.text;
        stoneLabel = (ButtonView)panel.nodeAt(2);
        capacityLabel = (ButtonView)panel.nodeAt(5);
        stoneText = stoneLabel.text;
        // The tag matches the key that startMining and MineActionHandler pass to Scene.findSprite.
        tag = game.mineWorld;
        mapModel = new MineBoard();
        mapModel.loadLevel(this);
        updateTiles();
        // The scene size becomes the board's pixel width by margin times the row count, and
        // setViewOffset clamps scrolling against it.
        screenWidth = mapModel.getPixelSize();
        screenHeight = mapModel.margin * mapModel.cells.size();
        this.cloud = new CellSprite();
        this.cloud.owner = this;
        Text imgName = new Text("mineSyle_background");

        map = game.serverLogic.getPak(imgName, null);
        capacityFormat = new Text("本次挖掘花费钻石$0");
        // An empty board is reported at once, and a tap on it shows the same dialog from
        // updateTree.
        if (mapModel.mines.size() == 0) {
            showDepletedDialog();
        }
        game.playerStats.playSound(0);
    }
    
    private static void showDepletedDialog() {
        Text title = new Text("矿藏枯竭");
        Text body = new Text("矿藏已枯竭，需要重置。");
        DialogBox dialog = new DialogBox();
        dialog.open(title, body, 6, null);
    }

    private void startMining() {
        // The reveal sprite gets a stage-0 handler, which starts the MineActionHandler chain that
        // ends with the ore being credited.
        MineReward mine = mapModel.selected;
        MineActionHandler actionSink = new MineActionHandler();

        actionSink.setOwner(this, 0);
        RevealSprite anim = new RevealSprite();
        anim.finishHandler = actionSink;
        anim.time = 5;
        anim.finishTarget = mine;
        GameState state = GameState.getInstance();
        anim.scene = (MineScene2)Scene.findSprite(state.saveBase, state.mineWorld, true);
        Text imgKey = new Text("mineSyle");
        anim.image = state.serverLogic.getPak (imgKey, null);
        // The price from computeFBPrice is deducted on every call, before the request is sent.
        // updateTree calls this only while free digs remain or the diamonds cover that price.
        state.addFarmPoints(-(state.mineData2.computeFBPrice()));
        // With no ore at the cell, itemType stays 0 and the request has no stuff entry. Otherwise
        // stuff maps the ore id to its count, doubled when isDouble is set; for example, a num of
        // 3 gives 6.
        MineItem found = anim.scene.mapModel.getMineAt(mine.count, mine.weight);
        int itemType = 0;
        int itemCount = 0;
        if (found != null) {
            itemType = found.mineId;
            itemCount = found.num;
            if (state.mineData2.isDouble) {
                itemCount *= 2;
            }
        }
        MineResultHandler resultSink = new MineResultHandler();
        resultSink.scene = anim.scene;
        // The board is saved and encrypted into the request's file field, and the same save
        // becomes mineData2.mapFile afterwards.
        Text snap = anim.scene.mapModel.toSaveString(true);
        Reserved reserved = anim.scene.game.stateMachine.reserved;
        GameState requestState = GameState.getInstance();
        Text noxSymbol = new Text("villagecp");
        Text irxSymbol = new Text("mine");
        Text inkSymbol = new Text("mine");
        ConfigNode task = new ConfigNode();
        Text gnaSymbol = new Text("opdate");
        task.put(gnaSymbol, requestState.mapHolder2.currentTime());
        if (itemType > 0) {
            gnaSymbol.setValue("stuff");
            ConfigNode inventory = new ConfigNode();
            task.put(gnaSymbol, inventory);
            inventory.put(Text.fromInt(itemType), itemCount);
        }
        Text payload = Encryptor.encrypt(snap.toByteBuffer());
        Text fileSymbol = new Text("file");
        task.put(fileSymbol, payload);
        requestState.stateMachine.sendRequest(requestState.stateMachine.apiHost, noxSymbol, irxSymbol, inkSymbol, 7601, task, true, true, true, resultSink);
        
        anim.scene.game.mineData2.mapFile = snap;
        // ready stays true until MineResultHandler gets a 7601 reply with a non-negative type.
        state.mineData2.ready = true;
        // The reveal sprite is placed on the tapped cell with the same grid-to-drawing conversion
        // that the other dig effects use.
        Position cell = anim.scene.gridToPoint(mine.count, mine.weight);
        anim.posX = anim.scene.cloud.colToX(cell.x);
        anim.posY = anim.scene.cloud.rowToY(cell.y);
        this.parent.addChild(anim);
    }

    @Override
    public final Sprite findChild(Text key, boolean search) {
        return Scene.findSprite(this, key, search);
    }

    @Override
    public final boolean isBusy() {
        // The scene counts as busy while it has any child sprite.
        return Sprite.hasChildren(this);
    }

    @Override
    public final Rect2 getImage(int kind) {
        return null;
    }

    @Override
    public final void draw(Painter p) {
        int cellSize;
        int cellHeight;
        int scale;
        int originX;
        int originY;

        // cloud spans the whole scene and is offset by the scroll position, so a scene scrolled to
        // posX 80 draws from x -80.
        cloud.cellWidth = (short)screenWidth;
        cloud.cellHeight = (short)screenHeight;
        cloud.startX = 0 - posX;
        cloud.startY = 0 - posY;
        if (initialized) {
            map.draw(p, 0, 0);
        } else if (map.model.isDone()) {
            initialized = true;
            cellSize = Screen.getCellCount();
            cellHeight = Screen.getTileSize();
            // The scale is in ten-thousandths and fits the image inside both limits. A 960 by 1000
            // image against 480 and 800 gives min(5000, 8000) = 5000, which is half size, and the
            // image is placed at half of each limit.
            scale = Arrays.min(
                    (cellSize * 10000) / map.bounds.width,
                    (cellHeight * 10000) / map.bounds.height);
            map.scaleW = scale;
            map.scaleH = map.scaleW;
            originX = cellSize / 2;
            originY = cellHeight / 2;
            map.setCellPosition(originX, originY);
        }
        // While pressedCol is positive, the board shakes. pressedCol drops by one step per frame,
        // an even pressedRow shifts vertically and an odd one horizontally, and the sign of
        // pressedRow flips every frame. Parity survives the flip because -3 % 2 is -1, not 0.
        if (cloud.pressedCol > 0) {
            scale = Arrays.shakeOffset(
                    cloud.lastTouchX,
                    cloud.pressedRow,
                    cloud.lastTouchY,
                    cloud.pressedCol);
            if (cloud.pressedRow % 2 == 0) {
                cloud.draw(p, 0, scale);
            } else {
                cloud.draw(p, scale, 0);
            }
            cloud.pressedCol -= 1;
            cloud.pressedRow = (byte)(0 - cloud.pressedRow);
        } else {
            cloud.draw(p, 0, 0);
        }
        int merged = Painter.multiplyColor(zOrder, alpha);
        panel.scale = merged;
        counter.visible = game.mineData2.isDouble;
        // Shows dug slots over the maximum; for example, a maximum of 20 with 5 slots left shows
        // 15/20.
        originX = mapModel.mines.size();
        scale = game.mineData2.getMineNumMax();
        Text textKey = Text.fromInt(scale - originX);
        Text suffix = textKey.concat("/");
        suffix = suffix.appendInt(scale);
        Text treasureText = durabilityText.replaceAll(game.tokenDollar0, suffix);
        durabilityLabel.text = treasureText;
        originX = game.mineData2.getFreeMineTimes();
        // Counts the remaining free digs: 3 free with 1 used shows 2/3, while 0 or less switches
        // the label to the diamond cost.
        scale = originX - game.mineData2.getMineTimes();
        if (scale <= 0) {
            Text costText = capacityFormat.replaceAll(
                    game.tokenDollar0,
                    Text.fromInt(game.mineData2.computeFBPrice()));
            stoneLabel.text = costText;
        } else {
            Text freeTimes = Text.fromInt(scale);
            Text freeTimesText = freeTimes.concat("/");
            freeTimesText = freeTimesText.appendInt(originX);
            Text labelText = stoneText.replaceAll(game.tokenDollar0, freeTimesText);
            stoneLabel.text = labelText;
        }
        // Shows how many map resets remain.
        originX = game.mineData2.getRemainingResetMapTimes();
        capacityLabel.text = Text.fromInt(originX);
        panel.draw(p);
        Scene.drawScene(this, p);
    }

    @Override
    public final void updateTree() {
        int result;
        int action;

        Scene.updateScene(this);
        boolean allow = true;
        // Input is handled only when the platform allows it and the parent is not busy;
        // Scene.handleInput still runs at the end in every case.
        if (!app.platform.GameState.isInputEnabled()) {
            allow = false;
        }
        if (allow && parent.isBusy()) {
            allow = false;
        }
        if (allow) {
            int dx;
            int dy;
            if (app.platform.GameState.isMoved()) {
                dx = app.platform.GameState.getDeltaX();
                dy = app.platform.GameState.getDeltaY();
                // Dragging scrolls by the pointer delta, and setViewOffset clamps the result.
                this.setViewOffset(posX + dx, posY + dy);
            }

            action = panel.processInput();
            switch (action) {
                case 4:
                {
                    // Shows the double-output tip over node 4 with a timer of 90.
                    Rect2 bounds = panel.boundsFor(4);
                    Text textKey = new Text("今日矿石产量翻倍。");
                    TipPopup popup = new TipPopup();
                    
                    popup.timer = 90;
                    popup.placePopup(textKey, bounds.x, bounds.y, bounds.width, bounds.height, 8, 200);
                    

                    break;
                }
                case 86:
                    MarketScene market = new MarketScene();
                    market.setupScene();
                    break;
                case 3:
                    // A reset is offered only when hasActiveFlag is false. The confirmation
                    // carries a stage-7 handler, and MineActionHandler performs the reset in that
                    // stage.
                    if (game.hasActiveFlag()) {
                        game.playerStats.playSound(13);
                        ManorApi.refreshManorByDay();
                    } else {
                        game.playerStats.playSound(0);
                        MineActionHandler actionSink = new MineActionHandler();
                        actionSink.setOwner(this, 7);
                        ConfirmScene confirm = new ConfirmScene();
                        confirm.handler = actionSink;
                        confirm.pages.load(119, -1);
                        confirm.panel = confirm.pages.createView(119);
                        // Frame 21 of layout 119 is the reset dialog. Its node 7 text gets the
                        // price as $0 and the remaining resets as $1.
                        confirm.panel.frameIndex = 21;
                        confirm.panel.refreshSize();
                        confirm.label = (GameLayer) confirm.panel.nodeAt(7);
                        Text preset = confirm.label.text;
                        Text costText = Text.fromInt(confirm.game.mineData2.getResetMapFBPrice());
                        preset = preset.replaceAll(confirm.game.tokenDollar0, costText);
                        costText = Text.fromInt(confirm.game.mineData2.getRemainingResetMapTimes());
                        preset = preset.replaceAll(confirm.game.tokenDollar1, costText);
                        confirm.label.text = preset;
                        // Centres the dialog before it slides in; for example, a 480-wide scene
                        // and a 300-wide panel give x 90.
                        result = (confirm.screenWidth - confirm.panel.width) / 2;
                        int confirmY = (confirm.screenHeight - confirm.panel.height) / 2;
                        MoveAnimation slide = new MoveAnimation();
                        MoveAnimation.start(slide, confirm, false, 6, 0, 255);
                        Sprite.startDrag(confirm, slide, result, confirmY, confirm.panel.width,
                                confirm.panel.height);
                    }
                    break;
                case 11: {
                    // The help view is frame 1 of the same layout. Nodes 9, 12, 13 and 14 are all
                    // loaded with the mineSyle_help image and hidden.
                    MineScene helpScreen = new MineScene();
                    helpScreen.resources.load(119, -1);
                    helpScreen.renderer = helpScreen.resources.createView(119);
                    helpScreen.renderer.frameIndex = 1;
                    helpScreen.renderer.refreshSize();
                    Text helpImage = new Text("mineSyle_help");
                    helpScreen.boardLayer = (app.layout.Sprite)helpScreen.renderer.nodeAt(9);
                    helpScreen.boardLayer.image = helpScreen.game.serverLogic.getPak(helpImage, null);
                    helpScreen.boardLayer.visible = false;
                    helpScreen.markLayer = (app.layout.Sprite)helpScreen.renderer.nodeAt(12);
                    helpScreen.markLayer.image = helpScreen.game.serverLogic.getPak(helpImage, null);
                    helpScreen.markLayer.visible = false;
                    helpScreen.flagLayer = (app.layout.Sprite)helpScreen.renderer.nodeAt(13);
                    helpScreen.flagLayer.image = helpScreen.game.serverLogic.getPak(helpImage, null);
                    helpScreen.flagLayer.visible = false;
                    helpScreen.infoLayer = (app.layout.Sprite)helpScreen.renderer.nodeAt(14);
                    helpScreen.infoLayer.image = helpScreen.game.serverLogic.getPak(helpImage, null);
                    helpScreen.infoLayer.visible = false;
                    result = (helpScreen.screenWidth - helpScreen.renderer.width) / 2;
                    int helpY = (helpScreen.screenHeight - helpScreen.renderer.height) / 2;
                    MoveAnimation helpSlide = new MoveAnimation();
                    MoveAnimation.start(helpSlide, helpScreen, false, 6, 0, 255);
                    Sprite.startDrag(helpScreen, helpSlide, result, helpY, helpScreen.renderer.width,
                            helpScreen.renderer.height);
                    break;
                }
                case 17:
                    game.playerStats.playSound(0);
                    game.saveBase.createScene(4, 1, true);
                    break;
            }
            // A positive action disables input for the rest of this pass, so a button press is not
            // also treated as a tap on the board.
            if (action > 0) {
                app.platform.GameState.disable();
            } else if (app.platform.GameState.isFlicked()) {
                dx = app.platform.GameState.getPointerX();
                dy = app.platform.GameState.getPointerY();
                // Inverts gridToPoint. result is the x offset from the board's centre line and row
                // is the y. row*cellSize + result*margin equals margin*cellSize*(column + 1/2), so
                // integer division by cellW gives the column, and the difference form gives the
                // row the same way.
                result = cloud.xToCol(dx) - (mapModel.getPixelSize() / 2);
                int row = cloud.yToRow(dy);
                Position slot = new Position();
                int margin = mapModel.margin;
                int spacing = mapModel.cellSize;
                int originX = row * spacing + result * margin;
                int cellW = margin * spacing;
                // small negative offsets would round to 0, so they count as outside the board
                if (originX < 0 && Arrays.abs(originX) < cellW) {
                    slot.x = -1;
                } else {
                    slot.x = originX / cellW;
                }
                int originY = row * spacing - result * margin;
                if (originY < 0 && Arrays.abs(originY) < cellW) {
                    slot.y = -1;
                } else {
                    slot.y = originY / cellW;
                }
                // Any tile found becomes the selection, but only ids 0 and 1 start a dig;
                // MineActionHandler sets a handled tile's id to 2.
                MineReward tile = mapModel.getCell(slot.x, slot.y);
                boolean enter = false;
                if (tile != null) {
                    mapModel.selected = tile;
                    if (tile.id == 1) {
                        enter = true;
                    } else if (tile.id == 0) {
                        enter = true;
                    } else {
                        enter = false;
                    }
                }

                if (enter) {
                    if (game.hasActiveFlag()) {
                        ManorApi.refreshManorByDay();
                    } else {
                        // The checks run in this order: manor refresh, depleted board, full bag,
                        // free digs, then enough diamonds. A full bag opens a dialog whose stage-6
                        // handler opens the market; only the last two branches dig.
                        if (mapModel.mines.size() > 0) {
                            if (game.vipGiftData.isBagFull()) {
                                MineActionHandler thisActionSink = new MineActionHandler();
                                thisActionSink.setOwner(this, 6);
                                Text t1 = new Text("挖掘矿石");
                                Text t2 = new Text("此地可能有你想要的矿石，但你的背包已满，先清理一下背包吧。");
                                DialogBox dialog = new DialogBox();
                                dialog.open(t1, t2, 6, thisActionSink, null);
                            } else {
                                int freeTimes = game.mineData2.getFreeMineTimes();
                                if (game.mineData2.getMineTimes() < freeTimes) {
                                    startMining();
                                } else if (game.mineData2.computeFBPrice() <= game.getDiamonds()) {
                                    startMining();
                                } else {
                                    Text t1 = new Text("钻石不足。");
                                    MenuPanel menu = new MenuPanel();
                                    menu.openAt(t1, 1, null);
                                }
                            }
                        } else {
                            showDepletedDialog();
                        }
                    }
                }
            }
        }

        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite child, Actor delegate) {
        Scene.removeSprite(this, child, delegate);
    }

    /**
     * A scene narrower or shorter than its parent is centred. Otherwise it may scroll up to 80
     * past the left edge and 100 past the top, with the same slack at the far side; a 1000-wide
     * scene in a 480-wide parent keeps posX within -600 to 80.
     */
    public final void setViewOffset(int x, int y) {
        posX = x;
        posY = y;
        if (this.screenWidth < this.parent.screenWidth) {
            posX = (this.parent.screenWidth - this.screenWidth) / 2;
        } else if (posX > 80) {
            posX = 80;
        } else {
            int val = (this.parent.screenWidth - (this.screenWidth + 80));
            if (posX < val) {
                posX = val;
            }
        }
        if (this.screenHeight < this.parent.screenHeight) {
            posY = (this.parent.screenHeight - this.screenHeight) / 2;
        } else if (posY > 100) {
            posY = 100;
        } else {
            int val = (this.parent.screenHeight - (this.screenHeight + 100));
            if (posY < val) {
                posY = val;
            }
        }
    }

    @Override
    public final void addChild(Actor delegate) {
        // Children are queued through addPending rather than added at once.
        Sprite.addPending(this, delegate);
    }

    @Override
    public final void addSprite(Sprite child, Actor delegate) {
        Scene.addSprite(this, child, delegate);
    }

    @Override
    public final void update() {
        // Passes the scroll position to the board, then resets the sprites, pops the pak the
        // constructor pushed and clears the pages.
        mapModel.offsetX = posX;
        mapModel.offsetY = posY;
        Scene.resetSprites(this);
        game.serverLogic.popPak();
        pages.clear();
    }

    /**
     * Isometric projection: column minus row sets the horizontal offset from the board's centre,
     * and column plus row plus one sets the vertical. With cellSize 80, margin 40 and a pixel size
     * of 800, cell (2,0) lands at 480, 60.
     */
    public final Position gridToPoint(int x, int y) {
        Position cell = new Position();
        int rhomb = mapModel.getPixelSize();
        
        cell.x = ((x - y) * mapModel.cellSize / 2)
                + (rhomb / 2);
        cell.y = ((x + y + 1) * (mapModel.margin / 2));
        return cell;
    }

    public final void updateTiles() {
        // Treats the board as square and uses cells.size() for both loops. The outer index goes to
        // gridToPoint's second argument and the inner index to its first, and each tile's icon is
        // moved to the result.
        int total = mapModel.cells.size();

        for (int x = 0; x < total; ++x) {
            ObjectList column = (ObjectList) mapModel.cells.get(x);

            for (int y = 0; y < total; ++y) {
                Position tilePos = gridToPoint(y, x);
                MineReward mine = (MineReward) column.get(y);
                mine.icon.setCellPosition(tilePos.x, tilePos.y);
            }
        }
    }
    
}
