/*
 * Groups the radar state and the travel schedule, creating both on construction.
 */
package app.travel;

import app.travel.radar.RadarState;
import app.base.BaseState;

public final class TravelData extends BaseState {

    public RadarState radar;
    public TravelSchedule travel;

    public TravelData() {
        this.radar = new RadarState();
        this.travel = new TravelSchedule();
    }
}
