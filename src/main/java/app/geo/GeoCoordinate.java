/*
 * Plain latitude/longitude pair in integer units. calcDistance divides each value by 100000 to get
 * degrees, so 3000000 is read as 30 degrees.
 */
package app.geo;

import app.base.GameContext;

public final class GeoCoordinate extends GameContext {
    public int latitude;
    public int longitude;

    public GeoCoordinate() {
    }

    public GeoCoordinate(int latitude, int longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
