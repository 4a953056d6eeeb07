/*
 * Runs the staged dig sequence and the map reset for MineScene2. The stage number in action picks
 * a branch of detach, and most branches end by creating an effect sprite whose finishHandler is a
 * new MineActionHandler carrying the next stage. A dig that finds ore runs stage 0 for the reveal
 * bookkeeping, then 2 for the mark sprite, then 3 for the dig sprite, then 1, which credits the
 * ore and removes it from the board. Stage 6 opens the market, and stage 7 resets the mine map and
 * sends the new map to the server. Every stage reads and writes shared state through
 * owner.game.mineData2 and owner.mapModel.
 */
package app.mine2;

import app.GameState;
import app.village12.ManorApi;
import app.village12.Reserved;
import app.platform.ObjectList;
import app.platform.Position;
import app.platform.Screen;
import app.platform.Text;
import app.base.BaseState;
import app.mine.MineConfig;
import app.mine.MineItem;
import app.mine.MineReward;
import app.mine.MineSlot;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.shop3.MarketScene;
import app.mine2.effect.MarkSprite;
import app.mine2.effect.ItemFlySprite;
import app.mine2.effect.DigSprite;
import app.crypto.Encryptor;
import app.config.ConfigNode;
import app.protocol.Callback;
import sprite.FinishHandler;
import sprite.Sprite;

/**
 * Holds the stage to run and the scene it acts on. setOwner should be called before the handler is
 * attached, because the no-argument constructor leaves action at its default 0.
 */
public final class MineActionHandler extends FinishHandler {
    public MineScene2 owner;
    public int action;

    public MineActionHandler() {
        // Takes the scene from the inherited static current field; setOwner later replaces it with
        // the scene passed in.
        owner = (MineScene2)MineActionHandler.current;
    }
    
    public final void setOwner(Sprite newOwner, int index) {
        owner = (MineScene2)newOwner;
        action = index;
    }

    @Override
    public final void detach(BaseState result) {
        // result has a different type in each stage: a MineReward in stage 0, a MineItem in stage
        // 2 and a sprite in stage 3. Stages 1, 6 and 7 ignore it.
        switch (action) {
            case 0: {
                MineReward target = (MineReward)result; 

                // Every reveal counts as one dig, whatever the cell holds. MineScene2.draw
                // subtracts this count from the free digs to choose between the free-count label
                // and the diamond cost.
                owner.game.mineData2.setMineTimes(owner.game.mineData2.getMineTimes() + 1);
                // Only ids 0 and 1 are handled, and both end by setting id 2.
                // MineScene2.updateTree starts a dig only on a tile whose id is 0 or 1, so a
                // handled tile cannot start another dig.
                switch (target.id) {
                    case 0: {
                        // An empty cell stores the distance to the nearest remaining ore in order,
                        // and the same distance replaces $0 in a one-button message.
                        target.order = owner.mapModel.nearestMineDistance(target.count, target.weight);
                        target.id = 2;
                        int distance = owner.mapModel.nearestMineDistance(target.count, target.weight);
                        Text text = new Text();
                        text.setValue("距离最近的矿：$0格");
                        GameState state = GameState.getInstance();
                        Text fixedText = text.replaceAll(state.tokenDollar0, Text.fromInt(distance));
                        new MenuPanel().openAt(fixedText, 1, null);
                        break;
                    }
                    case 1: {
                        owner.game.mineData2.setMineNum(owner.game.mineData2.values.getValue(7) + 1);

                        // The ore flies out first. Its handler carries stage 2, which places the
                        // mark sprite.
                        MineActionHandler actionSink = new MineActionHandler();
                        actionSink.setOwner(owner, 2);

                        // The grid cell is turned into a scene point by gridToPoint and then into
                        // drawing coordinates by cloud's colToX and rowToY.
                        Position iP = owner.gridToPoint(target.count, target.weight);
                        int mineX = owner.cloud.colToX(iP.x);
                        int mineY = owner.cloud.rowToY(iP.y);
                        
                        MineItem type = owner.mapModel.getMineAt(target.count, target.weight);
                        
                        ItemFlySprite flyContents = new ItemFlySprite();
                        flyContents.finishHandler = actionSink;
                        flyContents.time = 7;

                        // Stage 2 casts its result to MineItem to pick the mark image, so this
                        // sprite's target is the ore type found at the cell.
                        flyContents.finishTarget = type;
                        GameState state = GameState.getInstance();
                        flyContents.scene = (MineScene2)sprite.Scene.findSprite(state.saveBase, state.mineWorld, false);
                        Text imgKey = new Text("mineSyle");
                        flyContents.image = state.serverLogic.getPak (imgKey, null);
                        flyContents.posX = mineX;
                        flyContents.posY = mineY;
                        owner.parent.addChild(flyContents);
                        target.id = 2;

                        Text title = new Text("挖到矿石");
                        MineBoard board = owner.mapModel;
                        int column = target.count;
                        int row = target.weight;
                        Text message = new Text("恭喜获得$0,数量$1");
                        int slotCount = board.mines.size();
                        // Finds the slot at this cell by matching index to the column and amount
                        // to the row. If no slot matches, message keeps its $0 and $1 tokens
                        // unreplaced.
                        for (int i = 0; i < slotCount; i++) {
                            MineSlot slot = (MineSlot)board.mines.get(i);
                            if (column == slot.index && row == slot.amount) {
                                GameState names = GameState.getInstance();
                                Text name = names.npcNameData.getName(slot.item.mineId);
                                MineConfig config = board.screen.game.mineData2;
                                int mineId = slot.item.mineId;
                                int typeCount = config.items.size();
                                // amount used when the type is not listed
                                int baseNum = 30;
                                // Looks up the ore id in the configured types to get its per-dig
                                // amount, stopping at the first match.
                                for (int k = 0; k < typeCount; k++) {
                                    MineItem mineType = (MineItem)config.items.get(k);
                                    if (mineType.mineId == mineId) {
                                        baseNum = mineType.num;
                                        break;
                                    }
                                }
                                // The amount is doubled on double-output days: a listed num of 5
                                // shows 10, and an unlisted type shows 60 instead of 30.
                                Text amount = Text.fromInt(board.screen.game.mineData2.isDouble ? baseNum * 2 : baseNum);
                                message = message.replaceAll(names.tokenDollar0, name).replaceAll(names.tokenDollar1, amount);
                                break;
                            }
                        }
                        DialogBox dialog = new DialogBox();
                        dialog.open(title, message, 6, null);

                        // Records the dug cell as "column/row"; for example, column 3 and row 7
                        // give 3/7.
                        Text marker = Text.fromInt(target.count).concat("/").appendInt(target.weight);
                        owner.mapModel.marks.add(marker);
                        break;
                    }
                }
                break;
            }
            case 1: {
                GameState state = GameState.getInstance();
                int typeNumber, typeCount;
                // The final stage uses mapModel.selected rather than result, so the selection made
                // by the tap must still be in place when the dig sprite finishes.
                MineItem mine = owner.mapModel.getMineAt(owner.mapModel.selected.count, owner.mapModel.selected.weight);
                typeNumber = mine.num;
                if (owner.game.mineData2.isDouble) {
                    typeCount = typeNumber * 2;
                } else {
                    typeCount = typeNumber;
                }
                // Credits the ore, doubled when isDouble is set; for example, a num of 4 adds 8.
                state.vipGiftData.addItem(mine.mineId, typeCount);
                MineBoard board = owner.mapModel;
                int itemX = owner.mapModel.selected.count;
                int itemY = owner.mapModel.selected.weight;
                int array_size = board.mines.size();
                // Removes only the first slot at the selected cell, so the remaining ore count
                // that MineScene2.draw shows drops by one.
                for (int i = 0; i < array_size; i++) {
                    MineSlot slot = (MineSlot)board.mines.get(i);
                    if ((slot.index == itemX) && (slot.amount == itemY)) {
                        board.mines.removeAt(i);
                        break;
                    }
                }
                // Emptying the last slot asks for a reset, using the same text MineScene2 shows
                // when a depleted board is opened or tapped.
                if (owner.mapModel.mines.size() == 0) {
                    Text text = new Text("矿藏已枯竭，需要重置。");
                    MenuPanel menu = new MenuPanel();
                    menu.openAt(text, 1, null);
                }
                break;
            }
            case 2: {
                MineActionHandler actionSink = new MineActionHandler();
                actionSink.setOwner(owner, 3);

                // The mark sits 16 units above the selected cell's point and uses the image keyed
                // by the decimal text of the ore id.
                Position iP = owner.gridToPoint(owner.mapModel.selected.count, owner.mapModel.selected.weight);
                int x = owner.cloud.colToX(iP.x);
                int y = owner.cloud.rowToY(iP.y) - 16;
                
                MarkSprite mark = new MarkSprite();
                mark.finishHandler = actionSink;
                GameState state = GameState.getInstance();
                Text key;
                MineItem target = (MineItem)result;
                key = Text.fromInt(target.mineId);
                mark.image = state.serverLogic.getPak(key, null);
                mark.posX = x;
                mark.posY = y;
                owner.parent.addChild(mark);
                break;
            }
            case 3: {
                // result is cast to a sprite. Its cellX and cellZ become the dig's start point,
                // its column and row are copied, and it is kept as the dig's source.
                app.sprite.Sprite mark = (app.sprite.Sprite)result;

                MineActionHandler actionSink = new MineActionHandler();
                actionSink.setOwner(owner, 1);

                // The dig flies to a fixed point at x 84 and y 30 less than Screen.getTileSize().
                // Its handler carries stage 1, which credits the ore.
                int targetX = 84;
                int targetY = Screen.getTileSize() - 30;

                DigSprite dig = new DigSprite();
                dig.finishHandler = actionSink;
                dig.startX = mark.cellX;
                dig.startY = mark.cellZ;
                dig.endX = targetX;
                dig.endY = targetY;
                dig.column = mark.column;
                dig.row = mark.row;
                GameState state = GameState.getInstance();
                dig.scene = (MineScene2)sprite.Scene.findSprite(state.saveBase, state.mineWorld, true);
                dig.source = mark;
                dig.time = 15;
                dig.delay = 0;
                dig.active = true;
                dig.start();
                owner.parent.addChild(dig);
                break;
            }
            // Reached from the bag-full dialog in MineScene2.updateTree, which attaches a stage-6
            // handler.
            case 6: {
                MarketScene market = new MarketScene();
                market.setupScene();
                break;
            }
            case 7: {
                MineBoard board = owner.mapModel;
                // Reached from the reset confirmation. When hasActiveFlag holds, the manor refresh
                // runs instead, and nothing is reset or charged.
                if (board.screen.game.hasActiveFlag()) {
                    ManorApi.refreshManorByDay();
                } else {
                    // Counts the reset, stamps its time and sets the dig and ore counters to zero,
                    // so the free digs shown in MineScene2.draw start over.
                    board.screen.game.mineData2.setResetMapTimes(board.screen.game.mineData2.getResetMapTimes() + 1);
                    board.screen.game.mineData2.resetMapDateline = board.screen.game.mapHolder2.currentTime();
                    board.screen.game.mineData2.setMineTimes(0);
                    board.screen.game.mineData2.setMineNum(0);
                    board.screen.game.mineData2.mapFile = null;
                    // The reset price is negated before it is added; for example, a price of 20
                    // passes -20 to addFarmPoints.
                    int price = 0 - board.screen.game.mineData2.getResetMapFBPrice();
                    board.screen.game.addFarmPoints(price);

                    // The board is rebuilt and its tiles are repositioned. Every cell's order is
                    // then set to -1, which overrides any distance stored by earlier probes.
                    board.loadLevel(board.screen);
                    board.screen.updateTiles();
                    for (int rowIndex = 0; rowIndex < board.gridSize; ++rowIndex) {
                        ObjectList row = (ObjectList) board.cells.get(rowIndex);
                        for (int i = 0; i < board.gridSize; ++i) {
                            MineReward iTile = (MineReward) row.get(i);
                            iTile.order = -1;
                        }
                    }
                    // mapFile is rebuilt from the new board before the request, so the encrypted
                    // file field carries the reset map.
                    board.screen.game.mineData2.mapFile = board.toSaveString(false);

                    Reserved reserved = board.screen.game.stateMachine.reserved;
                    boolean isDouble = board.screen.game.mineData2.isDouble;
                    Text mapFile = board.screen.game.mineData2.mapFile;

                    GameState state = GameState.getInstance();
                    Text noxSymbol = new Text("villagecp");
                    Text irxSymbol = new Text("mine");
                    Text inkSymbol = new Text("resetMap");
                    ConfigNode task = new ConfigNode();
                    Text gnaSymbol = new Text("opdate");
                    task.put(gnaSymbol, state.mapHolder2.currentTime());
                    gnaSymbol = new Text("isDouble");
                    task.put(gnaSymbol, isDouble ? 1 : 0);
                    Text payload = Encryptor.encrypt(mapFile.toByteBuffer());
                    Text fileSymbol = new Text("file");
                    task.put(fileSymbol, payload);
                    // Sent with code 7600 and no callback. MineResultHandler handles only 7601.
                    state.stateMachine.sendRequest(state.stateMachine.apiHost, noxSymbol, irxSymbol, inkSymbol, 7600, task, true, true, true, (Callback)null);
                }
                break;
            }
            default:
                break;
        }
    }
}
