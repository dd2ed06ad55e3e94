/*
 * Reads a cached position once, in the constructor, and answers from it afterwards. It never asks
 * for updates, so a newer fix needs a new tracker. Example: with GPS on but without a fix and
 * network off, canGetLocation is true, hasLocation is false and the coordinates read 0, 0. Callers
 * need hasLocation before trusting the numbers.
 */
package sil.com.demoyoucloud.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * The terminal's position from Android's LocationManager: the last known fix of the GPS provider,
 * else of the network provider, read once when the tracker is made. canGetLocation() tells that a
 * provider is on; hasLocation() that a fix was found. Without a fix the coordinates read 0.
 */
public class LocationTracker {
    private final LocationManager locationManager;
    private boolean canGetLocation = false;
    private Location location;

    public LocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        readLastKnownLocation();
    }

    private void readLastKnownLocation() {
        try {
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // This is true when either provider is enabled, even if neither has a cached fix.
            canGetLocation = gpsEnabled || networkEnabled;
            if (gpsEnabled)
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The network provider is read only when the GPS fix is null, so any GPS fix, however
            // old, wins over a network one.
            if (location == null && networkEnabled)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            // No location permission yet: the screens ask for it and make a new tracker.
            Log.e("LocationTracker", "Location permission missing", e);
            // This also clears a true value set before the exception, so a missing permission
            // always reads as unable to locate.
            canGetLocation = false;
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public boolean hasLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }
}
