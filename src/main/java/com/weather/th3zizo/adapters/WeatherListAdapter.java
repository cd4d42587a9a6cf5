/*
 * One list adapter with two modes fixed at construction: when hour rows are given it shows hours
 * and ignores the day rows, otherwise it shows days. Each row casts its item to DataHour or
 * DataDay to match, fills time, translated summary, temperature and icon, and on a tap opens the
 * shared WeatherDetailDialog with exactly one of day or hour set. In hourly mode the moon phase
 * comes from setMoonPhase, in daily mode from each day.
 */
package com.weather.th3zizo.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.th3zizo.R;
import com.weather.th3zizo.fragments.WeatherDetailDialog;
import com.weather.th3zizo.helpers.TimeFormatter;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.weather.DataDay;
import com.weather.th3zizo.models.weather.DataHour;

import java.util.ArrayList;

/**
 * The rows of the daily and hourly screens: hours when hour rows are given, else days. A tap
 * opens the detail of that hour or day.
 */
public class WeatherListAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Typed as Object, so every item must be a DataHour in hourly mode and a DataDay otherwise, or
     * the cast in getView fails.
     */
    private final ArrayList<Object> rows;
    private final boolean hourly;
    private final String timezone;
    private final int offset;
    private final boolean fahrenheit;
    private final boolean twelveHours;
    private final WeatherDetailDialog detailDialog = new WeatherDetailDialog();
    /**
     * Read when a row is tapped, not when it is bound, so setting it after the list is shown still
     * reaches later taps; null until set.
     */
    private String moonPhase;

    public WeatherListAdapter(Activity activity, ArrayList<Object> hourRows, ArrayList<Object> dayRows, String timezone, int offset,
                              View ad, boolean fahrenheit, boolean twelveHours) {
        this.activity = activity;
        this.hourly = hourRows != null;
        this.rows = hourly ? hourRows : dayRows;
        this.timezone = timezone;
        this.offset = offset;
        this.fahrenheit = fahrenheit;
        this.twelveHours = twelveHours;
    }

    /**
     * The moon phase of the day the hour rows belong to.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    @Override
    public int getCount() {
        // A null list, such as days mode without day rows, reports no rows.
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every field and the click listener are overwritten
        // below, so nothing from an earlier item survives.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.item_weather_list, parent, false);
        TextView timeText = row.findViewById(R.id.tv_row_time);
        TextView summaryText = row.findViewById(R.id.tv_row_summary);
        TextView temperatureText = row.findViewById(R.id.tv_row_temperature);
        ImageView icon = row.findViewById(R.id.iv_row_icon);
        if (hourly) {
            DataHour hour = (DataHour) rows.get(position);
            // Hourly rows show hours and minutes at the place offset, e.g. 03:00 PM in 12-hour
            // mode.
            timeText.setText(TimeFormatter.formatTime(hour.getTime() * 1000, offset, twelveHours ? "hh:mm a" : "HH:mm"));
            summaryText.setText(WeatherFormatter.translateSummary(hour.getSummary(), activity));
            temperatureText.setText(WeatherFormatter.formatTemperature(hour.getTemperature(), fahrenheit) + "°");
            icon.setImageResource(WeatherFormatter.getWeatherIcon(hour.getIcon()));
            row.setOnClickListener(view -> detailDialog.showHourlyDetailDialog(activity, null, hour, offset, timezone, moonPhase));
        } else {
            DataDay day = (DataDay) rows.get(position);
            timeText.setText(WeatherFormatter.formatDay(day.getTime() * 1000, timezone, "EEEE"));
            summaryText.setText(WeatherFormatter.translateSummary(day.getSummary(), activity));
            // Days show the high first, then the low, e.g. 24° / 15°.
            temperatureText.setText(WeatherFormatter.formatTemperature(day.getTemperatureMax(), fahrenheit) + "° / "
                    + WeatherFormatter.formatTemperature(day.getTemperatureMin(), fahrenheit) + "°");
            icon.setImageResource(WeatherFormatter.getWeatherIcon(day.getIcon()));
            row.setOnClickListener(view -> detailDialog.showHourlyDetailDialog(activity, day, null, offset, timezone, day.getMoonPhase()));
        }
        return row;
    }
}
