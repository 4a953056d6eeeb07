/*
 * Checks whether device location can be used and reports the result through handler messages. When
 * MapController2.locationEnabled is true, either the GPS or the network provider must be on. In
 * that case checkLocation also sends code 0 with the GpsLocator instance, while isLocationReady
 * only answers. When location is off, checkLocation returns true and a LocationCheckThread reports
 * a fixed position instead. openLocationSettings opens the system location settings screen.
 */
package app.geo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Message;
import android.provider.Settings;

import app.base.GameContext;
import app.map.GpsLocator;

public final class LocationHelper extends GameContext {

    public LocationHelper() {
    }

    /**
     * Sends code 1 with the GpsLocator instance and makes no provider check.
     */
    public static void sendSuccessMessage() {
        GpsLocator geolocation = GpsLocator.getInstance();
        Message successMsg = new Message();
        successMsg.what = 1;
        successMsg.obj = geolocation;
        GpsLocator.mainHandler.sendMessage(successMsg);
    }

    public static boolean isLocationReady() {
        // Defaults to true, so with location off in MapController2 the answer is ready without
        // querying LocationManager.
        boolean pred = true;
        if (MapController2.locationEnabled) {
            GpsLocator geo = GpsLocator.getInstance();
            LocationManager locMgr = (LocationManager) GpsLocator.getActivity().getSystemService(Context.LOCATION_SERVICE);
            pred = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return pred;
    }

    public static void openLocationSettings() {
        Activity activity = GameContext.getActivity();
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public final boolean checkLocation() {
        // If both providers are off, no message is sent and false is returned, so the caller must
        // act on the return value.
        boolean pred = true;
        if (MapController2.locationEnabled) {
            GpsLocator geo = GpsLocator.getInstance();
            LocationManager locMgr = (LocationManager) GpsLocator.getActivity().getSystemService(Context.LOCATION_SERVICE);
            pred = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) || locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (pred) {
                Message successMsg = new Message();
                successMsg.what = 0;
                successMsg.obj = geo;
                GpsLocator.mainHandler.sendMessage(successMsg);
            }
        } else {
            // Location disabled: report a fixed position from a background thread
            LocationCheckThread checkThread = new LocationCheckThread(this);
            checkThread.start();
        }
        return pred;
    }
}
