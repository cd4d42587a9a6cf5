/*
 * Drives the main screen against a local ApiServer started through TestApp, with Rome as the only
 * saved place and Fahrenheit chosen. Setup moves the default time zone to GMT+06:00, so shown
 * times must follow the forecast's own offset rather than the device zone. Teardown stops the
 * server and restores the zone. Each test compares views with the forecast the screen cached,
 * which rome() reads back under the same place name that was saved in the list.
 */
package com.weather.th3zizo.fragments;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weather.th3zizo.MainActivity;
import com.weather.th3zizo.R;
import com.weather.th3zizo.TestApp;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.database.Preference;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.helpers.TimeFormatter;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.weather.DataDay;
import com.weather.th3zizo.models.weather.WeatherEntity;
import com.weather.th3zizo.server.ApiServer;
import com.weather.th3zizo.weather.WeatherAdHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.TimeZone;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private MainActivity activity;
    /**
     * Captured when the instance is built, before setup changes the default, so teardown can put
     * it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void openRome() throws Exception {
        // The server must be running before launch because the activity fetches Rome's forecast as
        // it starts.
        server = TestApp.startServer(context);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+06:00"));
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        Preference.saveAddressList(context, Collections.singletonList(TestApp.place("Rome, Italy", 41.9, 12.5)));
        activity = TestApp.launch();
        // Blocks until the page has been built, so every test starts with weather already shown.
        TestApp.waitFor(() -> TestApp.weatherPage(activity) != null);
    }

    @After
    public void stopServer() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    /** The page of Rome once it shows weather. */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private WeatherEntity rome() {
        return ApplicationModules.getInstants().getWeatherData(context, "Rome, Italy");
    }

    @Test
    public void pageShowsTheServersForecastInTheChosenUnit() {
        WeatherEntity forecast = rome();
        assertNotNull(forecast);
        // The page shows the rounded cached value unchanged, labelled "F", so Fahrenheit mode
        // applies no conversion to the cached temperature.
        assertEquals(String.valueOf(Math.round(forecast.getCurrently().getTemperature())), text(TestApp.weatherPage(activity), R.id.tvTemperature));
        assertEquals("F", text(TestApp.weatherPage(activity), R.id.tvTypeTemperature));
        assertEquals(forecast.getCurrently().getSummary(), text(TestApp.weatherPage(activity), R.id.tvSummary));
        // The offset is parsed as whole hours and turned into milliseconds; for example "1" gives
        // 3600000.
        int romeOffset = Integer.parseInt(forecast.getOffset()) * 3600000;
        // The forecast time is in seconds, hence the factor of 1000 before formatting at Rome's
        // offset.
        assertEquals(TimeFormatter.formatTime(forecast.getCurrently().getTime() * 1000, romeOffset, "HH:mm"),
                text(TestApp.weatherPage(activity), R.id.tvHour));
        // The page lists 24 hourly rows and 8 daily rows from the forecast.
        assertEquals(24, ((RecyclerView) TestApp.weatherPage(activity).findViewById(R.id.rvHour)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) TestApp.weatherPage(activity).findViewById(R.id.rvDay)).getAdapter().getItemCount());
    }

    @Test
    public void currentConditionsShowTheRainChanceAndTheWindSpeed() {
        TestApp.weatherPage(activity).findViewById(R.id.tv_detail_currently).performClick();
        // The click opens a dialog, and its decor view is searched for the detail rows.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(text(dialog, R.id.tv_rain_probability).endsWith("%"));
        // The wind text must be digits, the km label and one more word, so it uses the distance
        // unit even though the temperature unit is Fahrenheit.
        assertTrue(text(dialog, R.id.tvWind).matches("\\d+ " + Pattern.quote(context.getString(R.string.distance_km)) + " \\S+"));
    }

    @Test
    public void aDayOfTheDailyScreenOpensItsDetail() {
        TestApp.weatherPage(activity).findViewById(R.id.llMoreDay).performClick();
        // Gives the daily screen time to be added before lvDay is looked up.
        TestApp.idle(500);
        ListView days = activity.findViewById(R.id.lvDay);
        assertEquals(8, days.getAdapter().getCount());
        // The row at position 1 is the second day; its dialog date is formatted in the forecast's
        // time zone, not the GMT+06:00 default.
        days.getAdapter().getView(1, null, days).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DataDay second = rome().getDaily().getData().get(1);
        assertEquals(String.valueOf(Math.round(second.getTemperatureMax())), ((TextView) dialog.findViewById(R.id.tvMaxTemperature)).getText().toString());
        assertEquals(WeatherFormatter.formatDay(second.getTime() * 1000, rome().getTimezone(), "EEEE, " + WeatherFormatter.getDatePattern(context)),
                ((TextView) dialog.findViewById(R.id.tvDateHourly)).getText().toString());
    }

    @Test
    public void hourlyScreenFetchesADayOnceThenReadsItFromTheCache() {
        RecyclerView days = TestApp.weatherPage(activity).findViewById(R.id.rvDay);
        // Tapping the third day opens the hourly screen, which needs that day's hours and waits
        // for them from the server.
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        TestApp.waitFor(() -> activity.findViewById(R.id.lvHour) != null
                && ((ListView) activity.findViewById(R.id.lvHour)).getAdapter() != null);
        assertEquals(24, ((ListView) activity.findViewById(R.id.lvHour)).getAdapter().getCount());

        activity.onBackPressed();
        TestApp.idle(500);
        // With the server stopped, the second visit can only get its 24 rows from the hourly cache
        // filled by the first visit.
        server.stop();
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        TestApp.idle(500);
        assertEquals(24, ((ListView) activity.findViewById(R.id.lvHour)).getAdapter().getCount());
    }

    @Test
    public void hoursOfTheDayKeepTheirMoonPhaseAfterAUnitChange() {
        TestApp.weatherPage(activity).findViewById(R.id.llMoreHour).performClick();
        TestApp.idle(500);
        ListView hours = activity.findViewById(R.id.lvHour);
        assertEquals(24, hours.getAdapter().getCount());
        // Simulates a unit change while the list is open; the row opened afterwards must still
        // show the moon phase of day 0.
        WeatherAdHolder.TemperatureFeature.notifyTemperatureChanged();
        hours.getAdapter().getView(3, null, hours).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The cached moon phase is a String, parsed to a double before it is named.
        String moon = WeatherFormatter.getMoonPhaseName(Double.parseDouble(rome().getDaily().getData().get(0).getMoonPhase()), context);
        assertEquals(moon, ((TextView) dialog.findViewById(R.id.tv_moon_phases)).getText().toString());
    }
}
