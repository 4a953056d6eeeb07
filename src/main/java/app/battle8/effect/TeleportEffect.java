/*
 * No init method: screen, action, gridX, gridY and effectSprite must all be set before the first
 * update. Updates wait until effectSprite's model is done, place the sprite once, and advance it
 * each frame. When advanceFrame reports the end, a Position holding the grid target is built and
 * the effect finishes through action.
 */
package app.battle8.effect;

import app.GameState;
import app.battle8.EditorScreen;
import app.map.board.PlayerMove;
import app.platform.Painter;
import app.platform.Position;
import app.sprite.Sprite;
import sprite.Actor;
import sprite.FinishHandler;

/**
 * Teleport cell: plays effectSprite over the player, then hands the destination cell (gridX,
 * gridY) as a Position to action, which moves the player there.
 */
public final class TeleportEffect extends Actor {
    public EditorScreen screen;
    public FinishHandler action;
    public int gridX;
    public int gridY;
    public Sprite effectSprite;
    public boolean started;

    @Override
    public final void update() {
        if (done) return;
        app.platform.GameState.disable();
        if (!started) {
            if (effectSprite.model.isDone()) {
                PlayerMove player = GameState.getInstance().magicSpaceData.currentMap.playerPosition;
                // Player pixel coordinates are mapped to screen coordinates once, so the sprite
                // does not follow the player afterwards.
                effectSprite.setCellPosition(screen.mapView.toScreenX(player.x), screen.mapView.toScreenY(player.y));
                effectSprite.setRow(0);
                started = true;
            }
        } else if (effectSprite.advanceFrame()) {
            Position target = new Position();
            target.x = gridX;
            target.y = gridY;
            // Set only here, so that the finish step passes the target Position to action.
            finishHandler = action;
            finishTarget = target;
            done = true;
        }
    }

    @Override
    public final void draw(Painter g) {
        if (!started) return;
        effectSprite.draw(g, 0, 0);
    }
}
