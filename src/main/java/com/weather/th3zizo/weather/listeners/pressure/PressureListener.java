/*
 * A single callback with no arguments, run after a forecast loads.
 */
package com.weather.th3zizo.weather.listeners.pressure;

/**
 * Told when a forecast has been loaded.
 */
public interface PressureListener {
    void onForecastLoaded();
}
