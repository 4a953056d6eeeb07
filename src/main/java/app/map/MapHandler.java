package app.map;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import app.base.GameContext;
import app.geo.GeoCoordinate;

/**
 * Keeps the geo map view under the game's GL view (which draws with a transparent background).
 * Message 0 on mainHandler shows the map, message 1 hides it; both carry the MapHandler as obj.
 * Coordinates are in 1/100000 degree, as GeoCoordinate keeps them.
 */
public final class MapHandler extends GameContext {

    public static final Handler mainHandler = new MapMessages();

    public MapView mapView;
    private volatile boolean running;
    private volatile int zoom = 12;
    private volatile GeoCoordinate center;
    private int width;
    private int height;

    public MapHandler() {
    }

    /**
     * The player's position when a fix is known, else the centre last asked for until its move
     * has run on the UI thread, else the map's; without either, the default position the game
     * uses when location is off.
     */
    public GeoCoordinate getLocation() {
        GeoCoordinate fix = GpsLocator.getInstance().getLastFix();
        if (fix != null) {
            return fix;
        }
        GeoCoordinate pending = this.center;
        if (pending != null) {
            return new GeoCoordinate(pending.latitude, pending.longitude);
        }
        MapView view = this.mapView;
        if (view != null) {
            GeoPoint center = view.getMapCenter();
            return new GeoCoordinate(center.getLatitudeE6() / 10, center.getLongitudeE6() / 10);
        }
        return new GeoCoordinate(2545000, 12333000);
    }

    /** True while the map is shown. */
    public boolean isRunning() {
        return this.running;
    }

    public int getZoom() {
        return this.zoom;
    }

    /** Zoom level 3 (world) to 18 (street); other values are clamped by the map view. */
    public void setZoom(final int zoom) {
        this.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoom));
        mainHandler.post(new Runnable() {
            public void run() {
                if (mapView != null) {
                    mapView.getController().setZoom(MapHandler.this.zoom);
                }
            }
        });
    }

    /**
     * Centres the map on a position (1/100000 degree): MapController2.setSize passes on the
     * latitude and longitude its callers (the geo map, travel, moving home) give it.
     */
    public void setCenter(final int latitude, final int longitude) {
        moveTo(new GeoCoordinate(latitude, longitude));
    }

    /** Moves the map so that the given position is in its middle. */
    public void moveTo(final GeoCoordinate position) {
        this.center = position;
        mainHandler.post(new Runnable() {
            public void run() {
                if (mapView != null) {
                    mapView.getController().animateTo(new GeoPoint(position.latitude * 10, position.longitude * 10));
                    if (center == position) {
                        center = null;
                    }
                }
            }
        });
    }

    private FrameLayout.LayoutParams layoutParams() {
        int w = this.width > 0 ? this.width : ViewGroup.LayoutParams.MATCH_PARENT;
        int h = this.height > 0 ? this.height : ViewGroup.LayoutParams.MATCH_PARENT;
        return new FrameLayout.LayoutParams(w, h, Gravity.CENTER);
    }

    /** Runs on the main thread. */
    void show() {
        Activity activity = getActivity();
        FrameLayout frame = GameContext.frameLayout;
        if (activity == null || frame == null) {
            return;
        }
        if (this.mapView == null) {
            this.mapView = new MapView(activity);
            GeoCoordinate pending = this.center;
            GeoCoordinate at = pending != null ? pending : getLocation();
            this.mapView.getController().setCenter(new GeoPoint(at.latitude * 10, at.longitude * 10));
        }
        this.mapView.getController().setZoom(this.zoom);
        if (this.mapView.getParent() == null) {
            // Index 0 puts the map under the GL view.
            frame.addView(this.mapView, 0, layoutParams());
        }
        this.running = true;
    }

    /** Runs on the main thread. */
    void hide() {
        if (this.mapView != null && this.mapView.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.mapView.getParent()).removeView(this.mapView);
        }
        this.running = false;
    }

    private static final class MapMessages extends Handler {
        MapMessages() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            MapHandler map = (MapHandler) msg.obj;
            switch (msg.what) {
                case 0:
                    map.show();
                    break;
                case 1:
                    map.hide();
                    break;
                default:
                    break;
            }
        }
    }
}
