/*
 * Three callbacks; the minute ticker calls updateCurrentTime on AlertFeature's listeners.
 */
package com.weather.th3zizo.weather.listeners;

/**
 * A weather page: its clock, precipitation unit changes and being shown.
 */
public interface WeatherUpdateListener {
    void updateCurrentTime();

    void onPrecipitationUnitChanged();

    void onPageShown();
}
