/*
 * Shows a list of daily forecasts that arrive through the fragment arguments. onCreateView
 * inflates the layout and runs initViews, which binds the toolbar and banner, reads the day list,
 * time zone, offset and address, copies the days into rows and hands rows to a WeatherListAdapter.
 * The adapter receives the unit and clock settings as constructor values, so each setting callback
 * builds a new adapter over the same rows, time zone and offset. An empty day list hides the list
 * and asks the host to hide its main content.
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

import com.weather.th3zizo.FeatureFlags;
import com.weather.th3zizo.R;
import com.weather.th3zizo.adapters.WeatherListAdapter;
import com.weather.th3zizo.helpers.ViewUtils;
import com.weather.th3zizo.models.weather.DataDay;
import com.weather.th3zizo.weather.WeatherAdHolder;

import java.util.ArrayList;

public class DailyFragment extends BaseFragment {


    /**
     * Backing list passed to every adapter built here; refreshRows clears it and refills it from
     * days.
     */
    private ArrayList<Object> rows = new ArrayList<Object>();
    private ArrayList<DataDay> days = new ArrayList<DataDay>();
    private WeatherListAdapter adapter;
    private String timeZone, addressName;
    private int offsetMillis = 0;

    private ListView dayList;
    private View rootView;
    private Toolbar toolbar;
    private TextView addressText;
    private LinearLayout bannerBottom;

    public DailyFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Bumps the shared static counter each time this view is inflated.
        WeatherAdHolder.adLoadCount++;
        initViews();
        return rootView;
    }

    private void refreshRows() {
        rows.clear();
        rows.addAll(days);
        if (FeatureFlags.TEST_MODE) {
        }
    }

    /**
     * Must run after rootView is inflated; it also needs the host to be an AppCompatActivity for
     * the toolbar casts and a non-null arguments bundle for the reads below.
     */
    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_daily);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        dayList = (ListView) rootView.findViewById(R.id.lvDay);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        updateBottomBanner();

        Bundle b = getArguments();
        // KEY_DAY must hold a list, because refreshRows copies it into rows with no null check.
        days = (ArrayList<DataDay>) b.getSerializable("KEY_DAY");
        offsetMillis = b.getInt("KEY_OFFSET");
        timeZone = b.getString("KEY_TIMEZONE");
        addressName = b.getString("KEY_ADDRESS_NAME");

        addressText.setText(addressName);
        // Rows are filled before the adapter is built, so the first draw already has every day.
        refreshRows();

        adapter = new WeatherListAdapter(getActivity(), null, rows, timeZone,
                offsetMillis, WeatherAdHolder.dailyAd, isFahrenheit(), is12HourFormat());
        dayList.setAdapter(adapter);

        // With no days, the list is removed from the layout and the host is asked to hide its main
        // content, passing the search-location background.
        if (rows.size() == 0) {
            dayList.setVisibility(View.GONE);
            mainActivity.hideMainContent(R.drawable.bg_search_location);
        } else {
            dayList.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

    }

    public void updateBottomBanner() {
        ViewUtils.attachAdView(bannerBottom, WeatherAdHolder.bannerAd);
    }

    @Override
    public void onTemperatureSettingChanged() {
        super.onTemperatureSettingChanged();
        // isFahrenheit() is read only at construction, so a new adapter is how the changed unit
        // reaches the rows; rows, time zone and offset are reused from initViews.
        adapter = new WeatherListAdapter(getActivity(), null, rows, timeZone,
                offsetMillis, WeatherAdHolder.dailyAd, isFahrenheit(), is12HourFormat());
        dayList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        // Rebuilds the adapter the same way, so the rows are redrawn with the settings read at
        // construction.
        adapter = new WeatherListAdapter(getActivity(), null, rows, timeZone,
                offsetMillis, WeatherAdHolder.dailyAd, isFahrenheit(), is12HourFormat());
        dayList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
