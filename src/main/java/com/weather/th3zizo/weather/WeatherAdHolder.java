/*
 * Only static state: every field is shared by all screens in the process and lasts as long as it
 * does, so views stored here stay referenced until replaced. Each feature class has its own
 * CopyOnWriteArrayList of listeners, and nothing in this class drops a listener unless
 * removeListener is called. Notifying iterates over a snapshot on the caller's thread, so a
 * listener may add or remove itself during a callback without a ConcurrentModificationException.
 * The time ticker has no list of its own and walks AlertFeature's.
 */
package com.weather.th3zizo.weather;

import android.view.View;

import com.weather.th3zizo.weather.listeners.WeatherUpdateListener;
import com.weather.th3zizo.weather.listeners.background.BackgroundListener;
import com.weather.th3zizo.weather.listeners.humidity.HumidityListener;
import com.weather.th3zizo.weather.listeners.temperature.TemperatureListener;
import com.weather.th3zizo.weather.listeners.time.TimeListener;
import com.weather.th3zizo.weather.listeners.wind.WindListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide state of the screens: the shared ad views, the exit and feedback settings, the minute
 * ticker, and one feature per setting whose listeners redraw when it changes.
 */
public class WeatherAdHolder {
    public static View bannerAd;
    public static View bottomAd;
    public static View nativeAd;
    public static View dailyAd;
    public static View hourlyAd;
    public static int adLoadCount;
    public static boolean showLockPrompt;
    public static Object exitConfig;
    public static String appName = "Weather";
    public static String supportEmail = "support@weather.example";
    /**
     * Final, so every caller shares this one ticker instance.
     */
    public static final TimeTicker timeTicker = new TimeTicker();

    public static class TimeTicker {
        /**
         * Walks the AlertFeature list, so only pages registered there get their clock updated on
         * each tick.
         */
        public void onTimeTick() {
            for (WeatherUpdateListener listener : AlertFeature.listeners) {
                listener.updateCurrentTime();
            }
        }
    }

    public static class TemperatureFeature {
        /**
         * Copy-on-write: each add or remove copies the list, which suits a few listeners that
         * change rarely and are notified often.
         */
        private static final List<TemperatureListener> listeners = new CopyOnWriteArrayList<>();

        public static void addListener(TemperatureListener listener) {
            // There is no duplicate check: a listener added twice is notified twice, and one
            // remove drops only its first copy.
            listeners.add(listener);
        }

        public static void removeListener(TemperatureListener listener) {
            listeners.remove(listener);
        }

        public static void notifyTemperatureChanged() {
            for (TemperatureListener listener : listeners) {
                listener.onTemperatureSettingChanged();
            }
        }
    }

    public static class WindFeature {
        private static final List<WindListener> listeners = new CopyOnWriteArrayList<>();

        public static void addListener(WindListener listener) {
            listeners.add(listener);
        }

        public static void removeListener(WindListener listener) {
            listeners.remove(listener);
        }

        public static void notifyWindSpeedChanged() {
            for (WindListener listener : listeners) {
                listener.onWindSpeedUnitChanged();
            }
        }
    }

    public static class TimeFormatFeature {
        private static final List<TimeListener> listeners = new CopyOnWriteArrayList<>();

        public static void addListener(TimeListener listener) {
            listeners.add(listener);
        }

        public static void removeListener(TimeListener listener) {
            listeners.remove(listener);
        }

        public static void notifyTimeFormatChanged() {
            for (TimeListener listener : listeners) {
                listener.onTimeFormatSettingChanged();
            }
        }

        /**
         * Uses the same list as the time format change, so both reach the same listeners.
         */
        public static void notifyDateFormatChanged() {
            for (TimeListener listener : listeners) {
                listener.onDateFormatChanged();
            }
        }
    }

    public static class HumidityFeature {
        private static final List<HumidityListener> listeners = new CopyOnWriteArrayList<>();

        public static void addListener(HumidityListener listener) {
            listeners.add(listener);
        }

        public static void removeListener(HumidityListener listener) {
            listeners.remove(listener);
        }

        /**
         * Pressure unit changes go to the humidity listeners; this class keeps no separate
         * pressure list.
         */
        public static void notifyPressureChanged() {
            for (HumidityListener listener : listeners) {
                listener.onPressureUnitChanged();
            }
        }
    }

    public static class BackgroundFeature {
        private static final List<BackgroundListener> listeners = new CopyOnWriteArrayList<>();

        public static void addListener(BackgroundListener listener) {
            listeners.add(listener);
        }

        public static void removeListener(BackgroundListener listener) {
            listeners.remove(listener);
        }

        public static void notifyBackgroundChanged() {
            for (BackgroundListener listener : listeners) {
                // Each listener gets both calls, in this order, before the next listener is
                // visited.
                listener.onBackgroundSettingChanged();
                listener.onWeatherCleared();
            }
        }
    }

    public static class AlertFeature {
        private static final List<WeatherUpdateListener> listeners = new CopyOnWriteArrayList<>();

        public static void addListener(WeatherUpdateListener listener) {
            listeners.add(listener);
        }

        public static void removeListener(WeatherUpdateListener listener) {
            listeners.remove(listener);
        }

        /**
         * The same list the time ticker walks, so a page gets both clock ticks and unit changes.
         */
        public static void notifyPrecipitationChanged() {
            for (WeatherUpdateListener listener : listeners) {
                listener.onPrecipitationUnitChanged();
            }
        }
    }
}
