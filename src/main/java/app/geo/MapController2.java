/*
 * Converts between the game's integer geo units and screen positions, computes great-circle
 * distances and drives one MapHandler shared by all instances through the static mapCore. initView
 * stores the view geometry, then calls setSize and setScale. Each of those enables the map through
 * setEnabled, which posts to MapHandler.mainHandler only when the enabled state changes.
 * locationEnabled starts true and decides whether getCenter asks the map or returns a fixed point.
 */
package app.geo;

import android.graphics.Point;
import android.os.Message;

import com.baidu.mapapi.GeoPoint;

import app.base.GameContext;
import app.geo.trig.TrigMath;
import app.map.MapHandler;
import app.platform.Position;
import app.platform.Screen;

public final class MapController2 extends GameContext {
    public static boolean isActive;
    public static boolean locationEnabled;
    public static MapHandler mapCore;
    private boolean mapEnabled;
    public int height;
    public int originX;
    public int originY;
    public int scale;
    public int startX;
    public int startY;
    public int width;

    static {
        isActive = false;
        locationEnabled = true;
    }

    public MapController2() {
        this.scale = 3000;
        // mapCore is static, so only the first controller constructed creates the MapHandler;
        // later ones reuse it.
        if (mapCore == null) {
            mapCore = new MapHandler();
        }
    }

    /**
     * Inputs are degrees times 100000; the result is the spherical law-of-cosines distance on a
     * sphere of radius 6.37e6, truncated to int. Example: (0,0) to (0,100000) is one degree of
     * longitude, so cosProduct = cos 1° ≈ 0.9998477 and sinProduct = 0. arcCos then gives ≈
     * 0.0174533 rad, and times 6.37e6 that is ≈ 111177.
     */
    public static int calcDistance(int lat1, int lng1, int lat2, int lng2) {
        double R = 6.37E06;
        double lat1Rad = 3.141592653589793 * (lat1 / 100000.0f) / 180.0;
        double lat2Rad = 3.141592653589793 * (lat2 / 100000.0f) / 180.0;
        double lng1Rad = 3.141592653589793 * (lng1 / 100000.0f) / 180.0;
        double lng2Rad = 3.141592653589793 * (lng2 / 100000.0f) / 180.0;
        double sinLat2 = Math.sin(lat2Rad);
        double sinLat1 = Math.sin(lat1Rad);
        double cosLat2 = Math.cos(lat2Rad);
        double cosLat1 = Math.cos(lat1Rad);
        double cosDeltaLng = Math.cos(lng1Rad - lng2Rad);
        double cosProduct = cosLat1 * cosLat2 * cosDeltaLng;
        double sinProduct = sinLat1 * sinLat2;
        // For identical points the sum is 1 and arcCos returns 0. If rounding lifts the sum past
        // 1, arcCos returns NaN, and the int cast also turns that into 0.
        double distance = TrigMath.arcCos(cosProduct + sinProduct) * R;
        return (int) (distance);
    }

    public static GeoCoordinate getCenter() {
        // With location off this is the same fixed point that LocationCheckThread posts.
        return (locationEnabled)
            ? mapCore.getLocation()
            : new GeoCoordinate(2545000, 12333000);
    }

    public static Position geoToPixel(int latitude, int longitude) {
        MapHandler core = mapCore;
        // Without a map view there is no projection, so a negative position is returned.
        if (core.mapView == null) {
            return new Position(-100, -100);
        }

        // Times 10 converts game units into the microdegrees GeoPoint takes; for example, 3000000
        // becomes 30000000.
        GeoPoint geoPoint = new GeoPoint(latitude * 10, longitude * 10);
        Point point = core.mapView.getProjection().toPixels(geoPoint, null);

        // Multiplying before dividing keeps integer rounding to the final step. x is rescaled by
        // getCellCount()/width and y by getTileSize()/height.
        point.x = point.x * Screen.getCellCount() / Screen.width;
        point.y = point.y * Screen.getTileSize() / Screen.height;
        return new Position(point.x, point.y);
    }

    public static void reset() {
    }

    public static GeoCoordinate pixelToGeo(int x, int y) {
        MapHandler core = mapCore;
        // This reverses geoToPixel's scaling before the null check, so with no map view the result
        // is (0,0) whatever the input.
        x = Screen.width * x / Screen.getCellCount();
        y = Screen.height * y / Screen.getTileSize();
        if (core.mapView == null) {
            return new GeoCoordinate(0, 0);
        }

        GeoPoint geoPoint = core.mapView.getProjection().fromPixels(x, y);
        // E6 values are microdegrees; dividing by 10 returns to game units and drops the last
        // digit.
        return new GeoCoordinate(geoPoint.getLatitudeE6() / 10, geoPoint.getLongitudeE6() / 10);
    }

    public static void clearOverlay() {
    }

    public static void setLocationEnabled(boolean locationEnabled) {
        MapController2.locationEnabled = locationEnabled;
    }

    public static void setActive(boolean active) {
        isActive = active;
    }

    public static void pause() {
    }

    public static void resume() {
    }

    public static boolean isReady() {
        MapHandler core = mapCore;
        return core.isRunning();
    }

    public final void setScale(int scale) {
        this.setEnabled(true);
        // Maps scale 0..10000 onto zoom 20..0 with integer division: 3000 gives 7000*20/10000 =
        // 14, and 10000 gives 0.
        mapCore.setZoom((10000 - scale) * 20 / 10000);
        this.scale = scale;
    }

    public final void setSize(final int width, final int height) {
        // A zero dimension leaves the size, the enabled state and the map center unchanged.
        if (width == 0 || height == 0) {
            return;
        }
        this.setEnabled(true);
        this.width = width;
        this.height = height;
        mapCore.setCenter(width, height);
    }

    /**
     * init map engine.
     * 
     * @param startX
     *            map view start x coordinate.
     * @param startY
     *            map view start y coordinate.
     * @param width
     *            map view width.
     * @param height
     *            map view height.
     * @param scale
     *            map view scale.
     */
    public final void initView(int startX, int startY, int width, int height, int scale) {
        // Width and height are stored even when zero, though setSize then skips the map update;
        // setScale still enables the map.
        this.originX = 0;
        this.originY = 0;
        this.startX = startX;
        this.startY = startY;
        this.scale = scale;
        this.width = width;
        this.height = height;

        this.setSize(width, height);
        this.setScale(scale);
    }

    public final void setEnabled(boolean enabled) {
        // Acts only on a real change, so the setEnabled(true) calls from both setSize and setScale
        // post one message. isActive is static and records the latest change made by any
        // controller.
        if (this.mapEnabled != enabled) {
            this.mapEnabled = enabled;
            if (enabled) {
                isActive = true;
                MapHandler core = mapCore;
                Message msg = new Message();
                msg.what = 0;
                msg.obj = core;
                MapHandler.mainHandler.sendMessage(msg);
            } else {
                isActive = false;
                MapHandler core = mapCore;
                Message msg = new Message();
                msg.what = 1;
                msg.obj = core;
                MapHandler.mainHandler.sendMessage(msg);
            }
        }
    }
}
