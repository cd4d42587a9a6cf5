/*
 * Holds the state shared by the weather widgets. Each widget's place index is kept in shared
 * preferences, and an in-memory map links each widget id to the place id it last showed.
 * Synchronized sets hold the place ids being fetched and the widget ids whose lists move on a
 * page. isRefreshing joins the map and the fetching set, so a widget counts as refreshing only
 * after saveAddressId has recorded its place. registerWidgetReceivers ties the clock broadcasts to
 * WeatherFormatter.refreshWidgets, which initWidgets also calls once.
 */
package com.weather.th3zizo.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.utility.SharedPreference;
import com.weather.th3zizo.helpers.WeatherFormatter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Widget state shared by the providers and their list factories: each widget's place (its index
 * in the saved places, and the id of the place it shows), the places being fetched, the widgets
 * whose hourly or daily list moves on a page, and the tall-layout flag; and the start-up that
 * keeps their clocks current.
 */
public class WidgetHelper
{
    /** Ids of the places whose weather is being fetched; their widgets show the spinner. */
    public static final Set<String> refreshingAddressIds = Collections.synchronizedSet(new HashSet<String>());
    /** Widgets whose hourly list shows its next page on its next load. */
    public static final Set<String> hourlyIds = Collections.synchronizedSet(new HashSet<String>());
    /** Widgets whose daily list shows its next page on its next load. */
    public static final Set<String> dailyIds = Collections.synchronizedSet(new HashSet<String>());
    /**
     * A ConcurrentHashMap rejects null keys and values, so saveAddressId must not be given a null
     * place id. It lives only in memory, so it stays empty in a new process until saveAddressId
     * runs again.
     */
    private static final Map<Integer, String> addressIds = new ConcurrentHashMap<>();

    public static int getLocationIndex(Context context, int widgetId)
    {
        // The key embeds the widget id, so each widget keeps its own index, and a widget that
        // never stored one gets 0, the first saved place.
        return SharedPreference.getInt(context, "WIDGET_LOCATION_INDEX_" + widgetId, 0);
    }

    public static void setLocationIndex(Context context, int widgetId, int index)
    {
        SharedPreference.setInt(context, "WIDGET_LOCATION_INDEX_" + widgetId, index);
    }

    /**
     * The id of the place the widget shows, "" before it has shown one.
     */
    public static String getAddressId(Context context, int widgetId)
    {
        // The context is not used, since the place id comes from the in-memory map alone.
        String addressId = addressIds.get(widgetId);
        return addressId == null ? "" : addressId;
    }

    public static void saveAddressId(int widgetId, String addressId)
    {
        addressIds.put(widgetId, addressId);
    }

    public static boolean isRefreshing(int widgetId)
    {
        String addressId = addressIds.get(widgetId);
        // False both for a widget with no recorded place and for a place not being fetched; for
        // example, widget 7 mapped to place p is refreshing only while p is in
        // refreshingAddressIds.
        return addressId != null && refreshingAddressIds.contains(addressId);
    }

    public static void setTallLayout(Context context, boolean tall)
    {
        // Writes the same WIDGET_TALL_LAYOUT key that useS8Layout reads, so the two methods form
        // one flag.
        SharedPreference.setBoolean(context, "WIDGET_TALL_LAYOUT", tall);
    }

    public static boolean useS8Layout(Context context)
    {
        // Defaults to false when setTallLayout has never been called.
        return SharedPreference.getBoolean(context, "WIDGET_TALL_LAYOUT", false);
    }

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
        // The receiver ignores which of the three actions arrived, and every one of them redraws
        // all widgets.
        BroadcastReceiver timeReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                WeatherFormatter.refreshWidgets(context);
            }
        };
        // Registered on the application context rather than the caller's, so it keeps receiving
        // after the calling component is gone; each call registers one more receiver.
        context.getApplicationContext().registerReceiver(timeReceiver, filter);
    }

    public static void initWidgets(Context context)
    {
        WeatherFormatter.refreshWidgets(context);
    }
}
