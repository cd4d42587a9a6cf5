/*
 * Handles two kinds of start. The daily alarm action posts one notification and stops. Every other
 * start redraws the ongoing notification, but only when the KEY_NOTIFICATION_ONGOING preference is
 * on. On that path it takes the first saved place with weather and reads that place's cached
 * entity. It then hands the place's coordinates and the cached update time to a WeatherRequester,
 * whose callback saves any parsed result with a fresh timestamp and redraws. Each branch ends with
 * stopSelf(startId), so only this start is finished.
 */
package com.weather.th3zizo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.helpers.NotificationHelper;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.weather.WeatherEntity;
import com.weather.th3zizo.network.WeatherCallback;
import com.weather.th3zizo.network.WeatherRequestType;
import com.weather.th3zizo.network.WeatherRequester;

/**
 * Posts the daily notification when its alarm fires. Otherwise refreshes the ongoing
 * notification: at once from the cache, then from the proxy when the cached weather is over half
 * an hour old.
 */
public class NotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent, as on a system restart, falls through to the ongoing path.
        if (intent != null && NotificationHelper.ACTION_DAILY.equals(intent.getAction())) {
            NotificationHelper.showDailyNotification(this);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (!PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Drawn before any request, so the cached weather shows at once even when the fetch fails
        // or is skipped.
        NotificationHelper.showOngoingNotification(this);
        final Address address = ApplicationModules.getFirstAddressWithWeather(this);
        if (address == null || address.getGeometry() == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String addressId = ApplicationModules.getAddressId(address);
        // Its update time is read below without a null check, so the first place with weather must
        // have a cached entry.
        WeatherEntity cached = ApplicationModules.getInstants().getWeatherData(this, addressId);
        new WeatherRequester(WeatherRequestType.NOTIFI_WEATHER, new WeatherCallback() {
            @Override
            public void onFailure(WeatherRequestType requestType, int errorCode, String message) {
                stopSelf(startId);
            }

            @Override
            public void onSuccess(WeatherRequestType requestType, String response, String tag) {
                WeatherEntity weather = WeatherFormatter.parseWeatherEntity(response);
                if (weather != null) {
                    // Stamped with the current time, so the next start measures the cache's age
                    // from this save.
                    weather.setUpdatedTime(System.currentTimeMillis());
                    ApplicationModules.getInstants().saveWeatherData(NotificationService.this, addressId, weather);
                    NotificationHelper.showOngoingNotification(NotificationService.this);
                }
                // Runs whether or not parsing gave an entity, so an unparsable response still ends
                // this start.
                stopSelf(startId);
            }
        }).fetchWeatherIfOld(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(),
                cached.getUpdatedTime());
        // Not sticky: if the process dies mid-request, the system does not restart the service to
        // retry.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
