package app.map;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.base.GameContext;
import app.geo.GeoCoordinate;

/**
 * Finds the player's position for the game. Message 0 on mainHandler starts a search with the GPS
 * and network providers; message 1 (LocationHelper.sendSuccessMessage: the game has its answer)
 * ends any search. The first fix is posted to the game as event 0 with a GeoCoordinate (1/100000
 * degree); when no fix comes within 30 seconds the newest last-known position is posted instead,
 * and when there is none, or location may not be used, the game is told through clearQueue, which
 * queues event 0 as failed.
 */
public final class GpsLocator extends GameContext implements LocationListener {

    public static final long TIMEOUT_MS = 30000L;

    public static final Handler mainHandler = new LocatorMessages();

    private static GpsLocator instance;

    private volatile GeoCoordinate lastFix;
    private boolean searching;
    private final Runnable timeout = new Runnable() {
        public void run() {
            if (searching) {
                stop();
                reportLastKnown();
            }
        }
    };

    private GpsLocator() {
    }

    public static synchronized GpsLocator getInstance() {
        if (instance == null) {
            instance = new GpsLocator();
        }
        return instance;
    }

    /** The last position found, or null before the first fix. */
    public GeoCoordinate getLastFix() {
        return this.lastFix;
    }

    private LocationManager locationManager() {
        Activity activity = getActivity();
        return activity == null ? null : (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Runs on the main thread. */
    void start() {
        LocationManager manager = locationManager();
        if (manager == null) {
            reportFailure();
            return;
        }
        if (this.searching) {
            return;
        }
        boolean any = false;
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
                    any = true;
                }
            } catch (SecurityException e) {
                // Location permission not granted.
            } catch (IllegalArgumentException e) {
                // Provider not on this device.
            }
        }
        if (!any) {
            reportFailure();
            return;
        }
        this.searching = true;
        mainHandler.postDelayed(this.timeout, TIMEOUT_MS);
    }

    /** Runs on the main thread. */
    void stop() {
        mainHandler.removeCallbacks(this.timeout);
        if (this.searching) {
            LocationManager manager = locationManager();
            if (manager != null) {
                manager.removeUpdates(this);
            }
            this.searching = false;
        }
    }

    /** Runs on the main thread: reports the newest last-known position, or fails. */
    void reportLastKnown() {
        Location best = null;
        LocationManager manager = locationManager();
        if (manager != null) {
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            for (String provider : providers) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    // Location permission not granted.
                } catch (IllegalArgumentException e) {
                    // Provider not on this device.
                }
            }
        }
        if (best != null) {
            report(best);
        } else if (this.lastFix != null) {
            if (GameContext.handler != null) {
                GameContext.handler.postMessage(0, this.lastFix);
            }
        } else {
            reportFailure();
        }
    }

    private void report(Location location) {
        GeoCoordinate fix = new GeoCoordinate((int) Math.round(location.getLatitude() * 100000.0),
                (int) Math.round(location.getLongitude() * 100000.0));
        this.lastFix = fix;
        if (GameContext.handler != null) {
            GameContext.handler.postMessage(0, fix);
        }
    }

    private void reportFailure() {
        if (GameContext.handler != null) {
            GameContext.handler.clearQueue();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (this.searching) {
            stop();
            report(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private static final class LocatorMessages extends Handler {
        LocatorMessages() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            GpsLocator locator = (GpsLocator) msg.obj;
            switch (msg.what) {
                case 0:
                    locator.start();
                    break;
                case 1:
                    locator.stop();
                    break;
                default:
                    break;
            }
        }
    }
}
