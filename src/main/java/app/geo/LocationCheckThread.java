/*
 * Background thread that posts one fixed GeoCoordinate with code 0 to LocationHelper.handler and
 * then ends. checkLocation starts it when MapController2.locationEnabled is false.
 */
package app.geo;

final class LocationCheckThread extends Thread {
    final LocationHelper owner;

    LocationCheckThread(LocationHelper enclosingInstance) {
        this.owner = enclosingInstance;
    }

    @Override
    public final void run() {
        GeoCoordinate geo = new GeoCoordinate();
        geo.longitude = 12333000;
        geo.latitude = 2545000;
        LocationHelper.handler.postMessage(0, geo);
    }
}
