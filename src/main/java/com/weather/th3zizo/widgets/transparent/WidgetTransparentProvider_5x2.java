/*
 * Builds a 5-by-2 home-screen weather widget as RemoteViews and pushes it through
 * AppWidgetManager. updateWidget looks up the widget's saved location through the inherited
 * navigator. It then fills the layout from cached weather, from placeholder dashes when no weather
 * is cached, or through buildEmptyViews when no address comes back. refreshWidget sends a partial
 * update that only swaps the static refresh icon and its animated twin, so it can run between full
 * updates without redrawing the weather. Both paths build from getLayoutId and read the inherited
 * temperatureUnit and timeFormat settings.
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

public class WidgetTransparentProvider_5x2 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x2.class;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    /**
     * Picks the layout variant by trying the inherited size checks in a fixed order: large, then
     * medium, then compact. The first check that passes wins, so a context passing more than one
     * gets the earlier variant. A context passing none keeps the default layout.
     */
    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_transparent_5x2;

        if (isLargeLayout(context)) {
            layoutId = R.layout.view_widget_transparent_5x2_note8;
        } else if (isMediumLayout(context)) {
            layoutId = R.layout.view_widget_transparent_5x2_s8;
        } else if (isCompactLayout(context)) {
            layoutId = R.layout.view_widget_transparent_5x2_hl;
        }

        return layoutId;
    }

    @Override
    public void refreshWidget(Context context, int widgetId) {
        // The new RemoteViews carries only the two visibility changes below.
        // partiallyUpdateAppWidget merges them into the widget's current views instead of
        // replacing them, so the texts and click handlers set by updateWidget stay in place.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // Exactly one of the two refresh icons is visible: the animated one while this widget is
        // marked as refreshing, the static one otherwise.
        if (WidgetHelper.isRefreshing(widgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, views);
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // The loader lives in an inherited field and is created on first use, so later calls on
        // the same provider instance reuse it.
        if (navigator == null) {
            navigator = new WeatherLoader();
        }

        int locationId = WidgetHelper.getLocationIndex(context, widgetId);
        // The address comes from the widget's stored location index and may be null. Every other
        // step in this method depends on which case occurs.
        Address address = navigator.getAddress(context, locationId, widgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (address == null) {
            // No address: the layout prepared above is discarded. The placeholder layout, whose
            // tap opens settings with the widget id, is sent instead.
            views = buildEmptyViews(context, widgetId);
        } else {
            String address_id = ApplicationModules.getAddressId(address);
            WeatherEntity entity = navigator.getWeather(context, address);
            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // This header uses the device zone only for now. It is overwritten below with the
            // forecast's zone when weather is cached, or with a plain device-clock date when it is
            // not.
            views.setTextViewText(R.id.tv_widget_day, formatDateHeader(context, TimeZone.getDefault().getID()));

            // Set only when this call itself starts a fetch for an address that has no cached
            // weather. It forces the animated refresh icon on further down.
            boolean noCache = false;
            if (entity != null) {
                int offset = 0;
                int rawOffset;
                // current offset of the time zone, falling back to the offset of the weather data
                try {
                    // The forecast offset is in hours and is turned into milliseconds, e.g. "5.5"
                    // gives 5.5 * 60 * 60 * 1000 = 19,800,000. It is used only if a later step
                    // throws. If this parse throws, offset is still 0, so the clock uses a zero
                    // offset.
                    offset = (int) (Float.parseFloat(entity.getOffset()) * 60 * 60 * 1000);
                    // The device's own location uses the device zone; any other location uses the
                    // zone id stored with the forecast. Daylight saving is added only when the
                    // current instant falls inside it, e.g. a raw 3,600,000 plus 3,600,000 savings
                    // gives 7,200,000. An unknown zone id does not throw: TimeZone.getTimeZone
                    // returns GMT, giving 0.
                    if (address.isCurrentAddress) {
                        rawOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            rawOffset += TimeZone.getDefault().getDSTSavings();
                        }
                    } else {
                        TimeZone tmpTZ = TimeZone.getTimeZone(entity.getTimezone());
                        rawOffset = tmpTZ.getRawOffset();
                        if (tmpTZ.inDaylightTime(Calendar.getInstance().getTime())) {
                            rawOffset += tmpTZ.getDSTSavings();
                        }
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                    rawOffset = offset;
                }

                // The header now follows the forecast's zone rather than the device zone set
                // earlier.
                views.setTextViewText(R.id.tv_widget_day, formatDateHeader(context, entity.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(entity.getCurrently().getSummary(), context));
                // Humidity is scaled by 100.0 and rounded, so 0.63 becomes 63.0, then "63%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(entity.getCurrently().getHumidity() * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherFormatter.formatUvIndex(context, entity.getCurrently().getUvIndex()));

                // weather icon
                views.setImageViewResource(R.id.iv_summary, getWeatherIcon(entity.getCurrently().getSummary(), entity.getCurrently().getIcon()));

                // moon phases
                views.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(entity.getDaily().getData().get(0).getMoonPhase())));

                // The Celsius path rounds the stored temperature first, passes that whole number
                // to toCelsius, and rounds the result again; 71.6 enters toCelsius as 72. The
                // other path only rounds. Max and min come from the first daily entry, the same
                // entry the moon-phase icon reads.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(entity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(entity.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(entity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(entity.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(entity.getDaily().getData().get(0).getTemperatureMax())));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(entity.getDaily().getData().get(0).getTemperatureMin())));
                }

                // time
                if (timeFormat.equals("12h")) {
                    // The clock is formatted from rawOffset rather than from the device clock, so
                    // a remote location shows its own local time. In 12-hour mode the "a" pattern
                    // fills a separate marker view.
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatCurrentTime(rawOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, TimeFormatter.formatCurrentTime(rawOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatCurrentTime(rawOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // rain probability
                StringBuilder builder = new StringBuilder();
                // Builds text such as "(name) 40%". The bracketed precipitation name is added only
                // when WeatherFormatter reports the type as not empty; otherwise the text starts
                // with the space before the number.
                if (!WeatherFormatter.isPrecipTypeEmpty(context, entity.getCurrently().getPrecipType())) {
                    builder.append("(").append(WeatherFormatter.getPrecipTypeName(context, entity.getCurrently().getPrecipType())).append(")");
                }

                try {
                    // Null counts as "0". The product is rounded, so "0.4" becomes 0.4 * 100 = 40.
                    // Unparseable text shows " 0%".
                    builder.append(" ").append(Math.round(Float.parseFloat(entity.getCurrently().getPrecipProbability() == null ? "0" : entity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException ex) {
                    builder.append(" 0");
                }

                builder.append("%");
                views.setTextViewText(R.id.tv_rain_probability, builder.toString());

                // wind speed.
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, entity.getCurrently().getWindSpeed()));

                // Cached weather counts as stale once it is 30 minutes old: 1000 * 60 * 30 =
                // 1,800,000 ms since getUpdatedTime(). A refresh starts only if a network
                // connection exists as well. The stale values are still drawn on this pass.
                if ((System.currentTimeMillis() - entity.getUpdatedTime()) >= ((1000 * 60) * 30) && UtilsLib.isNetworkConnect(context)) {
                    refreshWidgetService(context, address);
                }
            } else {
                // No cached weather: a fetch is started unless this address id is already listed
                // as refreshing or there is no network. Repeated updates therefore do not start a
                // second fetch for the same address.
                if (!WidgetHelper.refreshingAddressIds.contains(address_id) && UtilsLib.isNetworkConnect(context)) {
                    refreshWidgetService(context, address);

                    noCache = true;
                }

                // With no forecast, the date and clock come from the device's current time, and
                // every value field shows "--".
                views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");

                // weather icon
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                // time
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // Tapping the static icon fires the refresh action for this widget id. The animated
            // icon gets a separate intent, built from request code 11 and the action "fake",
            // rather than the refresh action.
            PendingIntent actionPendingIntent = createActionIntent(context, widgetId, "com.weather.th3zizoWIDGET_REFRESH");
            // Set the action for the intent.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, actionPendingIntent);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // Visibility here follows the refresh state. The noCache check must stay after it,
            // because it overrides this choice to show the animated icon.
            if (WidgetHelper.isRefreshing(widgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            if (noCache) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Tapping the widget body opens settings with the location's formatted address. The
            // action is set to the widget id because PendingIntents with the same request code 0
            // and equal intents are shared; extras do not make them distinct. Without this, one
            // widget's FLAG_UPDATE_CURRENT would overwrite another widget's address.
            Intent i = new Intent(context, SettingActivity.class);
            i.setAction(String.valueOf(widgetId));
            i.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // CLEAR_TASK combined with NEW_TASK clears any existing task, so settings opens in a
            // fresh one.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.rl_widget, pi);
        }

        // Full update: replaces the widget's views entirely, whichever branch built them.
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Placeholder layout for a widget whose location cannot be resolved: a not-found label, the
     * device date and clock, the cloudy icon, and "--" in each value field.
     */
    public RemoteViews buildEmptyViews(Context context, int widgetId) {
        RemoteViews widgetTransparent = new RemoteViews(context.getPackageName(), getLayoutId(context));
        widgetTransparent.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        widgetTransparent.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        widgetTransparent.setTextViewText(R.id.tv_summary, "--");
        widgetTransparent.setTextViewText(R.id.tv_temp, "--");
        widgetTransparent.setTextViewText(R.id.tv_temp_max, "--");
        widgetTransparent.setTextViewText(R.id.tv_temp_min, "--");
        widgetTransparent.setTextViewText(R.id.tv_wind, "--");
        widgetTransparent.setTextViewText(R.id.tv_rain_probability, "--");
        widgetTransparent.setTextViewText(R.id.tv_humidity, "--");
        widgetTransparent.setTextViewText(R.id.tv_uv_index, "--");

        // weather icon
        widgetTransparent.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

        // time
        if (timeFormat.equals("12h")) {
            widgetTransparent.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            widgetTransparent.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            widgetTransparent.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            widgetTransparent.setTextViewText(R.id.tv_time_type, "");
        }

        // Unlike the address path, this tap intent carries the widget id under EXTRA_APPWIDGET_ID
        // instead of an address. It leaves out CLEAR_TASK, so an existing task is not cleared. Its
        // action is still the widget id, which keeps each widget's PendingIntent separate.
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(widgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetTransparent.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return widgetTransparent;
    }
}
