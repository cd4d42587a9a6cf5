/*
 * Keeps the callback it is built with in a final field, set once in the constructor.
 */
package com.weather.th3zizo.weather.presenter;

import com.weather.th3zizo.network.WeatherCallback;

/**
 * The presenter of a weather screen, made with the screen that gets the request callbacks.
 */
public class WeatherPresenter {
    private final WeatherCallback view;

    public WeatherPresenter(WeatherCallback view) {
        this.view = view;
    }
}
