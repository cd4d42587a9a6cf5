/*
 * Builds and pushes the views for a one-row transparent weather widget that shows the address,
 * date, clock, summary icon and text, and current, high and low temperatures. updateWidget
 * resolves the widget's address through the loader and reads its cached weather. With weather, it
 * fills those fields using a clock offset taken from the location's zone; without weather, it
 * shows dashes and may start a refresh for the address. refreshWidget only swaps the refresh icon
 * and its animation with a partial update. createNotFoundViews supplies the layout when no address
 * resolves, and each path ends in one updateAppWidget call.
 */
package com.weather.th3zizo.widgets.transparent;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.th3zizo.R;
import com.weather.th3zizo.activities.SettingActivity;
import com.weather.th3zizo.helpers.TimeFormatter;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.weather.WeatherEntity;
import com.weather.th3zizo.widgets.WeatherLoader;
import com.weather.th3zizo.widgets.WidgetHelper;
import com.weather.th3zizo.widgets.base.BaseWidgetProvider;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Supplies the provider class, the row count and the layouts. The helpers and the fields
 * navigator, temperatureUnit and timeFormat come from BaseWidgetProvider.
 */
public class WidgetTransparentProvider_5x1 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * The checks run in the order large, medium, compact, and the first that holds wins; otherwise
     * the plain 5x1 layout is used. Every view id set in this class must exist in all four
     * layouts.
     */
    public int getLayoutId(Context context) {
        int layoutId;
        if (isLargeLayout(context)) {
            layoutId = R.layout.view_widget_transparent_5x1_note8;
        } else if (isMediumLayout(context)) {
            layoutId = R.layout.view_widget_transparent_5x1_s8;
        } else if (isCompactLayout(context)) {
            layoutId = R.layout.view_widget_transparent_5x1_hl;
        } else {
            layoutId = R.layout.view_widget_transparent_5x1;
        }
        return layoutId;
    }

    @Override
    public void refreshWidget(Context context, int appWidgetId) {
        // Only visibility changes are sent. partiallyUpdateAppWidget merges them into the current
        // views, so the weather texts stay in place, and exactly one of the two refresh icons ends
        // up visible.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (WidgetHelper.isRefreshing(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // navigator is created on first use and reused by later updates on this instance.
        if (navigator == null) navigator = new WeatherLoader();
        int locationIndex = WidgetHelper.getLocationIndex(context, appWidgetId);
        Address address = navigator.getAddress(context, locationIndex, appWidgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // When no address resolves, the views inflated above are dropped in favour of the
        // not-found layout.
        if (address == null) {
            remoteViews = createNotFoundViews(context, appWidgetId);
        } else {
            boolean flag = false;
            // The address id is used only to check whether a refresh for this address is already
            // running when no weather is cached.
            String id = ApplicationModules.getAddressId(address);
            WeatherEntity weather = navigator.getWeather(context, address);
            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // The date header is set first in the device zone and later overwritten with the
            // location's zone when weather exists.
            remoteViews.setTextViewText(R.id.tv_widget_day, formatDateHeader(context, TimeZone.getDefault().getID()));
            if (weather != null) {
                int parsedOffset = 0;
                // Offset in milliseconds used for the displayed clock
                int mOffset;
                try {
                    // The offset comes as hours in a string, so -3.5 becomes -12,600,000 ms. If
                    // this parse throws, parsedOffset stays 0 and the clock offset falls back to 0.
                    parsedOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
                    // The device zone is used for the current location, and the weather's zone id
                    // for any other. The offset is the raw offset plus the DST savings if DST is
                    // in effect now; for example, +2 h with 1 h of DST gives 10,800,000 ms. An
                    // unknown zone id resolves to GMT with no exception, giving 0.
                    if (address.isCurrentAddress) {
                        mOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            mOffset += TimeZone.getDefault().getDSTSavings();
                        }
                    } else {
                        TimeZone timezone = TimeZone.getTimeZone(weather.getTimezone());
                        mOffset = timezone.getRawOffset();
                        if (timezone.inDaylightTime(Calendar.getInstance().getTime())) {
                            mOffset += timezone.getDSTSavings();
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                    // This is reached only on an exception. The clock then uses the offset parsed
                    // from the hours string when that parse had succeeded before the failure.
                    mOffset = parsedOffset;
                }
                remoteViews.setTextViewText(R.id.tv_widget_day, formatDateHeader(context, weather.getTimezone()));

                remoteViews.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weather.getCurrently().getSummary(), context));
                // The summary text and the icon code together select the weather image through the
                // base class.
                remoteViews.setImageViewResource(R.id.iv_summary, getWeatherIcon(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));

                // Only the unit "C" converts values; any other value shows them as stored. The
                // Celsius path rounds before and after toCelsius. The high and low come from daily
                // index 0, so an empty daily list throws here.
                if (temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())));
                }

                // The clock uses the location offset computed above. Any format other than "12h"
                // gives a 24-hour time with an empty AM/PM field.
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.formatCurrentTime(mOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatCurrentTime(mOffset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.formatCurrentTime(mOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

                // Refresh when the data is at least 30 minutes old
                if ((System.currentTimeMillis() - weather.getUpdatedTime()) >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                    refreshWidgetService(context, address);
                }
            } else {
                // There is no cached weather here. A refresh starts only if none is running for
                // this address and the network is up; flag records this so the spinner can be
                // forced on below. Both branches show the same dashes, default icon and
                // device-time date and clock.
                if (!WidgetHelper.refreshingAddressIds.contains(id) && UtilsLib.isNetworkConnect(context)) {
                    flag = true;
                    refreshWidgetService(context, address);
                    remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

                    remoteViews.setTextViewText(R.id.tv_summary, "--");
                    remoteViews.setTextViewText(R.id.tv_temp, "--");
                    remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                    remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                    remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                    if (timeFormat.equals("12h")) {
                        remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                        remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                    } else {
                        remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                        remoteViews.setTextViewText(R.id.tv_time_type, "");
                    }
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

                    remoteViews.setTextViewText(R.id.tv_summary, "--");
                    remoteViews.setTextViewText(R.id.tv_temp, "--");
                    remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                    remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                    remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                    if (timeFormat.equals("12h")) {
                        remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                        remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                    } else {
                        remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                        remoteViews.setTextViewText(R.id.tv_time_type, "");
                    }
                }
            }
            // Tapping the refresh icon sends the refresh action built for this widget id by the
            // base helper. This widget sets no list templates.
            PendingIntent pendingIntent = createActionIntent(context, appWidgetId, "com.weather.th3zizoWIDGET_REFRESH");

            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingIntent);

            // The animated icon gets a separate click intent, built with a fixed code and action
            // rather than the widget id.
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
            // The icon visibility follows WidgetHelper's refreshing state for this widget id.
            if (WidgetHelper.isRefreshing(appWidgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // A refresh started in this call shows the spinner even before WidgetHelper reports
            // this widget as refreshing.
            if (flag) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Tapping the widget body opens SettingActivity with the address text. Setting the
            // action to the widget id keeps each widget's PendingIntent distinct despite the
            // shared request code 0 and FLAG_UPDATE_CURRENT.
            Intent i = new Intent(context, SettingActivity.class);
            i.setAction(String.valueOf(appWidgetId));
            i.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // With NEW_TASK, CLEAR_TASK clears any existing task first; the not-found intent omits
            // it.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, pi);
        }
        // The full update replaces all of the widget's views on both the found and the not-found
        // paths.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Builds the not-found layout with dashes and device time. The settings intent carries
     * EXTRA_APPWIDGET_ID instead of the address, and no refresh intents are attached.
     */
    public RemoteViews createNotFoundViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

        remoteViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

        remoteViews.setTextViewText(R.id.tv_summary, "--");
        remoteViews.setTextViewText(R.id.tv_temp, "--");
        remoteViews.setTextViewText(R.id.tv_temp_max, "--");
        remoteViews.setTextViewText(R.id.tv_temp_min, "--");
        remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, "");
        }
        Intent i = new Intent(context, SettingActivity.class);
        i.setAction(String.valueOf(appWidgetId));
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, pi);
        return remoteViews;
    }

}
