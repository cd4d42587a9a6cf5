package com.weather.th3zizo.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.weather.th3zizo.helpers.WeatherFormatter;

/**
 * Widget state shared by the providers, and the start-up that keeps their clocks current.
 */
public class WidgetHelper
{
    private static BroadcastReceiver timeReceiver;

    /**
     * The clocks are redrawn each minute and when the time or the zone changes; these broadcasts
     * reach only receivers registered at run time.
     */
    public static void registerWidgetReceivers(Context context)
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                WeatherFormatter.refreshWidgets(context);
            }
        };
        context.getApplicationContext().registerReceiver(timeReceiver, filter);
    }

    public static void initWidgets(Context context)
    {
        WeatherFormatter.refreshWidgets(context);
    }
}
