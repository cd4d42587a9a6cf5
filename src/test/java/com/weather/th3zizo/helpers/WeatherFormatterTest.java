/*
 * Checks WeatherFormatter and TimeFormatter against hand-worked values, run under Robolectric so
 * that labels resolve from string resources and preferences can be written.
 */
package com.weather.th3zizo.helpers;

import android.content.Context;

import com.utility.SharedPreference;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.models.Pressure;
import com.weather.th3zizo.models.WindSpeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WeatherFormatterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unitsConvertFromForecastUnits() {
        // (212 − 32) × 5 / 9 = 100, and −40 is the one value that is the same on both scales.
        assertEquals(100, WeatherFormatter.toCelsius(212), 1e-9);
        assertEquals(-40, WeatherFormatter.toCelsius(-40), 1e-9);
        // From 10 mph: × 1.609 gives 16.09 km/h, × 0.447 gives 4.47 m/s, × 0.869 gives 8.69 knots
        // and × 1.467 gives 14.67 ft/s.
        assertEquals(16.09, WeatherFormatter.toKmh(10), 0.01);
        assertEquals(4.47, WeatherFormatter.toMetersPerSecond(10), 0.01);
        assertEquals(8.69, WeatherFormatter.toKnots(10), 0.01);
        assertEquals(14.67, WeatherFormatter.toFeetPerSecond(10), 0.01);
        // 1 inch is 25.4 mm, and 1013.25 hPa is 760 mmHg or 29.92 inHg.
        assertEquals(25.4, WeatherFormatter.toMillimeters(1), 1e-9);
        assertEquals(760, WeatherFormatter.toMmHg(1013.25), 0.1);
        assertEquals(29.92, WeatherFormatter.toInHg(1013.25), 0.01);
        assertEquals("km/h", WindSpeed.getList(context).get(WindSpeed.Kmh.ordinal()));
        assertEquals("hPa", WeatherFormatter.format(context, Pressure.hPa));
    }

    @Test
    public void labelsFollowTheirThresholds() {
        // 350° falls inside the north sector that wraps around 0°, and 225° is exactly south-west.
        assertEquals("N", WeatherFormatter.getWindDirection(350, context));
        assertEquals("SW", WeatherFormatter.getWindDirection(225, context));
        assertEquals("Moderate", WeatherFormatter.getUvIndexLevel(context, 3));
        assertEquals("Extreme", WeatherFormatter.getUvIndexLevel(context, 11));
        assertEquals("Full moon", WeatherFormatter.getMoonPhaseName(0.5, context));
        // 0.97 is near the end of the lunar cycle, so it is named as new moon again, as is the
        // case at 0.
        assertEquals("New moon", WeatherFormatter.getMoonPhaseName(0.97, context));
        assertEquals("None", WeatherFormatter.getPrecipTypeName(context, null));
    }

    @Test
    public void timesAreShownAtThePlacesOffset() {
        // 5.5 h × 3600000 = 19800000 ms, so the epoch instant shows as 05:30.
        int offset = (int) (Float.parseFloat("5.5") * 60 * 60 * 1000);
        assertEquals("05:30", TimeFormatter.formatTime(0, offset, "HH:mm"));
        // Five hours before the epoch is 19:00 on 31 December 1969, a Wednesday.
        assertEquals("Wed 19:00", TimeFormatter.formatTime(0, -5 * 3600 * 1000, "EEE HH:mm"));

        // The 12-hour preference adds the AM marker to the same 05:30.
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        assertEquals("05:30 AM", TimeFormatter.formatTimeWithContext(0, offset, context));
        SharedPreference.setString(context, "DATE_FORMAT", "dd/MM/yyyy");
        // One hour before the epoch falls on 31/12/1969 in the stored DATE_FORMAT.
        assertEquals("31/12/1969", TimeFormatter.formatDate(0, -3600 * 1000, context));
    }
}
