/*
 * The static start marks the place as refreshing before starting the service. Every path through
 * onStartCommand ends in finish, which removes the mark, redraws all widgets and stops only this
 * start. So the spinner flag lasts exactly one request. The place is found by matching its id
 * against the saved list, and a missing place or one without geometry finishes at once.
 */
package com.weather.th3zizo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.weather.WeatherEntity;
import com.weather.th3zizo.network.WeatherCallback;
import com.weather.th3zizo.network.WeatherRequestType;
import com.weather.th3zizo.network.WeatherRequester;
import com.weather.th3zizo.widgets.WidgetHelper;

/**
 * Fetches the weather of a widget's place (extra ADDRESS_ID), saves it and redraws the widgets.
 * While it runs the place is marked as refreshing, so its widgets show the spinner.
 */
public class WidgetService extends Service
{
    public static void start(Context context, Intent intent)
    {
        // Marked before startService, so widgets redrawn before onStartCommand runs already show
        // the spinner; starting the service some other way skips the mark, though finish still
        // removes the id.
        WidgetHelper.refreshingAddressIds.add(intent.getStringExtra("ADDRESS_ID"));
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId)
    {
        // A null intent leaves addressId null; no saved id equals null, so the loop finds nothing
        // and the next check finishes.
        final String addressId = intent == null ? null : intent.getStringExtra("ADDRESS_ID");
        Address address = null;
        for (Address item : ApplicationModules.getAddressList(this))
        {
            if (ApplicationModules.getAddressId(item).equals(addressId))
            {
                address = item;
                break;
            }
        }
        if (address == null || address.getGeometry() == null)
        {
            // finish still runs so the id added by start is cleared and the spinner stops.
            finish(addressId, startId);
            return START_NOT_STICKY;
        }
        // Uses fetchWeather rather than the age-checked variant the notification service calls.
        new WeatherRequester(WeatherRequestType.WIDGET_WEATHER, new WeatherCallback()
        {
            @Override
            public void onFailure(WeatherRequestType requestType, int errorCode, String message)
            {
                finish(addressId, startId);
            }

            @Override
            public void onSuccess(WeatherRequestType requestType, String response, String tag)
            {
                WeatherEntity weather = WeatherFormatter.parseWeatherEntity(response);
                if (weather != null)
                {
                    weather.setUpdatedTime(System.currentTimeMillis());
                    // Saved under the requested place's id, which is the key getWeatherData is
                    // read with.
                    ApplicationModules.getInstants().saveWeatherData(WidgetService.this, addressId, weather);
                }
                finish(addressId, startId);
            }
        }).fetchWeather(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), 0);
        return START_NOT_STICKY;
    }

    private void finish(String addressId, int startId)
    {
        // Removed before the redraw, so the widgets drawn next no longer show the spinner for this
        // place.
        WidgetHelper.refreshingAddressIds.remove(addressId);
        WeatherFormatter.refreshWidgets(this);
        stopSelf(startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
