/*
 * Runs a five-die roll on top of a board as a state machine that advances once per updateTree
 * tick: waiting (0), board input (1), dice at rest (2) and rolling (3). userFlags holds a
 * requested next state, or -1 when none is pending. At the start of a tick a pending request is
 * copied into userData, and entering state 3 throws every die with a fresh random velocity. While
 * rolling, each tick slows the dice and resolves die-to-die overlaps and wall bounces; once all
 * have stopped it requests state 2, where a tap on a die hands control back to the board. The
 * constructor acquires game.sceneLock and update releases it, so those two calls must pair.
 */
package game.scene2;

import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Arrays;
import app.platform.Conversions;
import app.platform.GameState;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.sprite.Sprite;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;

public final class PlayScene extends Scene
{
    /**
     * The five dice, read by index 0 to 4 everywhere below; it starts null, so it must be filled
     * before draw or updateTree runs.
     */
    public ObjectList pieces;
    public AnimationCursor board;
    /**
     * Area the dice bounce inside: y and y+height bound each die's cellZ, and x and x+width bound
     * its cellX.
     */
    public Rect2 bounds;
    public PageList resources;
    /**
     * Optional; when set, update detaches it with null after releasing the lock.
     */
    public FinishHandler callback;

    public PlayScene()
    {
        pieces = null;
        // Held for the scene's life and released only in update.
        game.sceneLock.acquire();
        resources = game.buildRenderInfo();
        // Zero queues state 0 for the first updateTree tick.
        userFlags = 0;
    }

    /**
     * Re-throws one die: picks a random frame, then a speed between min and max on each axis,
     * negating an axis when its sign draw comes out 0 so either direction can occur.
     */
    private void randomizeVelocity(Sprite sprite, int min, int max)
    {
        int frameRow = game.random.nextInt(6, 15);
        int frameCol = game.random.nextInt(0, 12);
        int sign = game.random.nextInt(0, 2);
        int sign2 = game.random.nextInt(0, 2);
        sprite.setFrame(frameRow, frameCol);
        sprite.velocityX = (short) game.random.nextInt(min, max);
        if (sign == 0)
        {
            sprite.velocityX = (short) (0 - sprite.velocityX);
        }
        sprite.velocityY = (short) game.random.nextInt(min, max);
        if (sign2 == 0)
        {
            sprite.velocityY = (short) (0 - sprite.velocityY);
        }
    }

    @Override
    public final sprite.Sprite findChild(Text text, boolean recursive)
    {
        return Scene.findSprite(this, text, recursive);
    }

    @Override
    public final Rect2 getImage(int index)
    {
        // Image bounds come from the board's per-index bounds.
        return board.boundsFor(index);
    }

    @Override
    public final void update()
    {
        // Teardown frees the resources and resets child sprites before releasing the lock taken in
        // the constructor.
        resources.clear();
        Scene.resetSprites(this);
        game.sceneLock.release();
        if (callback != null)
        {
            callback.detach(null);
        }
    }

    @Override
    public final void addChild(Actor child)
    {
        sprite.Sprite.addPending(this, child);
    }

    @Override
    public final void addSprite(sprite.Sprite node, Actor child)
    {
        Scene.addSprite(this, node, child);
    }

    @Override
    public final void draw(Painter painter)
    {
        // The colour combined from zOrder and alpha reaches the board through its scale field.
        int tint = Painter.multiplyColor(zOrder, alpha);

        // The board is drawn at the scene's global position, so it moves with the scene.
        board.offsetX = (short) sprite.Sprite.getGlobalX(this);
        board.offsetY = (short) sprite.Sprite.getGlobalY(this);
        board.scale = tint;
        board.draw(painter);

        for (int i = 0; i < 5; i++)
        {
            Sprite piece = (Sprite) pieces.get(i);

            // A die advances its animation only while either velocity component is non-zero, so a
            // stopped die keeps the face it landed on.
            boolean moving = false;
            if (piece.velocityX != 0)
            {
                moving = true;
            }
            if (piece.velocityY != 0)
            {
                moving = true;
            }

            if (moving)
            {
                piece.advanceLooped();
            }
            piece.draw(painter, 0, 0);
        }

        // Children are drawn after the board and dice, so they appear on top.
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree()
    {
        Scene.updateScene(this);

        // A pending request is consumed once: it becomes userData and userFlags goes back to -1.
        if (userFlags >= 0)
        {
            userData = userFlags;
            userFlags = -1;

            int width;
            int height;
            int speedMin;
            int speedMax;

            switch (userData)
            {
                // Entering the roll gives every die a speed between toFixed(20) and toFixed(30) on
                // each axis.
                case 3:
                    width = Conversions.toFixed(20);
                    height = Conversions.toFixed(30);
                    speedMin = width;
                    speedMax = height;

                    for (int i3 = 0; i3 < 5; i3++)
                    {
                        Sprite s = (Sprite) pieces.get(i3);
                        randomizeVelocity(s, speedMin, speedMax);
                    }
                    break;
                default:
            }
        }

        Sprite sprite;

        switch (userData)
        {
            case 0:
                // State 0 waits until the first die's model reports done, then requests board
                // input.
                Sprite obj = (Sprite) pieces.get(0);

                if (obj.model.isDone())
                {
                    userFlags = 1;
                }
                break;
            case 1:

                // The board's result picks the next step; every inner branch returns after
                // handleInput, so control never falls into case 2.
                int animResult = board.processInput();

                switch (animResult)
                {
                    case 1:
                        MoveAnimation anim = new MoveAnimation();
                        // Result 1 starts a MoveAnimation on this scene and passes it to the
                        // parent through removeSprite.
                        MoveAnimation.start(anim, this, true, 6, 255, 0);
                        parent.removeSprite(this, anim);
                        Scene.handleInput(this);
                        return;
                    case 3:
                        // Result 3 requests a roll, then falls through to the shared handleInput
                        // and return.
                        userFlags = 3;
                    default:
                        Scene.handleInput(this);
                        return;
                }
            case 2:

                for (int i2 = 0; i2 < 5; i2++)
                {
                    sprite = (Sprite) pieces.get(i2);
                    Rect2 r2 = sprite.bounds;
                    // The hit box is the die's bounds rectangle shifted by its cell position, with
                    // cellZ as the vertical coordinate.
                    int px = r2.x + sprite.cellX;
                    int py2 = r2.y + sprite.cellZ;
                    // A tap on a die at rest ends the roll: the board takes a throw or close again.
                    if (GameState.isPointerHit(px, py2, r2.width, r2.height))
                    {
                        userFlags = 1;
                    }
                }
                break;
            case 3:

                // Per-tick deceleration; each velocity component moves toward zero by this amount,
                // whatever its sign.
                int speedFactor = Conversions.fromDecimal(0, 500);

                for (int i4 = 0; i4 < 5; i4++)
                {
                    sprite = (Sprite) pieces.get(i4);

                    if (sprite.velocityY > 0)
                    {
                        sprite.velocityY -= speedFactor;
                    }
                    else if (sprite.velocityY < 0)
                    {
                        sprite.velocityY += speedFactor;
                    }

                    if (sprite.velocityX > 0)
                    {
                        sprite.velocityX -= speedFactor;
                    }
                    else if (sprite.velocityX < 0)
                    {
                        sprite.velocityX += speedFactor;
                    }

                    // The step uses the decelerated velocity; the snap to zero below only affects
                    // the next tick.
                    sprite.step();

                    // Components whose magnitude falls under this threshold are set to zero, so a
                    // slow die stops outright rather than creeping.
                    int speedThreshold = Conversions.fromDecimal(12, 800);
                    if (Arrays.abs(sprite.velocityY) < speedThreshold)
                    {
                        sprite.velocityY = 0;
                    }
                    if (Arrays.abs(sprite.velocityX) < speedThreshold)
                    {
                        sprite.velocityX = 0;
                    }

                    // Once a die has stopped with its column above 5, it gets a fresh random
                    // frame; the first setFrame argument drawn here starts at 0, while
                    // randomizeVelocity's starts at 6.
                    if (sprite.velocityX == 0 && sprite.velocityY == 0 && sprite.column > 5)
                    {
                        sprite.setFrame(game.random.nextInt(0, 6), game.random.nextInt(0, 3));
                    }
                }

                // Negative unit passed to Conversions.multiply below to flip a velocity component
                // on a wall hit.
                int bounce = 0 - Conversions.toFixed(1);

                // Resolve collisions and wall bounces, at most three passes
                int iter = 0;
                int collided = 0;
                do
                {
                    // The counter caps the loop at three passes; it exits sooner once a pass
                    // changes nothing, and after the third pass it stops even if that pass still
                    // changed something.
                    iter++;
                    if (iter > 3)
                    {
                        break;
                    }

                    collided = 0;

                    int speedLo = Conversions.toFixed(10);
                    int speedHi = Conversions.toFixed(16);

                    int boundsTop = bounds.y;
                    int boundsBot = bounds.y + bounds.height;
                    int boundsRight = bounds.x + bounds.width;
                    int boundsLeft = bounds.x;

                    // Every unordered pair of the five dice is tested once (p from 0 to 3, q above
                    // p, ten pairs); an overlapping pair is re-thrown at a speed between
                    // toFixed(10) and toFixed(16) and stepped once.
                    for (int p = 0; p < 4; p++)
                    {
                        Sprite a = (Sprite) pieces.get(p);

                        for (int q = p + 1; q < 5; q++)
                        {
                            Sprite b = (Sprite) pieces.get(q);

                            if (a.overlaps(b))
                            {
                                collided = 1;
                                randomizeVelocity(a, speedLo, speedHi);
                                randomizeVelocity(b, speedLo, speedHi);
                                a.step();
                                b.step();
                            }
                        }
                    }

                    for (int i7 = 0; i7 < 5; i7++)
                    {
                        Sprite p = (Sprite) pieces.get(i7);

                        // A wall hit is reflected only while the die still moves outward, so a die
                        // already heading back inside is not flipped again; the die is also
                        // clamped onto the edge.
                        if (p.cellZ < boundsTop)
                        {
                            if (p.velocityY < 0)
                            {
                                p.setY(boundsTop);
                                p.velocityY = (short) Conversions.multiply(p.velocityY, bounce);
                                collided = 1;
                            }
                        }
                        else if (p.cellZ > boundsBot)
                        {
                            if (p.velocityY > 0)
                            {
                                p.setY(boundsBot);
                                p.velocityY = (short) Conversions.multiply(p.velocityY, bounce);
                                collided = 1;
                            }
                        }

                        if (p.cellX < boundsLeft)
                        {
                            if (p.velocityX < 0)
                            {
                                p.setX(boundsLeft);
                                p.velocityX = (short) Conversions.multiply(p.velocityX, bounce);
                                collided = 1;
                            }
                        }
                        else if (p.cellX > boundsRight)
                        {
                            if (p.velocityX > 0)
                            {
                                p.setX(boundsRight);
                                p.velocityX = (short) Conversions.multiply(p.velocityX, bounce);
                                collided = 1;
                            }
                        }
                    }
                }
                while (collided != 0);

                int i6 = 0;
                boolean anyMoving = false;
                // Scans for the first die with any non-zero velocity and stops there.
                do
                {
                    if (i6 >= 5)
                    {
                        break;
                    }
                    Sprite irregular = (Sprite) pieces.get(i6);
                    if (irregular.velocityY != 0 || irregular.velocityX != 0)
                    {
                        anyMoving = true;
                        break;
                    }
                    i6++;
                }
                while (true);

                // While any die moves, the roll continues next tick; otherwise state 2 is
                // requested.
                if (anyMoving)
                {
                    Scene.handleInput(this);
                    return;
                }
                userFlags = 2;
                break;
            default:
        }

        // Each state path that does not return early reaches this single handleInput call.
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(sprite.Sprite node, Actor child)
    {
        Scene.removeSprite(this, node, child);
    }

    @Override
    public final boolean isBusy()
    {
        // Busy for as long as the scene has children.
        return sprite.Sprite.hasChildren(this);
    }
}
