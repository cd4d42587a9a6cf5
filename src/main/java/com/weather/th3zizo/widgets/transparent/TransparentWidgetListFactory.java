/*
 * Builds the rows of a widget's daily-forecast list, showing up to five days at a time. The
 * constructor captures the widget id, its address id and the temperature unit. Both onCreate and
 * onDataSetChanged call loadItems, which resolves the widget's address through WeatherLoader,
 * reads the cached weather for it and refills dailyItems with one window of days. getViewAt then
 * turns each entry into a row whose click fill-in carries the location. The dayPage counter moves
 * that window forward each time onDataSetChanged finds the widget id in WidgetHelper.dailyIds.
 */
package com.weather.th3zizo.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.utility.DebugLog;
import com.weather.th3zizo.R;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.weather.DataDay;
import com.weather.th3zizo.models.weather.WeatherEntity;
import com.weather.th3zizo.widgets.WeatherLoader;
import com.weather.th3zizo.widgets.WidgetHelper;
import com.weather.th3zizo.widgets.hourly.ForecastItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TransparentWidgetListFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Cleared and refilled by loadItems; a null entry stands for a placeholder row drawn with
     * dashes.
     */
    private volatile List<ForecastItem> dailyItems = new ArrayList<>();
    private volatile String addressId = "";
    private volatile String addressName = "";
    /**
     * Holds the device zone until loadItems copies the forecast's zone here; getViewAt uses it to
     * format the weekday name.
     */
    private volatile String timeZoneId = TimeZone.getDefault().getID();
    private Context context;
    private RemoteViews remoteViews;
    private WeatherLoader dataLoader;
    private volatile int appWidgetId;
    /**
     * Either "C" or "F", read from settings in the constructor and again on every data change.
     */
    private volatile String tempUnit = "C";

    // index of the page of days currently shown
    private int dayPage = 0;

    public TransparentWidgetListFactory(Context c, Intent intent) {
        context = c;
        // A missing extra gives widget id 0.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        addressId = WidgetHelper.getAddressId(context, appWidgetId);
        tempUnit = WeatherFormatter.isFahrenheit(c) ? "F" : "C";
        dataLoader = new WeatherLoader();
    }

    @Override
    public void onCreate() {
        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        loadItems();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Kept in a field so getLoadingView can return the most recently built row, which is null
        // before the first call.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);

        // Positions past the end of the list get the bare layout, but they still receive the click
        // fill-in below.
        if (position <= dailyItems.size() - 1) {
            ForecastItem item = dailyItems.get(position);
            if (item != null) {
                remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, WeatherFormatter.formatDay(item.time, timeZoneId, "EEE"));
                remoteViews.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherFormatter.getWeatherIcon(item.icon));
                // For "C" the raw forecast values pass through toCelsius before rounding; for "F"
                // they are only rounded.
                if (tempUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.toCelsius(item.tempMax))));
                    remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.toCelsius(item.tempMin))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(item.tempMax)));
                    remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(item.tempMin)));
                }
            } else {
                remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                // A null bitmap clears any icon left over from an earlier row.
                remoteViews.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }

        Intent fillInIntent = new Intent();
        // On click this fill-in merges with the list's pending-intent template, so the handler
        // learns which location was tapped.
        fillInIntent.putExtra("ADDRESS_NAME", addressName);
        fillInIntent.putExtra("ADDRESS_ID", addressId);
        remoteViews.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);
        return remoteViews;
    }

    private ForecastItem toDailyItem(DataDay data) {
        ForecastItem item = new ForecastItem();
        item.icon = data.getIcon();
        // The forecast time is in seconds and formatDay takes milliseconds, so 1,700,000,000
        // becomes 1,700,000,000,000.
        item.time = data.getTime() * 1000L;
        item.tempMin =  data.getTemperatureMin();
        item.tempMax = data.getTemperatureMax();
        return item;
    }


    private void loadItems() {
        int widgetAddressIndex = WidgetHelper.getLocationIndex(context, appWidgetId);
        Address item = dataLoader.getAddress(context, widgetAddressIndex, appWidgetId);
        WeatherEntity currentlyForecast = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(item));
        // The new rows are gathered in tmp and added in a single addAll.
        dailyItems.clear();
        ArrayList<ForecastItem> tmp = new ArrayList<>();

        if (currentlyForecast != null && item != null) {
            timeZoneId = currentlyForecast.getTimezone();
            addressName = item.getFormatted_address();

            // Paging wraps to the first window once the page start reaches the day count. With 8
            // days, page 2 starts at 10, and 10 ≥ 8 resets it to 0.
            if ((dayPage - 1) * 5 >= currentlyForecast.getDaily().getData().size() || dayPage * 5 >= currentlyForecast.getDaily().getData().size())
                dayPage = 0;
            int start = dayPage * 5;
            // end is the last index of the five-day window and is inclusive.
            int end = (dayPage + 1) * 5 - 1;
            // The last window is shifted back to end at the last index, but not before the first.
            // With 8 days, page 1 has start 5 and end 9, so start = 5 − (9 − 7) = 3.
            if (end >= currentlyForecast.getDaily().getData().size()) {
                start = Math.max(0, start - (end - (currentlyForecast.getDaily().getData().size() - 1)));
            }

            // The loop bound is inclusive. With 8 days, page 0 adds indices 0–4 and page 1 adds
            // 3–7.
            for (int i = start; i <= end; i++) {
                // This guard handles short forecasts. With 3 days, page 0 gives start 0 and end 4,
                // which shifts to start 0, so only indices 0–2 are added.
                if (i < currentlyForecast.getDaily().getData().size())
                    tmp.add(toDailyItem(currentlyForecast.getDaily().getData().get(i)));
            }
        } else {
            // When there is no address or no cached weather, the page resets and placeholder rows
            // are used.
            dayPage = 0;
            for (int i = 0; i <= 5; i++) {
                tmp.add(null);
            }
        }

        dailyItems.addAll(tmp);
    }

    @Override
    public void onDataSetChanged() {
        tempUnit = WeatherFormatter.isFahrenheit(context) ? "F" : "C";
        // The widget id is removed as it is read, so each pending request moves the window forward
        // by exactly one page.
        if (WidgetHelper.dailyIds.contains(String.valueOf(appWidgetId))) {
            WidgetHelper.dailyIds.remove(String.valueOf(appWidgetId));
            dayPage++;
        }
        loadItems();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // The count stays at 5 whatever the size of dailyItems.
        return 5;
    }

    @Override
    public RemoteViews getLoadingView() {
        return remoteViews;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Each position serves as its own id, which is what makes the hasStableIds answer hold.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
