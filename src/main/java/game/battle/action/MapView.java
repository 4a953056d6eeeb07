package game.battle.action;

import app.GameState;
import app.battle.action.BaseAction;
import app.dialog.DialogBox;
import app.map.state.MapController2;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Position;
import app.platform.Screen;
import app.platform.Text;
import game.stage.MapLayer;
import sprite.Scene;
import sprite.Sprite;

/**
 * The treasure-map board (StageScreen.mapView): draws the cells of the current map, each with its
 * grid sprite (BaseAction.listener) and road sprite (BaseAction.pendingData), and the player's
 * marker on top, all shifted by the scroll offset posX/posY. Board coordinates are pixels from the
 * top left of cell (0, 0); a cell is map.map.width wide and map.map.height high.
 */
public final class MapView extends Sprite {
    public GameState game = GameState.getInstance();
    /** The map shown: the treasure manager's current map. */
    public MapController2 map;
    /** Board-to-screen conversion; effects that scroll the board follow it. */
    public MapLayer camera;
    /** The player's marker as drawn: its alpha (a colour whose top byte counts) fades it. */
    public Cursor cursor = new Cursor();
    /** Editor mode: true edits the terrain (roads), false the landform (cell kinds). */
    public boolean terrainMode;
    /** Editor counts shown as "count/limit": cells with a road, and cells holding a kind. */
    public int placedCount;
    public int placedLimit;
    public int extraCount;
    public int extraLimit;

    /** Tint of the player's marker; FadeEffect fades it in after a jump. */
    public static final class Cursor {
        public int alpha = -1;
    }

    public MapView() {
        this.camera = new MapLayer(this);
        this.refresh();
    }

    private int cellWidth() {
        return this.map.map.width > 0 ? this.map.map.width : 1;
    }

    private int cellHeight() {
        return this.map.map.height > 0 ? this.map.map.height : 1;
    }

    /** The centre of cell (gridX, gridY) in board coordinates. */
    public final Position positionOf(int gridX, int gridY) {
        Position p = new Position();
        p.x = gridX * cellWidth() + cellWidth() / 2;
        p.y = gridY * cellHeight() + cellHeight() / 2;
        return p;
    }

    /**
     * Clamps a scroll offset so the board keeps covering the screen; a board smaller than the
     * screen on an axis is centred on it instead.
     */
    public final Position limitPosition(int x, int y) {
        int size = this.map.cells != null ? this.map.cells.size() : 0;
        int boardWidth = size * cellWidth();
        int boardHeight = size * cellHeight();
        int screenW = Screen.getCellCount();
        int screenH = Screen.getTileSize();
        Position p = new Position();
        p.x = clamp(x, screenW, boardWidth);
        p.y = clamp(y, screenH, boardHeight);
        return p;
    }

    private static int clamp(int offset, int screen, int board) {
        if (board <= screen) {
            return (screen - board) / 2;
        }
        if (offset > 0) {
            return 0;
        }
        if (offset < screen - board) {
            return screen - board;
        }
        return offset;
    }

    /** Sets the scroll offset as given (a shake or a scroll step already clamped). */
    public final void moveTo(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /** Sets the scroll offset, clamped by limitPosition. */
    public final void setFixedXY(int x, int y) {
        Position p = limitPosition(x, y);
        moveTo(p.x, p.y);
    }

    /**
     * Takes up the current map again (after it was built or replaced): puts each cell's sprites on
     * its cell with the frame of its kind and road, puts the marker on its cell (the start cell if
     * it has none) and recounts the editor figures.
     */
    public final void refresh() {
        this.map = this.game.treasureData.currentMap;
        ObjectList rows = this.map.cells;
        int size = rows != null ? rows.size() : 0;
        int placed = 0;
        int kinds = 0;
        for (int y = 0; y < size; y++) {
            ObjectList row = (ObjectList) rows.get(y);
            int columns = row.size();
            for (int x = 0; x < columns; x++) {
                BaseAction cell = (BaseAction) row.get(x);
                if (cell == null) {
                    continue;
                }
                cell.tier = x;
                cell.extra = y;
                cell.game = this.map;
                Position p = positionOf(x, y);
                if (cell.listener != null) {
                    cell.listener.setColumn(cell.gridType);
                    cell.listener.setCellPosition(p.x, p.y);
                }
                if (cell.pendingData != null) {
                    cell.pendingData.setColumn(cell.roadType + 1);
                    cell.pendingData.setCellPosition(p.x, p.y);
                }
                if (cell.roadType != 0) {
                    placed++;
                }
                if (cell.gridType != 0) {
                    kinds++;
                }
            }
        }
        this.placedCount = placed;
        this.placedLimit = size * size;
        this.extraCount = kinds;
        this.extraLimit = size * size;
        if (this.map.marker != null) {
            if (this.map.marker.action == null) {
                this.map.marker.action = this.map.findStartTile();
            }
            if (this.map.marker.action != null) {
                Position p = positionOf(this.map.marker.action.tier, this.map.marker.action.extra);
                this.map.marker.setPosition(p.x, p.y);
            }
        }
    }

    @Override
    public void draw(Painter painter) {
        ObjectList rows = this.map.cells;
        if (rows == null) {
            return;
        }
        int size = rows.size();
        int screenW = Screen.getCellCount();
        int screenH = Screen.getTileSize();
        int w = cellWidth();
        int h = cellHeight();
        for (int y = 0; y < size; y++) {
            ObjectList row = (ObjectList) rows.get(y);
            int columns = row.size();
            for (int x = 0; x < columns; x++) {
                BaseAction cell = (BaseAction) row.get(x);
                if (cell == null) {
                    continue;
                }
                // Cells wholly off the screen are skipped.
                int left = x * w + this.posX;
                int top = y * h + this.posY;
                if (left + w < 0 || top + h < 0 || left > screenW || top > screenH) {
                    continue;
                }
                if (cell.pendingData != null) {
                    cell.pendingData.draw(painter, this.posX, this.posY);
                }
                if (cell.listener != null) {
                    cell.listener.draw(painter, this.posX, this.posY);
                }
            }
        }
        if (this.map.marker != null) {
            if (this.map.marker.sprite != null) {
                this.map.marker.sprite.setCellPosition(this.map.marker.x, this.map.marker.y);
                this.map.marker.sprite.draw(painter, this.posX, this.posY);
            } else {
                // Without a figure of its own the marker is shown as a frame around the spot it
                // stands on (it moves with marker.x/y while a step is animated).
                int left = this.map.marker.x - w / 2 + this.posX;
                int top = this.map.marker.y - h / 2 + this.posY;
                painter.drawFrame(left, top, w, h, 2, Painter.withAlpha(0xFFFFD700, Painter.getAlpha(this.cursor.alpha)));
            }
        }
    }

    @Override
    public void update() {
        if (this.map.marker != null && this.map.marker.sprite != null) {
            this.map.marker.sprite.advanceLooped();
        }
    }

    /** The board of the open treasure-map screen, or null when none is open. */
    private static MapView current() {
        GameState g = GameState.getInstance();
        StageScreen screen = (StageScreen) Scene.findSprite(g.saveBase, g.subScreenTreasureMap, false);
        return screen != null ? screen.mapView : null;
    }

    /** Shows the cells of the open board again after their kinds or roads changed. */
    public static void redraw() {
        MapView view = current();
        if (view != null) {
            view.refresh();
        }
    }

    /**
     * Every member of the team is down: a held revive (item 603) revives them at once (action 39);
     * without one the player is offered a revive for diamonds (action 40).
     */
    public static void onTeamDefeated() {
        GameState g = GameState.getInstance();
        if (g.treasureData.getOwnedCount(603) > 0) {
            ActionHandler revive = new ActionHandler();
            revive.action = 39;
            revive.detach(null);
            return;
        }
        ActionHandler buy = new ActionHandler();
        buy.action = 40;
        Text title = new Text("全军覆没");
        Text price = Text.fromInt(g.treasureData.getItem603Count());
        Text message = new Text("花费$0钻石复活所有濒死怪兽并恢复体力到全满").replaceAll(g.tokenDollar0, price);
        new DialogBox().open(title, message, 6, buy, null);
    }
}
