/*
 * Holds the board's square grid of MineReward cells, stored as rows of columns, along with the
 * list of mine slots. loadLevel must run first. It builds a fresh board when the scene's mine data
 * has no saved string: it chooses mine items and scatters them over distinct random cells.
 * Otherwise it rebuilds the board from the pipe-separated saved string. Either way, each mine's
 * cell ends up with id 1. toSaveString writes the board in the same format loadLevel reads,
 * optionally as a preview of the selected cell. nearestMineDistance and getMineAt query the mine
 * slots.
 */
package app.mine2;

import app.platform.Arrays;

import app.platform.Text;

import app.base.BaseState;
import app.GameState;
import app.mine.MineItem;
import app.mine.MineReward;
import app.mine.MineSlot;
import app.mine.MineStage;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.Position;
import app.sprite.Sprite;
import app.sprite.TileMap;

public final class MineBoard extends BaseState {
    public MineScene2 screen = (MineScene2) MineBoard.current;
    public MineReward selected;
    /**
     * Holds gridSize rows, each a list of gridSize MineReward; a cell's count is its column and
     * its weight is its row.
     */
    public ObjectList cells = null;
    public ObjectList mines = null;
    public ObjectList flags = null;
    public ObjectList marks = null;
    public MineStage hud;
    public int gridSize;
    public TileMap imageSet;
    public int offsetX;
    public int offsetY;
    public int cellSize;
    public int margin;

    public MineBoard() {
        // Defaults to 8 for a fresh board; a saved board replaces it with its stored size.
        gridSize = 8;
        cellSize = 80;
        margin = 40;
    }

    /**
     * Pixel length of one side: the row count times cellSize, e.g. 8 x 80 = 640.
     */
    public final int getPixelSize() {
        int size = cells.size();
        int pixels = size * cellSize;
        return pixels;
    }

    public final MineReward getCell(int col, int row) {
        // Out-of-range coordinates return null instead of failing, so callers must check. The row
        // count bounds both axes because the grid is square.
        if (col < 0 || row < 0) {
            return null;
        }
        int size = cells.size();
        if (col >= size) {
            return null;
        }
        if (row >= size) {
            return null;
        }
        // Rows form the outer list, so the row is looked up before the column.
        ObjectList set = (ObjectList) cells.get(row);
        return (MineReward) set.get(col);
    }

    public final void loadLevel(MineScene2 screen) {
        this.screen = screen;
        Text style = screen.game.mineData2.mapFile;
        Text path = new Text("mineSyle.pak");
        imageSet = new TileMap();
        imageSet.loadByName(path);
        // An empty mapFile means there is no saved board to restore.
        boolean stageOne = (GameState.isEmptyText(style));
        if (stageOne) {
            // No saved board: choose the mines and place them at random.
            IntList mines = new IntList();
            GameState state = GameState.getInstance();
            // Player resource 9 is the value that item levels are compared against below.
            int stageId = state.player.resources.getValue(9);
            ObjectList pool = new ObjectList();
            pool.addAll(screen.game.mineData2.items);

            int num;
            ObjectList set;


            // Every level-0 item becomes a mine at once. The loop runs backward so removeAt does
            // not shift entries still to be visited.
            for (int i = pool.size() - 1; i >= 0; i += -1) {
                MineItem item = (MineItem) pool.get(i);
                if (item.level == 0) {
                    mines.add(item.mineId);
                    pool.removeAt(i);
                }
            }
            // Once the stage has reached freeLevel, the list is topped up to six with random picks
            // from the rest of the pool. Nothing is added if level-0 items already number six or
            // more.
            if (screen.game.mineData2.freeLevel <= stageId) {
                num = mines.size();
                while (num < 6) {
                    int size = pool.size();
                    int ri = state.random.nextInt(0, size);
                    mines.add(((MineItem) pool.get(ri)).mineId);
                    pool.removeAt(ri);
                    num++;
                }
            } else {
                int i;
                set = new ObjectList();

                boolean found;
                num = pool.size();
                i = num - 1;
                int level = -1;
                found = false;
                // Scanning from the end, items above stageId are skipped until the first one at or
                // below it. That item, and the following scanned items with the same level, move
                // into set; the scan stops at the first different level.
                while (i >= 0) {
                    MineItem item = (MineItem) pool.get(i);
                    if (!found) {
                        if (item.level > stageId) {
                            i += -1;
                            continue;
                        }
                        found = true;
                        level = item.level;
                    } else if (item.level != level) {
                        break;
                    }
                    set.add(item);
                    pool.removeAt(i);
                    i += -1;
                }
                i = 0;
                // Two random picks from that group always become mines, so this step needs at
                // least two items in the group.
                while (i < 2) {
                    int size = set.size();
                    int ri = state.random.nextInt(0, size);
                    mines.add(((MineItem) set.get(ri)).mineId);
                    set.removeAt(ri);
                    i++;
                }
                found = false;
                // From the front of the pool, items move into set until the first item with a
                // level above stageId is found. Items keep moving after that until one with a
                // still higher level appears, which stops the loop.
                while (pool.size() > 0) {
                    MineItem item = (MineItem) pool.get(0);
                    if (!found) {
                        if (item.level > stageId) {
                            found = true;
                            level = item.level;
                        }
                    } else if (level < item.level) {
                        break;
                    }
                    set.add(item);
                    pool.removeAt(0);
                }
                num = mines.size();
                // The remaining picks come from what is left of both groups until six mines are
                // listed.
                while (num < 6) {
                    i = set.size();
                    int ri = state.random.nextInt(0, i);
                    mines.add(((MineItem) set.get(ri)).mineId);
                    set.removeAt(ri);
                    num++;
                }
            }
            num = mines.size();
            this.mines = new ObjectList();
            this.mines.setSize(num);
            int i = 0;
            // Each chosen id becomes a MineSlot whose item comes from findItem; its position is
            // assigned further down.
            while (i < num) {
                int id = mines.get(i);
                MineSlot slot = new MineSlot();
                slot.item = screen.game.mineData2.findItem(id);
                this.mines.setAt(i, slot);
                i++;
            }
            set = new ObjectList();
            num = gridSize;
            cells = set;
            cells.setSize(num);
            int row = 0;
            while (row < num) {
                set = new ObjectList();
                set.setSize(num);
                cells.setAt(row, set);
                int col = 0;
                while (col < num) {
                    MineReward cell = new MineReward();
                    cell.count = col;
                    cell.weight = row;
                    cell.id = 0;
                    cell.icon = Sprite.create(imageSet);
                    set.setAt(col, cell);
                    col++;
                }
                row++;
            }
            i = gridSize;
            num = i * gridSize;
            // positions holds every cell index from 0 to gridSize squared minus 1. Removing each
            // pick keeps mine cells distinct.
            IntList positions = new IntList();
            positions.setSize(num);
            row = 0;
            while (row < num) {
                positions.setValue(row, row);
                row++;
            }
            i = 0;
            while (i < this.mines.size()) {
                int size = positions.size();
                int ri = state.random.nextInt(0, size);
                int value = positions.get(ri);
                positions.removeAt(ri);
                // An index decodes as row = value / gridSize and column = value % gridSize, so 19
                // on an 8 grid is row 2, column 3. slot.index stores the column and slot.amount
                // the row.
                int amount = value / gridSize;
                int index = value % gridSize;
                getCell(index, amount).id = 1;
                MineSlot slot = (MineSlot) this.mines.get(i);
                slot.index = index;
                slot.amount = amount;
                i++;
            }
        }
        if (!stageOne) {
            // Saved board: size, cell states, mines, then optional cell orders.
            int row;
            int col;
            // Token layout: size, then size squared cell ids row by row, the mine count, three
            // values per mine (item id, column, row), and optionally size squared cell orders.
            // Tokens are read by advancing index, so this order must match toSaveString.
            ObjectList mineText = style.split('|');
            int pos = 0;
            int index = pos + 1;
            // index already points past the size token.
            gridSize = (((Text) mineText.get(pos)).toInt());
            this.cells =(new ObjectList());
            int count = gridSize;
            int slotCount;
            cells.setSize(count);
            row = 0;
            while (row < count) {
                ObjectList cols = new ObjectList();
                cols.setSize(count);
                cells.setAt(row, cols);
                col = 0;
                while (col < count) {
                    Text token = (Text) mineText.get(index);
                    index += 1;

                    MineReward set = new MineReward();
                    set.count = col;
                    set.weight = row;
                    set.id = token.toInt();
                    set.icon = Sprite.create(imageSet);
                    cols.setAt(col, set);
                    col++;
                }
                row++;
            }
            Text token = (Text) mineText.get(index);
            index += 1;

            slotCount = token.toInt();
            this.mines = new ObjectList();
            mines.setSize(slotCount);
            row =0;
            while (row < slotCount) {
                token= (Text) mineText.get(index);

                index += 1;
                int id =(token.toInt());
                token = (Text) mineText.get(index);
                index += 1;
                int x =(token.toInt());
                token = (Text) mineText.get(index);
                index += 1;
                int y =(token.toInt());
                MineSlot slot = new MineSlot();
                slot.index = x;
                slot.amount = y;
                slot.item = screen.game.mineData2.findItem(id);
                mines.setAt(row, slot);
                row++;
            }
            // Orders are read only when tokens remain after the mines; otherwise they are not set
            // here.
            if (mineText.size() > index) {
                row = 0;
                while (row < count) {
                    ObjectList cols = (ObjectList) cells.get(row);
                    col = 0;
                    while (col < count) {

                        Text orderToken = (Text) mineText.get(index);
                        index += 1;

                        int o = orderToken.toInt();
                        MineReward cell = (MineReward) cols.get(col);
                        cell.order = o;
                        col++;
                    }
                    row++;
                }
            }
            // Mine cells are forced to id 1 after loading, whatever id the saved cell list gave
            // them.
            count = mines.size();
            int i = 0;
            while (i < count) {
                MineSlot slot = (MineSlot) mines.get(i);
                MineReward cell = getCell(slot.index, slot.amount);
                cell.id = 1;
                i++;
            }
        }
        hud = new MineStage();
        // The hud's reward is the cell at column 4, row 4. That cell exists only when gridSize is
        // above 4; otherwise getCell returns null.
        hud.reward = getCell(4, 4);
        marks = new ObjectList();

    }

    public final int nearestMineDistance(int x, int y) {
        // Returns the Chebyshev distance to the nearest mine (the larger of the column and row
        // gaps), capped at gridSize. With no mines the result is gridSize. For a mine at (2,5) and
        // the point (4,4) the gaps are 2 and 1, giving 2.
        int result = gridSize;
        int m = mines.size();
        int i = 0;
        while (i < m) {
            MineSlot mine = (MineSlot) mines.get(i);
            int dx = mine.index - x;
            dx = Arrays.abs(dx);
            int disY = mine.amount - y;
            disY = Arrays.abs(disY);
            int o = Arrays.max(dx, disY);
            if (o >= result) {
                o = result;
            }
            result = o;
            i++;
        }
        return result;
    }

    public final Text toSaveString(boolean preview) {
        int size = cells.size();
        Text memory = Text.fromInt(size);
        int row = 0;
        while (row < size) {
            int col;
            ObjectList cols = (ObjectList) cells.get(row);
            col = 0;
            while (col < size) {
                MineReward set = (MineReward) cols.get(col);
                int id = set.id;
                // In preview the selected cell is written as id 2. selected must be set, since it
                // is read for every cell.
                if (preview) {
                    if (col == selected.count && row == selected.weight) {
                        id = 2;
                    }
                }
                memory = memory.concat("|").appendInt(id);
                col++;
            }
            row++;
        }
        int mineCount = mines.size();
        boolean hasSelectedMine = false;
        Text mineText = new Text();
        int i = 0;
        while (i < mineCount) {
            MineSlot mine = (MineSlot) mines.get(i);
            boolean selectedMine = false;
            // In preview a mine on the selected cell is left out of the list, and the count
            // written below drops by one to match.
            if (preview && mine.index == selected.count && mine.amount == selected.weight) {
                selectedMine = true;
                hasSelectedMine = true;
            }
            if (!selectedMine) {
                mineText = mineText.concat("|").appendInt(mine.item.mineId).concat("|").appendInt(mine.index).concat("|").appendInt(mine.amount);
            }
            i++;
        }
        if (hasSelectedMine) {
            mineCount--;
        }
        memory = memory.concat("|").appendInt(mineCount).concatText(mineText);
        row = 0;
        while (row < size) {
                ObjectList cols = (ObjectList) cells.get(row);
            int col = 0;
            while (col < size) {

                MineReward cell = (MineReward) cols.get(col);
                memory = memory.concat("|");
                int order;
                // The selected cell's order is computed fresh: the smallest Chebyshev distance to
                // any cell whose stored id is 1, capped at gridSize. The cell's own stored id
                // still counts, so a mine under the selection gives 0.
                if (preview && col == selected.count && row == selected.weight) {
                    // Distance from the selected cell to the nearest mine cell.
                    ObjectList found = new ObjectList();
                    int r = 0;
                    while (r < gridSize) {
                        ObjectList line = (ObjectList) cells.get(r);
                        int c = 0;
                        while (c < gridSize) {
                            if (((MineReward) line.get(c)).id == 1) {
                                Position point = new Position();
                                point.x = c;
                                point.y = r;
                                found.add(point);
                            }
                            c++;
                        }
                        r++;
                    }
                    int foundCount = found.size();
                    order = gridSize;
                    int k = 0;
                    while (k < foundCount) {
                        Position point = (Position) found.get(k);
                        int distance = Arrays.max(Arrays.abs(point.x - col), Arrays.abs(point.y - row));
                        if (distance >= order) {
                            distance = order;
                        }
                        k++;
                        order = distance;
                    }
                } else {
                    // Other cells write their stored order, so the output always includes the
                    // optional order block that loadLevel accepts.
                    order = cell.order;
                }
                memory = memory.appendInt(order);
                col++;
            }
            row++;
        }


        return memory;
    }

    /**
     * Returns the item of the first mine slot at that column and row, or null when there is none.
     */
    public final MineItem getMineAt(int col, int row) {
        int size = mines.size();
        int i = 0;
        while (i < size) {
            MineSlot mine = (MineSlot) mines.get(i);
            if (mine.index == col && mine.amount == row) {
                return mine.item;
            }
            i++;
        }
        return null;
    }
}
