/*
 * Runs one location attempt per start. It uses the newest last-known fix from the enabled
 * providers; failing that, it listens to all of them for up to FIX_TIMEOUT. The fix then goes to
 * VolleyRequester for geocoding. Every path ends in finish, which drops updates, broadcasts the
 * outcome and stops the service; the locating flag makes any start during an attempt return at
 * once.
 */
package com.weather.th3zizo.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.utility.RuntimePermissions;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.network.UrlBuilder;
import com.weather.th3zizo.network.VolleyRequester;
import com.weather.th3zizo.network.WeatherCallback;
import com.weather.th3zizo.network.WeatherRequestType;

import java.util.List;

/**
 * Takes a location fix, names it through the proxy's reverse geocoding and saves it as the
 * current place, then tells MainActivity through "com.droidteam.weather.location.service". With
 * no fix or no name it asks MainActivity, through the DETECT_LOCATION extra, to find the place by
 * IP instead.
 */
public class LocationService extends Service implements LocationListener, WeatherCallback {
    public static final String ACTION_LOCATION = "com.droidteam.weather.location.service";
    /**
     * Milliseconds, as Handler.postDelayed takes them: after 15 seconds without a fix the attempt
     * ends as failed.
     */
    private static final long FIX_TIMEOUT = 15000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted to the main looper, where the updates also arrive, so the timeout and
     * onLocationChanged never overlap.
     */
    private final Runnable fixTimeout = () -> finish(false);
    private LocationManager locationManager;
    private boolean locating;

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Ignores a start while an attempt runs; that attempt sends its own broadcast.
        if (locating) {
            return START_NOT_STICKY;
        }
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Without permission or a LocationManager it reports failure at once, which asks for the
        // IP lookup.
        if (!RuntimePermissions.checkAccessLocationPermission(this) || locationManager == null) {
            finish(false);
            return START_NOT_STICKY;
        }
        locating = true;
        List<String> providers = locationManager.getProviders(true);
        Location last = null;
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the newest fix by time: if gps is an hour old and network a minute old, the
            // network fix wins.
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        if (last != null) {
            onLocationChanged(last);
        } else if (!providers.isEmpty()) {
            for (String provider : providers) {
                // With minimum time and distance 0, the first fix from any provider is taken, and
                // onLocationChanged then stops all of them.
                locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            }
            handler.postDelayed(fixTimeout, FIX_TIMEOUT);
        } else {
            finish(false);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Cancels the timer and all updates first, so later fixes cannot start a second geocoding
        // request.
        handler.removeCallbacks(fixTimeout);
        locationManager.removeUpdates(this);
        new VolleyRequester().requestWeatherData(UrlBuilder.buildGeocodeUrl(location.getLatitude(), location.getLongitude()),
                "LOCATION_REQUEST", true, this, WeatherRequestType.LOCATION_REQUEST);
    }

    @Override
    public void onSuccess(WeatherRequestType requestType, String response, String tag) {
        // Keeps only the first result; an empty answer counts as failure.
        List<Address> addresses = WeatherFormatter.parseGeocodeResults(response);
        if (addresses.isEmpty()) {
            finish(false);
            return;
        }
        Address current = addresses.get(0);
        current.isCurrentAddress = true;
        ApplicationModules.saveCurrentAddress(this, current);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
        finish(true);
    }

    @Override
    public void onFailure(WeatherRequestType requestType, int errorCode, String message) {
        finish(false);
    }

    /**
     * Clears locating so a later start can try again. On failure it adds DETECT_LOCATION to the
     * same broadcast, and stopSelf runs either way.
     */
    private void finish(boolean located) {
        locating = false;
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        Intent intent = new Intent(ACTION_LOCATION);
        if (!located) {
            intent.putExtra("DETECT_LOCATION", true);
        }
        sendBroadcast(intent);
        stopSelf();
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

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
