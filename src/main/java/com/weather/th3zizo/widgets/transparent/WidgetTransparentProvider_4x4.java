/*
 * Builds and pushes the views for a four-row transparent weather widget through AppWidgetManager.
 * updateWidget maps the widget id to a stored location index and then to an Address through the
 * loader, and reads that address's cached weather. With weather, it fills current conditions,
 * today's high and low, moon phase, rain chance, wind and a clock in the location's zone, and it
 * wires the hourly and daily list templates. Without weather, it shows placeholders and may start
 * a refresh. refreshWidget only swaps the refresh icon for its animation with a partial update.
 * createNotFoundViews supplies the whole layout when no address resolves.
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
 * Supplies the provider class, the row count and the layouts. Shared helpers such as
 * formatDateHeader, getWeatherIcon, formatWindSpeed, setupRemoteViews, createActionIntent and
 * refreshWidgetService come from BaseWidgetProvider, as do the fields navigator, temperatureUnit
 * and timeFormat.
 */
public class WidgetTransparentProvider_4x4 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_4x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    /**
     * The base-class checks run in the order large, medium, compact, so if more than one holds,
     * the first one wins. When none holds, the plain 4x4 layout is used. Every RemoteViews in this
     * class is inflated from this id, so each view id set below must exist in all four layouts.
     */
    public int getLayoutId(Context context) {
        int layoutId;
        if (isLargeLayout(context)) {
            layoutId = R.layout.view_widget_transparent_4x4_note8;
        } else if (isMediumLayout(context)) {
            layoutId = R.layout.view_widget_transparent_4x4_s8;
        } else if (isCompactLayout(context)) {
            layoutId = R.layout.view_widget_transparent_4x4_hl;
        } else {
            layoutId = R.layout.view_widget_transparent_4x4;
        }
        return layoutId;
    }

    @Override
    public void refreshWidget(Context context, int appWidgetId) {
        // Builds a fresh RemoteViews that carries only visibility changes.
        // partiallyUpdateAppWidget merges these into the widget's current views rather than
        // replacing them, so the texts and intents set by updateWidget stay in place. Exactly one
        // of the static icon and the animated icon is visible after either branch.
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
        // navigator is created lazily, so the first update on a new provider instance builds the
        // WeatherLoader.
        if (navigator == null) navigator = new WeatherLoader();
        int locationIndex = WidgetHelper.getLocationIndex(context, appWidgetId);
        Address address = navigator.getAddress(context, locationIndex, appWidgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // A null address means no location resolved for this widget id. The views inflated just
        // above are then discarded and replaced whole by the not-found layout, which has no
        // refresh or list intents.
        if (address == null) {
            remoteViews = createNotFoundViews(context, appWidgetId);
        } else {
            // The address id is read only on the no-weather path below, where it checks whether a
            // refresh for this address is already running.
            String id = ApplicationModules.getAddressId(address);
            boolean flag = false;
            WeatherEntity weather = navigator.getWeather(context, address);
            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // The date header is set first in the device zone so that it is filled even when no
            // weather exists. The weather branch later overwrites it using the location's zone.
            remoteViews.setTextViewText(R.id.tv_widget_day, formatDateHeader(context, TimeZone.getDefault().getID()));
            if (weather != null) {
                int parsedOffset = 0;
                // Offset in milliseconds used for the displayed clock
                int mOffset;
                try {
                    // The offset arrives as hours in a string, so 5.5 becomes 5.5 * 3,600,000 =
                    // 19,800,000 ms. If this parse throws, parsedOffset stays 0 and the catch sets
                    // the clock offset to 0.
                    parsedOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
                    // For the device's current location, the device zone is used; otherwise the
                    // zone id from the weather data is used. The offset is the raw offset plus the
                    // DST savings when DST is in effect now. For example, a +1 h zone during
                    // summer time gives 3,600,000 + 3,600,000 = 7,200,000 ms. TimeZone.getTimeZone
                    // returns GMT for an unknown id rather than throwing, so such an id yields 0
                    // instead of reaching the catch.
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
                    // This is reached only on an exception. If the hours string parsed before the
                    // failure, the clock uses that parsed offset; otherwise it uses 0.
                    mOffset = parsedOffset;
                }
                remoteViews.setTextViewText(R.id.tv_widget_day, formatDateHeader(context, weather.getTimezone()));

                // The summary text is translated for display, and together with the icon code it
                // selects the weather image.
                remoteViews.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weather.getCurrently().getSummary(), context));
                // Humidity is treated as a fraction: 0.64 * 100 = 64 is rounded and shown as
                // "64%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100.0)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherFormatter.formatUvIndex(context, weather.getCurrently().getUvIndex()));
                remoteViews.setImageViewResource(R.id.iv_summary, getWeatherIcon(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));

                // The moon phase comes from today's entry, index 0 of the daily data, and is
                // stored as a string. A non-numeric value throws a NumberFormatException here,
                // outside any try, so the update ends before updateAppWidget runs.
                remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));
                // Temperatures are converted only when the unit is "C"; any other unit value shows
                // them as stored. In the Celsius path, the value is rounded before toCelsius and
                // again after it. The high and low both come from daily index 0.
                if (temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())));
                }

                // TimeFormatter receives the computed offset, so the clock shows the location's
                // local time rather than the device's. Any timeFormat other than "12h" gives a
                // 24-hour clock with an empty AM/PM field.
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.formatCurrentTime(mOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatCurrentTime(mOffset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, TimeFormatter.formatCurrentTime(mOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

                // Builds "(label) 35%" when the precipitation type is known, or " 35%" with a
                // leading space when it is not. A probability of "0.355" shows 36 because the
                // product is rounded. A null or unparseable probability shows 0.
                StringBuilder probabilityStr = new StringBuilder();
                // The label and its parentheses are added only when WeatherFormatter reports a
                // non-empty precipitation type for this context.
                if (!WeatherFormatter.isPrecipTypeEmpty(context, weather.getCurrently().getPrecipType())) {
                    probabilityStr.append("(").append(WeatherFormatter.getPrecipTypeName(context, weather.getCurrently().getPrecipType())).append(")");
                }
                try {
                    probabilityStr.append(" ").append(Math.round(Float.parseFloat((weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently().getPrecipProbability())) * 100));
                } catch (NumberFormatException e) {
                    probabilityStr.append(" 0");
                }
                probabilityStr.append("%");
                remoteViews.setTextViewText(R.id.tv_rain_probability, probabilityStr.toString());

                // Wind speed is formatted by the base class, which handles any unit handling.
                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weather.getCurrently().getWindSpeed()));

                // Refresh when the data is at least 30 minutes old
                if ((System.currentTimeMillis() - weather.getUpdatedTime()) >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                    // Stale data is still rendered from cache in this same call; the refresh only
                    // requests newer data for a later update.
                    refreshWidgetService(context, address);
                }
                // The hand-off to setupRemoteViews and the call to
                // WeatherFormatter.updateWidgetById happen only when weather exists. Both
                // placeholder paths skip them.
                setupRemoteViews(context, remoteViews, appWidgetId);
                WeatherFormatter.updateWidgetById(context, appWidgetId);
            } else {
                // This runs when there is no cached weather. If no refresh for this address is in
                // progress and the network is up, a refresh starts and flag forces the spinner on
                // further below. Otherwise only the placeholders show. Both branches display the
                // same dashes, default icon, date and clock.
                if (!WidgetHelper.refreshingAddressIds.contains(id) && UtilsLib.isNetworkConnect(context)) {
                    flag = true;
                    refreshWidgetService(context, address);
                    // With no weather and so no offset, the date and the clock fall back to device
                    // time through UtilsLib.
                    remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

                    remoteViews.setTextViewText(R.id.tv_summary, "--");
                    remoteViews.setTextViewText(R.id.tv_temp, "--");
                    remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                    remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                    remoteViews.setTextViewText(R.id.tv_wind, "--");
                    remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                    remoteViews.setTextViewText(R.id.tv_humidity, "--");
                    remoteViews.setTextViewText(R.id.tv_uv_index, "--");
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
                    remoteViews.setTextViewText(R.id.tv_wind, "--");
                    remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                    remoteViews.setTextViewText(R.id.tv_humidity, "--");
                    remoteViews.setTextViewText(R.id.tv_uv_index, "--");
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
            // Builds three PendingIntents from the base helper, each keyed by the widget id: one
            // for the refresh tap, and one template each for the hourly and daily lists. List
            // items combine a template with their own fill-in intents.
            PendingIntent pendingIntent = createActionIntent(context, appWidgetId, "com.weather.th3zizoWIDGET_REFRESH");
            PendingIntent pendingIntentList = createActionIntent(context, appWidgetId, "com.weather.th3zizo.WIDGET_HOURLY_NEXT");
            PendingIntent pendingIntentListDaily = createActionIntent(context, appWidgetId, "com.weather.th3zizo.WIDGET_DAILY_NEXT");

            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingIntent);
            remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, pendingIntentList);
            remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, pendingIntentListDaily);

            // The animated icon gets its own click intent, built with a fixed code and action
            // rather than the widget id or the refresh action.
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
            // The icon visibility follows WidgetHelper's refreshing state for this widget id, the
            // same rule refreshWidget applies.
            if (WidgetHelper.isRefreshing(appWidgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // When this call has just started a refresh, flag overrides that state and shows the
            // spinner, even if WidgetHelper does not yet report this widget as refreshing.
            if (flag){
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Tapping the widget body opens SettingActivity with the address text. The action is
            // set to the widget id so that each widget's Intent differs under Intent.filterEquals.
            // With request code 0 and FLAG_UPDATE_CURRENT, equal intents would otherwise share one
            // PendingIntent and overwrite each other's extras.
            Intent i = new Intent(context, SettingActivity.class);
            i.setAction(String.valueOf(appWidgetId));
            i.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // CLEAR_TASK combined with NEW_TASK clears any existing task before the activity
            // starts. The not-found intent leaves out CLEAR_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, pi);
        }
        // This is a full update: it replaces the widget's views outright, unlike the partial
        // update in refreshWidget. It runs on both the found and the not-found paths.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Builds fresh placeholder views showing the location-not-found label, the device date and
     * time, and dashes. The settings intent carries the widget id as EXTRA_APPWIDGET_ID instead of
     * the address text. No refresh click or list templates are set, so tapping the body is the
     * only action.
     */
    public RemoteViews createNotFoundViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

        remoteViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

        remoteViews.setTextViewText(R.id.tv_summary, "--");
        remoteViews.setTextViewText(R.id.tv_temp, "--");
        remoteViews.setTextViewText(R.id.tv_temp_max, "--");
        remoteViews.setTextViewText(R.id.tv_temp_min, "--");
        remoteViews.setTextViewText(R.id.tv_wind, "--");
        remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
        remoteViews.setTextViewText(R.id.tv_humidity, "--");
        remoteViews.setTextViewText(R.id.tv_uv_index, "--");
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
