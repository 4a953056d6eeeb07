package app.battle8;

import app.GameState;
import app.map.board.StageMap;
import app.map.treasure.Skill;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Position;
import app.platform.Screen;
import sprite.Sprite;

/**
 * The magic tower's board view (EditorScreen.mapView): draws the cells of the current map and the
 * player. posX/posY is the scroll offset of the board on the screen; a cell (slot, rank) covers
 * gridWidth by gridHeight pixels of the map, slot along x and rank along y.
 */
public final class BattleScene extends Sprite {
    public GameState game;
    public StageMap stageMap;
    /** Edit mode of the cursor: true edits the terrain (cell type), false the landform (level). */
    public boolean flag;
    /** The cell being edited (SceneStateHandler fills in its replacement). */
    public Skill focus;
    /** Camera target in map pixels: the point MoveEffect brings to the screen centre. */
    public Position layer = new Position();

    public BattleScene() {
        game = GameState.getInstance();
        stageMap = game.magicSpaceData.currentMap;
        screenWidth = Screen.getCellCount();
        screenHeight = Screen.getTileSize();
        focus = null;
    }

    public final int cellWidth() {
        int w = stageMap.layout.gridWidth;
        return w > 0 ? w : 1;
    }

    public final int cellHeight() {
        int h = stageMap.layout.gridHeight;
        return h > 0 ? h : 1;
    }

    /** Pixel centre of the cell (slot, rank) in map coordinates. */
    public final Position toPosition(int slot, int rank) {
        Position p = new Position();
        p.x = slot * cellWidth() + cellWidth() / 2;
        p.y = rank * cellHeight() + cellHeight() / 2;
        return p;
    }

    /** The cell (x = slot, y = rank) under a screen point; may lie outside the board. */
    public final Position toCell(int screenX, int screenY) {
        Position p = new Position();
        int mx = screenX - Sprite.getGlobalX(this);
        int my = screenY - Sprite.getGlobalY(this);
        p.x = mx < 0 ? -1 : mx / cellWidth();
        p.y = my < 0 ? -1 : my / cellHeight();
        return p;
    }

    /** Screen x of a map pixel x. */
    public final int toScreenX(int x) {
        return Sprite.getGlobalX(this) + x;
    }

    /** Screen y of a map pixel y. */
    public final int toScreenY(int y) {
        return Sprite.getGlobalY(this) + y;
    }

    /** Scrolls the board so that map pixel (0, 0) lies at (x, y) of the parent. */
    public final void setOffset(int x, int y) {
        posX = x;
        posY = y;
    }

    /** Takes the current map again (after its rows were rebuilt) and sets each cell's frames. */
    public final void refresh() {
        stageMap = game.magicSpaceData.currentMap;
        int rowCount = stageMap.rows.size();
        for (int y = 0; y < rowCount; ++y) {
            ObjectList row = (ObjectList) stageMap.rows.get(y);
            int colCount = row.size();
            for (int x = 0; x < colCount; ++x) {
                Skill cell = (Skill) row.get(x);
                if (cell.effectHandler != null) {
                    cell.effectHandler.setColumn(cell.type);
                }
                if (cell.target != null) {
                    cell.target.setColumn(cell.level + 1);
                }
            }
        }
        Position p = toPosition(stageMap.playerPosition.cell.slot, stageMap.playerPosition.cell.rank);
        stageMap.playerPosition.setPosition(p.x, p.y);
    }

    @Override
    public final void draw(Painter painter) {
        if (stageMap == null || stageMap.rows == null) {
            return;
        }
        int originX = Sprite.getGlobalX(this);
        int originY = Sprite.getGlobalY(this);
        int w = cellWidth();
        int h = cellHeight();
        int rowCount = stageMap.rows.size();
        // The board's colour (faded by FadeEffect) tints every figure.
        int tint = Painter.multiplyColor(zOrder, alpha);
        // Road first, then the cell's own figure over it.
        for (int y = 0; y < rowCount; ++y) {
            ObjectList row = (ObjectList) stageMap.rows.get(y);
            int colCount = row.size();
            for (int x = 0; x < colCount; ++x) {
                Skill cell = (Skill) row.get(x);
                int cx = originX + x * w + w / 2;
                int cy = originY + y * h + h / 2;
                if (cell.target != null && cell.target.model != null && cell.target.model.isDone()) {
                    cell.target.loopCount = tint;
                    cell.target.draw(painter, cx, cy);
                }
                // A door (type 3 to 5) opened with a key is no longer ready and shows no figure.
                boolean openDoor = cell.type >= 3 && cell.type <= 5 && !cell.isReady();
                if (!openDoor && cell.effectHandler != null && cell.effectHandler.model != null && cell.effectHandler.model.isDone()) {
                    cell.effectHandler.loopCount = tint;
                    cell.effectHandler.draw(painter, cx, cy);
                }
            }
        }
        app.sprite.Sprite figure = stageMap.playerPosition.path;
        if (figure != null && figure.model != null && figure.model.isDone()) {
            figure.loopCount = tint;
            figure.draw(painter, originX + stageMap.playerPosition.x, originY + stageMap.playerPosition.y);
        }
        // Effects queued on the board (updated by updateTree) draw over it.
        int n = children.size();
        for (int i = 0; i < n; ++i) {
            ((sprite.Actor) children.get(i)).draw(painter);
        }
    }
}
