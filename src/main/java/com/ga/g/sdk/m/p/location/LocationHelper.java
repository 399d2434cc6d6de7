/*
 * Keeps one process-wide location subscription that only logs each fix it receives. start returns
 * early without the fine-location permission. Otherwise it asks for the best provider, including
 * disabled ones, and registers this object for every update. stop unregisters it and clears the
 * manager, so a second stop does nothing.
 */
package com.ga.g.sdk.m.p.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ga.g.sdk.m.p.util.Logger;

/**
 * description : 定位, one shared instance that the service starts and stops
 */

public final class LocationHelper implements LocationListener {
    private static final String TAG = "LocationHelper";
    private static final LocationHelper instance = new LocationHelper();
    private LocationManager locationManager;

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        return instance;
    }

    public void start(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Logger.info(TAG, "no location permission");
            return;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // An empty Criteria puts no requirements on the provider, and false lets a provider be
        // chosen even when it is switched off.
        String provider = locationManager.getBestProvider(new Criteria(), false);
        // A minimum time of 0 and a minimum distance of 0 ask for every update the provider
        // delivers. Callbacks arrive on the looper of the thread that calls start.
        locationManager.requestLocationUpdates(provider, 0, 0, this);
    }

    public void stop() {
        // The manager is set only by a start that passed the permission check, so a stop without
        // such a start does nothing.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.info(TAG, "location " + location.getLatitude() + "," + location.getLongitude());
    }

    /**
     * Status and provider-availability callbacks are ignored; only location fixes are acted on.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
