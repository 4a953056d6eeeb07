package app.battle8.effect;

import app.GameState;
import app.battle8.EditorScreen;
import app.map.board.CellRef;
import app.map.board.PlayerMove;
import app.platform.Position;
import sprite.Actor;
import sprite.Sprite;

/**
 * Walks the magic tower player one cell: after delay frames the player's pixel position moves from
 * from to to by speed pixels a frame on each axis; on arrival the player stands on cell.cell and
 * next (if any) is queued on the owner.
 */
public final class CellEffect extends Actor {
    public EditorScreen owner;
    public Actor next;
    /** Kind of move (1 = a step by key or button). */
    public int kind;
    public CellRef cell;
    public int speed;
    public int delay;
    public Position from;
    public Position to;

    @Override
    public final void update() {
        if (done) return;
        app.platform.GameState.disable();
        if (delay > 0) {
            delay--;
            return;
        }
        PlayerMove player = GameState.getInstance().magicSpaceData.currentMap.playerPosition;
        if (step(player, to, speed)) {
            player.cell = cell.cell;
            if (next != null) {
                Sprite.addPending(owner, next);
            }
            done = true;
        }
    }

    /** Moves the player toward target by at most speed on each axis; true once it stands there. */
    static boolean step(PlayerMove player, Position target, int speed) {
        int s = speed > 0 ? speed : 1;
        int x = player.x;
        int y = player.y;
        x = x < target.x ? Math.min(x + s, target.x) : Math.max(x - s, target.x);
        y = y < target.y ? Math.min(y + s, target.y) : Math.max(y - s, target.y);
        player.setPosition(x, y);
        return x == target.x && y == target.y;
    }
}
