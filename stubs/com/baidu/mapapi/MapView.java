// Stand-in for Baidu's old map SDK (com.baidu.mapapi), which is not served: a map view without map
// tiles. It keeps a centre and a zoom level and projects with the spherical Mercator projection
// that web maps use (256-pixel tiles, zoom 3 to 18), so positions placed on it are where the real
// map would put them.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;

public class MapView extends ViewGroup
{
    public static final int MIN_ZOOM = 3;
    public static final int MAX_ZOOM = 18;

    private GeoPoint center = new GeoPoint(39915000, 116404000);
    private int zoomLevel = 12;
    private final MapController controller = new MapController(this);
    private final MercatorProjection projection = new MercatorProjection();

    public MapView(Context context)
    {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    public MapController getController()
    {
        return this.controller;
    }

    public Projection getProjection()
    {
        return this.projection;
    }

    public GeoPoint getMapCenter()
    {
        return new GeoPoint(this.center.getLatitudeE6(), this.center.getLongitudeE6());
    }

    int applyZoom(int level)
    {
        this.zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        invalidate();
        return this.zoomLevel;
    }

    void applyCenter(GeoPoint point)
    {
        this.center = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
        invalidate();
    }

    /** World size in pixels at the current zoom. */
    double worldSize()
    {
        return 256.0 * (1 << this.zoomLevel);
    }

    static double mercatorX(int longitudeE6)
    {
        return (longitudeE6 / 1e6 + 180.0) / 360.0;
    }

    static double mercatorY(int latitudeE6)
    {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitudeE6 / 1e6));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    final class MercatorProjection implements Projection
    {
        @Override
        public Point toPixels(GeoPoint point, Point out)
        {
            double size = worldSize();
            double dx = (mercatorX(point.getLongitudeE6()) - mercatorX(center.getLongitudeE6())) * size;
            double dy = (mercatorY(point.getLatitudeE6()) - mercatorY(center.getLatitudeE6())) * size;
            if (out == null)
            {
                out = new Point();
            }
            out.x = (int) Math.round(getWidth() / 2.0 + dx);
            out.y = (int) Math.round(getHeight() / 2.0 + dy);
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y)
        {
            double size = worldSize();
            double mx = mercatorX(center.getLongitudeE6()) + (x - getWidth() / 2.0) / size;
            double my = mercatorY(center.getLatitudeE6()) + (y - getHeight() / 2.0) / size;
            double lon = mx * 360.0 - 180.0;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
            return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
        }
    }
}
