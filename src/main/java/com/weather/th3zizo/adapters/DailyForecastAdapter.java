/*
 * Binds days to RecyclerView items, each showing the short weekday name in the place's time zone
 * and the icon for the day's icon code. A tap reports the holder's current adapter position to the
 * listener, with true as the third argument.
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
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.weather.DataDay;
import com.weather.th3zizo.weather.listeners.ItemClickListener;

import java.util.ArrayList;

/**
 * The home page's row of days: the weekday at the place and its icon. A tap opens that day.
 */
public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.DayViewHolder> {
    private final Context context;
    private final ArrayList<DataDay> days;
    private final String timezone;
    private final ItemClickListener listener;

    public DailyForecastAdapter(Context context, ArrayList<DataDay> days, String timezone, ItemClickListener listener) {
        this.context = context;
        this.days = days;
        this.timezone = timezone;
        this.listener = listener;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(context).inflate(R.layout.item_daily_forecast, parent, false));
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        DataDay day = days.get(position);
        // getTime is in seconds and is scaled to milliseconds; formatting with the place's zone
        // gives the weekday at the place, not on the device, so a day that starts on Monday there
        // reads Mon even where it is still Sunday.
        holder.dayText.setText(WeatherFormatter.formatDay(day.getTime() * 1000, timezone, "EEE"));
        holder.icon.setImageResource(WeatherFormatter.getWeatherIcon(day.getIcon()));
        // The position is read at tap time, so it stays right after items move; RecyclerView
        // reports NO_POSITION while the row is being removed.
        holder.itemView.setOnClickListener(view -> listener.onDayItemClick(view, holder.getAdapterPosition(), true));
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    static class DayViewHolder extends RecyclerView.ViewHolder {
        final TextView dayText;
        final ImageView icon;

        DayViewHolder(View view) {
            super(view);
            dayText = view.findViewById(R.id.tv_day_name);
            icon = view.findViewById(R.id.iv_day_icon);
        }
    }
}
