/*
 * Reacts to a screen broadcast by trying to show the weather news card, and records only a show
 * that succeeded.
 */
package com.weather.th3zizo.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weather.th3zizo.helpers.WeatherFormatter;

/**
 * On screen on or off, shows today's weather news card once a day over other apps, when the
 * feature is on and the overlay permission is granted.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // && stops at the first false, so the card is built only when both checks pass, and the
        // day is marked only if show() returned true.
        if (WeatherNewsHelper.shouldShowWeatherNews(context) && WeatherFormatter.canDrawOverlays(context)
                && new WeatherNewsDialog(context).show()) {
            WeatherNewsHelper.markWeatherNewsShownToday(context);
        }
    }
}
