// Stand-in for Baidu's old map SDK (com.baidu.mapapi), which is not served: a point on the earth in
// millionths of a degree.
package com.baidu.mapapi;

public class GeoPoint
{
    private int latitudeE6;
    private int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6)
    {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6()
    {
        return this.latitudeE6;
    }

    public int getLongitudeE6()
    {
        return this.longitudeE6;
    }

    public void setLatitudeE6(int latitudeE6)
    {
        this.latitudeE6 = latitudeE6;
    }

    public void setLongitudeE6(int longitudeE6)
    {
        this.longitudeE6 = longitudeE6;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof GeoPoint))
        {
            return false;
        }
        GeoPoint p = (GeoPoint) o;
        return p.latitudeE6 == this.latitudeE6 && p.longitudeE6 == this.longitudeE6;
    }

    @Override
    public int hashCode()
    {
        return this.latitudeE6 * 31 + this.longitudeE6;
    }

    @Override
    public String toString()
    {
        return "GeoPoint: Latitude: " + this.latitudeE6 + ", Longitude: " + this.longitudeE6;
    }
}
