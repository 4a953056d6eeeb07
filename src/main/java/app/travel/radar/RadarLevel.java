/*
 * Holds one radar level rule as read by RadarRule.parseRadarConfig; fields absent in config stay
 * 0.
 */
package app.travel.radar;

import app.base.BaseState;

public final class RadarLevel extends BaseState {

    public int radarLevel;
    public int userLevel;
    public int fbPrice;
    public int pLevelMin;
    public int pLevelMax;

    public RadarLevel() {
    }

}
