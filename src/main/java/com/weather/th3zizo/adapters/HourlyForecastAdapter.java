/*
 * Binds hourly data points to RecyclerView items, each showing the time shifted by the place's
 * offset in the chosen clock style, the icon for the hour's icon code, and the temperature in the
 * unit the fahrenheit flag selects. A tap goes to the click listener with the tapped item's
 * current position.
 */
package com.weather.th3zizo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.th3zizo.R;
import com.weather.th3zizo.helpers.TimeFormatter;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.weather.DataHour;
import com.weather.th3zizo.weather.listeners.ItemCheckListener;
import com.weather.th3zizo.weather.listeners.ItemClickListener;

import java.util.ArrayList;

/**
 * The home page's row of hours: the hour at the place, its icon and temperature.
 */
public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastAdapter.HourViewHolder> {
    private final Context context;
    private final ArrayList<DataHour> hours;
    /**
     * Passed to TimeFormatter with every time, where the day row passes a zone name instead.
     */
    private final int offset;
    private final boolean fahrenheit;
    private final boolean twelveHours;
    private final ItemCheckListener checkListener;
    private final ItemClickListener clickListener;

    public HourlyForecastAdapter(Context context, ArrayList<DataHour> hours, int offset, boolean fahrenheit, boolean twelveHours,
                                 ItemCheckListener checkListener, ItemClickListener clickListener) {
        this.context = context;
        this.hours = hours;
        this.offset = offset;
        this.fahrenheit = fahrenheit;
        this.twelveHours = twelveHours;
        this.checkListener = checkListener;
        this.clickListener = clickListener;
    }

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HourViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hourly_forecast, parent, false));
    }

    @Override
    public void onBindViewHolder(HourViewHolder holder, int position) {
        DataHour hour = hours.get(position);
        // Times are in seconds, hence the scaling; the 12-hour pattern shows only the hour and
        // marker, e.g. 3 PM, and the 24-hour one shows hours and minutes, e.g. 15:00.
        holder.timeText.setText(TimeFormatter.formatTime(hour.getTime() * 1000, offset, twelveHours ? "h a" : "HH:mm"));
        holder.icon.setImageResource(WeatherFormatter.getWeatherIcon(hour.getIcon()));
        // The degree sign is appended here and no unit letter is shown, so the unit follows only
        // from the setting.
        holder.temperatureText.setText(WeatherFormatter.formatTemperature(hour.getTemperature(), fahrenheit) + "°");
        // The position is read at tap time so it follows later inserts and moves.
        holder.itemView.setOnClickListener(view -> clickListener.onRowAction(view, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    static class HourViewHolder extends RecyclerView.ViewHolder {
        final TextView timeText;
        final ImageView icon;
        final TextView temperatureText;

        HourViewHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.tv_hour_time);
            icon = view.findViewById(R.id.iv_hour_icon);
            temperatureText = view.findViewById(R.id.tv_hour_temperature);
        }
    }
}
