/*
 * Home-screen widget provider for a transparent 3x2 layout. updateWidget looks up the location
 * saved for the widget id, has the navigator load the address and cached weather, and then fills
 * in the time, day, address and the weather for the current clock hour. It also wires the next,
 * previous and refresh buttons and the settings tap. If no address is found, a placeholder layout
 * is shown instead, and weather that is missing or stale triggers refreshWidgetService.
 * refreshWidget only switches between the static refresh icon and the animated one. navigator,
 * timeFormat and temperatureUnit are fields inherited from BaseWidgetProvider.
 */
package com.weather.th3zizo.widgets;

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
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.helpers.TimeFormatter;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.weather.DataHour;
import com.weather.th3zizo.models.weather.WeatherEntity;
import com.weather.th3zizo.widgets.base.BaseWidgetProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProviderTrans extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetProviderTrans.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * The context is ignored, so every widget uses the same layout as the placeholder.
     */
    public int getLayoutId(Context context) {
        return R.layout.view_widget_trans_3x2;
    }


    @Override
    public void refreshWidget(Context context, int appWidgetId) {
        // This RemoteViews sets only the visibility of the two refresh icons, and
        // partiallyUpdateAppWidget applies just that to the widget's content.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // While WidgetHelper reports this widget as refreshing, only the animated icon is visible;
        // otherwise only the static one is.
        if (WidgetHelper.isRefreshing(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The loader is created lazily on the first update and reused afterwards.
        if (navigator == null)
            navigator = new WeatherLoader();
        int locationId = WidgetHelper.getLocationIndex(context, appWidgetId);
        Address address = navigator.getAddress(context, locationId, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // With no address, the placeholder replaces the views built above; in that case no next,
        // previous or refresh intents are attached.
        if (address == null) {
            views = buildPlaceholderViews(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weather = navigator.getWeather(context, address);
            // The day label is the short weekday name followed by the current time in the pattern
            // given by WeatherFormatter.getTimePattern.
            String dayName = WeatherFormatter.formatTime(System.currentTimeMillis(), "EEE");
            String day = dayName + " " + WeatherFormatter.formatTime(System.currentTimeMillis(), WeatherFormatter.getTimePattern(context));
            // The offset is in milliseconds: the raw zone offset, plus the DST amount when now is
            // in daylight time. For example, a UTC+1 zone in summer gives 3,600,000 + 3,600,000 =
            // 7,200,000.
            TimeZone tz = TimeZone.getDefault();
            int offset = tz.getRawOffset();
            if(tz.inDaylightTime(Calendar.getInstance().getTime())) {
                offset+=tz.getDSTSavings();
            }
            String time24 = TimeFormatter.formatCurrentTime(offset, "HH:mm");
            // When timeFormat is "12h" the time uses "hh:mm a"; any other value gives the 24-hour
            // "HH:mm".
            views.setTextViewText(R.id.tv_date_time, timeFormat.equals("12h") ? TimeFormatter.formatCurrentTime(offset, "hh:mm a") : time24);
            views.setTextViewText(R.id.tv_day_widget, day);
            views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
            boolean haveItem = false;
            boolean isForcedRefresh = false;
            if (weather != null) {
                DataHour dataItem = null;
                int hourOffset = 0;
                try {
                    // The weather offset is a string of hours, so "5.5" becomes 5.5 × 3,600,000 =
                    // 19,800,000 ms; a parse failure is logged and leaves 0.
                    hourOffset = (int)(Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
                }catch (Exception e){
                    DebugLog.loge(e);
                }
                // After this line hourOffset always equals the device offset, so all hour matching
                // below uses the device's zone.
                if(hourOffset != offset)
                    hourOffset = offset;
                // Both sides are formatted as yyMMddHH, so any two times within the same clock
                // hour of the same day give equal keys, for example 14:05 and 14:59.
                String currentHour = TimeFormatter.formatCurrentTime(hourOffset, "yyMMddHH");
                // The entity time is multiplied by 1000 as a long before formatting.
                String currentHourlyTime = TimeFormatter.formatTime(weather.getCurrently().getTime() * 1000l, hourOffset, "yyMMddHH");
                if(currentHourlyTime==null || !currentHour.equals(currentHourlyTime)) {
                    // Current data is not for this hour: look for the matching hourly item
                    ArrayList<DataHour> hour = weather.getHourly().getData();
                    // Null items are skipped, and the first item whose hour key matches is used.
                    for (int i = 0; i < hour.size(); i++) {
                        DataHour item = hour.get(i);
                        if (item != null) {
                            currentHourlyTime = TimeFormatter.formatTime(item.getTime() * 1000l, hourOffset, "yyMMddHH");
                            haveItem = currentHour.equals(currentHourlyTime);
                            if (haveItem) {
                                dataItem = item;
                                break;
                            }
                        }
                    }
                    // If no hourly item matches, the weather views keep their layout defaults. Either
                    // way, data 30 minutes old or more is refreshed.
                    if (haveItem) {
                        views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                        views.setTextViewText(R.id.tv_summary_widget, WeatherFormatter.translateSummary(dataItem.getSummary(), context));
                        views.setImageViewResource(R.id.iv_weather_status_widget, WeatherFormatter.getWeatherIcon(dataItem.getIcon()));
                        if (temperatureUnit.equals("C")) {
                            // In Celsius the value is rounded to a whole number, converted, and
                            // then rounded again for display; otherwise the stored value is shown
                            // rounded with °F.
                            views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherFormatter.toCelsius(Math.round(dataItem.getTemperature()))));
                            views.setTextViewText(R.id.tv_temperature_type, "°C");
                        } else {
                            views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(dataItem.getTemperature()));
                            views.setTextViewText(R.id.tv_temperature_type, "°F");
                        }
                        // The background bitmap is cleared whenever weather text is shown.
                        views.setImageViewBitmap(R.id.iv_background_widget, null);
                    }
                    // Refresh data older than 30 minutes
                    if ((System.currentTimeMillis() - weather.getUpdatedTime()) >= 1800000L)
                        refreshWidgetService(context, address);
                }else{
                    // Current data for this hour is shown the same way as a matching hourly item,
                    // but this branch never requests a refresh.
                    views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    views.setTextViewText(R.id.tv_summary_widget, WeatherFormatter.translateSummary(weather.getCurrently().getSummary(), context));
                    views.setImageViewResource(R.id.iv_weather_status_widget, WeatherFormatter.getWeatherIcon(weather.getCurrently().getIcon()));
                    if (temperatureUnit.equals("C")) {
                        views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherFormatter.toCelsius(Math.round(weather.getCurrently().getTemperature()))));
                        views.setTextViewText(R.id.tv_temperature_type, "°C");
                    } else {
                        views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weather.getCurrently().getTemperature()));
                        views.setTextViewText(R.id.tv_temperature_type, "°F");
                    }
                    views.setImageViewBitmap(R.id.iv_background_widget, null);
                }
            } else {
                // A refresh is requested only if this address is not already in
                // WidgetHelper.refreshingAddressIds, which stops repeated updates from queuing
                // duplicate requests.
                if (!WidgetHelper.refreshingAddressIds.contains(addressId)) {
                    refreshWidgetService(context, address);
                    isForcedRefresh = true;
                }
                // With no weather at all, the address and summary show dashes and the temperature
                // fields are blanked.
                views.setTextViewText(R.id.tv_address_widget, "--");
                views.setTextViewText(R.id.tv_summary_widget, "--");
                views.setImageViewResource(R.id.iv_weather_status_widget, WeatherFormatter.getWeatherIcon(""));
                views.setImageViewResource(R.id.iv_default_background_widget, WeatherFormatter.getBackgroundResource(""));
                views.setTextViewText(R.id.tv_temperature_widget, "");
                views.setTextViewText(R.id.tv_temperature_type, "");
            }

            // Each button gets its own action string through createActionIntent, which ties the
            // press to this widget id.
            PendingIntent nextIntent = createActionIntent(context, appWidgetId, "com.weather.th3zizoWIDGET_NEXT");
            PendingIntent prevIntent = createActionIntent(context, appWidgetId, "com.weather.th3zizoWIDGET_PREVIOUS");
            PendingIntent refreshIntent = createActionIntent(context, appWidgetId, "com.weather.th3zizoWIDGET_REFRESH");

            views.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
            views.setOnClickPendingIntent(R.id.iv_previous_widget, prevIntent);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);

            DebugLog.loge("isWidgetRefreshing: " + WidgetHelper.isRefreshing(appWidgetId));
            // The icon state set here follows WidgetHelper in the same way as in refreshWidget.
            if (WidgetHelper.isRefreshing(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // A refresh started during this update overrides the state read above, so the animated
            // icon shows immediately.
            if (isForcedRefresh) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent optionsIntent = new Intent(context, SettingActivity.class);
            // Using the widget id as the action makes each widget's Intent distinct; with request
            // code 0 and FLAG_UPDATE_CURRENT, widgets would otherwise share one PendingIntent and
            // overwrite each other's extras.
            optionsIntent.setAction(String.valueOf(appWidgetId));
            optionsIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // These flags start the settings screen in a new task and clear any existing task
            // first.
            optionsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, optionsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.ll_widget, pendingIntent);

        }
        // This is a full update, so it replaces everything the widget showed before, including the
        // refresh-icon state.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Builds the "location not found" view: the dated day label, dashes for the weather fields, a
     * cloudy icon and the current time. In 12-hour mode the time and the AM/PM marker are split
     * into two views.
     */
    public RemoteViews buildPlaceholderViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_trans_3x2);
        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        // Unlike the normal tap, this one carries the widget id extra instead of a location, and
        // it does not clear the existing task.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping the placeholder opens the settings screen.
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return views;
    }
}
