/*
 * A single callback carrying the new state and a source string.
 */
package com.weather.th3zizo.weather.listeners;

/**
 * Told when the lock screen is switched on or off (source LOCK_HOME or LOCK_SETTINGS).
 */
public interface LockSettingsListener {
    void onLockSettingChanged(boolean enabled, String source);
}
