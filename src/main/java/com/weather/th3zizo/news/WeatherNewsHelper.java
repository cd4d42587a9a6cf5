/*
 * Keeps the weather-news screen's state in shared preferences: whether the feature is on, the date
 * it was last shown, and how often the turn-off description was counted. shouldShowWeatherNews
 * combines the on switch, the time of day and the stored date, and markWeatherNewsShownToday
 * writes that date in the same dd/MM/yyyy form, so the screen appears at most once a day. Changing
 * the on switch posts an EventBus event. A static screen on/off receiver is registered and later
 * unregistered through the same static field.
 */
package com.weather.th3zizo.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.models.Event;

import org.greenrobot.eventbus.EventBus;

/**
 * Helper class for managing Weather News Screen logic
 */
public class WeatherNewsHelper {

  // Kept so that the registered instance can be unregistered later
  private static ScreenStateReceiver screenStateReceiver;

  /**
   * True only when enabled (default true), the hour is 5 or later and today's date differs from
   * the stored one; e.g. at 04:59 it is false, and at 05:00 it is true unless the date was already
   * marked today.
   */
  public static boolean shouldShowWeatherNews(Context context) {
    return SharedPreference.getBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", true)
        && Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH")) >= 5
        && !SharedPreference.getString(context, "com.utilityFLAG_SHOW_WEATHER_NEWS", "")
        .equals(UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy"));
  }

  
  public static void markWeatherNewsShownToday(Context context) {
    String today = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy");
    SharedPreference.setString(context, "com.utilityFLAG_SHOW_WEATHER_NEWS", today);
  }

  
  /**
   * Each call adds one; after ten calls canShowTurnOffDescription returns false, since 10 < 10
   * fails.
   */
  public static void incrementTurnOffCount(Context context) {
    int count = PreferenceHelper.getInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 0);
    PreferenceHelper.setInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", count + 1);
  }

  
  public static boolean canShowTurnOffDescription(Context context) {
    int count = PreferenceHelper.getInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 0);
    return count < 10;
  }

  
  /**
   * The event lets EventBus subscribers react to the new state without polling the preference.
   */
  public static void setWeatherNewsEnabled(Context context, boolean enabled) {
    SharedPreference.setBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", enabled);
    
    // Post status change event
    EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
  }

  
  public static boolean isWeatherNewsEnabled(Context context) {
    return SharedPreference.getBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", true);
  }

  
  public static void registerScreenStateReceiver(Context context) {
    try {
      IntentFilter screenStateFilter = new IntentFilter();
      screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
      screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
      // The static field holds the instance that unregisterScreenStateReceiver removes, so
      // register must run before unregister can do anything.
      screenStateReceiver = new ScreenStateReceiver();
      context.registerReceiver(screenStateReceiver, screenStateFilter);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  
  public static void unregisterScreenStateReceiver(Context context) {
    try {
      if (screenStateReceiver != null) {
        context.unregisterReceiver(screenStateReceiver);
        // Cleared so a repeated unregister call is skipped by the null check.
        screenStateReceiver = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
