/*
 * Shows the weather for one saved place: it chooses between an ad page and the weather page,
 * reuses a cached forecast or requests a new one, and fills the views, lists and charts from it.
 * updateAddress is the entry point for a place; it draws cached data and calls fetchWeatherData
 * when the cache is missing or older than 30 minutes. Results arrive in onSuccess or onFailure,
 * and onSuccess hands a parsed entity to updateUI. updateUI sets the shared fields (weatherEntity,
 * currently, today, hourlyData, dailyData, timeOffset, timezone) that clicks and setting callbacks
 * reread. onCreateView must run first, since it builds rootView and every view field.
 */
package com.weather.th3zizo.fragments;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.th3zizo.R;
import com.weather.th3zizo.adapters.ChartAdapter;
import com.weather.th3zizo.adapters.DailyForecastAdapter;
import com.weather.th3zizo.adapters.HourlyForecastAdapter;
import com.weather.th3zizo.custom.RoundedValueFormatter;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.database.Preference;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.helpers.ShareHelper;
import com.weather.th3zizo.helpers.TimeFormatter;
import com.weather.th3zizo.helpers.ViewUtils;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.BarChartItem;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.Precipitation;
import com.weather.th3zizo.models.Pressure;
import com.weather.th3zizo.models.WindSpeed;
import com.weather.th3zizo.models.weather.Currently;
import com.weather.th3zizo.models.weather.DataDay;
import com.weather.th3zizo.models.weather.DataHour;
import com.weather.th3zizo.models.weather.WeatherEntity;
import com.weather.th3zizo.network.WeatherRequestType;
import com.weather.th3zizo.network.WeatherRequester;
import com.weather.th3zizo.weather.WeatherAdHolder;
import com.weather.th3zizo.weather.listeners.ItemCheckListener;
import com.weather.th3zizo.weather.listeners.ItemClickListener;
import com.weather.th3zizo.weather.listeners.WeatherUpdateListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Acts as its own refresh, click, weather-update and list-item listener, so the requester, the
 * swipe layout, the adapters and the more buttons all call back into this one instance.
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        WeatherUpdateListener, ItemCheckListener, ItemClickListener {
    /**
     * Created in onCreateView with this fragment as its listener; its results come back through
     * onSuccess and onFailure, which reset its loading flag.
     */
    private WeatherRequester weatherLoader;
    private ImageView weatherIcon;
    private ImageView precipTypeIcon;
    private ImageView rateButton;
    private ImageView shareButton;
    private RecyclerView hourlyRecycler;
    private RecyclerView dailyRecycler;
    private LineChart hourlyChart;
    private RecyclerView chartDailyRecycler;
    private SwipeRefreshLayout swipeRefresh;
    private TextView dateText;
    private TextView hourText;
    private TextView hourTypeText;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private TextView maxTempText;
    private TextView minTempText;
    private TextView rainProbabilityText;
    private TextView windText;
    /**
     * Holds the scroll listener added in updateUI so the next updateUI can remove it before adding
     * a new one; the listener added in initViews is anonymous and not kept here.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private TextView summaryText;
    private TextView humidityText;
    private TextView precipitationText;
    private TextView apparentTempText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView uvIndexText;
    private TextView pressureText;
    private TextView sunsetText;
    private TextView currentlyDetailText;
    private TextView weatherDetailText;
    private TextView chanceOfRainText;
    private TextView moonPhaseText;
    private ImageView moonPhaseIcon;
    private HourlyForecastAdapter hourlyAdapter;
    private DailyForecastAdapter dailyAdapter;
    private LinearLayout locationLayout;
    private LinearLayout currentlyDetailLayout;
    private LinearLayout weatherDetailLayout;
    /**
     * Built on the first detail tap and then reused for both the current-conditions dialog and the
     * full weather detail dialog.
     */
    private WeatherDetailDialog currentlyDetailFragment;
    private ScrollView weatherScroll;
    private ScrollView adsScroll;

    private LinearLayout nativeAdLayout, bottomAdLayout, nativeBottomAdLayout, homeWeatherLayout, adsTwoLayout;
    private RelativeLayout adsLayout;
    private View rootView;

    private Address address = new Address();
    /**
     * currently, today, hourlyData and dailyData start as empty objects, so for example
     * hourlyData.size() in onClick is 0 before the first load; updateUI replaces them.
     */
    private Currently currently = new Currently();
    private DataDay today = new DataDay();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    /**
     * Set only in updateUI, so onTimeFormatSettingChanged treats a non-null value as the sign that
     * weather has been drawn.
     */
    private String timezone;
    /**
     * Offset from UTC in milliseconds used for every time shown. updateUI parses it from the
     * entity's hour offset, so "5.5" gives 5.5 × 3,600,000 = 19,800,000, and replaces it with the
     * device offset when fromLoad is set.
     */
    private int timeOffset = 0;
    /**
     * When true, updateUI saves the entity to shared preferences and uses the device's own time
     * zone offset instead of the entity's.
     */
    private boolean fromLoad;
    /**
     * The last entity drawn; fetchWeatherData paints fresh cached data only while this is still
     * null, and the charts, day taps and detail dialog read from it.
     */
    private WeatherEntity weatherEntity;

    /**
     * Puts the place and the load flag into the arguments bundle; onCreateView reads back the
     * place, while fromLoad is set through updateAddress.
     */
    public static HomeFragment newInstance(Address address, boolean isLoad) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", isLoad);
        args.putSerializable("Address", address);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Views are found first because the add-location check below and every later method use
        // them.
        initViews();
        // Hides the add-location view once more than three places are saved, that is from the
        // fourth on; a null list counts like a short one and shows it.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3){
            mainActivity.getAddLocationView().setVisibility(View.GONE);
        }else{
            mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
        }
        // Only the place is read here; no weather is loaded until updateAddress is called.
        address = (Address) getArguments().getSerializable("Address");
        weatherLoader = new WeatherRequester(this);
        return rootView;
    }

    /**
     * Switches the page to a new place. An ad entry hides the weather page and attaches the banner
     * and native ads; any other entry with coordinates draws cached weather at once and refetches
     * when the cache is missing or older than 30 minutes. A null item leaves everything as it was.
     */
    public void updateAddress(Address item, boolean isLoad) {
        if (item != null) {
            address = item;
            fromLoad = isLoad;
            boolean isAdView = address.isAdView();
            assert mainActivity != null;
            if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3){
                mainActivity.getAddLocationView().setVisibility(View.GONE);
            }else{
                mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
            }
            // A current-location entry with no name gets the localized current-location label,
            // which then becomes the title and, in onSuccess, the name stored with the entity.
            if ((address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) && address.isCurrentAddress) {
                address.setFormatted_address(getString(R.string.txt_current_location));
            }

            mainActivity.setTitle(address.getFormatted_address());
            if (isAdView) {
                homeWeatherLayout.setVisibility(View.GONE);
                adsLayout.setVisibility(View.VISIBLE);
                ViewUtils.attachAdView(adsTwoLayout, WeatherAdHolder.bannerAd);
                ViewUtils.attachAdView(nativeAdLayout, WeatherAdHolder.nativeAd);
                // The ad page is scrolled back to the top so a newly chosen entry never opens
                // part-way down.
                adsScroll.fullScroll(View.FOCUS_UP);
            } else {
                homeWeatherLayout.setVisibility(View.VISIBLE);
                adsLayout.setVisibility(View.GONE);
                weatherScroll.fullScroll(View.FOCUS_UP);

                if (address != null && address.getGeometry() != null) {

                    // The cache is read into a local variable, so the weatherEntity field changes
                    // only through the updateUI call below.
                    WeatherEntity weatherEntity =ApplicationModules.getInstants().getWeatherData(getContext(), ApplicationModules.getAddressId(address));
                    if (weatherEntity != null) {

                        // The background is set from the cached icon before the rest of the page
                        // is drawn.
                        mainActivity.setHomeBackground(WeatherFormatter.getBackgroundResource(weatherEntity.getCurrently().getIcon()), isBgImageHidden());
                        // 1000L × 60 × 30 = 1,800,000 ms, thirty minutes. The request is only
                        // started here; the stale entry is still drawn right after, so the page
                        // shows the old values until onSuccess redraws it.
                        if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() > 1000L * 60*30) {
                            fetchWeatherData();
                        }
                        updateUI(weatherEntity);
                    }else{
                        fetchWeatherData();
                    }
                }

            }

        }
    }

    /**
     * For an ad entry this repeats the ad-page setup of updateAddress; for a weather entry it only
     * places the banner in the bottom slot.
     */
    public void showAdLayout() {
        if (address.isAdView()) {
            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            ViewUtils.attachAdView(nativeAdLayout, WeatherAdHolder.nativeAd);
            ViewUtils.attachAdView(adsTwoLayout, WeatherAdHolder.bannerAd);
            adsScroll.fullScroll(View.FOCUS_UP);
        } else {
            ViewUtils.attachAdView(bottomAdLayout, WeatherAdHolder.bannerAd);
        }
    }

    /**
     * Loads weather for the current place: cached data younger than 15 minutes is reused without a
     * request; otherwise a request starts behind a loading dialog, or, with no network, the
     * default background and a toast are shown. Returns at once without a context or coordinates.
     */
    private void fetchWeatherData() {
        if (getContext() == null || address == null || address.getGeometry() == null
                || address.getGeometry().getLocation() == null)
            return;
        double longitude = address.getGeometry().getLocation().getLng();
        double latitude = address.getGeometry().getLocation().getLat();
        DebugLog.loge("\nlatitude, longitude: "+latitude+","+longitude);
        try {
            WeatherEntity weatherDbItem = ApplicationModules.getInstants().getWeatherData(getContext(), ApplicationModules.getAddressId(address));
            // 1000L × 60 × 15 = 900,000 ms. This check also makes a pull-to-refresh within 15
            // minutes of the last save skip the network: data saved 10 minutes ago is reused, data
            // saved 20 minutes ago is requested again.
            if (weatherDbItem != null && (System.currentTimeMillis() - weatherDbItem.getUpdatedTime() < 1000L * 60*15)) {
                DebugLog.loge("\nUse data in DB - Data updated: "+ UtilsLib.getDateTime(weatherDbItem.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                // A page that already shows an entity is not redrawn from cache; only the spinner
                // and the loaded flag are reset.
                if (weatherEntity == null) {
                    updateUI(weatherDbItem);
                }
                swipeRefresh.setRefreshing(false);
                mainActivity.setDataLoaded(true);
            }else {
                if (WeatherFormatter.isNetworkAvailable(getContext())) {
                    WeatherFormatter.showLoadingDialog(getContext(), getContext().getString(R.string.alert_loading_data));
                    // Nothing is drawn here; the response is handled later in onSuccess or
                    // onFailure, both of which hide the loading dialog.
                    weatherLoader.fetchWeather(latitude, longitude, 0L);
                } else {
                    // With no network there is nothing new to draw, so the default background is
                    // shown with the toast.
                    mainActivity.setHomeBackground(R.drawable.bg1, isBgImageHidden());
                    swipeRefresh.setRefreshing(false);
                    UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));

                }
            }
        }catch (Exception e){
            swipeRefresh.setRefreshing(false);
        }

    }

    @Override
    public void onRefresh() {
        // The spinner is shown before fetching, and fetchWeatherData turns it off on every path
        // once the place has coordinates.
        swipeRefresh.setRefreshing(true);
        fetchWeatherData();
        // The loaded flag is set right away, before any network response has arrived.
        mainActivity.setDataLoaded(true);
    }

    /**
     * Looks up every view in rootView and wires the listeners, so it must run after inflation and
     * before any method that touches a view field. It also sets the starting state: weather page
     * shown, current-conditions detail link hidden, both bottom ad slots hidden.
     */
    public void initViews() {
        locationLayout = rootView.findViewById(R.id.ll_click_location);
        locationLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 mainActivity.openMyLocation();
             }
        });
        nativeAdLayout = rootView.findViewById(R.id.ll_native_home_page);
        adsTwoLayout = rootView.findViewById(R.id.ll_ads_two);
        bottomAdLayout = rootView.findViewById(R.id.ll_AdView_Botton);
        nativeBottomAdLayout = rootView.findViewById(R.id.ll_native_adview_bottom);
        homeWeatherLayout = rootView.findViewById(R.id.ll_home_weather);
        adsLayout = rootView.findViewById(R.id.ll_adsview);
        currentlyDetailLayout = rootView.findViewById(R.id.ll_detail_currently);
        weatherDetailLayout = rootView.findViewById(R.id.ll_detail_weather_detail);
        homeWeatherLayout.setVisibility(View.VISIBLE);
        currentlyDetailLayout.setVisibility(View.GONE);
        weatherDetailLayout.setVisibility(View.VISIBLE);
        hourlyChart = rootView.findViewById(R.id.line_chart_hourly);
        chartDailyRecycler = rootView.findViewById(R.id.rvChartDaily);
        currentlyDetailText = rootView.findViewById(R.id.tv_detail_currently);
        weatherDetailText = rootView.findViewById(R.id.tv_detail_weather_detail);
        chanceOfRainText = rootView.findViewById(R.id.tv_chance_of_rain);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);
        weatherScroll = rootView.findViewById(R.id.scrollWeather);
        adsScroll = rootView.findViewById(R.id.scroll_page_ads);
        assert mainActivity != null;
        hourTypeText = rootView.findViewById(R.id.tvHourType);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);
        temperatureText = rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = rootView.findViewById(R.id.tvMinTemperature);
        rainProbabilityText = rootView.findViewById(R.id.tv_rain_probability);
        windText = rootView.findViewById(R.id.tvWind);
        summaryText = rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = rootView.findViewById(R.id.ivPrecipType);
        rateButton = rootView.findViewById(R.id.iv_rate_home);
        shareButton = rootView.findViewById(R.id.iv_share_home);
        humidityText = rootView.findViewById(R.id.tvHumidity);
        precipitationText = rootView.findViewById(R.id.tvPrecipitation);
        apparentTempText = rootView.findViewById(R.id.tvWillHome);
        sunriseText = rootView.findViewById(R.id.tvSunrise);
        dewPointText = rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = rootView.findViewById(R.id.tv_uv_index);
        pressureText = rootView.findViewById(R.id.tvPressure);
        sunsetText = rootView.findViewById(R.id.tvSunset);
        weatherIcon = rootView.findViewById(R.id.ivWeatherHome);
        moonPhaseText = rootView.findViewById(R.id.tv_moon_phases);
        moonPhaseIcon = rootView.findViewById(R.id.iv_moon_phases);

        dailyRecycler = rootView.findViewById(R.id.rvDay);
        hourlyRecycler = rootView.findViewById(R.id.rvHour);

        // The two more buttons are local; onClick tells their clicks apart by view id.
        TextView moreHourButton = rootView.findViewById(R.id.llMoreHour);
        TextView moreDayButton = rootView.findViewById(R.id.llMoreDay);

        nativeBottomAdLayout.setVisibility(View.GONE);
        bottomAdLayout.setVisibility(View.GONE);
        moreHourButton.setOnClickListener(this);
        moreDayButton.setOnClickListener(this);
        hourlyRecycler.setOnClickListener(this);
        dailyRecycler.setOnClickListener(this);
        currentlyDetailText.setOnClickListener(this);
        weatherDetailText.setOnClickListener(this);

        // Both pages start scrolled to the top.
        weatherScroll.fullScroll(View.FOCUS_UP);
        adsScroll.fullScroll(View.FOCUS_UP);

        // Pull-to-refresh only while the weather page is scrolled to the top
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (weatherScroll.getScrollY() == 0)
                swipeRefresh.setEnabled(true);
            else
                swipeRefresh.setEnabled(false);
        });
        // Share and rate each forward to a single helper call with the hosting activity or
        // context.
        shareButton.setOnClickListener(view1 -> ShareHelper.shareApp(getActivity()));
        rateButton.setOnClickListener(view1 -> WeatherFormatter.rateApp(getContext()));
    }

    /**
     * Handles a finished request. For a weather request it clears the loading flag, parses the
     * body and, when parsing succeeds, stamps it with the place name and current time, draws it,
     * caches it under the place id and refreshes the widgets. Other request types only hide the
     * dialog and spinner before the base class runs.
     */
    @Override
    public void onSuccess(WeatherRequestType weatherRequestType, String weatherData, String tag) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + this.address.getFormatted_address());
        WeatherFormatter.hideLoadingDialog();

        swipeRefresh.setRefreshing(false);
        if (weatherRequestType.equals(WeatherRequestType.WEATHER_REQUEST)) {
            weatherLoader.setLoading(false);
            // A null result means the body could not be parsed; the page then keeps what it showed
            // and only the spinner and loaded flag change.
            WeatherEntity responseWeatherData = WeatherFormatter.parseWeatherEntity(weatherData);
            if (responseWeatherData != null) {
                responseWeatherData.setAddressFormatted(this.address.getFormatted_address());
                // This stamp is what the 15- and 30-minute age checks in fetchWeatherData and
                // updateAddress compare against.
                responseWeatherData.setUpdatedTime(System.currentTimeMillis());

                updateUI(responseWeatherData);
                if (this.address != null) {
                    ApplicationModules.getInstants().saveWeatherData(getContext(), ApplicationModules.getAddressId(this.address), responseWeatherData);
                }
                WeatherFormatter.refreshWidgets(getContext());
            }
            swipeRefresh.setRefreshing(false);
            mainActivity.setDataLoaded(true);
        }

        // The base class runs for every request type, after this fragment's own handling.
        super.onSuccess(weatherRequestType, weatherData, tag);
    }

    /**
     * Builds the hourly temperature list on an io thread and delivers it on the main thread, where
     * the observer draws the line chart.
     */
    public void loadHourlyTemperatures() {
        Observable<ArrayList<Integer>> tempObservable = buildHourlyTemps();

        tempObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createTempObserver());
    }

    /**
     * Emits one list with every hourly temperature as a rounded int, converted to Celsius unless
     * the unit setting is Fahrenheit. With no entity or no hours it emits an empty list, which
     * showTemperatureChart ignores.
     */
    public Observable<ArrayList<Integer>> buildHourlyTemps() {
        return Observable.create(new ObservableOnSubscribe<ArrayList<Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<Integer>> emitter) {
                int temp;
                ArrayList<Integer> data = new ArrayList<>();
                if (weatherEntity != null && !weatherEntity.getHourly().getData().isEmpty()) {
                    for (DataHour hour : weatherEntity.getHourly().getData()) {
                        // temp serves only the Fahrenheit branch, where 71.6 becomes 72; the
                        // Celsius branch converts the unrounded value first and rounds after.
                        temp = (int) Math.round(hour.getTemperature());
                        data.add(isFahrenheit() ? temp : (int) Math.round(WeatherFormatter.toCelsius(hour.getTemperature())));
                    }
                }
                // Nothing is emitted once the subscriber has disposed.
                if (!emitter.isDisposed()) {
                    emitter.onNext(data);
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Only onNext acts; errors and completion are ignored, so a failure while building the list
     * leaves the chart as it was.
     */
    public Observer<ArrayList<Integer>> createTempObserver() {
        return new Observer<ArrayList<Integer>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<Integer> data) {
                ArrayList<Integer> dataSet = new ArrayList<>();
                // Keeps at most the first 24 values: a list of 48 gives 24, a list of 10 gives all
                // 10.
                for (int i = 0; i < data.size() && i != 24; i++) {
                    dataSet.add(data.get(i));
                }
                showTemperatureChart(dataSet);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Builds one bar per forecast day from its low and high, then gives every bar the same
     * maximum. Unless Fahrenheit is set, values are converted to Celsius and cut to int, which
     * drops the fraction instead of rounding. Returns without drawing when there is no entity or
     * no days.
     */
    public void loadDailyChart() {

        if (weatherEntity == null
                || weatherEntity.getDaily() == null || weatherEntity.getDaily().getData().isEmpty())
            return;

        ArrayList<BarChartItem> items = new ArrayList<>();
        int maxHeight = 0;
        for (DataDay day : weatherEntity.getDaily().getData()) {
            double maxTemp = day.getTemperatureMax();
            double minTemp = day.getTemperatureMin();
            if (!isFahrenheit()) {
                maxTemp = (int) WeatherFormatter.toCelsius(day.getTemperatureMax());
                minTemp = (int) WeatherFormatter.toCelsius(day.getTemperatureMin());
            }
            // The bar value is the day's range: a high of 30 and a low of 18 gives 12.
            int value = (int) Math.abs(maxTemp - minTemp);
            // maxHeight ends as the widest range, so ranges 8, 12 and 5 leave it at 12.
            maxHeight = maxHeight < value ? value : maxHeight;
            items.add(new BarChartItem(value, (int) minTemp, (int) maxTemp));
        }
        // Set only after the first loop, because the widest range is known only once every day has
        // been seen; each item then stores that same value as progressMax.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).progressMax = maxHeight;
        }

        showBarChart(items);
    }

    /**
     * Replaces the daily chart list's adapter on each call; on Android 7.0 and later the list gets
     * a minimum width of 56 dp per entry of dailyData, so 7 days need 392 dp.
     */
    public void showBarChart(ArrayList<BarChartItem> data) {
        ChartAdapter adapter = new ChartAdapter(getContext(), data);
        LinearLayoutManager manager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        chartDailyRecycler.setLayoutManager(manager);
        chartDailyRecycler.setItemAnimator(new DefaultItemAnimator());
        chartDailyRecycler.setAdapter(adapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            chartDailyRecycler.setMinimumWidth(dailyData.size()*UtilsLib.convertDPtoPixel(getContext(), 56));
        }

    }

    /**
     * Recreates the daily forecast adapter from dailyData and timezone, then rebuilds the bar
     * chart, so it must run after updateUI has set those fields. Errors in this part are logged
     * and do not stop the scroll step below.
     */
    public void setupDailyList() {

        try {
            dailyAdapter
                    = new DailyForecastAdapter(getContext(), dailyData, timezone, this);
            LinearLayoutManager manager
                    = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

            dailyRecycler.setLayoutManager(manager);
            dailyRecycler.setItemAnimator(new DefaultItemAnimator());
            dailyRecycler.setAdapter(dailyAdapter);
            loadDailyChart();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dailyRecycler.setMinimumWidth(dailyData.size()*UtilsLib.convertDPtoPixel(getContext(), 56));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        try {
            final HorizontalScrollView scroll = rootView.findViewById(R.id.scroll_view7_day);
            // In right-to-left layouts the row is scrolled to its right edge; the scroll is posted
            // with a 100 ms delay so it runs after the list set above has been laid out, and any
            // failure there is ignored.
            if (isRtl()) {
                scroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            scroll.fullScroll(View.FOCUS_RIGHT);
                        } catch (Exception e) {

                        }
                    }
                }, 100L);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Recreates the hourly adapter with the current offset, unit and clock settings, then restarts
     * the hourly chart load. On Android 7.0 and later the row gets a minimum width of 70 dp per
     * hour in 12-hour mode and 50 dp otherwise, so 24 hours need 1680 dp or 1200 dp.
     */
    public void setupHourlyList() {
        try {
            hourlyAdapter
                    = new HourlyForecastAdapter(getContext(), hourlyData, timeOffset, isFahrenheit(), is12HourFormat(), this, this);
            LinearLayoutManager manager
                    = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

            hourlyRecycler.setLayoutManager(manager);
            hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
            hourlyRecycler.setAdapter(hourlyAdapter);
            loadHourlyTemperatures();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (is12HourFormat()) {
                    hourlyRecycler.setMinimumWidth(hourlyData.size()*UtilsLib.convertDPtoPixel(getContext(), 70));
                }else {
                    hourlyRecycler.setMinimumWidth(hourlyData.size()*UtilsLib.convertDPtoPixel(getContext(), 50));
                }

            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        try {
            final HorizontalScrollView scroll = rootView.findViewById(R.id.scroll_view24_hour);
            if (isRtl()) {
                scroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            scroll.fullScroll(View.FOCUS_RIGHT);
                        } catch (Exception e) {

                        }
                    }
                }, 100L);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Before Android 4.2 the direction comes from the default locale, because
     * Configuration.getLayoutDirection exists only from that version; from then on the resource
     * configuration decides.
     */
    public boolean isRtl() {
        Configuration config = getContext().getResources().getConfiguration();
        boolean value = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault())
                    == ViewCompat.LAYOUT_DIRECTION_RTL)
                value = true;
        } else {
            if (config.getLayoutDirection() == ViewCompat.LAYOUT_DIRECTION_RTL)
                value = true;
        }
        return value;
    }

    /**
     * Sets the left axis from 5 below the lowest value to 2 above the highest, working on a sorted
     * copy so the caller's list, which is the drawing order, is untouched. Values from 18 to 27
     * give a range of 13 to 29. An empty list leaves the axis as it was.
     */
    private void setAxisRange(ArrayList<Integer> entries, YAxis leftAxis) {

        ArrayList<Integer> temps = new ArrayList<>(entries);
        Collections.sort(temps);

        if (!temps.isEmpty()) {
            leftAxis.setAxisMaximum(temps.get(temps.size() - 1) + 2);
            leftAxis.setAxisMinimum(temps.get(0) - 5);
        }
    }

    /**
     * Draws the hourly line chart with touch, drag, zoom and pinch off and with no description,
     * legend, grid or visible axes. A missing chart or empty data returns before anything changes.
     */
    public void showTemperatureChart(ArrayList<Integer> data) {
        if (hourlyChart == null || data.isEmpty()) {
            return;
        }
        updateChartMargins();
        hourlyChart.getDescription().setEnabled(false);

        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);
        ArrayList<Integer> dataRevert = new ArrayList<>();
        // In right-to-left layouts the values are reversed so the first hour sits on the right,
        // matching the hourly row that setupHourlyList scrolls to its right edge in that case.
        if (isRtl()) {
            for (int i = data.size()-1; i >= 0; i--) {
                dataRevert.add(data.get(i));
            }
            updateChartData(dataRevert);
        }
        else {
            updateChartData(data);
        }

        Legend legend = hourlyChart.getLegend();
        legend.setEnabled(false);

        XAxis xAxis = hourlyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisLineColor(0);
        hourlyChart.getXAxis().setEnabled(false);
    }

    /**
     * Fits the left axis to the values, hides both axes and turns the values into entries at x =
     * 0, 1, 2 and so on. When the chart already has a data set its values are replaced in place,
     * keeping the styling; otherwise a new styled set is built. invalidate then redraws.
     */
    public void updateChartData(ArrayList<Integer> entries) {
        YAxis leftAxis = hourlyChart.getAxisLeft();
        setAxisRange(entries, leftAxis);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);
        YAxis rightAxis = hourlyChart.getAxisRight();
        rightAxis.setEnabled(false);

        ArrayList<Entry> chartEntries = new ArrayList<>();

        for (int i = 0; i < entries.size(); i++) {
            chartEntries.add(new Entry(i, entries.get(i), null));
        }

        // Both notify calls are needed: the data one recomputes the set's minimum and maximum, and
        // the chart one lets the chart recompute its bounds from them.
        if (hourlyChart.getData() != null && hourlyChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) hourlyChart.getData()
                    .getDataSetByIndex(0);
            set1.setValues(chartEntries);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        } else {
            LineDataSet set1 = new LineDataSet(chartEntries, "");
            set1.setDrawCircles(false);
            set1.setDrawFilled(true);
            set1.setColor(Color.parseColor("#ead709"));
            set1.setLineWidth(2f);
            set1.setValueTextSize(14f);
            set1.setValueTextColor(Color.WHITE);
            RoundedValueFormatter formatter = new RoundedValueFormatter(getContext());
            set1.setValueFormatter(formatter);

            // A drawable fill needs Android 4.3 or later; older devices get a plain white fill.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_white);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.WHITE);
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(false);
            hourlyChart.setData(data);
        }
        hourlyChart.invalidate();
    }

    /**
     * Sets equal left and right chart margins, 16 dp each in 12-hour mode and 7 dp otherwise; the
     * cast requires the chart's layout params to be LinearLayout params.
     */
    public void updateChartMargins() {
        LinearLayout.LayoutParams params
                = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
        if (is12HourFormat()) {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }
        hourlyChart.setLayoutParams(params);
    }

    /**
     * Copies one entity into the shared fields and every view of the weather page, returning at
     * once without a context. Order matters: timeOffset is settled before any time is formatted,
     * hourlyData and dailyData before the lists are rebuilt, and the lists before the
     * scroll-to-end step. With a null item only the fromLoad save runs.
     */
    private void updateUI(WeatherEntity item) {
        if (getContext() == null)
            return;

        if (fromLoad) {
            PreferenceHelper.saveObjectSPR(item, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        if (item != null) {
            DebugLog.loge("updateUI");
            weatherEntity = item;
            try {
                // The entity's offset is hours as text, so "-4" gives -4 × 3,600,000 = -14,400,000
                // ms; a value that is not a number keeps the previous offset.
                timeOffset = (int) (Float.parseFloat(item.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {

            }
            weatherScroll.fullScroll(View.FOCUS_UP);
            adsScroll.fullScroll(View.FOCUS_UP);
            currently = item.getCurrently();
            if (fromLoad) {
                // The home address uses the device's current time zone offset
                TimeZone tz = TimeZone.getDefault();
                int tmpTimeOffset = tz.getRawOffset();
                // Daylight saving is added only when it is in effect now: a raw offset of
                // 3,600,000 plus 3,600,000 of saving gives 7,200,000.
                if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                    tmpTimeOffset += tz.getDSTSavings();
                }
                if (timeOffset != tmpTimeOffset) {
                    timeOffset = tmpTimeOffset;
                }
                // Stored under KEY_HOME_ADDRESS_OFFSET each time the home place is drawn.
                PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", timeOffset, getContext());

            }

            int weatherId = WeatherFormatter.getWeatherIcon(currently.getIcon());
            // Any summary containing "Humid" replaces the icon chosen from the icon code with the
            // humidity image; the match is case-sensitive.
            if (currently.getSummary().contains("Humid")) {
                weatherId = R.drawable.humidity;
            }
            timezone = item.getTimezone();
            // The reading's time is in seconds, hence × 1000; the text is the weekday abbreviation
            // followed by the formatted date.
            dateText
                    .setText(TimeFormatter.formatTime(currently.getTime() * 1000, timeOffset, "EEE")+
                            " "+TimeFormatter.formatDate(currently.getTime() * 1000, timeOffset, getContext()));

            // Written from the reading's time here, then replaced by updateCurrentTime below with
            // the current clock time at the place.
            hourText
                    .setText(TimeFormatter.formatTime(currently.getTime() * 1000, timeOffset, "HH:mm"));
            summaryText
                    .setText(WeatherFormatter.translateSummary(currently.getSummary(), getContext()));

            hourlyData = item.getHourly().getData();
            if (hourlyData != null) {
                // Only indexes 0 to 23 are kept, so a list of 49 hours becomes 24 while 24 or
                // fewer stay as they are; the adapter and the more-hours screen both get this
                // trimmed list.
                if (hourlyData.size() > 24) {
                    ArrayList<DataHour> hours = new ArrayList<>();
                    for (int i = 0; i <= 23; i++) {
                        hours.add(hourlyData.get(i));
                    }
                    hourlyData = hours;
                }
            }
            dailyData = item.getDaily().getData();
            // Today is the first daily entry; its low and high feed the min and max texts and the
            // detail dialog.
            today = dailyData.get(0);

            // Sunrise and sunset of the first day use HH:mm in 24-hour mode and hh:mm a otherwise,
            // so a sunset at 18:42 shows as 18:42 or 06:42 with the locale's PM marker.
            if (!is12HourFormat()) {
                sunriseText
                        .setText(TimeFormatter.formatTime(
                                item.getDaily().getData().get(0).getSunriseTime()*1000, timeOffset, "HH:mm"));

                sunsetText
                        .setText(TimeFormatter.formatTime(
                                item.getDaily().getData().get(0).getSunsetTime()*1000, timeOffset, "HH:mm"));
            } else {

                sunriseText
                        .setText(TimeFormatter.formatTime(
                                item.getDaily().getData().get(0).getSunriseTime()*1000, timeOffset, "hh:mm a"));

                sunsetText
                        .setText(TimeFormatter.formatTime(
                                item.getDaily().getData().get(0).getSunsetTime()*1000, timeOffset, "hh:mm a"));
            }
            updateCurrentTime();
            if (isFahrenheit()) {
                //Temperature
                temperatureText
                        .setText(String.valueOf(Math.round(currently.getTemperature())));
                //Temperature min
                minTempText
                        .setText(String.valueOf(Math.round(today.getTemperatureMin())));
                //Temperature max
                maxTempText
                        .setText(String.valueOf(Math.round(today.getTemperatureMax())));
                temperatureUnitText
                        .setText("F");
            } else {
                //Temperature
                temperatureText
                        .setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(currently.getTemperature()))));
                //Temperature min
                minTempText
                        .setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(today.getTemperatureMin()))));
                //Temperature max
                maxTempText
                        .setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(today.getTemperatureMax()))));
                temperatureUnitText
                        .setText("C");
            }
            weatherIcon
                    .setImageResource(weatherId);
            // Cloud cover and humidity arrive as fractions and are shown as whole percents: 0.63
            // becomes 63%.
            cloudCoverText
                    .setText(Math.round((currently.getCloudCover() * 100.0)) + "%");
            humidityText
                    .setText(Math.round((currently.getHumidity() * 100.0))
                            + "%");
            // The moon phase is stored as text and parsed to a double; the name and the icon are
            // both chosen from that same value.
            moonPhaseText
                    .setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(item.getDaily().getData().get(0).getMoonPhase()), getContext()));
            moonPhaseIcon
                    .setImageResource(WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(item.getDaily().getData().get(0).getMoonPhase())));

            //uvIndex
            StringBuilder uvIndexValue = new StringBuilder();
            // The number is the UV index cut to an int, while the level is looked up from the
            // unrounded value, so 5.8 shows 5 with the level for 5.8.
            uvIndexValue
                    .append((int) currently.getUvIndex())
                    .append(" ");
            uvIndexValue
                    .append("(")
                    .append(WeatherFormatter.getUvIndexLevel(getContext(), currently.getUvIndex()))
                    .append(")");
            uvIndexText
                    .setText(uvIndexValue.toString());
            //chance of rain
            StringBuilder chanceOfRain = new StringBuilder();

            // The precipitation type in parentheses is added first and only when one is set; the
            // probability follows.
            if (!WeatherFormatter.isPrecipTypeEmpty(getContext(), currently.getPrecipType())) {
                chanceOfRain
                        .append("(")
                        .append(WeatherFormatter.getPrecipTypeName(getContext(), currently.getPrecipType()))
                        .append(")");
            }
            // A null probability counts as "0", and text that is not a number also ends as 0. The
            // fraction is scaled to a percent, so "0.35" gives 35 and the text reads "(type) 35%".
            try {
                String precipProbability =
                        currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability();
                chanceOfRain
                        .append(" ")
                        .append(Math.round((Float.parseFloat(precipProbability)*100)));
            }catch (NumberFormatException e) {
                chanceOfRain
                        .append(" ")
                        .append("0");
            }
            chanceOfRain
                    .append("%");
            // trim removes the leading space that remains when no type was added, leaving "35%".
            chanceOfRainText
                    .setText(chanceOfRain.toString().trim());


            rainProbabilityText
                    .setText(chanceOfRain.toString().trim());

            // Prints up to six decimals and drops trailing zeros: 0.25 prints as 0.25 and 2.0 as
            // 2.
            DecimalFormat df = new DecimalFormat("#0.######");
            if (isFahrenheit()) {
                dewPointText
                        .setText(String.valueOf(Math.round(currently.getDewPoint())));
                apparentTempText
                        .setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                dewPointText
                        .setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(currently.getDewPoint()))));
                apparentTempText
                        .setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(currently.getApparentTemperature()))));
            }
            updateWindSpeed();

            //Wind bearing
            windText
                    .setText(WeatherFormatter.getWindDirection(currently.getWindBearing(), getContext()));
            //Precip Intensity
            if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT",
                    Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationText
                        .setText(String.valueOf(df.format(WeatherFormatter.toMillimeters(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm)));
            } else {
                precipitationText
                        .setText(df.format(currently.getPrecipIntensity()) + " " + getContext().getString(R.string.unit_in));
            }

            //Pressure
            if (SharedPreference.getString(getContext(),
                    "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureText
                        .setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(currently.getPressure()))) + " " + getContext().getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(getContext(),
                    "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureText
                        .setText(String.valueOf(Math.round(WeatherFormatter.toInHg(currently.getPressure()))) + " " + getContext().getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(getContext(),
                    "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureText
                        .setText(String.valueOf(Math.round(currently.getPressure())) + " " + getContext().getString(R.string.unit_hPa));
            } else {
                pressureText
                        .setText(String.valueOf(Math.round(currently.getPressure())) + " " + getContext().getString(R.string.unit_mbar));
            }


            // The lists are rebuilt only after every field they read is set; setupHourlyList also
            // restarts the hourly line chart and setupDailyList redraws the daily bar chart.
            setupHourlyList();
            setupDailyList();
            precipTypeIcon
                    .setImageResource(weatherId);
            mainActivity.setHomeBackground(WeatherFormatter.getBackgroundResource(currently.getIcon()), isBgImageHidden());
            // The previous listener is removed before the new one is added, so repeated loads keep
            // a single listener of this kind instead of adding one per load.
            weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            scrollListener = () -> {
                if (weatherScroll.getScrollY() == 0)
                    swipeRefresh.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);
            };
            weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

            // Posted so the check runs after the summary has been laid out with its new text; the
            // detail link shows only when the summary is cut off.
            summaryText.post(() -> {
                if (WeatherFormatter.isTextEllipsized(summaryText)) {
                    currentlyDetailLayout.setVisibility(View.VISIBLE);
                }else {
                    currentlyDetailLayout.setVisibility(View.GONE);
                }
            });
            scrollHourlyToEnd();

        }

    }
    /**
     * Posted to run after the current work, once the adapter set in setupHourlyList is in place;
     * when the setting asks for it, the row jumps to its last hour, position 23 for 24 hours. Any
     * exception, such as a missing adapter, is logged.
     */
    private void scrollHourlyToEnd() {
        new Handler().post(() -> {
            if (WeatherFormatter.shouldScrollHourlyToEnd(getContext())) {
                try {
                    hourlyRecycler.scrollToPosition(hourlyRecycler.getAdapter().getItemCount() - 1);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        });
    }

    /**
     * Formats the wind speed in the chosen unit, rounded to a whole number: km/h is the default
     * when nothing is saved, m/s, knots and ft/s are converted, and any other value shows the raw
     * speed with the mi unit string. Returns at once when currently is null.
     */
    private void updateWindSpeed() {
        if (currently == null)
            return;
        StringBuilder windSpeed = new StringBuilder();
        if (SharedPreference.getString(getContext(),
                "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Kmh.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherFormatter.toKmh(currently.getWindSpeed()))));
            windSpeed.append(" ")
                    .append(getContext().getString(R.string.distance_km));

        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Ms.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherFormatter.toMetersPerSecond(currently.getWindSpeed()))));
            windSpeed.append(" ")
                    .append(getContext().getString(R.string.distance_ms));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Knot.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherFormatter.toKnots(currently.getWindSpeed()))));
            windSpeed.append(" ")
                    .append(getContext().getString(R.string.distance_knot));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Fts.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherFormatter.toFeetPerSecond(currently.getWindSpeed()))));
            windSpeed.append(" ")
                    .append(getContext().getString(R.string.distance_fts));
        } else {
            windSpeed.append(String.valueOf(Math.round(currently.getWindSpeed())));
            windSpeed.append(" ")
                    .append(getContext().getString(R.string.distance_mi));
        }

        rainProbabilityText.setText(windSpeed.toString());
    }

    /**
     * Rewrites the temperature texts from currently and today in the new unit and rebuilds both
     * lists, which also redraws both charts in that unit.
     */
    @Override
    public void onTemperatureSettingChanged() {
        super.onTemperatureSettingChanged();

        if (isFahrenheit()) {
            apparentTempText
                    .setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            temperatureText
                    .setText(String.valueOf(Math.round(currently.getTemperature())));
            minTempText
                    .setText(String.valueOf(Math.round(today.getTemperatureMin())));
            maxTempText
                    .setText(String.valueOf(Math.round(today.getTemperatureMax())));
            temperatureUnitText
                    .setText("F");
            dewPointText
                    .setText(String.valueOf(Math.round(currently.getDewPoint())));

        } else {
            dewPointText
                    .setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(currently.getDewPoint()))));
            apparentTempText
                    .setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(currently.getApparentTemperature()))));
            minTempText
                    .setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(today.getTemperatureMin()))));
            maxTempText
                    .setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(today.getTemperatureMax()))));
            temperatureUnitText
                    .setText("C");

            temperatureText
                    .setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(currently.getTemperature()))));

        }

        setupHourlyList();
        setupDailyList();
    }

    /**
     * Rewrites only the precipitation text, with the same rule as updateUI: mm is converted,
     * anything else is shown as inches.
     */
    @Override
    public void onPrecipitationUnitChanged() {
        super.onPrecipitationUnitChanged();

        DecimalFormat df = new DecimalFormat("#0.######");
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT",
                Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            precipitationText
                    .setText(String.valueOf(df.format(WeatherFormatter.toMillimeters(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm)));

        } else {
            precipitationText
                    .setText(df.format(currently.getPrecipIntensity()) + " " + getContext().getString(R.string.unit_in));

        }
    }

    /**
     * Rewrites only the pressure text, with the same four-way choice and mbar default as updateUI.
     */
    @Override
    public void onPressureUnitChanged() {
        super.onPressureUnitChanged();
        //Pressure
        if (SharedPreference.getString(getContext(),
                "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
            pressureText
                    .setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(currently.getPressure()))) + " " + getContext().getString(R.string.unit_mmHg));

        } else if (SharedPreference.getString(getContext(),
                "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
            pressureText
                    .setText(String.valueOf(Math.round(WeatherFormatter.toInHg(currently.getPressure()))) + " " + getContext().getString(R.string.unit_inHg));

        } else if (SharedPreference.getString(getContext(),
                "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
            pressureText
                    .setText(String.valueOf(Math.round(currently.getPressure())) + " " + getContext().getString(R.string.unit_hPa));

        } else {
            pressureText
                    .setText(String.valueOf(Math.round(currently.getPressure())) + " " + getContext().getString(R.string.unit_mbar));

        }
    }

    /**
     * Restores the background from the icon of currently when it is set, otherwise from the
     * default image.
     */
    @Override
    public void onWeatherCleared() {
        super.onWeatherCleared();
        if (currently != null) {
            mainActivity.setHomeBackground(WeatherFormatter.getBackgroundResource(currently.getIcon()), isBgImageHidden());

        } else {
            mainActivity.setHomeBackground(R.drawable.bg1, isBgImageHidden());
        }
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        updateWindSpeed();
    }

    /**
     * Does nothing until weather has been drawn, since timezone is set only in updateUI; then
     * redraws sunrise, sunset, the clock and the hourly list in the new format.
     */
    @Override
    public void onTimeFormatSettingChanged() {
        super.onTimeFormatSettingChanged();
        if (timezone != null) {
            if (!is12HourFormat()) {
                sunriseText
                        .setText(TimeFormatter.formatTime(
                                weatherEntity.getDaily().getData().get(0).getSunriseTime()*1000, timeOffset, "HH:mm"));

                sunsetText
                        .setText(TimeFormatter.formatTime(
                                weatherEntity.getDaily().getData().get(0).getSunsetTime()*1000, timeOffset, "HH:mm"));
            } else {

                sunriseText
                        .setText(TimeFormatter.formatTime(
                                weatherEntity.getDaily().getData().get(0).getSunriseTime()*1000, timeOffset, "hh:mm a"));

                sunsetText
                        .setText(TimeFormatter.formatTime(
                                weatherEntity.getDaily().getData().get(0).getSunsetTime()*1000, timeOffset, "hh:mm a"));
            }
            updateCurrentTime();
            setupHourlyList();
        }
    }

    /**
     * Redraws the date line from the current date at the place, not from the reading's time as
     * updateUI does.
     */
    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
        dateText
                .setText(TimeFormatter.formatCurrentDate(getContext(), timeOffset));
    }

    /**
     * For a failed weather request this clears the loading flag, resets the background for every
     * error code except -101, and shows the message as a toast when it is not empty. Other request
     * types only hide the dialog and spinner; the base class runs for every type.
     */
    @Override
    public void onFailure(WeatherRequestType weatherRequestType, int error, String errorMessage) {

        WeatherFormatter.hideLoadingDialog();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (weatherRequestType.equals(WeatherRequestType.WEATHER_REQUEST)) {
            weatherLoader.setLoading(false);
            mainActivity.setDataLoaded(true);

            if (error != -101) {
                mainActivity.setHomeBackground(R.drawable.bg1, isBgImageHidden());
            }
            swipeRefresh.setRefreshing(false);
            if (!errorMessage.isEmpty()) {
                showToast(errorMessage);
            }
        }
        super.onFailure(weatherRequestType, error, errorMessage);
    }

    /**
     * A Volley error resets the background to the default image and stops the spinner after the
     * base class has handled it.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);

        mainActivity.setHomeBackground(R.drawable.bg1, isBgImageHidden());
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Opens the full daily or hourly screen with the page's data in a bundle, or one of the two
     * detail dialogs, chosen by the clicked view's id. Both full screens open only once hourlyData
     * is non-empty, that is after weather has been drawn.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.llMoreDay:
                if (hourlyData.size() != 0) {
                    mainActivity.dailyFragment = new DailyFragment();
                    bundle = new Bundle();
                    // The daily screen gets all forecast days plus the offset and time zone needed
                    // to format their times, and the place name for its title.
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timeOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.dailyFragment.setArguments(bundle);

                    // The drawer is locked closed before the pushed screen is shown.
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.dailyFragment, true);
                }

                break;
            case R.id.llMoreHour:
                if (hourlyData.size() != 0) {
                    mainActivity.dayHourlyFragment = new DayHourlyFragment();
                    bundle = new Bundle();
                    // hourlyData here holds at most 24 hours, as trimmed by updateUI.
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timeOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.dayHourlyFragment.setArguments(bundle);

                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                    mainActivity.showFragment(mainActivity.dayHourlyFragment, true);
                }

                break;
            case R.id.tv_detail_currently:
                // The same dialog object serves both detail taps and is created only once.
                if (currentlyDetailFragment == null) {
                    currentlyDetailFragment = new WeatherDetailDialog();
                }
                currentlyDetailFragment.showCurrentlyDialog(getContext(),currently,
                        timeOffset, today);
                break;
            case R.id.tv_detail_weather_detail:
                if (currentlyDetailFragment == null) {
                    currentlyDetailFragment = new WeatherDetailDialog();
                }
                currentlyDetailFragment.showWeatherDetailDialog(getContext(), weatherEntity, currently,
                        timeOffset);
                break;

        }

    }

    @Override
    public void onPageShown() {
        super.onPageShown();
    }

    @Override
    public void onRowChecked(View v, boolean isChecked) {

    }

    /**
     * Opens the hourly screen for the tapped day with the place name, time zone, coordinates and
     * the day's time, flagging current-location places through setUseCurrentAddress. Nothing opens
     * before weather is drawn, and any exception, such as a place without coordinates, is logged.
     */
    @Override
    public void onDayItemClick(View v, int position, boolean isClick) {

        switch (v.getId()) {
            case R.id.rl_day_of_week:
                try {
                    if (weatherEntity != null) {
                        String addressName = address.getFormatted_address();
                        double lati = address.getGeometry().getLocation().getLat();
                        double longi = address.getGeometry().getLocation().getLng();
                        // position indexes the entity's daily list, the same list object that
                        // dailyData refers to and the daily adapter shows.
                        long time = weatherEntity.getDaily().getData().get(position).getTime();
                        mainActivity.hourlyFragment = HourlyFragment.newInstance(addressName, timezone, lati, longi, time);
                        if (address.isCurrentAddress) {
                            mainActivity.hourlyFragment.setUseCurrentAddress(true);
                        }
                        mainActivity.hourlyFragment.setDay(weatherEntity.getDaily().getData().get(position));

                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                        mainActivity.showFragment(mainActivity.hourlyFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                break;
        }
    }

    @Override
    public void onRowAction(View v, int position) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Writes the current clock time at the place using timeOffset: HH:mm with an empty marker in
     * 24-hour mode, or hh:mm with the AM/PM marker in its own view in 12-hour mode. Errors are
     * only logged.
     */
    @Override
    public void updateCurrentTime() {
        try {
            if (!is12HourFormat()) {
                hourText.setText(TimeFormatter.formatCurrentTime(timeOffset,"HH:mm"));
                hourTypeText.setText("");
            } else {
                hourText.setText(TimeFormatter.formatCurrentTime(timeOffset,"hh:mm"));
                hourTypeText.setText(TimeFormatter.formatCurrentTime(timeOffset,"a"));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
