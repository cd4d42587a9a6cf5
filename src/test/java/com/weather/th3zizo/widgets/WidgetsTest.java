/*
 * Creates home-screen widgets through ShadowAppWidgetManager and reads their rendered views.
 * Before each test, Rome and Oslo are saved and both forecasts are cached from the local server,
 * so widgets can draw without fetching. Tests tap widget views, start WidgetService by hand and
 * drive the hourly and daily RemoteViewsFactory directly. Temperatures are compared through
 * celsius(), which recomputes from the same cache the widgets read.
 */
package com.weather.th3zizo.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.weather.th3zizo.MainActivity;
import com.weather.th3zizo.R;
import com.weather.th3zizo.TestApp;
import com.weather.th3zizo.activities.SettingActivity;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.database.Preference;
import com.weather.th3zizo.helpers.TimeFormatter;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.weather.WeatherEntity;
import com.weather.th3zizo.server.ApiServer;
import com.weather.th3zizo.service.WidgetService;
import com.weather.th3zizo.widgets.hourly.WidgetDailyService;
import com.weather.th3zizo.widgets.hourly.WidgetHourlyService;
import com.weather.th3zizo.widgets.hourly.WidgetProvider_4x4;
import com.weather.th3zizo.widgets.transparent.WidgetTransparentProvider_4x2;
import com.weather.th3zizo.widgets.transparent.WidgetTransparentProvider_5x1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    /**
     * Kept so teardown can undo the zone change made in the first test.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ApiServer server;

    @Before
    public void savePlaces() throws Exception {
        server = TestApp.startServer(context);
        Preference.saveAddressList(context, Arrays.asList(TestApp.place("Rome, Italy", 41.9, 12.5), TestApp.place("Oslo, Norway", 59.9, 10.8)));
        // Filling the cache before any widget exists means the first draw already has data.
        TestApp.cacheForecast(context, "Rome, Italy", 41.9, 12.5);
        TestApp.cacheForecast(context, "Oslo, Norway", 59.9, 10.8);
    }

    @After
    public void stopServer() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    private String celsius(String place) {
        double fahrenheit = ApplicationModules.getInstants().getWeatherData(context, place).getCurrently().getTemperature();
        // Treats the cached value as Fahrenheit: it is rounded, converted, then rounded again, for
        // example 71.6 → 72 → 22.2 → "22". This is the text the widgets must show.
        return String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(fahrenheit))));
    }

    private int create(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        int widgetId = widgets.createWidget(provider, layout);
        // Lets the update work run before the widget's views are read.
        TestApp.idle(100);
        return widgetId;
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private void click(int widgetId, int viewId) {
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        TestApp.idle(100);
    }

    @Test
    public void widgetsShowTheCachedWeatherOfTheirPlace() {
        // The phone is on the day before Rome's.
        String romeZone = ApplicationModules.getInstants().getWeatherData(context, "Rome, Italy").getTimezone();
        // Rome's current hour, used as the size of the device zone's negative offset; for example,
        // hour 2 gives GMT-2.
        int romeHour = Integer.parseInt(WeatherFormatter.formatDay(System.currentTimeMillis(), romeZone, "H"));
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-" + romeHour));
        int transparent = create(WidgetTransparentProvider_4x2.class, R.layout.view_widget_transparent_4x2);
        assertEquals("Rome, Italy", text(transparent, R.id.tv_address_name));
        assertEquals(celsius("Rome, Italy"), text(transparent, R.id.tv_temp));
        // The day label starts with Rome's weekday and a comma, not the device's.
        assertTrue(text(transparent, R.id.tv_widget_day).startsWith(WeatherFormatter.formatDay(System.currentTimeMillis(), romeZone, "EEE") + ", "));

        int hourly = create(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        assertEquals("Rome, Italy", text(hourly, R.id.tv_widget_address_name));
        assertEquals(celsius("Rome, Italy"), text(hourly, R.id.tv_widget_temperature));
    }

    @Test
    public void aWidgetWithNoPlaceShowsItsOwnLayout() {
        // With no saved places, the one-row widget shows the not-found text and its layout has no
        // tv_wind view at all.
        Preference.saveAddressList(context, new ArrayList<>());
        int oneRow = create(WidgetTransparentProvider_5x1.class, R.layout.view_widget_transparent_5x1);
        assertEquals(context.getString(R.string.lbl_location_not_found), text(oneRow, R.id.tv_address_name));
        assertNull(widgets.getViewFor(oneRow).findViewById(R.id.tv_wind));
    }

    @Test
    public void weatherWithNoHourOfNowIsRefreshed() {
        // A forecast and update time from three days ago leave no entry for the current hour, so
        // creating the widget starts WidgetService instead of only drawing.
        long threeDaysAgo = System.currentTimeMillis() / 1000 - 3 * 24 * 3600;
        WeatherEntity old = WeatherFormatter.parseWeatherEntity(ApiServer.forecast(41.9, 12.5, threeDaysAgo, false));
        old.setUpdatedTime(threeDaysAgo * 1000);
        ApplicationModules.getInstants().saveWeatherData(context, "Rome, Italy", old);
        create(WidgetProviderTrans.class, R.layout.view_widget_trans_3x2);
        assertEquals(WidgetService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void nextMovesAWidgetToTheNextPlaceAndATapOpensTheAppThere() {
        int hourly = create(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        // Next moves this widget from Rome to Oslo, the next saved place, and its temperature
        // follows.
        click(hourly, R.id.iv_next_widget);
        assertEquals("Oslo, Norway", text(hourly, R.id.tv_widget_address_name));
        assertEquals(celsius("Oslo, Norway"), text(hourly, R.id.tv_widget_temperature));

        int small = create(WidgetProviderTrans.class, R.layout.view_widget_trans_3x2);
        click(small, R.id.ll_widget);
        // The small widget still shows Rome, the first place, and its tap passes that name in
        // KEY_LOCATION_WIDGET.
        assertEquals("Rome, Italy", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("KEY_LOCATION_WIDGET"));
        click(hourly, R.id.ll_widget);
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The tap on the hourly widget goes through SettingActivity, which then starts
        // MainActivity; the 3 s idle lets home load before its title is read as Oslo.
        assertEquals(SettingActivity.class.getName(), tap.getComponent().getClassName());
        SettingActivity launcher = Robolectric.buildActivity(SettingActivity.class, tap).setup().get();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        TestApp.idle(3000);
        assertEquals("Oslo, Norway", ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void refreshFetchesFromTheServerAndRedraws() {
        int transparent = create(WidgetTransparentProvider_4x2.class, R.layout.view_widget_transparent_4x2);
        // The idle after this read makes the refreshed update time, in milliseconds, strictly
        // later than before.
        long before = ApplicationModules.getInstants().getWeatherData(context, "Rome, Italy").getUpdatedTime();
        TestApp.idle(1000);
        click(transparent, R.id.iv_refresh_widget);
        // The widget is marked as refreshing as soon as the button is tapped.
        assertTrue(WidgetHelper.isRefreshing(transparent));

        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WidgetService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records the service start, so WidgetService is built and started from
        // that intent to do the fetch.
        Robolectric.buildService(WidgetService.class, start).create().startCommand(0, 1);
        TestApp.waitFor(() -> ApplicationModules.getInstants().getWeatherData(context, "Rome, Italy").getUpdatedTime() > before);
        TestApp.idle(100);
        // When the fetch is stored, the spinning icon is hidden and the new temperature is drawn.
        assertEquals(View.GONE, widgets.getViewFor(transparent).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals(celsius("Rome, Italy"), text(transparent, R.id.tv_temp));
    }

    @Test
    public void aRowTapPagesTheHourlyList() {
        int hourly = create(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        // The widget id in the bind intent tells the factory which widget's place to list.
        Intent bind = new Intent(context, WidgetHourlyService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, hourly);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetHourlyService.class, bind).create().get().onGetViewFactory(bind);
        rows.onCreate();
        WeatherEntity rome = ApplicationModules.getInstants().getWeatherData(context, "Rome, Italy");
        int offset = Integer.parseInt(rome.getOffset()) * 3600000;
        assertEquals(TimeFormatter.formatTime(rome.getHourly().getData().get(0).getTime() * 1000, offset, "HH:mm"), row(rows, 0));

        // A row tap arrives as a broadcast to the provider carrying the hourly-next action. After
        // it, row 0 shows hour 5, so the list moves by five hours, and hourlyIds is left empty
        // once the page move is consumed.
        Intent rowTap = new Intent(context, WidgetProvider_4x4.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, hourly)
                .putExtra("com.weather.demoappWIDGET_ACTION", "com.weather.th3zizo.WIDGET_HOURLY_NEXT");
        context.sendBroadcast(rowTap);
        TestApp.idle(100);
        rows.onDataSetChanged();
        assertEquals(TimeFormatter.formatTime(rome.getHourly().getData().get(5).getTime() * 1000, offset, "HH:mm"), row(rows, 0));
        assertTrue(WidgetHelper.hourlyIds.isEmpty());
    }

    @Test
    public void aDailyListOfFewerThanFiveDaysShowsThemFromTheFirst() {
        WeatherEntity rome = ApplicationModules.getInstants().getWeatherData(context, "Rome, Italy");
        // Cuts Rome's daily list to three days and saves it back, to cover a list shorter than
        // five days.
        rome.getDaily().getData().subList(3, rome.getDaily().getData().size()).clear();
        ApplicationModules.getInstants().saveWeatherData(context, "Rome, Italy", rome);
        int hourly = create(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        Intent bind = new Intent(context, WidgetDailyService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, hourly);
        RemoteViewsService.RemoteViewsFactory days = Robolectric.buildService(WidgetDailyService.class, bind).create().get().onGetViewFactory(bind);
        days.onCreate();
        // With fewer than five days, row 0 is still the first day, formatted in Rome's zone.
        assertEquals(WeatherFormatter.formatDay(rome.getDaily().getData().get(0).getTime() * 1000, rome.getTimezone(), "EEE"), row(days, 0));
    }

    /**
     * Hourly and daily rows use the same text id, so one helper can inflate a row and read its
     * time or day label.
     */
    private String row(RemoteViewsService.RemoteViewsFactory rows, int position) {
        RemoteViews row = rows.getViewAt(position);
        View view = row.apply(context, null);
        return ((TextView) view.findViewById(R.id.tv_day_item_widget_hourly)).getText().toString();
    }
}
