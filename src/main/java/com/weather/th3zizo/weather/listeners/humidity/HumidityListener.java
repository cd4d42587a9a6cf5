/*
 * One callback, sent by HumidityFeature when the pressure unit changes.
 */
package com.weather.th3zizo.weather.listeners.humidity;

/**
 * Told when the pressure unit changes.
 */
public interface HumidityListener {
    void onPressureUnitChanged();
}
