/*
 * Shows the hourly forecast of one day from lists passed in through the arguments. initViews
 * copies the hour list into rows, keeps the day list in dayData, then builds a WeatherListAdapter
 * over both and gives it the moon phase of the first day. The temperature, wind unit and time
 * format callbacks each repeat that construction, because the adapter captures the unit and clock
 * settings when it is built. Those callbacks reuse the rows, dayData, time zone and offset set in
 * initViews, so initViews must have run first.
 */
package com.weather.th3zizo.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weather.th3zizo.R;
import com.weather.th3zizo.adapters.WeatherListAdapter;
import com.weather.th3zizo.helpers.ViewUtils;
import com.weather.th3zizo.models.weather.DataDay;
import com.weather.th3zizo.models.weather.DataHour;
import com.weather.th3zizo.weather.WeatherAdHolder;

import java.util.ArrayList;

public class DayHourlyFragment extends BaseFragment {


    private ArrayList<Object> rows = new ArrayList<Object>();
    /**
     * Day list from KEY_DAY; it must be non-empty and its first element a DataDay, since the moon
     * phase is read from it on every adapter build.
     */
    private ArrayList<Object> dayData = new ArrayList<Object>();
    private ArrayList<DataHour> hourlyData = new ArrayList<DataHour>();
    private WeatherListAdapter adapter;
    private String timeZone, addressName;
    private int offsetMillis = 0;

    private ListView hourList;
    private View rootView;
    private LinearLayout bannerBottom;
    private Toolbar toolbar;
    private TextView addressText, timeText;

    public DayHourlyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        // Bumps the shared static counter each time this view is inflated.
        WeatherAdHolder.adLoadCount++;
        initViews();
        return rootView;
    }

    /**
     * A null KEY_HOURLY leaves rows as it was, which is empty on first load, so initViews then
     * hides the list.
     */
    private void copyHourlyData() {
        if (hourlyData != null) {
            rows.clear();
            rows.addAll(hourlyData);
        }

    }

    /**
     * Needs rootView inflated, an AppCompatActivity host for the toolbar casts and a non-null
     * arguments bundle.
     */
    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        hourList = (ListView) rootView.findViewById(R.id.lvHour);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        updateBottomBanner();

        Bundle b = getArguments();
        hourlyData = (ArrayList<DataHour>) b.getSerializable("KEY_HOURLY");
        dayData = (ArrayList<Object>) b.getSerializable("KEY_DAY");
        // Runs right after KEY_HOURLY is read, so rows holds the hours before the adapter below is
        // built.
        copyHourlyData();

        timeZone = b.getString("KEY_TIMEZONE");
        offsetMillis = b.getInt("KEY_OFFSET");
        addressName = b.getString("KEY_ADDRESS_NAME");

        addressText.setText(addressName);
        // The header here is only the hourly title, with no date appended.
        timeText.setText(getContext().getString(R.string.title_hourly_weather));

        // Hours go in as the second argument and the day list as the third; DailyFragment instead
        // passes null for hours and its days third.
        adapter = new WeatherListAdapter(getActivity(), rows, dayData, timeZone, offsetMillis,
                WeatherAdHolder.hourlyAd, isFahrenheit(), is12HourFormat());

        // The moon phase is set before the adapter is attached to the list, so the first draw
        // already shows it.
        adapter.setMoonPhase(((DataDay) dayData.get(0)).getMoonPhase());
        hourList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // With no hours, the list is removed from the layout and the host is asked to hide its
        // main content.
        if (rows.size() == 0) {
            hourList.setVisibility(View.GONE);
            mainActivity.hideMainContent(R.drawable.bg_search_location);
        } else {
            hourList.setVisibility(View.VISIBLE);
        }
    }

    public void updateBottomBanner() {
        ViewUtils.attachAdView(bannerBottom, WeatherAdHolder.bannerAd);
    }

    @Override
    public void onTemperatureSettingChanged() {
        super.onTemperatureSettingChanged();
        // isFahrenheit() is captured at construction, so the changed unit needs a fresh adapter;
        // the moon phase must be set again on it.
        adapter = new WeatherListAdapter(getActivity(), rows, dayData, timeZone, offsetMillis,
                WeatherAdHolder.hourlyAd, isFahrenheit(), is12HourFormat());
        adapter.setMoonPhase(((DataDay) dayData.get(0)).getMoonPhase());
        hourList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }


    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        // Same rebuild as for temperature, redrawing the rows with the settings read at
        // construction.
        adapter = new WeatherListAdapter(getActivity(), rows, dayData, timeZone, offsetMillis,
                WeatherAdHolder.hourlyAd, isFahrenheit(), is12HourFormat());
        adapter.setMoonPhase(((DataDay) dayData.get(0)).getMoonPhase());
        hourList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatSettingChanged() {
        super.onTimeFormatSettingChanged();
        // is12HourFormat() is likewise captured at construction, so the new clock format takes
        // effect only through a fresh adapter.
        adapter = new WeatherListAdapter(getActivity(), rows, dayData, timeZone, offsetMillis,
                WeatherAdHolder.hourlyAd, isFahrenheit(), is12HourFormat());
        adapter.setMoonPhase(((DataDay) dayData.get(0)).getMoonPhase());
        hourList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
