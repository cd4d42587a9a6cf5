/*
 * Builds notifications from the cached weather of the first address that has it, through one post
 * method shared by an ongoing notification and a daily one. The two post under different IDs, so
 * neither replaces the other. enableDailyNotification sets a repeating alarm whose PendingIntent
 * starts NotificationService with ACTION_DAILY. disableDailyNotification rebuilds an equal
 * PendingIntent so that AlarmManager can match and cancel the alarm.
 */
package com.weather.th3zizo.helpers;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.weather.th3zizo.R;
import com.weather.th3zizo.activities.SettingActivity;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.weather.DataDay;
import com.weather.th3zizo.models.weather.WeatherEntity;
import com.weather.th3zizo.service.NotificationService;

import java.util.Calendar;

/**
 * The ongoing notification with the weather of the first place that has it cached, and the daily
 * notification of the day's forecast, posted by an alarm each morning.
 */
public class NotificationHelper {
    /**
     * The action that marks the service intent as coming from the daily alarm.
     */
    public static final String ACTION_DAILY = "com.weather.th3zizo.DAILY_NOTIFICATION";
    /**
     * The channel ID both notifications use on Android O and later.
     */
    private static final String CHANNEL = "weather";
    /**
     * Separate IDs let notify replace each notification in place and let cancel remove only one of
     * them.
     */
    private static final int ONGOING_ID = 1001;
    private static final int DAILY_ID = 1002;

    public static void showOngoingNotification(Context context) {
        post(context, ONGOING_ID, true);
    }

    public static void cancelOngoingNotification(Context context) {
        // Cancels only the ongoing notification; the daily alarm is untouched.
        manager(context).cancel(ONGOING_ID);
    }

    public static void showDailyNotification(Context context) {
        post(context, DAILY_ID, false);
    }

    /**
     * Sets the alarm that posts the day's forecast at 7:00 every day.
     */
    public static void enableDailyNotification(Context context) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 7);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        // Example: called at 8:15, 7:00 today has already passed, so the first alarm is at 7:00
        // tomorrow; called at 6:30, it fires today.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, dailyIntent(context));
    }

    /**
     * Cancelling matches on an equal PendingIntent (same service, action and request code 1), so
     * this must stay in step with dailyIntent.
     */
    public static void disableDailyNotification(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(dailyIntent(context));
    }

    private static PendingIntent dailyIntent(Context context) {
        Intent intent = new Intent(context, NotificationService.class).setAction(ACTION_DAILY);
        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent for this request code.
        // FLAG_IMMUTABLE stops whoever fires the intent from filling in its fields.
        return PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Ongoing: the place, its temperature and summary now. Daily: today's highest and lowest and
     * the day's summary. Nothing is posted while no place has cached weather.
     */
    private static void post(Context context, int id, boolean ongoing) {
        // With no cached weather, nothing is posted and any earlier notification stays as it was.
        Address address = ApplicationModules.getFirstAddressWithWeather(context);
        if (address == null) {
            return;
        }
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
        boolean fahrenheit = WeatherFormatter.isFahrenheit(context);
        String unit = fahrenheit ? "°F" : "°C";
        String title;
        String text;
        String icon;
        // The daily notification also falls back to current conditions when the daily list is
        // empty, so get(0) below never meets an empty list.
        if (ongoing || weather.getDaily().getData().isEmpty()) {
            title = address.getFormatted_address() + ": "
                    + WeatherFormatter.formatTemperature(weather.getCurrently().getTemperature(), fahrenheit) + unit;
            text = WeatherFormatter.translateSummary(weather.getCurrently().getSummary(), context);
            icon = weather.getCurrently().getIcon();
        } else {
            // Index 0 is taken as today's entry.
            DataDay today = weather.getDaily().getData().get(0);
            // Example: a high of 68°F and a low of 50°F, shown in Celsius, read as "20°C / 10°C".
            title = address.getFormatted_address() + ": " + WeatherFormatter.formatTemperature(today.getTemperatureMax(), fahrenheit)
                    + unit + " / " + WeatherFormatter.formatTemperature(today.getTemperatureMin(), fahrenheit) + unit;
            text = WeatherFormatter.translateSummary(today.getSummary(), context);
            icon = today.getIcon();
        }
        // Channels exist from Android O on. Creating a channel whose ID already exists does not
        // reset the user's settings for it, so doing it on every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager(context).createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Tapping either notification opens the settings screen.
        Intent open = new Intent(context, SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The ongoing notification can't be swiped away and stays after a tap, while a tap
        // dismisses the daily one. The notification ID also serves as the content intent's request
        // code, which keeps the two PendingIntents apart.
        manager(context).notify(id, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(WeatherFormatter.getWeatherIcon(icon))
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setContentIntent(PendingIntent.getActivity(context, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
