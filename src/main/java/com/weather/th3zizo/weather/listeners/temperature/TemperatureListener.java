/*
 * One callback, sent by TemperatureFeature to each registered listener.
 */
package com.weather.th3zizo.weather.listeners.temperature;

/**
 * Told when the temperature unit changes.
 */
public interface TemperatureListener {
    void onTemperatureSettingChanged();
}
