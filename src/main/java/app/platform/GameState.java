/*
 * Turns touch and key events into per-frame input state. Event callbacks (beginTouch, moveTouch,
 * endTouch, recordDown, recordUp) write raw coordinates and OR bits into pendingDown, pendingUp
 * and pressed as the events arrive. update(), called once per frame, latches those bits into
 * activeMask, heldMask and releasedMask. It also derives the pointer position, the deltas, the
 * moved, flicked and dragging flags, the pinch scale and the once-a-second tick, then clears the
 * pending bits. The query methods read only the latched values and return false while enabled or
 * active is off, so they give the same answer for a whole frame.
 */
package app.platform;

import app.base.GameContext;

public final class GameState extends GameContext
{


    /**
     * 134217728 equals TOUCH_EVENT. True on the frame a touch went down if its start point is
     * inside the rectangle, or on any frame the touch is held if the current pointer is inside it;
     * the test is done by Rect2.contains.
     */
    public static boolean isHit(int left,int top,int width,int height){
        return(
                GameState.isDownNow(134217728)
                        &&Rect2.contains(left,top,width,height,GameState.startX,GameState.startY))
                ||(
                GameState.wasDown(134217728)
                        &&Rect2.contains(left,top,width,height,GameState.pointerX,GameState.pointerY));
    }

    /**
     * True only on the frame the touch bit is latched as released, tested at the last latched
     * pointer position.
     */
    public static boolean isPointerHit(int left,int top,int width,int height){
        return(GameState.isReleasedNow(134217728)&&Rect2.contains(left,top,width,height,GameState.pointerX,GameState.pointerY));
    }

    public static boolean isStartHit(int left,int top,int width,int height){
        return(GameState.isDownNow(134217728)&&Rect2.contains(left,top,width,height,GameState.startX,GameState.startY));
    }

    /**
     * Set by update once 500 ms have passed since the last down event; read by isLongPress and
     * isClicked.
     */
    public static boolean dragging=false;

    public static boolean moved=false;

    public static boolean flicked=false;

    /**
     * Where the current touch began, copied from the first point given to beginTouch; moved is
     * judged against this point.
     */
    public static short startX=0;

    public static short startY=0;

    /**
     * Position the frame's delta is measured from: the previous pointer, or the start point on a
     * touch-down frame.
     */
    public static short prevX=0;

    public static short lastY=0;

    public static short pointerX=0;

    public static short pointerY=0;

    public static short deltaX=0;

    public static short deltaY=0;

    /**
     * Gate controlled by setEnabled; when false, every query reports no input.
     */
    public static boolean enabled=true;

    /**
     * Cleared by disable and set back to true by every update, so disable mutes queries only until
     * the next frame.
     */
    public static boolean active=true;

    /**
     * While true, update latches empty masks, and the pending events of that frame are discarded.
     */
    public static boolean suspended;

    public static int mode;

    /**
     * Bits held right now, changed as soon as a down or up event arrives; update copies this into
     * heldMask.
     */
    public static int pressed=0;

    /**
     * Down and up bits gathered since the last update; update moves them into activeMask and
     * releasedMask and then zeroes them, so each event shows for exactly one frame.
     */
    public static int pendingDown=0;

    public static int pendingUp=0;

    public static int activeMask=0;

    public static int heldMask=0;

    public static int releasedMask=0;

    public static short rawX;

    public static short rawY;

    /**
     * Time of the last down event; moves and releases leave it alone, so dragging measures time
     * since the press.
     */
    public static long lastEventTime;

    /**
     * Points currently down, matched across events by their id field.
     */
    public static ObjectList touches = new ObjectList();

    private static final int TOUCH_EVENT = 0x8000000;

    /**
     * Adds the new points and starts a pinch if two or more are now down. Raises the touch bit in
     * pendingDown and pressed, and moves the start point to the first new point.
     */
    public static void beginTouch(ObjectList points)
        {
            touches.addAll(points);
            // A second finger starts a pinch, measured from the distance between the first two.
            if (touches.size() >= 2)
            {
                pinchStart = touchDistance();
            }
            Disposer.releaseAll();
            pendingDown = pendingDown | TOUCH_EVENT;
            pressed = pressed | TOUCH_EVENT;
            // The event must carry at least one point; get(0) on an empty list throws.
            Point first = (Point)(points.get(0));
            rawX = (short)first.x;
            rawY = (short)first.y;
            startX = rawX;
            startY = rawY;
            lastEventTime = System.currentTimeMillis();
        }

        public static void endTouch(ObjectList pointsArg)
        {
            // For each ending point, removes only the last touch with the same id; ids with no
            // match are ignored.
            for(int i = pointsArg.size() - 1; i >= 0; i--)
            {
                Point point = (Point)(pointsArg.get(i));
                for(int j = touches.size() - 1; j >= 0; j--)
                {
                    if(((Point)(touches.get(j))).id == point.id)
                    {
                        touches.removeAt(j);
                        break;
                    }
                }
            }
            Disposer.releaseAll();
            pendingUp = pendingUp | TOUCH_EVENT;
            // The touch bit is dropped even if other touches stay down, so heldMask stops showing
            // touch as soon as any finger lifts.
            pressed = pressed & (~TOUCH_EVENT);
            Point first = (Point)(pointsArg.get(0));
            rawX = (short)first.x;
            rawY = (short)first.y;
        }

        /**
         * Copies new coordinates onto every touch with a matching id and updates the raw position.
         * It raises no mask bits, so update reports the motion through its held branch.
         */
        public static void moveTouch(ObjectList updates)
        {
            for(int i = updates.size() - 1; i >= 0; i--)
            {
                Point update = (Point)(updates.get(i));
                for(int j = touches.size() - 1; j >= 0; j--)
                {
                    Point touch = (Point)(touches.get(j));
                    if(touch.id == update.id)
                    {
                        touch.x=update.x;
                        touch.y=update.y;
                    }
                }
            }
            Disposer.releaseAll();
            Point first = (Point)(updates.get(0));
            rawX = (short)first.x;
            rawY = (short)first.y;
        }


    /**
     * Distance between the first two touches at the last update (or when the second finger came
     * down); 0 while no pinch runs. pinchScale is the change over the last update.
     */
    public static int pinchStart;

    public static int pinchScale = 10000;

    /**
     * Straight-line distance between the first two touches, squared in long so large coordinates
     * cannot overflow; e.g. (0,0) and (3,4) give 5. Needs at least two touches.
     */
    private static int touchDistance()
    {
        Point a = (Point)(touches.get(0));
        Point b = (Point)(touches.get(1));
        long dx = a.x - b.x;
        long dy = a.y - b.y;
        return (int)Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * True while two or more touches are down and a pinch distance was taken.
     */
    public static boolean isPinching()
    {
        return enabled && active && touches.size() >= 2 && pinchStart > 0;
    }

    /**
     * How far the pinch spread over the last frame, in ten-thousandths: 10000 is unchanged, 11000
     * a tenth wider. Applying it each frame follows the fingers. 10000 when no pinch runs.
     */
    public static int getPinchScale()
    {
        return pinchScale;
    }

    /**
     * The second a tick was last seen; isTick is true on the first update of each new second.
     */
    private static long tickSecond = -1;

    private static boolean tick;

    public static boolean isTick()
    {
        return tick;
    }

    /**
     * Works like beginTouch for arbitrary mask bits: marks them pressed and pending and restarts
     * the long-press timer.
     */
    public static void recordDown(int mask)
    {
        pendingDown = pendingDown | mask;
        pressed = pressed | mask;
        lastEventTime = System.currentTimeMillis();
    }

    public static void recordUp(int mask)
    {
        pendingUp = pendingUp | mask;
        pressed = pressed & (~mask);
    }

    /**
     * Drops all touches, mask bits and motion flags, but keeps coordinates, pinch values, enabled,
     * active and suspended. The pinch values reset in update once fewer than two touches remain.
     */
    public static void reset()
    {
        touches.clear();
        pendingDown = 0;
        pendingUp = 0;
        pressed = 0;
        activeMask = 0;
        heldMask = 0;
        releasedMask = 0;
        moved = false;
        dragging = false;
        flicked = false;
    }

    public static void disable()
    {
        active = false;
    }

    public static void setEnabled(boolean value)
    {
        enabled = value;
    }

    public static int getStartX()
    {
        return startX;
    }

    public static int getStartY()
    {
        return startY;
    }

    public static int getMode()
    {
        return mode;
    }

    public static int getPointerX()
    {
        return pointerX;
    }

    public static int getPointerY()
    {
        return pointerY;
    }

    public static int getDeltaX()
    {
        return deltaX;
    }

    public static int getDeltaY()
    {
        return deltaY;
    }

    public static boolean isLongPress()
    {
        return enabled
            && active
            && dragging
            && (heldMask & TOUCH_EVENT) != 0;
    }

    public static boolean isInputEnabled()
    {
        return enabled && active;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static boolean isSuspended()
    {
        return enabled && active ? suspended : false;
    }

    public static boolean wasDown(int mask)
    {
        return enabled && active && (heldMask & mask) != 0;
    }

    public static boolean isDownNow(int mask)
    {
        return enabled && active && (activeMask & mask) != 0;
    }

    public static boolean isReleasedNow(int mask)
    {
        return enabled && active && (releasedMask & mask) != 0;
    }

    public static boolean isAnyActive(int mask)
    {
        return enabled && active && ((activeMask | heldMask) & mask) != 0;
    }

    /**
     * True if the bit went down this frame, or if it is held long enough to set dragging, so a
     * long hold keeps reporting true every frame.
     */
    public static boolean isClicked(int mask)
    {
        return enabled
            && active
            && ((activeMask & mask) != 0 || (dragging && (heldMask & mask) != 0));
    }

    public static boolean isMoved()
    {
        return enabled && active ? moved : false;
    }

    public static boolean isFlicked()
    {
        return enabled && active ? flicked : false;
    }

    /**
     * Must run once per frame after the events have been fed in. Apart from reset, this is the
     * only place where the latched masks, pointer, deltas and flags change.
     */
    public static void update()
    {
        Disposer.destroyAll();

        // After an update in second 4, updates at 5.2 s, 5.9 s and 6.1 s give tick true, false,
        // true; the first update ever gives true because tickSecond starts at -1.
        long second = System.currentTimeMillis() / 1000L;
        tick = second != tickSecond;
        tickSecond = second;
        if (touches.size() < 2)
        {
            pinchStart = 0;
            pinchScale = 10000;
        }
        else if (pinchStart > 0)
        {
            int distance = touchDistance();
            // Scale relative to the previous distance, in ten-thousandths with long math:
            // pinchStart 200 and distance 220 give 11000. Storing the distance afterwards makes
            // the next frame compare against this one.
            pinchScale = (int)((long)distance * 10000 / pinchStart);
            // A zero distance keeps the old base, so the divisor never becomes zero.
            if (distance > 0)
            {
                pinchStart = distance;
            }
        }

        active = true;

        if(suspended)
        {
            releasedMask = 0;
            heldMask = 0;
            activeMask = 0;
        }
        else
        {
            releasedMask = pendingUp;
            heldMask = pressed;
            activeMask = pendingDown;
        }

        // Clearing here means events that arrive during a suspended frame are lost, not delayed.
        pendingDown = 0;
        pendingUp = 0;

        if((activeMask & TOUCH_EVENT) != 0)
        {
            // Touch-down frame: the delta is measured from the start point. With a start at
            // (100,100) and raw (110,100), deltaX is 10 and moved is true because 10 > 8.
            prevX = startX;
            lastY = startY;
            pointerX = rawX;
            pointerY = rawY;
            deltaX = (short)(pointerX - prevX);
            deltaY = (short)(pointerY - lastY);
            moved = Math.abs(deltaX) > 8 || Math.abs(deltaY) > 8;
            // A press and release latched in the same frame with motion of 8 or less counts as
            // flicked.
            flicked = !moved && (releasedMask & TOUCH_EVENT) != 0;
        }
        else
        {
            prevX = pointerX;
            lastY = pointerY;
            pointerX = rawX;
            pointerY = rawY;

            if((heldMask & TOUCH_EVENT) != 0)
            {
                // moved latches: once the pointer strays more than 8 from the start on either
                // axis, it stays true until an idle frame.
                if(!moved)
                {
                    moved = Math.abs(pointerX - startX) > 8
                        || Math.abs(pointerY - startY) > 8;
                }
                deltaX = (short)(pointerX - prevX);
                deltaY = (short)(pointerY - lastY);
            }
            else if((releasedMask & TOUCH_EVENT) != 0)
            {
                deltaX = (short)(pointerX - prevX);
                deltaY = (short)(pointerY - lastY);
                // A release without moved set counts as flicked, so a plain tap sets it.
                flicked = !moved;
            }
            else
            {
                // No touch activity this frame: the deltas and both flags are cleared.
                deltaX = 0;
                deltaY = 0;
                moved = false;
                flicked = false;
            }
        }

        // True once 500 ms have passed since the last down event, whether or not anything is still
        // pressed; the queries pair it with heldMask.
        dragging = System.currentTimeMillis() - lastEventTime >= 500;
    }
}
