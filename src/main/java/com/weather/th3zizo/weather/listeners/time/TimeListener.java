/*
 * Two callbacks; TimeFormatFeature sends each to every registered listener.
 */
package com.weather.th3zizo.weather.listeners.time;

/**
 * Told when the time format or the date format changes.
 */
public interface TimeListener {
    void onTimeFormatSettingChanged();

    void onDateFormatChanged();
}
