/*
 * Handles input finishes for the island scene in one of two modes set by init. Mode 1 reads an
 * IntHolder code: 0 drags the viewport by the pointer delta, and 1 nudges it 10 pixels per finish
 * toward the side the pointer is on, once the pointer has moved into the screen's edge margin.
 * Mode 2 shifts the viewport by a value built from the cursor's hover-target size and the world
 * point under the screen centre, and records that shift in the camera's range fields. Every path
 * that moves the viewport saves it through storeViewport.
 */
package app.city;

import app.base.BaseState;
import app.platform.Arrays;
import app.platform.GameState;
import app.platform.IntHolder;
import app.platform.Screen;
import app.sprite.Board;
import sprite.FinishHandler;

public final class ViewportController extends FinishHandler {
    /**
     * The initial value is cast from BaseState.current; init overwrites it with the scene that
     * owns the controller.
     */
    public IslandScene scene = (IslandScene) BaseState.current;
    public int mode;

    @Override
    public final void detach(BaseState baseState) {
        switch (this.mode) {
            case 1: {
                // In mode 1 the finished state must be an IntHolder, whose value selects drag or
                // edge scroll.
                IntHolder holder = (IntHolder) baseState;
                switch (holder.value) {
                    case 0: {
                        if (GameState.isMoved()) {
                            int deltaX = GameState.getDeltaX();
                            int deltaY = GameState.getDeltaY();
                            IslandScene scene = this.scene;
                            scene.posX += deltaX;
                            scene = this.scene;
                            scene.posY += deltaY;
                            this.scene.storeViewport();
                        }
                        break;
                    }
                    case 1: {
                        if (GameState.isMoved()) {
                            int screenW = Screen.getCellCount();
                            int screenH = Screen.getTileSize();
                            int px = GameState.getPointerX();
                            int py = GameState.getPointerY();
                            // The inner rectangle leaves 100 pixels at the left and right and 50
                            // at the top and bottom, and only pointers in that margin scroll. For
                            // example, on a 1280-wide screen, px 1250 is past the midpoint 640, so
                            // posX drops by 10.
                            if (!Board.containsPoint(100, 50, screenW - 200, screenH - 100, px, py)) {
                                int midX = Arrays.half(screenW);
                                int midY = Arrays.half(screenH);
                                if (px > midX) {
                                    this.scene.posX -= 10;
                                } else {
                                    this.scene.posX += 10;
                                }

                                if (py > midY) {
                                    this.scene.posY -= 10;
                                    this.scene.storeViewport();
                                } else {
                                    this.scene.posY += 10;
                                    this.scene.storeViewport();
                                }
                            }
                        }
                    }
                }

                return;
            }
            case 2: {
                int screenMidX = Screen.getCellCount() / 2;
                int screenMidY = Screen.getTileSize() / 2;
                int worldX = this.scene.world.camera.toWorldX(screenMidX);
                int worldY = this.scene.world.camera.toWorldY(screenMidY);
                int boundsW = this.scene.world.selector.hoverTarget.bounds.width;
                int boundsH = this.scene.world.selector.hoverTarget.bounds.height;
                // Half the difference between the hover-target size and the world point under the
                // screen centre; for example, width 200 and world x 600 give dx -200, so posX
                // grows by 200.
                int dx = (boundsW - worldX) / 2;
                int dy = (boundsH - worldY) / 2;
                this.scene.posX -= dx;
                this.scene.posY -= dy;
                // The same shift is stored on the camera, so it holds the last adjustment, not a
                // running total.
                this.scene.world.camera.rangeX = dx;
                this.scene.world.camera.rangeY = dy;
                this.scene.storeViewport();
            }
        }
    }

    public final void init(IslandScene scene, int i) {
        this.scene = scene;
        this.mode = i;
    }
}
