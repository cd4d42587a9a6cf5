/*
 * Holds five on/off choices: clock format, Fahrenheit, two kinds of notification and the lock
 * screen.
 */
package com.weather.th3zizo.models;

/**
 * The first-run settings, saved as KEY_SETTINGS.
 */
public class Settings {
    public boolean isTimeFormat12;
    public boolean isTemperatureF;
    public boolean isDailyNotification;
    public boolean isOngoingNotification;
    public boolean isLockScreen;
}
