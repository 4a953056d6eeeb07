package app.player;

import app.GameState;
import app.base.BaseState;
import app.geo.GeoCoordinate;
import app.geo.MapController2;
import app.ordered.ListSorter;

/**
 * Orders players by their distance from the local player's position, nearest first. state must
 * be set before sorting; it supplies the local player's location.
 */
public final class SortKey extends ListSorter {
    public GameState state;

    @Override
    public final int compare(BaseState a, BaseState b) {
        GeoCoordinate here = this.state.player.location;
        GeoCoordinate first = ((PlayerEntry) a).location;
        GeoCoordinate second = ((PlayerEntry) b).location;
        int distanceA = MapController2.calcDistance(here.latitude, here.longitude, first.latitude, first.longitude);
        int distanceB = MapController2.calcDistance(here.latitude, here.longitude, second.latitude, second.longitude);
        return distanceA - distanceB;
    }
}
