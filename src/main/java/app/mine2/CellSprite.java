/*
 * Draws the mine board's cell sprites through a scaled, offset viewport. draw stores the column
 * and row it is given and derives a clip rectangle in board units from the screen size and the
 * fraction scaleNum/scaleDen. It then walks the owner's square cell grid diagonal by diagonal. For
 * each cell it advances the icon's animation, skips icons outside the clip, picks an icon column
 * from the cell's id and draws the icon. Cells with id 2 and a positive order also get that number
 * drawn above them. colToX, rowToY, xToCol and yToRow all use the column and row that draw last
 * stored.
 */
package app.mine2;

import app.platform.Rect2;
import app.platform.Text;

import app.base.BaseState;
import app.mine.MineReward;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Position;
import app.platform.Screen;
import app.sprite.Sprite;

public final class CellSprite extends BaseState {
    /**
     * Taken from the shared current state at construction; draw reads its mapModel and its
     * gridToPoint.
     */
    public MineScene2 owner = (MineScene2) CellSprite.current;
    /**
     * scaleNum over scaleDen is the scale fraction; scaleNum is a divisor in the clip size and in
     * xToCol/yToRow, so it must not be zero.
     */
    public int scaleNum = 1;
    public int scaleDen = 1;
    public int color = -16777216;
    public int screenWidth;
    public int screenHeight;
    public short originX;
    public short originY;
    public short cellWidth;
    public short cellHeight;
    public byte col;
    public byte row;
    public int startX;
    public int startY;
    public byte lastTouchX;
    public byte lastTouchY;
    public byte pressedCol;
    public byte pressedRow;

    public CellSprite() {
        screenWidth = Screen.getCellCount();
        screenHeight = Screen.getTileSize();
    }

    public final void draw(Painter painter, int col, int row) {
        this.col = (byte) col;
        this.row = (byte) row;
        // Each icon gets these offsets, so it is drawn shifted by startX/startY relative to the
        // stored column and row.
        int offsetX = startX - this.col;
        int offsetY = startY - this.row;
        Rect2 clip = new Rect2();
        // The clip starts at the board position under screen pixel (0,0). Its size is the screen
        // size divided by the scale, so a 480-wide screen at 2/1 covers 240 board units.
        clip.x = xToCol(0);
        clip.y = yToRow(0);
        clip.width = screenWidth * scaleDen / scaleNum;
        clip.height = screenHeight * scaleDen / scaleNum;
        int n = owner.mapModel.cells.size();
        // A square grid of side n has 2n-1 diagonals.
        int total = n * 2 - 1;
        int i = 0;
        int x;
        int y;
        // Visit the cells diagonal by diagonal.
        while (i < total) {

            // Diagonals from n onward start on the last y index: with n 8 and i 10, x starts at 3
            // and y at 7, and the walk ends at (7,3). Earlier diagonals start at (0,i), so i 3
            // visits (0,3),(1,2),(2,1),(3,0).
            if (i >= n) {
                x = i - n + 1;
                y = i - x;
            } else {
                x = 0;
                y = i;
            }

            while (true) {
                MineReward set = (MineReward) ((ObjectList) owner.mapModel.cells.get(x)).get(y);
                // The animation advances for every cell, culled or not, so hidden icons keep their
                // frame timing.
                set.icon.advanceLooped();
                Sprite sprite = set.icon;
                // This stays true for invisible sprites, so those are never drawn.
                boolean cull = true;
                if (sprite.visible) {
                    // Four edge tests against the clip: horizontal ones on cellX, vertical ones on
                    // cellZ minus cellDepth, each offset by the sprite's bounds. An icon that only
                    // touches an edge counts as outside.
                    if (sprite.cellX + sprite.bounds.x >= clip.x + clip.width) {
                        cull = true;
                    } else if (sprite.cellX + sprite.bounds.x + sprite.bounds.width <= clip.x) {
                        cull = true;
                    } else if (sprite.cellZ - sprite.cellDepth + sprite.bounds.y >= clip.y + clip.height) {
                        cull = true;
                    } else if (sprite.cellZ - sprite.cellDepth + sprite.bounds.y + sprite.bounds.height <= clip.y) {
                        cull = true;
                    } else {
                        cull = false;
                    }
                }

                if (!cull) {
                    // Ids 0 and 1 use column 2. Id 2 uses column 3 when it has a positive order
                    // and column 4 otherwise. Other ids keep their current column.
                    switch (set.id) {
                        case 0:
                        case 1:
                            set.icon.setColumn(2);
                            break;
                        case 2:
                            if (set.order > 0) {
                                set.icon.setColumn(3);
                            } else {
                                set.icon.setColumn(4);
                            }
                            break;
                    }

                    set.icon.drawWithOffset(painter, originX, originY, offsetX, offsetY, scaleNum, scaleDen);
                    switch (set.id) {
                        case 2:
                            if (set.order > 0) {
                                Position pos = owner.gridToPoint(set.count, set.weight);
                                int dx = colToX(pos.x);
                                // The label sits 15 pixels above the cell's mapped screen point
                                // and is drawn at text size 14.
                                int dy = rowToY(pos.y) - 15;
                                Text order = Text.fromInt(set.order);
                                Painter.setTextSize(14);
                                painter.drawTextAligned(order, -1, 0xFF000000, dx, dy, 1, 1, 0, 3);
                            }
                            break;
                    }
                }
                // A diagonal ends at x == i for the first n diagonals and at the last index x ==
                // n-1 for the rest.
                if (x == i || x == n - 1) {
                    break;
                }
                x += 1;
                y += -1;
            }

           i += 1;

        }
    }

    public final int colToX(int col) {
        // Maps a board coordinate to a screen pixel, the inverse of xToCol apart from rounding.
        // With stored col 0, startX 0, originX 10 and scale 2/1, column 5 maps to 10 + 5*2 = 20.
        int c = this.col - this.startX + col;
        int dx = originX + c * scaleNum / scaleDen;
        return dx;
    }

    public final int rowToY(int row) {
        int r = this.row - this.startY + row;
        int dy = originY + r * scaleNum / scaleDen;
        return dy;
    }

    public final int xToCol(int screenX) {
        // Maps a screen pixel back to a board coordinate. With the same values, pixel 20 gives
        // (20-10)*1/2 = 5.
        return (screenX - originX) * scaleDen / scaleNum + this.startX - this.col;
    }

    public final int yToRow(int screenY) {
        return (screenY - originY) * scaleDen / scaleNum + this.startY - this.row;
    }

}
