/*
 * Robolectric tests of settings whose effects reach past the page. They cover the unit change on
 * the page, a home-screen widget and the ongoing notification, plus the lock-screen overlay and
 * the overlay-permission flow. They also cover the once-a-day news card and the daily notification
 * alarm. Every test starts with Rome, Italy saved, overlays allowed and the default time zone
 * recorded, and @After restores the zone. Overlays are found through the shadow window manager by
 * a view id they contain.
 */
package com.weather.th3zizo.custom;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weather.th3zizo.MainActivity;
import com.weather.th3zizo.R;
import com.weather.th3zizo.TestApp;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.database.Preference;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.weather.DataDay;
import com.weather.th3zizo.server.ApiServer;
import com.weather.th3zizo.service.NotificationService;
import com.weather.th3zizo.service.ServiceLockScreen;
import com.weather.th3zizo.widgets.transparent.WidgetTransparentProvider_4x2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndOverlaysTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private TimeZone zone;

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer(context);
        Preference.saveAddressList(context, Collections.singletonList(TestApp.place("Rome, Italy", 41.9, 12.5)));
        ShadowSettings.setCanDrawOverlays(true);
        // Recorded because newsCardShowsOnceADayWhenTheScreenComesOn replaces the process-wide
        // default zone.
        zone = TimeZone.getDefault();
    }

    @After
    public void stopServer() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    /** The view over other apps that holds this id, if one is shown. */
    private View overlay(int id) {
        // Views added through the window manager, which is where the lock and news overlays
        // appear.
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            // The first view that contains the id is returned, and null means no such overlay is
            // shown.
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * ButterKnife lets the next click through once its view's posted runnable runs; the card's
     * window is not a real one here, so that runnable never runs and later tests would lose their
     * clicks.
     */
    private static void enableDebouncedClicks() throws Exception {
        // The flag is static, so setting it to true by reflection affects every later click in the
        // process.
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @Test
    public void unitChangeShowsOnTheOpenPageTheWidgetAndTheOngoingNotification() {
        MainActivity activity = TestApp.launch();
        // Waits for a loaded page so that its unit labels can be read.
        TestApp.waitFor(() -> TestApp.weatherPage(activity) != null);
        // Turns on the ongoing notification so the unit change can be checked there as well.
        activity.findViewById(R.id.tg_notifi_ongoing).performClick();
        // Celsius is shown before the change.
        assertEquals("C", ((TextView) TestApp.weatherPage(activity).findViewById(R.id.tvTypeTemperature)).getText().toString());
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Registers a 4x2 transparent widget so its views can be inspected after the change.
        int widget = widgets.createWidget(WidgetTransparentProvider_4x2.class, R.layout.view_widget_transparent_4x2);

        activity.findViewById(R.id.ll_unit_settings).performClick();
        TestApp.idle(600);
        // The dialog is looked up after a short idle, under the tag "dialog".
        UnitSettingsDialog dialog = (UnitSettingsDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((ToggleButton) dialog.getView().findViewById(R.id.tg_temperature)).setChecked(true);
        // The dialog comes back after the screen was off, with the choice not yet saved.
        dialog.onResume();
        dialog.getView().findViewById(R.id.rl_distance_format).performClick();
        TestApp.idle(100);
        MaterialDialog windUnits = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Picks the wind unit at position 2, whose label ends with the distance_ms string, as
        // checked below.
        windUnits.getRecyclerView().findViewHolderForAdapterPosition(2).itemView.performClick();
        // Done applies both choices, and the widget's wind text then ends with the distance_ms
        // string.
        dialog.getView().findViewById(R.id.btn_done).performClick();
        TestApp.idle(500);
        assertTrue(((TextView) widgets.getViewFor(widget).findViewById(R.id.tv_wind)).getText().toString()
                .endsWith(context.getString(R.string.distance_ms)));

        // The cached temperature is used unconverted as Fahrenheit, so the page must show it
        // rounded, for example 71.6 as "72".
        double fahrenheit = ApplicationModules.getInstants().getWeatherData(context, "Rome, Italy").getCurrently().getTemperature();
        assertEquals("F", ((TextView) TestApp.weatherPage(activity).findViewById(R.id.tvTypeTemperature)).getText().toString());
        assertEquals(String.valueOf(Math.round(fahrenheit)), ((TextView) TestApp.weatherPage(activity).findViewById(R.id.tvTemperature)).getText().toString());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification ongoing = shadowOf(notifications).getAllNotifications().get(0);
        // The ongoing title is the place name, then formatTemperature with true, then °F.
        assertEquals("Rome, Italy: " + WeatherFormatter.formatTemperature(fahrenheit, true) + "°F",
                shadowOf(ongoing).getContentTitle().toString());
    }

    @Test
    public void lockViewComesOnScreenOffAndTurningItOffTellsTheApp() {
        MainActivity activity = TestApp.launch();
        TestApp.waitFor(() -> TestApp.weatherPage(activity) != null);
        // Tapping the lock item stores KEY_LOCK_SCREEN true and starts ServiceLockScreen, which
        // the test builds from the recorded intent.
        activity.findViewById(R.id.ll_lock_home).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(ServiceLockScreen.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(ServiceLockScreen.class, start).create().startCommand(0, 1);
        assertTrue(((ToggleButton) activity.findViewById(R.id.tg_lock_screen)).isChecked());

        // Screen-off brings up the lock overlay, whose weather text starts with the place name.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestApp.idle(100);
        View lock = overlay(R.id.tv_lock_weather);
        assertTrue(((TextView) lock.findViewById(R.id.tv_lock_weather)).getText().toString().startsWith("Rome, Italy"));

        // Turning the lock off from the overlay removes it, clears the preference and unchecks the
        // toggle in the open activity.
        lock.findViewById(R.id.tv_lock_turn_off).performClick();
        TestApp.idle(100);
        assertNull(overlay(R.id.tv_lock_weather));
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertFalse(((ToggleButton) activity.findViewById(R.id.tg_lock_screen)).isChecked());
        // A second screen-off must show no overlay now that the setting is off.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestApp.idle(100);
        assertNull(overlay(R.id.tv_lock_weather));
    }

    @Test
    public void onlyTheLockButtonsOverlayGrantTurnsTheLockScreenOn() {
        // Overlays are denied, so the app asks for the permission.
        ShadowSettings.setCanDrawOverlays(false);
        TestApp.launch();
        MainActivity activity = TestApp.launch();
        // The news prompt is read as the latest dialog after the second launch.
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.lbl_today_weather_news), prompt.getTitleView().getText().toString());
        // Accepting starts the permission screen. The grant is then switched on before the result
        // comes back, as a user granting it would do.
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        Intent newsRequest = shadowOf(activity).getNextStartedActivity();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(newsRequest, Activity.RESULT_OK, null);
        // A grant that answers the news prompt must leave the lock screen off.
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));

        ShadowSettings.setCanDrawOverlays(false);
        activity.findViewById(R.id.ll_lock_home).performClick();
        Intent lockRequest = shadowOf(activity).getNextStartedActivity();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(lockRequest, Activity.RESULT_OK, null);
        // Only the grant requested from the lock button turns KEY_LOCK_SCREEN on.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
    }

    @Test
    public void newsCardShowsOnceADayWhenTheScreenComesOn() throws Exception {
        // Current UTC hour from epoch milliseconds: 3,600,000 ms per hour, modulo 24.
        int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
        // Offset 12 - utcHour makes the local hour 12 whenever the test runs. For example, at 09
        // UTC the zone is GMT+3, and the offsets stay within GMT-11 to GMT+12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        // Rome's forecast is cached directly, so the card has weather without any activity being
        // launched.
        ApplicationModules.getInstants().saveWeatherData(context, "Rome, Italy",
                WeatherFormatter.parseWeatherEntity(ApiServer.forecast(41.9, 12.5, System.currentTimeMillis() / 1000, false)));

        // Screen-on alone, with no activity open, brings up the card.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestApp.idle(100);
        View card = overlay(R.id.tv_address_name);
        assertEquals("Rome, Italy", ((TextView) card.findViewById(R.id.tv_address_name)).getText().toString());
        card.findViewById(R.id.btn_got_it).performClick();
        assertNull(overlay(R.id.tv_address_name));
        // Must come after the card's click, which is what left debouncing disabled.
        enableDebouncedClicks();

        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestApp.idle(100);
        // A second screen-on on the same day shows no card.
        assertNull(overlay(R.id.tv_address_name));
    }

    @Test
    public void dailyNotificationSwitchSetsTheMorningAlarmThatPostsTheDay() {
        MainActivity activity = TestApp.launch();
        TestApp.waitFor(() -> TestApp.weatherPage(activity) != null);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm switch stores KEY_NOTIFICATION as the string "true" and schedules a repeating
        // alarm with a one-day interval.
        activity.findViewById(R.id.tg_alarm).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", context));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The intent saved in the alarm's PendingIntent is used to start NotificationService the
        // way the alarm would.
        Intent fire = shadowOf(alarm.operation).getSavedIntent();

        Robolectric.buildService(NotificationService.class, fire).create().startCommand(0, 1);
        DataDay today = ApplicationModules.getInstants().getWeatherData(context, "Rome, Italy").getDaily().getData().get(0);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title is the place name, then today's max and min formatted with false and labelled
        // °C, the unit left in force since no unit was changed here.
        assertEquals("Rome, Italy: " + WeatherFormatter.formatTemperature(today.getTemperatureMax(), false) + "°C / "
                        + WeatherFormatter.formatTemperature(today.getTemperatureMin(), false) + "°C",
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString());

        // Switching off stores the string "false" and cancels the alarm, so no alarm remains
        // scheduled.
        activity.findViewById(R.id.tg_alarm).performClick();
        assertEquals("false", PreferenceHelper.getStringKey("KEY_NOTIFICATION", context));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
