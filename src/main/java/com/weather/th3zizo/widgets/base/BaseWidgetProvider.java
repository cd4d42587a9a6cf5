/*
 * Provides shared behaviour for home-screen weather widget providers, whose subclasses supply the
 * row count, the drawing and refresh code and the provider class. When the host resizes a widget,
 * its maximum height is stored under a preference key chosen by row count and a tall-layout flag
 * is set; the compact, medium and large checks later read that stored height back against their
 * own thresholds. onUpdate counts saved addresses, loads the unit fields and hands each widget id
 * to updateWidget. onReceive reads commands from broadcasts built by createActionIntent and routes
 * them to paging, refresh or the hourly and daily toggles.
 */
package com.weather.th3zizo.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.th3zizo.R;
import com.weather.th3zizo.helpers.TimeFormatter;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.WindSpeed;
import com.weather.th3zizo.service.WidgetService;
import com.weather.th3zizo.widgets.WeatherLoader;
import com.weather.th3zizo.widgets.WidgetHelper;
import com.weather.th3zizo.widgets.hourly.WidgetDailyService;
import com.weather.th3zizo.widgets.hourly.WidgetHourlyService;

import java.util.List;

public abstract class BaseWidgetProvider extends AppWidgetProvider
{
    /**
     * Set to "F" or "C" by updateUnitPreferences, which onUpdate calls before any updateWidget
     * call, so subclass drawing code sees the current setting; the initial value holds only until
     * the first update.
     */
    protected String temperatureUnit = "C";
    /**
     * Set to "12h" or "24h" in the same step as temperatureUnit.
     */
    protected String timeFormat = "12h";
    /**
     * Counts saved addresses, not widget instances, and is reloaded at the start of every
     * onUpdate.
     */
    protected int widgetCount = 0;
    /**
     * Created on the first command handled in onReceive and reused for later commands on the same
     * provider instance.
     */
    protected WeatherLoader navigator;

    /**
     * Passed to the loader on next and previous commands.
     */
    public abstract Class getProviderClass();

    /**
     * Called once per id from onUpdate; any exception it throws is caught and printed there, so
     * one failing widget does not stop the others from updating.
     */
    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Called only after a refresh command found its address and the refresh service was started.
     */
    public abstract void refreshWidget(Context context, int appWidgetId);

    /**
     * Selects which preference key and thresholds the size methods use; a value outside 1 to 4
     * matches no branch, so no height is stored and every size check returns false.
     */
    public abstract int getRowCount();

    @Override public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The casts unbox the values stored in the bundle, so both size keys must be present.
        int maxWidth = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int maxHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Each row count has its own height key, so widgets of different row counts do not
        // overwrite each other, but the tall-layout flag takes no widget id and is therefore set
        // by whichever widget was resized last. For example, a two-row widget resized to a height
        // of 230 stores 230 and sets the flag (230 >= 224); at 200 it clears it.
        if (getRowCount() == 1)
        {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= 100) WidgetHelper.setTallLayout(context, true);
            else WidgetHelper.setTallLayout(context, false);
        }
        else if (getRowCount() == 2)
        {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224) WidgetHelper.setTallLayout(context, true);
            else WidgetHelper.setTallLayout(context, false);
        }
        else if (getRowCount() == 3)
        {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345) WidgetHelper.setTallLayout(context, true);
            else WidgetHelper.setTallLayout(context, false);
        }
        else if (getRowCount() == 4)
        {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468) WidgetHelper.setTallLayout(context, true);
            else WidgetHelper.setTallLayout(context, false);
        }

        // Redraws the widgets after the new height is stored, so the size checks below read the
        // updated value.
        WeatherFormatter.refreshWidgets(context);

        DebugLog.loge("---------------");
        DebugLog.loge("appWidgetId: " + appWidgetId);
        DebugLog.loge("maxWidth: " + maxWidth);
        DebugLog.loge("maxHeight: " + maxHeight);
        DebugLog.loge("---------------");
    }

    /**
     * Reads the height stored for this row count, defaulting to 1 when the widget was never
     * resized, which fails every threshold. For one and two rows, a device model starting with
     * "SM-G950F" forces true whatever the height. These thresholds are the lowest of the three
     * checks: a two-row height of 210 is compact (210 >= 198) but neither medium nor large.
     */
    protected boolean isCompactLayout(Context context)
    {
        boolean result = false;
        String device = android.os.Build.MODEL;
        if (getRowCount() == 1)
        {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89 || device.startsWith("SM-G950F")) result = true;
            else result = false;
        }
        else if (getRowCount() == 2)
        {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198 || device.startsWith("SM-G950F")) result = true;
            else result = false;
        }
        else if (getRowCount() == 3)
        {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308) result = true;
            else result = false;
        }
        else if (getRowCount() == 4)
        {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417) result = true;
            else result = false;
        }
        return result;
    }


    /**
     * Uses the same thresholds as the tall-layout decision in onAppWidgetOptionsChanged, so it
     * agrees with that flag as long as the last resize came from a widget with the same row count.
     */
    protected boolean isMediumLayout(Context context)
    {
        boolean result = false;
        if (getRowCount() == 1)
        {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100) result = true;
            else result = false;
        }
        else if (getRowCount() == 2)
        {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224) result = true;
            else result = false;
        }
        else if (getRowCount() == 3)
        {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345) result = true;
            else result = false;
        }
        else if (getRowCount() == 4)
        {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468) result = true;
            else result = false;
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Has the highest thresholds of the three checks, and each is at or above the medium and
     * compact ones (125, 270, 415, 560). Any large height is therefore also medium and compact,
     * and callers that branch on these get distinct cases only by testing large first, then
     * medium, then compact.
     */
    protected boolean isLargeLayout(Context context)
    {
        boolean result = false;
        if (getRowCount() == 1)
        {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125) result = true;
            else result = false;
        }
        else if (getRowCount() == 2)
        {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270) result = true;
            else result = false;
        }
        else if (getRowCount() == 3)
        {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415) result = true;
            else result = false;
        }
        else if (getRowCount() == 4)
        {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560) result = true;
            else result = false;
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Formats the current time twice with the same dateformat argument: once as a short weekday
     * ("EEE") and once with the user's date pattern. When the patterned text does not already
     * begin with that weekday, the weekday and a comma are placed in front, so the header shows
     * the day only once.
     */
    protected String formatDateHeader(Context context, String dateformat)
    {
        StringBuilder dateHeader = new StringBuilder();
        String NOW_DAY = WeatherFormatter.formatDay(System.currentTimeMillis(), dateformat, "EEE");
        String date = WeatherFormatter.formatDay(System.currentTimeMillis(), dateformat, WeatherFormatter.getDatePattern(context));
        if (!date.startsWith(NOW_DAY))
        {
            dateHeader.append(NOW_DAY);
            dateHeader.append(", ");
        }
        dateHeader.append(date);
        // The trim removes any whitespace the date pattern leaves at either end.
        return dateHeader.toString().trim();
    }

    /**
     * Rereads the WIND_SPEED_UNIT preference (default Kmh) for each comparison and converts
     * through the matching WeatherFormatter helper. Math.round rounds halves up, so a converted
     * 12.5 shows as 13. Any stored value that matches none of the four names falls to the last
     * branch, which rounds the raw input without converting it and labels it with the distance_mi
     * string.
     */
    protected String formatWindSpeed(Context context, double windSpeed)
    {
        StringBuilder builder = new StringBuilder();

        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString()))
        {
            builder.append(String.valueOf(Math.round(WeatherFormatter.toKmh(windSpeed))));
            builder.append(" ").append(context.getString(R.string.distance_km));
        }
        else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString()))
        {
            builder.append(String.valueOf(Math.round(WeatherFormatter.toMetersPerSecond(windSpeed))));
            builder.append(" ").append(context.getString(R.string.distance_ms));
        }
        else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString()))
        {
            builder.append(String.valueOf(Math.round(WeatherFormatter.toKnots(windSpeed))));
            builder.append(" ").append(context.getString(R.string.distance_knot));
        }
        else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString()))
        {
            builder.append(String.valueOf(Math.round(WeatherFormatter.toFeetPerSecond(windSpeed))));
            builder.append(" ").append(context.getString(R.string.distance_fts));
        }
        else
        {
            builder.append(String.valueOf(Math.round(windSpeed)));
            builder.append(" ").append(context.getString(R.string.distance_mi));
        }
        return builder.toString().trim();
    }

    /**
     * The "Humid" match is case-sensitive and replaces the mapped icon with the humidity drawable;
     * description must not be null.
     */
    protected int getWeatherIcon(String description, String icon)
    {
        int iconId = WeatherFormatter.getWeatherIcon(icon);
        if (description.contains("Humid")) iconId = R.drawable.humidity;
        return iconId;
    }

    @Override public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        widgetCount = ApplicationModules.getAddressList(context).size();

        // Runs before the loop so that every widget in this batch is drawn with the same units.
        updateUnitPreferences(context);

        for (int appWidgetId : appWidgetIds)
        {
            DebugLog.logd("appWidgetId: " + appWidgetId);
            // Each widget has its own try block, so an exception in one widget's update does not
            // skip the remaining ids.
            try
            {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override public void onReceive(Context context, Intent intent)
    {
        // The base class first dispatches the standard widget broadcasts to the callbacks above.
        // Actions built by createActionIntent have the widget id appended, so they match none of
        // those and are handled only through the extras below.
        super.onReceive(context, intent);
        if (intent != null && intent.getExtras() != null)
        {
            // Stays -1 when the broadcast carries no widget id extra.
            int appWidgetId = -1;
            String commandString = "";
            Bundle extras = intent.getExtras();

            // The command comes from this extra rather than from the intent action, because the
            // action has the widget id appended and would not equal the fixed strings compared
            // below.
            if (extras.containsKey("com.weather.demoappWIDGET_ACTION")) commandString = String.valueOf(extras.getString("com.weather.demoappWIDGET_ACTION", ""));
            if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

            if (!commandString.isEmpty())
            {
                DebugLog.loge("[" + appWidgetId + "]: " + commandString);

                if (navigator == null) navigator = new WeatherLoader();

                // Commands must match the action string passed to createActionIntent exactly. The
                // hourly and daily strings contain a dot after "th3zizo" that the other three do
                // not.
                if (commandString.equals("com.weather.th3zizoWIDGET_NEXT"))
                    navigator.showNext(context, appWidgetId, getProviderClass());

                if (commandString.equals("com.weather.th3zizoWIDGET_PREVIOUS")) navigator.showPrevious(context, appWidgetId, getProviderClass());

                if (commandString.equals("com.weather.th3zizoWIDGET_REFRESH"))
                {
                    // Without a network connection the method shows a toast and returns before
                    // looking up the address or starting any refresh.
                    if (!UtilsLib.isNetworkConnect(context))
                    {
                        UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                        return;
                    }

                    String address_id = WidgetHelper.getAddressId(context, appWidgetId);
                    if (WidgetHelper.refreshingAddressIds.contains(address_id)) WidgetHelper.refreshingAddressIds.remove(address_id);
                    DebugLog.loge("address_id: " + address_id);
                    // findAddress returns null for an unknown id, in which case the refresh is
                    // skipped without a message.
                    Address address = findAddress(context, address_id);
                    if (address != null && UtilsLib.isNetworkConnect(context))
                    {
                        // The address id is saved before the service starts and the subclass
                        // refresh runs last, so the widget is redrawn after the refresh request is
                        // sent.
                        WidgetHelper.saveAddressId(appWidgetId, address_id);
                        refreshWidgetService(context, address);
                        refreshWidget(context, appWidgetId);
                    }
                }

                if (commandString.equals("com.weather.th3zizo.WIDGET_HOURLY_NEXT"))
                {
                    // Records the widget id as a string in the shared hourlyIds set, then redraws
                    // only this widget.
                    WidgetHelper.hourlyIds.add(String.valueOf(appWidgetId));
                    WeatherFormatter.updateWidgetById(context, appWidgetId);
                }

                if (commandString.equals("com.weather.th3zizo.WIDGET_DAILY_NEXT"))
                {
                    WidgetHelper.dailyIds.add(String.valueOf(appWidgetId));
                    WeatherFormatter.updateWidgetById(context, appWidgetId);
                }
            }
        }
    }

    /**
     * Binds the daily and hourly list views of one widget to their remote view services, passing
     * the widget id so each service can build rows for it.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) protected void setupRemoteViews(Context context, RemoteViews views, int appWidgetId)
    {
        //-- CONFIGURE ADAPTERS --//
        Intent dailyIntent = new Intent(context, WidgetDailyService.class);
        dailyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent equality ignores extras, so without distinct data every widget's intent would
        // compare equal and the system could reuse one list factory for all of them; putting the
        // intent's own URI in the data field makes each widget id produce a distinct intent.
        dailyIntent.setData(Uri.parse(dailyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_daily_list, dailyIntent);
        // Both lists use the same empty view.
        views.setEmptyView(R.id.widget_daily_list, R.id.tv_list_empty);

        Intent hourlyIntent = new Intent(context, WidgetHourlyService.class);
        hourlyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        hourlyIntent.setData(Uri.parse(hourlyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_hourly_list, hourlyIntent);
        views.setEmptyView(R.id.widget_hourly_list, R.id.tv_list_empty);
    }

    protected void updateUnitPreferences(Context context)
    {
        if (WeatherFormatter.is12HourFormat(context)) timeFormat = "12h";
        else timeFormat = "24h";

        if (WeatherFormatter.isFahrenheit(context)) temperatureUnit = "F";
        else temperatureUnit = "C";
    }

    /**
     * The broadcast targets getClass(), the concrete subclass, so it returns to the provider that
     * built it. Request code 0 is shared by every call, so the widget id is added to the action to
     * keep the pending intents distinct; otherwise FLAG_UPDATE_CURRENT would let the last widget's
     * extras overwrite those of the others. For widget 42, "com.weather.th3zizoWIDGET_NEXT"
     * becomes the action "com.weather.th3zizoWIDGET_NEXT42", while the extra keeps the unsuffixed
     * string that onReceive compares.
     */
    protected PendingIntent createActionIntent(Context context, int appWidgetId, String action)
    {
        final Intent pendingIntent = new Intent(context, getClass());
        pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pendingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        pendingIntent.putExtra("com.weather.demoappWIDGET_ACTION", action);
        pendingIntent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Any exception thrown while building or starting the service intent is logged and swallowed,
     * so the caller still goes on to refreshWidget.
     */
    protected void refreshWidgetService(Context context, Address address)
    {
        try
        {
            final Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra("com.weather.demoappWIDGET_REFRESH", "com.weather.demoappWIDGET_REFRESH");
            intent.putExtra("ADDRESS_ID", ApplicationModules.getAddressId(address));
            WidgetService.start(context, intent);
        }
        catch (Exception e)
        {
            DebugLog.loge(e);
        }
    }

    /**
     * "CURRENT_ADDRESS", matched case-insensitively, returns the current address without searching
     * the list. Any other id returns the first saved address whose formatted address equals it
     * ignoring case. Entries whose comparison throws are skipped by the inner catch. A null id
     * throws, and the outer catch logs it; in that case, and when nothing matches, the method
     * returns null.
     */
    protected Address findAddress(Context context, String address_id)
    {
        try
        {
            List<Address> addressList = ApplicationModules.getAddressList(context);
            if (address_id.equalsIgnoreCase("CURRENT_ADDRESS")) return ApplicationModules.getCurrentAddress(context);
            for (int i = 0; i < addressList.size(); i++)
            {
                try
                {
                    if (addressList.get(i).getFormatted_address().equalsIgnoreCase(address_id)) return addressList.get(i);
                }
                catch (Exception ignored){}
            }
        }
        catch (Exception e)
        {
            DebugLog.loge(e);
        }
        return null;
    }

}
