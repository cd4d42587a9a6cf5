/*
 * Builds the RemoteViews for a 4x4 home-screen widget that shows the current weather, the day's
 * high and low, the chance of rain and the humidity for an address chosen per widget. updateWidget
 * resolves the address and cached weather through the WeatherLoader kept in navigator and fills
 * the layout picked by selectLayout. It starts a background refresh when the data is stale or
 * absent, wires the click and list-template intents, and pushes the result to AppWidgetManager.
 * refreshWidget only swaps the refresh icon and its animation as a partial update. When no address
 * resolves, buildEmptyView supplies a separate layout. navigator, timeFormat, temperatureUnit and
 * widgetCount are fields not declared in this class.
 */
package com.weather.th3zizo.widgets.hourly;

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

import java.util.TimeZone;

/***
 *provider class for widget providing current weather data
 */

public class WidgetProvider_4x4 extends BaseWidgetProvider
{

    @Override
    public Class getProviderClass() {
        return WidgetProvider_4x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    /**
     * Checks the size classes from large to compact, and the first match wins. If none matches,
     * the default view_widget_4x4 stays. refreshWidget and updateWidget both call this, so partial
     * and full updates target the same layout and view ids.
     */
    public int selectLayout(Context context) {

        int layoutId = R.layout.view_widget_4x4;

        // pick the layout variant that fits the device's screen
        if (isLargeLayout(context)) {
            layoutId = R.layout.view_widget_4x4_note8;
        } else if (isMediumLayout(context)) {
            layoutId = R.layout.view_widget_4x4_s8;

        } else if (isCompactLayout(context)) {
            layoutId = R.layout.view_widget_4x4_hl;
        }

        return layoutId;
    }
    
    /**
     * Sends only the visibility of the refresh icon and its animation as a partial update, so
     * every other view keeps what the last full update set. Exactly one of the two is shown,
     * chosen by WidgetHelper.isRefreshing for this widget id.
     */
    @Override
    public void refreshWidget(Context context,int widgetID)
    {
        RemoteViews rv = new RemoteViews(context.getPackageName(), selectLayout(context));

        if (WidgetHelper.isRefreshing(widgetID)) {
            rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetID, rv);
    }
    
    /***
     * builds and pushes the widget views for the given widget id
     * @param context .
     * @param widgetManger .
     * @param id .
     */
    @Override
    public void updateWidget(final Context context, AppWidgetManager widgetManger, final int id)
    {
        // The loader is created lazily on the first update and kept in navigator for later calls.
        if(navigator == null) {
            navigator = new WeatherLoader();
        }

        // The widget id maps to a stored location index, which the loader turns into an address. A
        // null address switches the whole widget to the empty layout.
        int locationId = WidgetHelper.getLocationIndex(context, id);
        final Address address = navigator.getAddress(context, locationId, id);

        RemoteViews views = new RemoteViews(context.getPackageName(), selectLayout(context));

        if(address == null) {
            // This replaces the full layout, so none of the click wiring further down is applied
            // in this case; the empty view sets up its own.
            views = buildEmptyView(context, id);
        } else {

            boolean isRefresh = false;
            // locationKey is used only on the no-data path, to skip starting a second refresh for
            // an address that is already being refreshed.
            String locationKey = ApplicationModules.getAddressId(address);

            /**Latest data**/
            final WeatherEntity weatherEntity = navigator.getWeather(context, address);
            final String timezoneId = TimeZone.getDefault().getID();

            // The device clock fills time and date first. When weather data exists, these are
            // overwritten below with the location's own time and timezone.
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");

            // In 12h mode the hour shows as hh:mm with the AM/PM marker in a separate view.
            // Otherwise the marker view stays empty.
            if(timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }

            views.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, timezoneId));
            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            views.setImageViewResource(R.id.iv_default_background_widget, R.drawable.partly_cloudy_day_widget_bg);

            if(weatherEntity != null) {
                /**timezone offset of the location, hours converted to milliseconds**/
                int timeZoneOffset = 0;
                
                try {
                    // The offset is text in hours and may be fractional: "5.5" gives 5.5 * 3600000
                    // = 19800000 ms. Null or unparsable text throws, is only logged, and leaves
                    // the offset at 0.
                    timeZoneOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
    
                // The date header now uses the location's timezone id instead of the device
                // default set above.
                views.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, weatherEntity.getTimezone()));
                views.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatCurrentTime(timeZoneOffset, "HH:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, "");
    
                if(timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatCurrentTime(timeZoneOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, TimeFormatter.formatCurrentTime(timeZoneOffset, "a"));
                }

                /**feed ui with data**/
                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                // Summary text, summary icon and background all derive from the currently block's
                // summary and icon values.
                views.setTextViewText(R.id.tv_widget_summary, WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_widget_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget, WeatherFormatter.getBackgroundResource(weatherEntity.getCurrently().getIcon()));

                 /**Temp/round value for calculations**/
                if(temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())));
                    views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())));
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }

                // Sets the bitmap of iv_background_widget to null, so that view shows no image of
                // its own.
                views.setImageViewBitmap(R.id.iv_background_widget, null);

                //Assign Chance Of Rain Value
                StringBuilder chance_of_rainSB = new StringBuilder();
                // The type label in parentheses is added only when WeatherFormatter reports a
                // non-empty precipitation type.
                if(!WeatherFormatter.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
                    String value = WeatherFormatter.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType());
                    chance_of_rainSB.append("(").append(value).append(")");//label of the precipitation type
                }

                try {
                    // A missing probability counts as "0". It is a fraction, and the product is
                    // rounded: "0.357" gives 36. Non-numeric text falls back to 0. A result
                    // looks like "(label) 35%", or " 35%" with a leading space when the type is
                    // unknown.
                    final String precipChance = weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability();
                    final float prepParced = Float.parseFloat(precipChance);
                    chance_of_rainSB.append(" ").append(Math.round(prepParced * 100.0F));
                } catch (NumberFormatException e) {
                    chance_of_rainSB.append(" ").append("0");
                }
                
                chance_of_rainSB.append("%");
                views.setTextViewText(R.id.tv_widget_chance_of_rain, chance_of_rainSB.toString());//in all cases assign to the view
                // Humidity is also a fraction, so 0.64 is shown as 64%.
                views.setTextViewText(R.id.tv_widget_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");

                //refresh again when the stored data is at least 30 minutes old and the network is available
                if(System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                    // A stale entry is still displayed in full. The refresh runs alongside it, and
                    // unlike the no-data path it does not check refreshingAddressIds first.
                    refreshWidgetService(context, address);
                }

                /**Remote views**/
                setupRemoteViews(context, views, id);

                /**last refresh**/
                WeatherFormatter.updateWidgetById(context, id);

            } else {
                // ----------------------------------------- no available weather set defaults -----------------------------------------

                /**do refresh**/
                if(!WidgetHelper.refreshingAddressIds.contains(locationKey) && UtilsLib.isNetworkConnect(context)) {
                    // Skipped when the address key is already in
                    // WidgetHelper.refreshingAddressIds. isRefresh records that this call started
                    // a refresh, so the animation is shown further down.
                    refreshWidgetService(context, address);
                    isRefresh = true;
                }

                // Placeholders: name and summary show "--", temperature and unit are emptied, and
                // icon and background use WeatherFormatter's results for an empty key.
                views.setTextViewText(R.id.tv_widget_address_name, "--");
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(""));
                views.setImageViewResource(R.id.iv_default_background_widget, WeatherFormatter.getBackgroundResource(""));
                views.setTextViewText(R.id.tv_widget_temperature, "");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");

                /**last refresh**/
                WeatherFormatter.updateWidgetById(context, id);
            }

            // Each button gets a broadcast PendingIntent for this widget id with its own action. A
            // receiver must match these exact strings.
            PendingIntent pendingIntent1 = createActionIntent(context, id, "com.weather.th3zizoWIDGET_NEXT");
            PendingIntent pendingIntent2 = createActionIntent(context, id, "com.weather.th3zizoWIDGET_PREVIOUS");
            PendingIntent pendingIntent3 = createActionIntent(context, id, "com.weather.th3zizoWIDGET_REFRESH");
            PendingIntent pendingIntent4 = createActionIntent(context, id, "com.weather.th3zizo.WIDGET_HOURLY_NEXT");
            PendingIntent pendingIntent5 = createActionIntent(context, id, "com.weather.th3zizo.WIDGET_DAILY_NEXT");

            views.setOnClickPendingIntent(R.id.iv_next_widget, pendingIntent1);
            views.setOnClickPendingIntent(R.id.iv_previous_widget, pendingIntent2);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingIntent3);
            // List views take a template intent that each row's fill-in intent completes, so row
            // taps go out as HOURLY_NEXT or DAILY_NEXT actions.
            views.setPendingIntentTemplate(R.id.widget_hourly_list, pendingIntent4);
            views.setPendingIntentTemplate(R.id.widget_daily_list, pendingIntent5);
            // The animation view gets its own click intent, separate from the refresh action.
            // Tapping it while the spinner is visible therefore never sends WIDGET_REFRESH.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // The next and previous arrows are shown only when widgetCount is above 1.
            if(widgetCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }
            
            // Same visibility rule as refreshWidget. The isRefresh check below then forces the
            // animation on whenever this call started a refresh, whatever isRefreshing returned.
            if(WidgetHelper.isRefreshing(id)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            
            if(isRefresh) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            
            // Tapping the widget body opens SettingActivity. The widget id used as the action
            // makes each widget's PendingIntent distinct. Intents that differ only in extras count
            // as equal, so under FLAG_UPDATE_CURRENT they would share one PendingIntent and
            // overwrite each other's KEY_LOCATION_WIDGET.
            Intent intent = new Intent(context, SettingActivity.class);
            intent.setAction(String.valueOf(id));
            intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.ll_widget, pendingIntent);
        }

        // A full update replaces everything the widget showed before, with either the filled
        // layout or the empty view.
        widgetManger.updateAppWidget(id, views);
    }

    /**
     * Shows the device-clock date and time in the empty layout, with a tap target to
     * SettingActivity. It passes the widget id as EXTRA_APPWIDGET_ID rather than an address name,
     * since no address exists here.
     */
    public RemoteViews buildEmptyView(Context context, int id)
    {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        // The day pattern is "EEE, " followed by whatever WeatherFormatter.getDatePattern returns
        // for this context.
        views.setTextViewText(R.id.tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + WeatherFormatter.getDatePattern(context)));
        if(timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        Intent intent = new Intent(context, SettingActivity.class);
        // As in the filled layout, the widget id as action keeps one distinct PendingIntent per
        // widget under FLAG_UPDATE_CURRENT.
        intent.setAction(String.valueOf(id));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ll_widget_empty, pendingIntent);

        return views;
    }
}
