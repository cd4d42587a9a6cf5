/*
 * Builds the home-screen widget view for one widget id in the three-row transparent style, which
 * adds hourly and daily list views to the current conditions. updateWidget gets the widget's
 * address from the navigator loader, then its cached weather, and fills a RemoteViews from the
 * layout that selectLayout picks. A missing address switches to buildFallbackViews, and missing
 * weather shows "--" placeholders and may start a refresh. When weather is present, the filled
 * views also pass through the inherited setupRemoteViews before the full update. refreshWidget
 * only swaps the refresh icon for its animation through a partial update, reading the per-widget
 * refreshing state in WidgetHelper, as updateWidget also does.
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
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.helpers.TimeFormatter;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.weather.WeatherEntity;
import com.weather.th3zizo.widgets.WeatherLoader;
import com.weather.th3zizo.widgets.WidgetHelper;
import com.weather.th3zizo.widgets.base.BaseWidgetProvider;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetTransparentProvider_4x3 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_4x3.class;
    }

    @Override
    public int getRowCount() {
        return 3;
    }


    /**
     * The checks run in the order large, medium, compact, and the first match wins. When none
     * holds, the plain 4x3 layout stays. Both updateWidget and buildFallbackViews use this choice.
     */
    public int selectLayout(Context context) {
        int layout = R.layout.view_widget_transparent_4x3;
        if (isLargeLayout(context)) {
            layout = R.layout.view_widget_transparent_4x3_note8;
        } else if (isMediumLayout(context)) {
            layout = R.layout.view_widget_transparent_4x3_s8;
        } else if (isCompactLayout(context)) {
            layout = R.layout.view_widget_transparent_4x3_hl;
        }
        return layout;
    }

    @Override
    public void refreshWidget(Context context, int appWidgetId) {
        // Only the refresh controls are set. partiallyUpdateAppWidget merges these actions into
        // the current widget, so the weather text and the lists stay untouched.
        final RemoteViews views = new RemoteViews(context.getPackageName(), selectLayout(context));

        // Exactly one of the pair is visible: the animation while a refresh for this widget is
        // running, and the static icon otherwise.
        if (WidgetHelper.isRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views);
    }


    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The loader is created on first use and then reused through the inherited field.
        if (navigator == null) {
            navigator = new WeatherLoader();
        }
        // The stored location index picks the address. A null result means the fallback view is
        // shown instead.
        int locationId = WidgetHelper.getLocationIndex(context, appWidgetId);
        Address address = navigator.getAddress(context, locationId, appWidgetId);
        boolean isLoading = false;

        RemoteViews views = new RemoteViews(context.getPackageName(), selectLayout(context));

        //set current date
        views.setTextViewText(R.id.tv_widget_day, formatDateHeader(context, TimeZone.getDefault().getID()));
        if (address == null) {
            // The replacement views carry their own placeholders and settings intent. The list
            // templates and refresh listeners below are not set on this path.
            views = buildFallbackViews(context, appWidgetId);
        } else {
            // This id is read only when weather is missing, to skip a second request for an
            // address already being refreshed.
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeather(context, address);

            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());

            if (weatherEntity != null) {
                // parsedOffset converts the weather's hour offset to milliseconds, e.g. "-3" gives
                // -10,800,000. It is used only if the zone lookup throws, and it stays 0 when this
                // parse fails.
                int parsedOffset = 0;
                int gmtOffset;
                try {
                    parsedOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    // The device's current address uses the phone's zone: its raw offset, plus the
                    // DST saving while daylight time is in effect now.
                    if (address.isCurrentAddress) {
                        gmtOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            gmtOffset = gmtOffset + TimeZone.getDefault().getDSTSavings();
                        }
                    } else {
                        // Other addresses use the weather's zone id. An unknown id yields GMT from
                        // TimeZone.getTimeZone, which means offset 0 and no exception.
                        TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        gmtOffset = tz.getRawOffset();
                        if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                            gmtOffset = gmtOffset + tz.getDSTSavings();
                        }
                    }
                } catch (Exception e) {
                    // Reached for a null or unparseable offset string, among other failures. The
                    // clock then uses parsedOffset.
                    DebugLog.loge(e);
                    gmtOffset = parsedOffset;
                }

                //set date-time
                views.setTextViewText(R.id.tv_widget_day, formatDateHeader(context, weatherEntity.getTimezone()));

                //set summary
                views.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), context));

                //set humidity
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100)) + "%");
                //set uv-index
                views.setTextViewText(R.id.tv_uv_index, WeatherFormatter.formatUvIndex(context, weatherEntity.getCurrently().getUvIndex()));

                //set icon summary
                int icon = getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon());
                // The icon comes from the inherited getWeatherIcon, which is given both the
                // summary text and the icon code.
                views.setImageViewResource(R.id.iv_summary, icon);

                //set moon phase icon
                views.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

                // Any unit other than "C" shows the stored numbers, rounded. For "C", each value
                // is rounded before toCelsius and rounded again after. Max and min are read from
                // the first daily entry.
                if (temperatureUnit.equals("C")) {
                    //set temperature
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    // set max temp
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    //set min temp
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    //set temperature
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    //set max temp
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())));
                    //set min temp
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())));
                }


                //set time and am or pm
                if (timeFormat.equals("12h")) {
                    // "12h" puts hh:mm in one view and the AM/PM marker in another. Any other
                    // timeFormat uses HH:mm and empties the marker view. The time is the current
                    // moment shifted by gmtOffset, i.e. the address's local time.
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatCurrentTime(gmtOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, TimeFormatter.formatCurrentTime(gmtOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatCurrentTime(gmtOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // set rain or snow probability text
                StringBuilder precipitationInfo = new StringBuilder();
                // The parenthesised type name is added only when a type exists. For example,
                // probability "0.3" gives "(<type name>) 30%", or " 30%" with no type.
                if (!WeatherFormatter.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
                    precipitationInfo.append("(").append(WeatherFormatter.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                }
                try {
                    // A null probability counts as "0" and an unparseable one appends 0. The
                    // product is rounded, e.g. "0.5" gives 50.
                    precipitationInfo.append(" ").append(Math.round(Float.parseFloat(((weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()))) * 100));
                } catch (NumberFormatException e) {
                    precipitationInfo.append(" ").append(0);
                }
                precipitationInfo.append("%");
                views.setTextViewText(R.id.tv_rain_probability, precipitationInfo.toString());

                //set wind speed
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
                // refresh request if caching time out
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 30 * 60 * 1000 && UtilsLib.isNetworkConnect(context)) {
                    // A refresh is started when the cache is at least 30 minutes (1,800,000 ms)
                    // old and a network is connected. The cached values remain shown meanwhile.
                    // refreshingAddressIds is not checked here.
                    refreshWidgetService(context, address);
                }
                // These two calls run only when weather is present, after all fields are set and
                // before the listeners below. The no-weather branch skips both.
                setupRemoteViews(context, views, appWidgetId);
                WeatherFormatter.updateWidgetById(context, appWidgetId);
            } else {
                // A request goes out only if this address is not already refreshing and a network
                // is connected. isLoading then forces the spinner on below.
                if (!WidgetHelper.refreshingAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    refreshWidgetService(context, address);
                    isLoading = true;
                }

                //set current date
                views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

                // set empty values
                views.setTextViewText(R.id.tv_summary, "--");
                // Without weather, every value reads "--" and a cloudy icon stands in. The moon
                // phase view is left as the layout defines it.
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                // Same 12h/24h split as in the weather branch, but on the device clock through
                // UtilsLib, since there is no weather zone to shift by.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // set listener on view

            views.setOnClickPendingIntent(R.id.iv_refresh_widget, createActionIntent(context, appWidgetId, "com.weather.th3zizoWIDGET_REFRESH"));
            // The hourly and daily lists get separate templates with different actions, so taps in
            // the two lists can be told apart. Items of each list fill in the template rather than
            // setting their own click intent.
            final PendingIntent hourlyPendingIntent = createActionIntent(context, appWidgetId, "com.weather.th3zizo.WIDGET_HOURLY_NEXT");
            final PendingIntent dailyPendingIntent = createActionIntent(context, appWidgetId, "com.weather.th3zizo.WIDGET_DAILY_NEXT");
            views.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyPendingIntent);
            views.setPendingIntentTemplate(R.id.widget_daily_list, dailyPendingIntent);
            // the loading animation only gets a dummy action
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // The visibility follows WidgetHelper first. The isLoading block must stay after it so
            // that a refresh started in this call wins.
            if (WidgetHelper.isRefreshing(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            if (isLoading) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent appIntent = new Intent(context, SettingActivity.class);
            // The widget id as the action keeps each widget's PendingIntent distinct. With request
            // code 0 for all widgets, FLAG_UPDATE_CURRENT would otherwise overwrite the location
            // extra of another widget's intent.
            appIntent.setAction(String.valueOf(appWidgetId));
            appIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // NEW_TASK with CLEAR_TASK clears any existing settings task before opening it for
            // this widget's location.
            appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.rl_widget, actionPendingIntent);
        }

        // A full update that replaces the widget's content with either the fallback or the views
        // built above.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }



    /**
     * Builds a complete placeholder view for a widget with no resolvable address, using
     * selectLayout's size variant. It sets no list templates and no refresh button listeners.
     */
    public RemoteViews buildFallbackViews(Context context, int appWidgetId) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), selectLayout(context));


        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));

        //set current date
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

        // set empty values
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

        Intent appIntent = new Intent(context, SettingActivity.class);
        appIntent.setAction(String.valueOf(appWidgetId));
        // The fallback passes the widget id as an extra instead of a location name. Without
        // CLEAR_TASK, an open settings task is brought forward rather than cleared.
        appIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, actionPendingIntent);

        return views;
    }

}
