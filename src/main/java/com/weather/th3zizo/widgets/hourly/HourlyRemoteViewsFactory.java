/*
 * Feeds a collection widget with five hourly forecast rows for the location chosen for one widget
 * id. On creation and on every data-set change, reloadItems looks up the widget's address and
 * reads its stored weather. It then copies one five-hour window of hourly data into items, and
 * getViewAt turns those items into rows using the current unit and clock preferences. The window
 * moves on when the widget id is found in WidgetHelper.hourlyIds, resets when the address changes,
 * and wraps once it runs past the data.
 */
package com.weather.th3zizo.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.weather.th3zizo.R;
import com.weather.th3zizo.helpers.TimeFormatter;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.weather.DataHour;
import com.weather.th3zizo.models.weather.WeatherEntity;
import com.weather.th3zizo.widgets.WeatherLoader;
import com.weather.th3zizo.widgets.WidgetHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the rows of the hourly list widget in pages of five hours. pageIndex picks the page and
 * moves on one page each time this widget's id is found in nextPageWidgetIds.
 */
public class HourlyRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Cleared at the start of reloadItems and refilled only at its end; null entries are
     * placeholders that getViewAt draws as dashes.
     */
    private volatile List<ForecastItem> items = new ArrayList<>();
    private Context context;
    private volatile int appWidgetId;
    private volatile String addressId = "";
    private volatile String addressName = "";
    /**
     * Offset of the forecast location in milliseconds, passed to formatTime for each row; it keeps
     * its last value when the stored offset can't be parsed.
     */
    private volatile int utcOffsetMillis = 0;
    private volatile String temperatureUnit = "C";
    private volatile String timeFormat = "12h";
    private WeatherLoader locationResolver;
    private RemoteViews loadingView;
    /**
     * Index of the five-hour window shown; page n covers hours 5n to 5n+4 before any shift at the
     * end of the data.
     */
    private int pageIndex = 0;

    public HourlyRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent has no widget id; the stored address
        // id seeds the comparison reloadItems uses to reset the page.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        addressId = WidgetHelper.getAddressId(this.context, appWidgetId);
        // Preferences are stored as strings; only a value Boolean.parseBoolean reads as true
        // ("true" in any case) selects 12-hour time or Fahrenheit, anything else gives 24h and C.
        timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)) ? "12h" : "24h";
        temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)) ? "F" : "C";
        locationResolver = new WeatherLoader();
    }

    @Override
    public void onCreate() {
        reloadItems();
    }

    @Override
    public void onDataSetChanged() {
        // Read again here so a settings change shows on the next refresh without recreating the
        // factory.
        timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)) ? "12h" : "24h";
        temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)) ? "F" : "C";
        // The id is removed when consumed, so one entry moves the page on by exactly one, and a
        // refresh without an entry keeps the current page.
        if (WidgetHelper.hourlyIds.contains(String.valueOf(appWidgetId))) {
            WidgetHelper.hourlyIds.remove(String.valueOf(appWidgetId));
            pageIndex += 1;
        }
        reloadItems();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // Fixed at five whatever items holds; a position past the end of items gets the bare
        // layout with only the click intent.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // A fresh RemoteViews is built per row and kept in loadingView, which getLoadingView
        // returns; before the first row it is null, so the host uses its default loading view.
        loadingView = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item);
        if (WidgetHelper.useS8Layout(context)) {
            loadingView = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item_s8);
        }
        if (position <= items.size() - 1) {
            ForecastItem fItem = items.get(position);
            if (fItem != null) {
                loadingView.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherFormatter.getWeatherIcon(fItem.icon));
                // For C the stored temperature goes through WeatherFormatter.toCelsius; for F it
                // is only rounded.
                if (temperatureUnit.equals("C")) {
                    loadingView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.toCelsius(fItem.displayTemperature))));
                } else {
                    loadingView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(fItem.displayTemperature)));
                }
                if (timeFormat.equals("12h")) {
                    loadingView.setTextViewText(R.id.tv_day_item_widget_hourly, TimeFormatter.formatTime(fItem.time, utcOffsetMillis, "hh:mm a"));
                } else {
                    loadingView.setTextViewText(R.id.tv_day_item_widget_hourly, TimeFormatter.formatTime(fItem.time, utcOffsetMillis, "HH:mm"));
                }
            } else {
                loadingView.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                loadingView.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                loadingView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
            }
        }
        // The fill-in intent carries only extras, which the host merges into the list's pending
        // intent template on a tap; every row gets the same address name and id.
        Intent intent = new Intent();
        intent.putExtra("ADDRESS_NAME", addressName);
        intent.putExtra("ADDRESS_ID", addressId);
        loadingView.setOnClickFillInIntent(R.id.ll_item_widget_hourly, intent);
        return loadingView;
    }

    @Override
    public RemoteViews getLoadingView() {
        return loadingView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private ForecastItem toHourItem(DataHour dataHour) {
        ForecastItem fItem = new ForecastItem();
        fItem.icon = dataHour.getIcon();
        // Hourly times arrive in seconds; 1,700,000,000 s becomes 1,700,000,000,000 ms, and the
        // long literal makes the product a long.
        fItem.time = dataHour.getTime() * 1000L;
        fItem.temperature = dataHour.getTemperature();
        fItem.displayTemperature = dataHour.getTemperature();
        return fItem;
    }

    private void reloadItems() {
        // The address comes from the widget's stored location index through WeatherLoader; a null
        // address leaves only placeholders.
        int locationIndex = WidgetHelper.getLocationIndex(context, appWidgetId);
        Address address = locationResolver.getAddress(context, locationIndex, appWidgetId);
        items.clear();
        List<ForecastItem> newItems = new ArrayList<>();
        if (address != null) {
            String newAddressId = ApplicationModules.getAddressId(address);
            // A different address means a different hour list, so paging starts again from the
            // first window.
            if (!addressId.equals(newAddressId)) {
                pageIndex = 0;
            }
            addressId = newAddressId;
            WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
            if (weatherEntity != null) {
                try {
                    // The stored offset is in hours and may be fractional: "5.5" gives 5.5 ×
                    // 3,600,000 = 19,800,000 ms.
                    utcOffsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60f * 60f * 1000f);
                } catch (NumberFormatException ignored) {
                }
                addressName = address.getFormatted_address();
                // Once a page would start at or past the end of the data, the list wraps to the
                // first page. For example, 48 hours and pageIndex 10 gives 50 ≥ 48, so pageIndex
                // becomes 0.
                if ((pageIndex - 1) * 5 >= weatherEntity.getHourly().getData().size() || pageIndex * 5 >= weatherEntity.getHourly().getData().size()) {
                    pageIndex = 0;
                }
                int startIndex = pageIndex * 5;
                int endIndex = (pageIndex + 1) * 5 - 1;
                // Near the end of the data, shift the page back so it still ends at the last hours
                if (endIndex >= weatherEntity.getHourly().getData().size()) {
                    // With 48 hours and pageIndex 9, the page runs 45..49, which becomes 43..47.
                    startIndex = startIndex - (endIndex - (weatherEntity.getHourly().getData().size() - 1));
                }
                // The loop is inclusive, so a page collects five items.
                for (int i = startIndex; i <= endIndex; i++) {
                    // Skips indices below zero, which the backward shift gives when there are
                    // fewer than five hours: with 3 hours the loop runs −2..4 and collects only
                    // indices 0 to 2, so the last two rows stay blank.
                    if (i >= 0 && i < weatherEntity.getHourly().getData().size()) {
                        ForecastItem fItem = toHourItem(weatherEntity.getHourly().getData().get(i));
                        newItems.add(fItem);
                    }
                }
            } else {
                // No stored weather for this address yet, so the rows become placeholders and
                // paging resets.
                fillPlaceholders();
            }
        } else {
            fillPlaceholders();
        }
        items.addAll(newItems);
    }

    /**
     * Adds nulls for index 0 through 5 inclusive, six in all, to the already cleared items;
     * getViewAt draws those within the five rows as dashes with no icon.
     */
    public void fillPlaceholders() {
        pageIndex = 0;
        for (int index = 0; index <= 5; index++) {
            items.add(null);
        }
    }
}
