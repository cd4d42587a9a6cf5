/*
 * A base fragment that gives empty bodies for the network callbacks and the weather-setting
 * listener interfaces, so a subclass overrides only the events it cares about. onCreate builds a
 * WeatherPresenter bound to this fragment and adds the fragment to the feature holders in
 * WeatherAdHolder. onDestroy removes it from the same holders, so they hold no reference to a
 * destroyed fragment. getContext is overridden to return the application-wide context from
 * AppContextHolder, and the preference readers and showToast all go through it.
 */
package com.weather.th3zizo.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weather.th3zizo.MainActivity;
import com.weather.th3zizo.activities.AppContextHolder;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.network.WeatherCallback;
import com.weather.th3zizo.network.WeatherRequestType;
import com.weather.th3zizo.weather.WeatherAdHolder;
import com.weather.th3zizo.weather.listeners.WeatherUpdateListener;
import com.weather.th3zizo.weather.listeners.background.BackgroundListener;
import com.weather.th3zizo.weather.listeners.humidity.HumidityListener;
import com.weather.th3zizo.weather.listeners.pressure.PressureListener;
import com.weather.th3zizo.weather.listeners.temperature.TemperatureListener;
import com.weather.th3zizo.weather.listeners.time.TimeListener;
import com.weather.th3zizo.weather.listeners.wind.WindListener;
import com.weather.th3zizo.weather.presenter.WeatherPresenter;

public class BaseFragment extends Fragment implements Response.ErrorListener,

        // weather callback
        WeatherCallback,


        // weather feature listeners
        TemperatureListener, WindListener,
        TimeListener, HumidityListener,
        PressureListener, BackgroundListener, WeatherUpdateListener {

    /**
     * Created in onCreate with this fragment as the presenter's callback target, so responses come
     * back through onSuccess, onFailure and onErrorResponse.
     */
    private WeatherPresenter wp;
    /**
     * Read once, when the fragment object is constructed, not when it is attached, so it holds
     * whatever MainActivity.getInstance() returned at that moment.
     */
    public MainActivity mainActivity = MainActivity.getInstance();
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the listener registrations below, so a presenter exists by the time any
        // feature event can reach this fragment.
        wp = new WeatherPresenter(this);

        // register weather features
        WeatherAdHolder.TemperatureFeature.addListener(this);
        WeatherAdHolder.WindFeature.addListener(this);
        WeatherAdHolder.TimeFormatFeature.addListener(this);
        WeatherAdHolder.HumidityFeature.addListener(this);
        WeatherAdHolder.BackgroundFeature.addListener(this);


        // alert listener
        WeatherAdHolder.AlertFeature.addListener(this);

    }


    @Override
    public void onDestroy() {
        // unregister weather features
        WeatherAdHolder.TemperatureFeature.removeListener(this);
        WeatherAdHolder.WindFeature.removeListener(this);
        WeatherAdHolder.TimeFormatFeature.removeListener(this);
        WeatherAdHolder.HumidityFeature.removeListener(this);
        WeatherAdHolder.BackgroundFeature.removeListener(this);


        // unregister alert listener
        WeatherAdHolder.AlertFeature.removeListener(this);

        // The removals run before the framework's own teardown, mirroring the additions that
        // follow super.onCreate in onCreate.
        super.onDestroy();
    }

    // weather callbacks

    @Override
    public void onSuccess(WeatherRequestType requestType, String response, String tag) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onFailure(WeatherRequestType requestType, int responseCode, String response) {

    }

    // end of weather callbacks

    @Override
    public Context getContext() {
        // Returns the application-wide context rather than the host activity, so every caller of
        // getContext() here and in subclasses gets that object, including checks such as
        // instanceof MainActivity.
        return AppContextHolder.getAppContext();
    }

    // weather features

    @Override
    public void onTemperatureSettingChanged() {
    }

    @Override
    public void onDateFormatChanged() {
    }

    @Override
    public void onBackgroundSettingChanged() {
    }

    @Override
    public void onWindSpeedUnitChanged() {
    }

    @Override
    public void onPressureUnitChanged() {
    }

    @Override
    public void onWeatherCleared() {

    }

    @Override
    public void onForecastLoaded() {
    }

    public boolean is12HourFormat() {

        // The 12-hour flag is stored as a string; Boolean.parseBoolean yields true only for "true"
        // (case ignored), so null or any other text reads as false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isBgImageHidden() {
        // Unlike the string-encoded flags above and below, this one is stored as a real boolean
        // preference.
        return PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", getContext());
    }
    public boolean isFahrenheit() {

        // Same string encoding as the 12-hour flag: only "true" (any case) means Fahrenheit, and
        // anything else, including null, means not Fahrenheit.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }

    public void showToast(String msg) {
        // Appending "" turns a null msg into the text "null" instead of handing null to makeText.
        Toast.makeText(getContext(), msg + "", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTimeFormatSettingChanged() {
    }

    @Override
    public void updateCurrentTime() {
    }

    @Override
    public void onPrecipitationUnitChanged() {
    }

    @Override
    public void onPageShown() {
    }

}
