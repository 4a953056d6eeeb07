/*
 * Root layout that sees every touch before its children. Unless the pinch-zoom detector takes the
 * event, it converts each pointer into logical coordinates and passes the batch to GameState as a
 * begin, move or end touch. A pinch instead resets GameState. Either way, the event is then
 * forwarded to the children.
 */
package zenlavia.wom.cmge;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.map.PinchZoomDetector;
import app.platform.GameState;
import app.platform.ObjectList;
import app.platform.Point;
import app.platform.Screen;

public final class TouchLayout extends FrameLayout
{
    public TouchLayout(Context context)
    {
        super(context);
        setFocusable(true);
    }

    public final boolean dispatchTouchEvent(MotionEvent event)
    {
        if (! PinchZoomDetector.onTouch(event))
        {
            ObjectList points = new ObjectList();

            int pointCount = event.getPointerCount() - 1;
            while (pointCount >= 0)
            {
                int x = (int)event.getX(pointCount);
                int y = (int)event.getY(pointCount);

                float cellCount = Screen.getCellCount();
                float tileSize = Screen.getTileSize();

                // Scales pixels into the projection units set in onSurfaceChanged; for example, x
                // 540 on a 1080-pixel width with getCellCount 480 gives 240.
                x = (int)(x * cellCount / Screen.getWidth());
                y = (int)(y * tileSize / Screen.getHeight());

                int pointerId = event.getPointerId(pointCount);
                points.add(new Point(Integer.valueOf(pointerId), x, y));
                pointCount -= 1;
            }

            // The mask keeps the action code, and mod 5 folds POINTER_DOWN (5) into DOWN (0) and
            // POINTER_UP (6) into UP (1). CANCEL (3) also ends the touch, and other codes are
            // ignored.
            switch ((event.getAction() & 0xFF) % 5)
            {
                case 0:
                    GameState.beginTouch(points);
                    break;
                case 1:
                case 3:
                    GameState.endTouch(points);
                    break;
                case 2:
                    GameState.moveTouch(points);
                    break;
            }
            return super.dispatchTouchEvent(event);
        }
        GameState.reset();
        return super.dispatchTouchEvent(event);
    }

    public final boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }
}
