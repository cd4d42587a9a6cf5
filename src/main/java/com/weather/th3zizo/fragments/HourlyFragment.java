/*
 * Shows the hourly forecast for one place and day, taken from a local cache or fetched over the
 * network. newInstance packs the address, time zone, coordinates and the day's time into
 * arguments, and onCreate unpacks them and creates the WeatherRequester. onCreateView builds the
 * views and calls loadWeather only when an address was given. loadWeather shows a cached entity at
 * once or starts a request whose reply arrives in onSuccess, which parses it, shows it and caches
 * it under the same location key rule. showWeather turns the entity's offset into milliseconds,
 * fills hourlyData and rebuilds the adapter, and the loading flag lets updateBottomBanner add a
 * second banner only after a load ends with no hours.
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

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.th3zizo.R;
import com.weather.th3zizo.adapters.WeatherListAdapter;
import com.weather.th3zizo.helpers.TimeFormatter;
import com.weather.th3zizo.helpers.ViewUtils;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.models.weather.DataDay;
import com.weather.th3zizo.models.weather.DataHour;
import com.weather.th3zizo.models.weather.WeatherEntity;
import com.weather.th3zizo.network.WeatherRequestType;
import com.weather.th3zizo.network.WeatherRequester;
import com.weather.th3zizo.weather.WeatherAdHolder;

import java.util.ArrayList;
import java.util.List;

public class HourlyFragment extends BaseFragment {

    /**
     * The day's time in seconds; it is multiplied by 1000 wherever it is formatted and is the
     * cache lookup time in loadWeather.
     */
    private long time;
    private double latitude;
    private double longitude;
    /**
     * Stays true until an entity is shown or a response arrives; updateBottomBanner checks it so
     * the empty-state banner never appears mid-load.
     */
    private boolean loading = true;
    private DataDay day; // Day whose moon phase is passed to the adapter
    private String addressName, timeZone;
    private ArrayList<Object> hourlyData = new ArrayList<Object>();
    private WeatherRequester weatherLoader;
    private View rootView;
    private LinearLayout bannerBottom, bannerEmpty;
    private Toolbar toolbar;
    private TextView addressText, timeText;
    private ListView hourList;
    private View progressBar;
    /**
     * Set once showWeather has rewritten the header with the real offset, so later calls leave the
     * header alone.
     */
    private boolean timeHeaderSet = false;
    /**
     * Offset in milliseconds; it is 0 until showWeather parses the entity's offset, so the first
     * header from initViews is formatted with no shift.
     */
    private int offsetMillis = 0;
    private WeatherListAdapter adapter;
    /**
     * When true, the cache is read and written under the fixed current-place key instead of the
     * coordinates.
     */
    private boolean useCurrentAddress = false;

    public HourlyFragment() {
    }


    public void setUseCurrentAddress(boolean useCurrentAddress) {
        this.useCurrentAddress = useCurrentAddress;
    }

    /**
     * Optional; when it is null, showWeather builds the adapter without a moon phase, and it is
     * only read when showWeather runs.
     */
    public void setDay(DataDay day) {
        this.day = day;
    }

    /**
     * The address name is the key onCreate checks; without it no values are unpacked, no loader is
     * created and onCreateView falls back to the base view.
     */
    public static HourlyFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time) {
        HourlyFragment fragment = new HourlyFragment();
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);
        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("address_name")) {
            addressName = args.getString("address_name");
            timeZone = args.getString("timeZone");

            latitude = args.getDouble("latitude");
            longitude = args.getDouble("longitude");
            time = args.getLong("time");
            // Created only in this branch, which is the only place addressName is set, so
            // loadWeather, reached only when addressName is non-null, finds the loader in place.
            weatherLoader = new WeatherRequester(this);
            DebugLog.loge("address_name: " + addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With no address there is nothing to load, so the base class builds the view.
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            initViews();
            // loadWeather needs the views from initViews, since it hides progressBar and may call
            // showWeather at once.
            loadWeather();
            return rootView;
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        hourList = (ListView) rootView.findViewById(R.id.lvHour);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        bannerEmpty = (LinearLayout) rootView.findViewById(R.id.ll_banner_empty);

        // Runs while loading is still true, so only the bottom banner is attached here.
        updateBottomBanner();

        progressBar.setVisibility(View.VISIBLE);
        addressText.setText(addressName);

        // Provisional header: offsetMillis is still 0, so the time shows unshifted until
        // showWeather replaces it.
        timeText.setText(getContext().getString(R.string.title_hourly_weather) + " "
                + TimeFormatter.formatTime(time * 1000, offsetMillis, WeatherFormatter.getTimePattern(getContext())));

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    public void loadWeather() {
        // Cache key, e.g. latitude 30.05 and longitude 31.23 give "30.05,31.23"; the day of the
        // current place is kept under "CurrentAddress", as onSuccess saves it.
        String locationKey = useCurrentAddress ? "CurrentAddress" : latitude + "," + longitude;
        // A hit is shown at once and skips the network; a miss either fetches or, when offline,
        // shows a toast and stops the spinner, leaving loading true and the list empty.
        WeatherEntity en = ApplicationModules.getInstants().getHourlyWeatherData(getContext(), time, locationKey);
        if (en != null) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            showWeather(en);
        } else {
            if (!UtilsLib.isNetworkConnect(getContext())) {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
            } else {
                // The result comes back through onSuccess or onFailure.
                weatherLoader.fetchHourlyWeather(latitude, longitude, time);
            }

        }
    }

    public void updateBottomBanner() {
        ViewUtils.attachAdView(bannerBottom, WeatherAdHolder.bannerAd);
        // The empty-state banner needs both a finished load and no hours; otherwise only the
        // bottom banner is attached.
        if (!loading && hourlyData.isEmpty()) {
            ViewUtils.attachAdView(bannerEmpty, WeatherAdHolder.bannerAd);
        }
    }

    /**
     * A null list leaves the previous hours in place instead of clearing them.
     */
    private void setHourlyData(List<DataHour> data) {
        if (data != null) {
            hourlyData.clear();
            hourlyData.addAll(data);
        }
    }

    public void showWeather(WeatherEntity en) {
        loading = false;

        if (en != null) {

            // For example an offset of "5.5" gives 5.5 × 3,600,000 = 19,800,000 ms, while a
            // NumberFormatException keeps the previous offsetMillis.
            try {
                // Offset is given in hours; convert to milliseconds
                offsetMillis = (int) (Float.parseFloat(en.getOffset()) * 60 * 60 * 1000);

            } catch (NumberFormatException e) {

            }

            // Only the first entity shown rewrites the header, now with the parsed offset.
            if (!timeHeaderSet) {
                timeText.setText(getContext().getString(R.string.title_hourly_weather) + " "
                        + TimeFormatter.formatTimeWithContext(time * 1000, offsetMillis, getContext()));
                timeHeaderSet = true;
            }

            setHourlyData(en.getHourly().getData());
            timeZone = en.getTimezone();

            // Built fresh on each call so the current unit and clock settings are captured; the
            // hour list goes in with no day list.
            adapter = new WeatherListAdapter(getActivity(), hourlyData, null, en.getTimezone(),
                    offsetMillis, WeatherAdHolder.hourlyAd, isFahrenheit(), is12HourFormat());

            if (day != null) {
                adapter.setMoonPhase(day.getMoonPhase());
            }

            hourList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // An empty result hides the list, asks the host to hide its main content and reruns
            // updateBottomBanner, which now adds the empty-state banner because loading is false.
            if (hourlyData.size() == 0) {
                hourList.setVisibility(View.GONE);
                mainActivity.hideMainContent(R.drawable.bg_search_location);
                updateBottomBanner();

            } else {
                hourList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSuccess(WeatherRequestType requestType, String response, String tag) {
        super.onSuccess(requestType, response, tag);

        // The spinner is hidden and loading cleared for every request type, before the type check.
        progressBar.setVisibility(View.GONE);
        loading = false;

        if (requestType.equals(WeatherRequestType.WEATHER_REQUEST_HOURLY)) {
            // Clears the requester's loading flag once the hourly reply is in.
            weatherLoader.setLoading(false);

            WeatherEntity en = WeatherFormatter.parseWeatherEntity(response);

            if (en != null) {

                try {
                    // Entities without a current block are neither shown nor cached.
                    if (en.getCurrently() != null) {
                        showWeather(en);
                        // Same key rule as loadWeather; the entry is saved under the request tag.
                        String locationKey = latitude+","+longitude;
                        if(useCurrentAddress){
                            locationKey ="CurrentAddress";
                        }
                        ApplicationModules.getInstants().saveHourlyWeatherData(getContext(), tag, locationKey, en);

                    }
                } catch (Exception e) {
                    // Any exception from showing or saving is only logged; the spinner is already
                    // hidden.
                    DebugLog.loge(e);
                }
            }
        }

    }

    @Override
    public void onFailure(WeatherRequestType requestType, int errorCode, String errorMsg) {
        super.onFailure(requestType, errorCode, errorMsg);
        // Only the spinner is hidden; the loading flag is left as it was and no message is shown.
        progressBar.setVisibility(View.GONE);
    }

}
