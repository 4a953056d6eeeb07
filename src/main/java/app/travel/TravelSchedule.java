/*
 * Holds travel and move pricing, duration and cooldown read from config, plus the current location
 * and its two datelines. parseLocation and parseTravelTimes each return false on a null node.
 */
package app.travel;

import app.config.ConfigNode;
import app.platform.Text;

import app.geo.GeoCoordinate;

public final class TravelSchedule {

    public int travelFBPricePKM;
    public int travelDuration;
    public int moveFBPricePKM;
    public int moveCDTime;
    public GeoCoordinate location;
    public int travelDateline;
    public int moveDateline;

    public TravelSchedule() {
    }

    /**
     * A null node clears location; otherwise a new GeoCoordinate is built from integer lat and
     * lng, and both datelines are read from the same node.
     */
    public final boolean parseLocation(ConfigNode config) {
        if(config == null) {
            this.location = null;
            return false;
        }

        this.location = new GeoCoordinate();
        Text key = new Text("lat");
        this.location.latitude = config.getInt(key);
        key.setValue("lng");
        this.location.longitude = config.getInt(key);
        key.setValue("travelDateline");
        this.travelDateline = config.getInt(key);
        key.setValue("moveDateline");
        this.moveDateline = config.getInt(key);
        return true;
    }

    /**
     * Reads the Travel and Move child nodes with one reused key; FBPricePKM is read from each
     * section, so each setValue must come after the section switch that precedes it.
     */
    public final boolean parseTravelTimes(ConfigNode config) {
        if(config != null) {
            Text key = new Text("Travel");
            ConfigNode section = config.getNode(key);
            key.setValue("FBPricePKM");
            this.travelFBPricePKM = section.getInt(key);
            key.setValue("duration");
            this.travelDuration = section.getInt(key);
            key.setValue("Move");
            section = config.getNode(key);
            key.setValue("FBPricePKM");
            this.moveFBPricePKM = section.getInt(key);
            key.setValue("CDTime");
            this.moveCDTime = section.getInt(key);
            return true;
        }

        return false;
    }

}
