package com.weather.th3zizo.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.a.a.p;
import com.a.a.u;
import com.weather.th3zizo.MainActivity;
import com.weather.th3zizo.activities.AppContextHolder;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.network.WeatherCallback;
import com.weather.th3zizo.network.WeatherRequestType;
import com.weather.th3zizo.weather.WeatherAdHolder;
import com.weather.th3zizo.weather.listeners.background.BackgroundListener;
import com.weather.th3zizo.weather.listeners.humidity.HumidityListener;
import com.weather.th3zizo.weather.listeners.pressure.PressureListener;
import com.weather.th3zizo.weather.listeners.temperature.TemperatureListener;
import com.weather.th3zizo.weather.listeners.time.TimeListener;
import com.weather.th3zizo.weather.listeners.wind.WindListener;
import com.weather.th3zizo.weather.presenter.WeatherPresenter;

/**
 * Base for fragments that get weather and setting-change callbacks. Every callback is an empty
 * default, so subclasses override only what they use.
 */
public class BaseFragment extends android.support.v4.app.i implements p.a_2,

        // weather callback
        WeatherCallback,


        // weather feature listeners
        TemperatureListener, WindListener,
        TimeListener, HumidityListener,
        PressureListener, BackgroundListener {

    private WeatherPresenter wp;
    /**
     * Captured once, when the fragment object is constructed.
     */
    public MainActivity mainActivity = MainActivity.getInstance();
    @Override
    public void a(Activity activity) {
        super.a(activity);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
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
    public void x() {
        // unregister weather features
        WeatherAdHolder.TemperatureFeature.removeListener(this);
        WeatherAdHolder.WindFeature.removeListener(this);
        WeatherAdHolder.TimeFormatFeature.removeListener(this);
        WeatherAdHolder.HumidityFeature.removeListener(this);


        // unregister alert listener
        WeatherAdHolder.AlertFeature.removeListener(this);

        super.x();
    }

    // weather callbacks

    @Override
    public void onSuccess(WeatherRequestType requestType, String response, String gpsLastResponse) {

    }

    @Override
    public void a(u volleyError) {

    }

    @Override
    public void onFailure(WeatherRequestType requestType, int responseCode, String response) {

    }

    // end of weather callbacks

    @Override
    public Context k() {
        // Ignores the fragment's own attach state and always returns the context held by
        // AppContextHolder.
        return AppContextHolder.getAppContext();
    }

    // weather features

    @Override
    public void onTemperatureSettingChanged() {
    }

    @Override
    public void onLocationChanged() {
    }

    @Override
    public void onBackgroundSettingChanged() {
    }

    @Override
    public void onSettingsLoaded() {
    }

    @Override
    public void onWeatherUpdated() {
    }

    @Override
    public void onWeatherCleared() {

    }

    @Override
    public void onForecastLoaded() {
    }

    public boolean is12HourFormat() {

        // Stored as text: "true" in any letter case gives true. Null or any other text, e.g.
        // "yes", gives false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", k()));
    }

    public boolean isBgImageHidden() {
        // Unlike the time and temperature keys, this one is stored as a boolean.
        return PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", k());
    }
    public boolean isFahrenheit() {

        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", k()));
    }

    public void showToast(String msg) {
        // Appending "" turns a null msg into the text "null" instead of throwing.
        Toast.makeText(MainActivity.getInstance(), msg + "", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTimeFormatSettingChanged() {
    }

}
