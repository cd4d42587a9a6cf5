/*
 * One callback, sent by WindFeature to each registered listener.
 */
package com.weather.th3zizo.weather.listeners.wind;

/**
 * Told when the wind speed unit changes.
 */
public interface WindListener {
    void onWindSpeedUnitChanged();
}
