/*
 * Scrolls a BattleScene's offset toward a target one frame at a time. start must run before
 * update: it captures the view's current offset and resets the frame count. Each update then moves
 * the offset one step from that start toward the target. The last frame also writes (x, y) into
 * camera, if one was given, and marks the effect done.
 */
package app.battle8.effect;

import app.battle8.BattleScene;
import app.platform.Arrays;
import app.platform.Position;
import app.platform.Screen;
import sprite.Actor;
import sprite.FinishHandler;

/**
 * Scrolls the board view so that the map pixel (x, y) comes to the screen centre over 10 frames,
 * then stores that point as the camera target.
 */
public final class MoveEffect extends Actor {
    public BattleScene view;
    public Position camera;
    public int x;
    public int y;
    public int startX;
    public int startY;
    public int frame;
    public int frames;

    public final void start(FinishHandler finish, BattleScene view, Position camera, int x, int y) {
        this.finishHandler = finish;
        this.view = view;
        this.camera = camera;
        this.x = x;
        this.y = y;
        // The scroll begins from the offset the view has when start is called.
        this.startX = view.posX;
        this.startY = view.posY;
        this.frame = 0;
        this.frames = 10;
    }

    @Override
    public final void update() {
        if (done) return;
        app.platform.GameState.disable();
        int targetX = Screen.getCellCount() / 2 - x;
        int targetY = Screen.getTileSize() / 2 - y;
        frame++;
        // The offset is interpolated by frame between (0, start) and (frames, target).
        int sx = Arrays.interpolate(frame, 0, startX, frames, targetX);
        int sy = Arrays.interpolate(frame, 0, startY, frames, targetY);
        view.setOffset(sx, sy);
        if (frame >= frames) {
            // If camera is null, only the view scrolls.
            if (camera != null) {
                camera.x = x;
                camera.y = y;
            }
            done = true;
        }
    }
}
