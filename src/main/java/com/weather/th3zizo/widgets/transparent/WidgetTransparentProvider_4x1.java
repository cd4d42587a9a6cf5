/*
 * Draws a one-row weather widget with the location name, date, current summary and icon, current
 * temperature with today's high and low, and the location's clock. updateWidget resolves the
 * widget's address and reads cached weather through WeatherLoader before filling the layout. It
 * also starts a background refresh when the data is missing or at least 30 minutes old and the
 * device is online. refreshWidget only swaps the static and animated refresh icons through a
 * partial update. With no address, buildEmptyWidget supplies a dash-filled layout that opens
 * settings.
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

public class WidgetTransparentProvider_4x1 extends BaseWidgetProvider {
    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_4x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * Checks run from largest to most compact and the first match wins, so a device passing
     * several gets the larger layout; no match keeps the default layout.
     */
    public int getLayoutId(Context context) {
        int layoutRes = R.layout.view_widget_transparent_4x1;
        if (isLargeLayout(context)) {
            layoutRes = R.layout.view_widget_transparent_4x1_note8;
        } else if (isMediumLayout(context)) {
            layoutRes = R.layout.view_widget_transparent_4x1_s8;
        } else if (isCompactLayout(context)) {
            layoutRes = R.layout.view_widget_transparent_4x1_hl;
        }
        return layoutRes;
    }

    @Override
    public void refreshWidget(Context context, int appWidgetId) {
        // A new layout with only visibility set is sent as a partial update, so the text and click
        // handlers from the last updateWidget call remain.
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
    public void updateWidget(final Context context, AppWidgetManager appWidgetManager, final int appWidgetId) {
        // Created on first use and then reused by later updates.
        if (navigator == null) {
            navigator = new WeatherLoader();
        }
        int locationIndex = WidgetHelper.getLocationIndex(context, appWidgetId);
        Address address = navigator.getAddress(context, locationIndex, appWidgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Set before the null check, but the empty-widget branch replaces remoteViews, so this
        // header survives only when an address exists.
        remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));
        if (address == null) {
            remoteViews = buildEmptyWidget(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeather(context, address);
            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // Used only as the fallback clock offset if the time-zone lookup below throws.
            int utcOffsetMillis = 0;
            boolean shouldRefresh = false;
            if (weatherEntity != null) {
                int rawOffset;
                try {
                    // Offset hours times 3,600,000, so "-3" gives -10,800,000 ms.
                    utcOffsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60f * 60f * 1000f);
                    // The current address uses the device zone, other addresses the zone id stored
                    // with the weather; during daylight time the DST savings are added, e.g.
                    // 3,600,000 + 3,600,000 = 7,200,000 ms.
                    if (address.isCurrentAddress) {
                        rawOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            rawOffset += TimeZone.getDefault().getDSTSavings();
                        }
                    } else {
                        // TimeZone.getTimeZone returns GMT for an id it doesn't recognise, giving
                        // a zero offset rather than an exception.
                        TimeZone regionTimeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        rawOffset = regionTimeZone.getRawOffset();
                        if (regionTimeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            rawOffset += regionTimeZone.getDSTSavings();
                        }
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                    // If parsing the offset failed this is still 0; if a later step failed it is
                    // the parsed stored offset.
                    rawOffset = utcOffsetMillis;
                }
                remoteViews.setTextViewText(R.id.tv_widget_day, formatDateHeader(context, weatherEntity.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                if (temperatureUnit.equals("C")) {
                    // The reading is rounded before toCelsius and again after, so 71.6 is
                    // converted as 72. Daily index 0 is read as today, so this needs at least one
                    // daily entry.
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())));
                }
                if (timeFormat.equals("12h")) {
                    // In 12-hour mode the "a" pattern puts the AM/PM marker in its own view;
                    // 24-hour mode clears that view.
                    remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.formatCurrentTime(rawOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatCurrentTime(rawOffset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.formatCurrentTime(rawOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
                // 30 × 60 × 1000 = 1,800,000 ms, so data 30 minutes old or older is refreshed when
                // online; the stale values are drawn meanwhile.
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= (30 * 60 * 1000)) {
                    if (UtilsLib.isNetworkConnect(context)) {
                        refreshWidgetService(context, address);
                    }
                }
            } else {
                // Skips a second request while this address is already in refreshingAddressIds;
                // shouldRefresh records that a request was just started.
                if (!WidgetHelper.refreshingAddressIds.contains(addressId)) {
                    if (UtilsLib.isNetworkConnect(context)) {
                        refreshWidgetService(context, address);
                        shouldRefresh = true;
                    }
                }
                // Without weather the date and clock use the device zone and current time, and all
                // values show dashes.
                remoteViews.setTextViewText(R.id.tv_widget_day, formatDateHeader(context, TimeZone.getDefault().getID()));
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
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, createActionIntent(context, appWidgetId, "com.weather.th3zizoWIDGET_REFRESH"));
            // The animated icon is bound to an intent built with request code 11 and the action
            // "fake" rather than the refresh action.
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
            if (WidgetHelper.isRefreshing(appWidgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // Applied after the isRefreshing check so a refresh started in this call shows the
            // animation even if isRefreshing returned false.
            if (shouldRefresh) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            Intent clickIntent = new Intent(context, SettingActivity.class);
            // Extras don't count when PendingIntents are matched, so the widget id as action keeps
            // widgets sharing request code 0 from sharing one PendingIntent; FLAG_UPDATE_CURRENT
            // then replaces its extras.
            clickIntent.setAction(String.valueOf(appWidgetId));
            clickIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Both branches end in a full update, replacing anything refreshWidget set partially.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    public RemoteViews buildEmptyWidget(final Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        remoteViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        // The date uses the device's current time, with no stored timezone involved.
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
        Intent clickIntent = new Intent(context, SettingActivity.class);
        clickIntent.setAction(String.valueOf(appWidgetId));
        // Carries the widget id rather than a location name, and without FLAG_ACTIVITY_CLEAR_TASK
        // settings opens without clearing the task.
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return remoteViews;
    }
}
