// Stand-in for Baidu's old map SDK (com.baidu.mapapi), which is not served: moves and zooms a
// MapView.
package com.baidu.mapapi;

public class MapController
{
    private final MapView view;

    MapController(MapView view)
    {
        this.view = view;
    }

    public int setZoom(int zoomLevel)
    {
        return this.view.applyZoom(zoomLevel);
    }

    public void setCenter(GeoPoint point)
    {
        this.view.applyCenter(point);
    }

    public void animateTo(GeoPoint point)
    {
        this.view.applyCenter(point);
    }
}
