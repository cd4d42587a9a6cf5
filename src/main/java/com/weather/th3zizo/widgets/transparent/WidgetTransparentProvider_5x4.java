/*
 * Draws a transparent 5x4 weather widget. updateWidget resolves the widget's address through the
 * inherited navigator and reads its cached weather. With data, it writes current conditions,
 * today's high and low, the local time, rain, wind, humidity, UV and moon phase; without data, it
 * shows dashes and may start a refresh. It then wires the refresh button, the hourly and daily
 * list item templates and a tap that opens SettingActivity, and pushes the whole layout with
 * updateAppWidget. refreshWidget only swaps the refresh icon and its animation through a partial
 * update. The inherited temperatureUnit and timeFormat fields choose between the unit and
 * clock-style branches.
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
 * WidgetTransparentProvider_5x4 - Transparent style weather widget provider (5 columns, 4 rows)
 */
public class WidgetTransparentProvider_5x4 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    @Override
    public int getRowCount() {
        // The widget layout uses four rows.
        return 4;
    }

    /**
     * Returns the layout resource for the transparent 5x4 widget,
     * picking a device-specific variant where one applies.
     */
    public int getLayoutId(Context context) {
        // The variants are checked in order (large, then medium, then compact), and the first
        // match wins; otherwise the default layout is kept.
        int layoutId = R.layout.view_widget_transparent_5x4;
        if (isLargeLayout(context)) {
            layoutId = R.layout.view_widget_transparent_5x4_note8;
        } else if (isMediumLayout(context)) {
            layoutId = R.layout.view_widget_transparent_5x4_s8;
        } else if (isCompactLayout(context)) {
            layoutId = R.layout.view_widget_transparent_5x4_hl;
        }
        return layoutId;
    }

    @Override
    public void refreshWidget(Context context, int appWidgetId) {
        // This partial update merges only the two visibility changes into the widget already
        // shown, leaving its text and click handlers as they are.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (WidgetHelper.isRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views);
    }

    /**
     * Updates the widget with current weather data in transparent style.
     * Handles weather data loading, UI updates, and setting up click listeners.
     */
    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The loader is created lazily on first use and reused on later updates.
        if (navigator == null) navigator = new WeatherLoader();

        int widgetAddressIndex = WidgetHelper.getLocationIndex(context, appWidgetId);
        Address address = navigator.getAddress(context, widgetAddressIndex, appWidgetId);
        // Start with the correct layout for this size
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        
        if (address == null) {
            // With no address, the fallback views replace the layout and everything up to the
            // final updateAppWidget is skipped, including the refresh and list click handlers.
            views = buildFallbackViews(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity currentlyForecast = navigator.getWeather(context, address);

            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // This header uses the device zone for now. With data it is overwritten with the
            // forecast's zone, and without data with a device-clock date.
            views.setTextViewText(R.id.tv_widget_day, formatDateHeader(context, TimeZone.getDefault().getID()));

            boolean needRefresh = false;

            if (currentlyForecast != null) {
                int currentWidgetTimeZoneOffset = 0;
                try {
                    // The offset string is in hours and becomes milliseconds, so "5.5" gives 5.5 ×
                    // 3,600,000 = 19,800,000. If parsing throws, the catch logs the error and the
                    // offset stays 0.
                    currentWidgetTimeZoneOffset = (int) (Float.parseFloat(currentlyForecast.getOffset()) * 60f * 60f * 1000f);
                    // In both branches the zone-derived offset, with daylight saving included,
                    // ends up in currentWidgetTimeZoneOffset. The parsed value survives only if
                    // this block throws before reaching that assignment.
                    if (address.isCurrentAddress) {
                        TimeZone deviceTimeZone = TimeZone.getDefault();
                        int deviceTimeZoneOffset = deviceTimeZone.getRawOffset();
                        if (deviceTimeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            deviceTimeZoneOffset += deviceTimeZone.getDSTSavings();
                        }
                        if (currentWidgetTimeZoneOffset != deviceTimeZoneOffset) {
                            currentWidgetTimeZoneOffset = deviceTimeZoneOffset;
                        }
                    } else {
                        // Java's TimeZone.getTimeZone returns GMT for an id it does not recognise,
                        // which gives an offset of 0.
                        TimeZone currentTimeZone = TimeZone.getTimeZone(currentlyForecast.getTimezone());
                        int widgetTimezoneOffset = currentTimeZone.getRawOffset();
                        if (currentTimeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            widgetTimezoneOffset += currentTimeZone.getDSTSavings();
                        }
                        if (currentWidgetTimeZoneOffset != widgetTimezoneOffset) {
                            currentWidgetTimeZoneOffset = widgetTimezoneOffset;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                views.setTextViewText(R.id.tv_widget_day, formatDateHeader(context, currentlyForecast.getTimezone()));

                // Use the static formatter for summary
                views.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(currentlyForecast.getCurrently().getSummary(), context));
                // Humidity is a fraction, so 0.64 is shown as "64%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(currentlyForecast.getCurrently().getHumidity() * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherFormatter.formatUvIndex(context, currentlyForecast.getCurrently().getUvIndex()));
                views.setImageViewResource(R.id.iv_summary, getWeatherIcon(currentlyForecast.getCurrently().getSummary(), currentlyForecast.getCurrently().getIcon()));
                // Daily entry 0 is treated as today, both for the moon phase here and for the high
                // and low below. Its moon phase is a string parsed to a double.
                views.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(currentlyForecast.getDaily().getData().get(0).getMoonPhase())));

                // Temperature formatting
                if (temperatureUnit.equals("C")) {
                    // In Celsius the value is rounded to a whole number before toCelsius and
                    // rounded again afterwards.
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(currentlyForecast.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(currentlyForecast.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(currentlyForecast.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(currentlyForecast.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(currentlyForecast.getDaily().getData().get(0).getTemperatureMax())));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(currentlyForecast.getDaily().getData().get(0).getTemperatureMin())));
                }

                // Time formatting
                if (timeFormat.equals("12h")) {
                    // The 12-hour style splits the clock "hh:mm" from the AM/PM marker given by
                    // pattern "a"; the 24-hour style blanks the marker field.
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatCurrentTime(currentWidgetTimeZoneOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, TimeFormatter.formatCurrentTime(currentWidgetTimeZoneOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatCurrentTime(currentWidgetTimeZoneOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // Rain probability formatting
                StringBuilder rainInfo = new StringBuilder();
                // The precipitation type appears in parentheses only when it is not empty, giving
                // text like "(Rain) 35%". Without a type the text starts with a space.
                if (!WeatherFormatter.isPrecipTypeEmpty(context, currentlyForecast.getCurrently().getPrecipType()))
                    rainInfo.append("(")
                            .append(WeatherFormatter.getPrecipTypeName(context, currentlyForecast.getCurrently().getPrecipType()))
                            .append(")");

                try {
                    rainInfo.append(" ");
                    // The probability is a fraction string. "0.35" gives 35, and the product is
                    // rounded, so "0.999" gives 100. A null value counts as "0".
                    int propability = Math.round(100 * Float.parseFloat(currentlyForecast.getCurrently().getPrecipProbability() == null
                            ? "0" : currentlyForecast.getCurrently().getPrecipProbability()));
                    rainInfo.append(propability);
                } catch (NumberFormatException e) {
                    // After a parse failure the text becomes the type, two spaces and "0%".
                    rainInfo.append(" 0");
                }
                rainInfo.append("%");
                views.setTextViewText(R.id.tv_rain_probability, rainInfo.toString());

                // Wind speed formatting
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, currentlyForecast.getCurrently().getWindSpeed()));

                // Reload weather data older than 30 minutes when online
                if (System.currentTimeMillis() - currentlyForecast.getUpdatedTime() >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                    // A stale forecast is still drawn now, and the refresh service is asked for
                    // new data in the background.
                    refreshWidgetService(context, address);
                }

                setupRemoteViews(context, views, appWidgetId);
                WeatherFormatter.updateWidgetById(context, appWidgetId);
                WeatherFormatter.updateWidgetById(context, appWidgetId);
            } else {
                // No cached data available, show loading state with current date/time
                if (!WidgetHelper.refreshingAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    needRefresh = true;
                    refreshWidgetService(context, address);
                } else {
                    needRefresh = false; // Already refreshing or no network
                }
                // With no forecast there is no location zone, so the date and time come from the
                // device clock.
                views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // Setup click listeners with action intents
            PendingIntent pendingIntentRefresh = createActionIntent(context, appWidgetId, "com.weather.th3zizoWIDGET_REFRESH");
            PendingIntent pendingIntentHourlyClick = createActionIntent(context, appWidgetId, "com.weather.th3zizo.WIDGET_HOURLY_NEXT");
            PendingIntent pendingIntentDailyClick = createActionIntent(context, appWidgetId, "com.weather.th3zizo.WIDGET_DAILY_NEXT");

            views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingIntentRefresh);
            views.setPendingIntentTemplate(R.id.widget_hourly_list, pendingIntentHourlyClick);
            views.setPendingIntentTemplate(R.id.widget_daily_list, pendingIntentDailyClick);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // This is the same icon and animation toggle that refreshWidget applies through its
            // partial update.
            if (WidgetHelper.isRefreshing(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // This overrides the toggle above, so a refresh started in this call shows its
            // animation at once.
            if (needRefresh) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            Intent intent = new Intent(context, SettingActivity.class);
            // Using the widget id as the action makes each widget's intent distinct. With request
            // code 0 and FLAG_UPDATE_CURRENT, widgets would otherwise share one PendingIntent and
            // overwrite each other's extras.
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // These flags start the settings screen in a fresh task and clear anything stacked
            // above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // A full update replaces the whole widget layout, unlike the partial update in
        // refreshWidget.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public RemoteViews buildFallbackViews(Context context, int appWidgetId) {
        // This inflates this widget's own layout, so every ID set below must exist in it.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // This path runs only when no address resolves, so the location label is replaced by the
        // "not found" string.
        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        views.setTextViewText(R.id.tv_wind, "--");
        views.setTextViewText(R.id.tv_rain_probability, "--");
        views.setTextViewText(R.id.tv_humidity, "--");
        views.setTextViewText(R.id.tv_uv_index, "--");
        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }

        Intent clickIntent = new Intent(context, SettingActivity.class);
        clickIntent.setAction(String.valueOf(appWidgetId));
        // Unlike the normal path, this intent carries the widget id rather than the address text,
        // and its flags omit FLAG_ACTIVITY_CLEAR_TASK.
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 is shared with the normal path; the per-widget action set above keeps the
        // pending intents apart.
        views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }
}
