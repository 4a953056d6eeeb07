/*
 * Controls a village sprite that stands briefly, walks until it passes the right edge or the trade
 * data reports status 1, then fades out and marks itself finished. canAct advances a state machine
 * stored in the sprite's pivot fields, using tag as a frame counter. paint draws the sprite
 * through the scene camera.
 */
package app.state.village;

import app.GameState;
import app.base.BaseState;
import app.city.ManorScene;
import app.city.VillageRenderer;
import app.platform.Arrays;
import app.platform.Conversions;
import app.platform.Painter;
import app.platform.Rect2;
import app.sprite.Sprite;

public final class IdleBehavior extends Behavior {

    public GameState game = (GameState) BaseState.current;

    public ManorScene scene = (ManorScene) BaseState.current;

    public Sprite sprite = null;

    /**
     * Does nothing until the sprite model is done. pivotY holds the requested state and pivotX the
     * current one: 0 idle, 1 walking, 2 fading.
     */
    @Override
    public final void canAct() {
        if (sprite.model.isDone()) {
            sprite.setDirection(2);

            sprite.advanceLooped();

            if (sprite.pivotY >= 0) {
                sprite.pivotX = sprite.pivotY;
                sprite.pivotY = -1;
                sprite.tag = 0;
                switch (sprite.pivotX) {
                case 1:
                    // On entering the walk, velocityX is set to a random value in the range given
                    // to Conversions.random(0, 1), and vertical velocity is cleared.
                    sprite.velocityX = (short) Conversions.random(0, 1);
                    sprite.velocityY = 0;
                    break;
                }
            }

            switch (sprite.pivotX) {
            case 0:
                // tag restarts at 0 on entry, so the sprite idles for about 11 frames before it
                // starts to walk.
                if (sprite.tag > 10) {
                    sprite.pivotY = 1;
                }
                break;
            case 1: {
                sprite.stepWithJump();
                // Walking stops at the right edge or as soon as a trade becomes active.
                boolean b = sprite.cellX > 2160 || game.tradeData.getStatus() == 1;
                if (b) {
                    sprite.pivotY = 2;
                }
                break;
            }
            case 2: // fade out
                // Alpha drops by 20 per frame and is clamped at 0, so a fully opaque sprite is
                // gone after 13 frames.
                int a = Painter.getAlpha(sprite.loopCount);
                a = Arrays.max(0, a - 20);
                sprite.loopCount = Painter.withAlpha(sprite.loopCount, a);
                if (a <= 0) {
                    finished = true;
                }
                break;
            }

            sprite.tag++;
        }
    }

    @Override
    public final void paint(Painter painter, int alpha) {
        if (sprite.model.isDone()) {
            int color = sprite.loopCount;
            // An alpha of -1 means the stored color is drawn untinted; the original color is
            // restored after drawing in either case.
            if (alpha != -1) {
                int a = Painter.multiplyColor(color, alpha);
                sprite.loopCount = a;
            }

            // convert world coordinates to screen coordinates, with camera offsets applied
            // to determine the on-screen draw position
            int a = scene.camera.worldX - scene.camera.offsetX;
            int b = scene.camera.worldY - scene.camera.offsetY;

            sprite.drawWithOffset(painter, scene.camera.originX2, scene.camera.originY2, 
                a, b, scene.camera.zoomNum, scene.camera.zoomDen);
            sprite.loopCount = color;
        }
    }

    @Override
    public final boolean hitTest(Rect2 r) {
        boolean e = VillageRenderer.isOffscreen(sprite, r);
        return e;
    }
}
