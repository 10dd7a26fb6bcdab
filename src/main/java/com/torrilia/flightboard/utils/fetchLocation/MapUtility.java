package com.torrilia.flightboard.utils.fetchLocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class MapUtility {

    // {latitude, longitude} of the last known position, from GPS or else the network; null when
    // there is none. The caller holds the location permission.
    public double[] getCurrentLatLong(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only cached positions are read and nothing new is requested, so the result can be old.
        // Without the permission this throws SecurityException.
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location == null ? null : new double[]{location.getLatitude(), location.getLongitude()};
    }
}
