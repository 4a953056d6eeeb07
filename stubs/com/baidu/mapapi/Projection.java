// Stand-in for Baidu's old map SDK (com.baidu.mapapi), which is not served: converts between
// points on the earth and pixels of a MapView.
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection
{
    /**
     * Pixel position of the point in the map view; fills and returns out, or a new Point when out
     * is null.
     */
    Point toPixels(GeoPoint point, Point out);

    GeoPoint fromPixels(int x, int y);
}
