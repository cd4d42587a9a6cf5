/*
 * Builds a 5-by-3 home-screen weather widget that adds a daily list to the current conditions.
 * updateWidget resolves the widget's saved location through the inherited navigator and fills the
 * layout from cached weather, from dashes when nothing is cached, or from buildEmptyViews when no
 * address exists. When weather is cached it also hands the views to setupRemoteViews and asks
 * WeatherFormatter to update the widget by id before the final full update. refreshWidget only
 * toggles the two refresh icons through a partial update, using the same getLayoutId choice as the
 * full update.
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

public class WidgetTransparentProvider_5x3 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x3.class;
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    /**
     * The layout variant is chosen by checking large, then medium, then compact; the first passing
     * check wins. If none passes, the default layout stays.
     */
    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_transparent_5x3;

        if (isLargeLayout(context)) {
            layoutId = R.layout.view_widget_transparent_5x3_note8;
        } else if (isMediumLayout(context)) {
            layoutId = R.layout.view_widget_transparent_5x3_s8;
        } else if (isCompactLayout(context)) {
            layoutId = R.layout.view_widget_transparent_5x3_hl;
        }

        return layoutId;
    }

    @Override
    public void refreshWidget(Context context, int widgetId) {
        // Only the visibility of the two refresh icons is sent. partiallyUpdateAppWidget merges it
        // into the current views, so the weather, the list and the click handlers are left
        // untouched.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // One icon at a time: the animated icon while this widget is marked as refreshing, the
        // static icon otherwise.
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
        // The inherited loader field is filled on first use and reused after that.
        if (navigator == null) {
            navigator = new WeatherLoader();
        }

        int locationId = WidgetHelper.getLocationIndex(context, widgetId);
        // The lookup can return null, which switches the whole method to the placeholder layout.
        Address address = navigator.getAddress(context, locationId, widgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (address == null) {
            // The layout built above is dropped and replaced by the placeholder views. Their tap
            // opens settings carrying the widget id.
            views = buildEmptyViews(context, widgetId);
        } else {
            String address_id = ApplicationModules.getAddressId(address);
            WeatherEntity entity = navigator.getWeather(context, address);
            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // This provisional header uses the device zone. Both branches below overwrite it: one
            // with the forecast's zone, the other with a device-clock date.
            views.setTextViewText(R.id.tv_widget_day, formatDateHeader(context, TimeZone.getDefault().getID()));

            // Becomes true only when this call starts a fetch for an address with no cached
            // weather. It later forces the animated refresh icon on.
            boolean noCache = false;
            if (entity != null) {
                int offset = 0;
                int rawOffset;
                // current offset of the time zone, falling back to the offset of the weather data
                try {
                    // Hours become milliseconds: "-3" gives -3 * 60 * 60 * 1000 = -10,800,000.
                    // This value is used only if a later step throws. A failing parse here leaves
                    // offset at 0, so the clock falls back to zero.
                    offset = (int) (Float.parseFloat(entity.getOffset()) * 60 * 60 * 1000);
                    // The current location uses the device zone; any other location uses the
                    // forecast's zone id. DST savings are added only while that zone is in
                    // daylight time. An unrecognized id yields GMT from TimeZone.getTimeZone, so
                    // that case gives 0 instead of throwing.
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

                // The header switches from the device zone to the forecast's zone.
                views.setTextViewText(R.id.tv_widget_day, formatDateHeader(context, entity.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(entity.getCurrently().getSummary(), context));
                // Humidity times 100.0, rounded: 0.455 gives 45.5, which Math.round turns into 46,
                // shown as "46%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(entity.getCurrently().getHumidity() * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherFormatter.formatUvIndex(context, entity.getCurrently().getUvIndex()));

                // weather icon
                views.setImageViewResource(R.id.iv_summary, getWeatherIcon(entity.getCurrently().getSummary(), entity.getCurrently().getIcon()));

                // moon phases
                views.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(entity.getDaily().getData().get(0).getMoonPhase())));

                // The Celsius path rounds before calling toCelsius and rounds its result again;
                // the other path rounds once. The first daily entry supplies max and min, and also
                // the moon phase above.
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
                    // The clock text is derived from rawOffset, so a location in another zone
                    // shows its own time. The 12-hour "a" marker goes to its own view and is
                    // blanked in 24-hour mode.
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatCurrentTime(rawOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, TimeFormatter.formatCurrentTime(rawOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatCurrentTime(rawOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // rain probability
                StringBuilder builder = new StringBuilder();
                // The result reads like "(name) 40%". The bracketed name appears only when the
                // precipitation type is not empty according to WeatherFormatter.
                if (!WeatherFormatter.isPrecipTypeEmpty(context, entity.getCurrently().getPrecipType())) {
                    builder.append("(").append(WeatherFormatter.getPrecipTypeName(context, entity.getCurrently().getPrecipType())).append(")");
                }

                try {
                    // Null is read as "0", and the product is rounded, e.g. "0.4" gives 40. Text that
                    // is not a number becomes " 0%".
                    builder.append(" ").append(Math.round(Float.parseFloat(entity.getCurrently().getPrecipProbability() == null ? "0" : entity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException ex) {
                    builder.append(" 0");
                }

                builder.append("%");
                views.setTextViewText(R.id.tv_rain_probability, builder.toString());

                // wind speed.
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, entity.getCurrently().getWindSpeed()));

                // Stale means at least 1000 * 60 * 30 = 1,800,000 ms since the cached update time.
                // A refresh starts only when the network is also connected, and the cached values
                // are still shown now.
                if ((System.currentTimeMillis() - entity.getUpdatedTime()) >= ((1000 * 60) * 30) && UtilsLib.isNetworkConnect(context)) {
                    refreshWidgetService(context, address);
                }

                // Runs only in the cached branch: setupRemoteViews receives these views and the
                // widget id before the final update, then updateWidgetById is called for this
                // widget. The no-cache branch calls neither.
                setupRemoteViews(context, views, widgetId);
                WeatherFormatter.updateWidgetById(context, widgetId);
            } else {
                // A fetch starts only if no refresh is listed for this address id and the network
                // is connected. Repeated updates therefore start at most one fetch per address.
                if (!WidgetHelper.refreshingAddressIds.contains(address_id) && UtilsLib.isNetworkConnect(context)) {
                    refreshWidgetService(context, address);

                    noCache = true;
                }

                // With nothing cached, the date and clock fall back to the device time and each
                // value reads "--".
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

            PendingIntent actionPendingIntent = createActionIntent(context, widgetId, "com.weather.th3zizoWIDGET_REFRESH");
            // The daily list is a collection view. setPendingIntentTemplate gives all its rows one
            // shared intent with the WIDGET_DAILY_NEXT action, and each row's fill-in intent is
            // merged into it on tap.
            PendingIntent actionTemplate = createActionIntent(context, widgetId, "com.weather.th3zizo.WIDGET_DAILY_NEXT");
            // Set the action for the intent.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, actionPendingIntent);
            views.setPendingIntentTemplate(R.id.widget_daily_list, actionTemplate);
            // The animated icon gets its own intent, built from request code 11 and the action
            // "fake", not the refresh action.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // The choice here follows the refresh state. The noCache block after it must stay
            // later, because it overrides this choice toward the animated icon.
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

            // Every widget uses request code 0, so the widget id as action is what keeps each
            // widget's PendingIntent distinct; extras alone would not. Otherwise
            // FLAG_UPDATE_CURRENT would let one widget's address replace another's.
            Intent i = new Intent(context, SettingActivity.class);
            i.setAction(String.valueOf(widgetId));
            i.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // NEW_TASK with CLEAR_TASK clears any existing task before settings opens.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.rl_widget, pi);
        }

        // Full update: the widget's views are replaced by whatever the branches above built.
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Placeholder for an unresolved location: a not-found label, device date and clock, the cloudy
     * icon, and "--" in each value field. No daily-list template is set here.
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

        // This tap intent passes the widget id under EXTRA_APPWIDGET_ID rather than an address,
        // and it omits CLEAR_TASK. The widget-id action still keeps it separate from other
        // widgets' intents.
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(widgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetTransparent.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return widgetTransparent;
    }

}
