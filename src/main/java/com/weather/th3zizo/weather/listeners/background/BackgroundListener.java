/*
 * notifyBackgroundChanged calls both methods, in this order, on each listener.
 */
package com.weather.th3zizo.weather.listeners.background;

/**
 * Told when the background image is hidden or shown again.
 */
public interface BackgroundListener {
    void onBackgroundSettingChanged();

    void onWeatherCleared();
}
