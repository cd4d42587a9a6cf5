/*
 * Exercises the forecast cache and the saved place list in ApplicationModules, with a Robolectric
 * application context. The first test parses forecasts built by ApiServer.forecast, saves them
 * under a place name or under a time and coordinate key, and reads them back. The second test
 * stores places through Preference and PreferenceHelper and checks how getAddressList puts the
 * current place at the front while current location is switched on.
 */
package com.weather.th3zizo.database;

import android.content.Context;

import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.Location.Geometry;
import com.weather.th3zizo.models.Location.Location;
import com.weather.th3zizo.models.weather.WeatherEntity;
import com.weather.th3zizo.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationModulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void forecastIsParsedAndCachedPerPlace() {
        // Unix seconds: the same value is passed to ApiServer.forecast, saved as a String in the
        // hourly key and later read back as a long, so both sides of the key must agree.
        long now = System.currentTimeMillis() / 1000;
        WeatherEntity paris = WeatherFormatter.parseWeatherEntity(ApiServer.forecast(48.85, 2.35, now, false));
        WeatherEntity sydney = WeatherFormatter.parseWeatherEntity(ApiServer.forecast(-33.87, 151.21, now, false));

        ApplicationModules modules = ApplicationModules.getInstants();
        modules.saveWeatherData(context, "Paris, France", paris);
        modules.saveWeatherData(context, "Sydney, Australia", sydney);
        // A delta of 0 requires the temperature to survive the save and load exactly.
        assertEquals(paris.getCurrently().getTemperature(),
                modules.getWeatherData(context, "Paris, France").getCurrently().getTemperature(), 0);
        assertEquals(sydney.getDaily().getData().get(0).getMoonPhase(),
                modules.getWeatherData(context, "Sydney, Australia").getDaily().getData().get(0).getMoonPhase());
        // A name that was never saved gives null, not an empty entity.
        assertNull(modules.getWeatherData(context, "Rome, Italy"));

        WeatherEntity day = WeatherFormatter.parseWeatherEntity(ApiServer.forecast(48.85, 2.35, now, true));
        // The hourly entry is keyed by both the time and a "lat,lon" string, so the read below
        // with "1.0,2.0" misses even though the time matches.
        modules.saveHourlyWeatherData(context, String.valueOf(now), "48.85,2.35", day);
        assertEquals(day.getHourly().getData().size(), modules.getHourlyWeatherData(context, now, "48.85,2.35").getHourly().getData().size());
        assertNull(modules.getHourlyWeatherData(context, now, "1.0,2.0"));
    }

    @Test
    public void currentPlaceComesFirstWhileCurrentLocationIsOn() {
        Preference.saveAddressList(context, Arrays.asList(place("Rome, Italy"), place("Oslo, Norway")));
        // With current location off, only the two saved places come back.
        assertEquals(2, ApplicationModules.getAddressList(context).size());

        // Switching current location on adds a third entry at index 0 before any address object is
        // stored; that placeholder has no geometry because no coordinates are known yet.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        List<Address> list = ApplicationModules.getAddressList(context);
        assertEquals(3, list.size());
        assertTrue(list.get(0).isCurrentAddress);
        assertNull(list.get(0).getGeometry());

        Address here = place("London, United Kingdom");
        here.isCurrentAddress = true;
        // Once an address is stored under KEY_OBJECT_ADDRESS, it replaces the placeholder at index
        // 0. getAddressId gives the fixed id "CURRENT_ADDRESS" for it and the formatted address
        // for the other places.
        PreferenceHelper.saveObjectSPR(here, "KEY_OBJECT_ADDRESS", context);
        list = ApplicationModules.getAddressList(context);
        assertEquals("London, United Kingdom", list.get(0).getFormatted_address());
        assertEquals("CURRENT_ADDRESS", ApplicationModules.getAddressId(list.get(0)));
        assertEquals("Rome, Italy", ApplicationModules.getAddressId(list.get(1)));
    }

    /**
     * Every place gets the same geometry (1, 2), so places differ only by name.
     */
    private static Address place(String name) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(1, 2)));
        return address;
    }
}
