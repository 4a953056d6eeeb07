package app.map;

import android.view.MotionEvent;

import app.base.GameContext;
import app.geo.MapController2;

/**
 * Two-finger pinch over the geo map: while the map is shown, a pinch zooms it and the touches are
 * kept from the game. Spreading the fingers to twice their distance zooms in one level.
 */
public final class PinchZoomDetector extends GameContext {

    /** Finger distance at the start of the pinch, or 0 when no pinch is under way. */
    private static float startDistance;
    /** Zoom level of the map when the pinch started. */
    private static int startZoom;

    private PinchZoomDetector() {
    }

    /**
     * True when the event belongs to a pinch on the geo map, which then has been zoomed.
     */
    public static boolean onTouch(MotionEvent event) {
        if (!MapController2.isActive || MapController2.mapCore == null) {
            startDistance = 0;
            return false;
        }
        MapHandler map = MapController2.mapCore;
        int action = event.getActionMasked();
        if (event.getPointerCount() < 2) {
            boolean wasPinching = startDistance > 0;
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                startDistance = 0;
            }
            // The last finger of a pinch lifting still belongs to the pinch.
            return wasPinching;
        }
        float distance = distance(event);
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance;
                startZoom = map.getZoom();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDistance <= 0) {
                    startDistance = distance;
                    startZoom = map.getZoom();
                } else if (distance > 0) {
                    double steps = Math.log(distance / startDistance) / Math.log(2.0);
                    int zoom = startZoom + (int) Math.round(steps);
                    if (zoom != map.getZoom()) {
                        map.setZoom(zoom);
                    }
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                return true;
            case MotionEvent.ACTION_CANCEL:
                startDistance = 0;
                return true;
            default:
                return startDistance > 0;
        }
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
