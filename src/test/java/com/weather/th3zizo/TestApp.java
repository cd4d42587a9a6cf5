/*
 * Shared helpers for the Robolectric tests. startServer runs ApiServer and points the app's
 * endpoints at it through system properties. launch goes through SettingActivity to MainActivity.
 * The remaining helpers build places, seed cached weather and poll views. Tests call startServer
 * first, so the properties and settings it writes are in place before any activity is built.
 */
package com.weather.th3zizo;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.weather.th3zizo.activities.SettingActivity;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.fragments.HomeFragment;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.Location.Geometry;
import com.weather.th3zizo.models.Location.Location;
import com.weather.th3zizo.models.Settings;
import com.weather.th3zizo.models.weather.WeatherEntity;
import com.weather.th3zizo.server.ApiServer;

import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server on a free port with the app pointed at it, past the first-run settings,
 * and the app started from its launcher.
 */
public class TestApp {

    public static ApiServer startServer(Context context) throws Exception {
        // Port 0, with the port actually chosen read back through getPort, and every endpoint URL
        // is built from it.
        ApiServer server = new ApiServer(0, "Paris");
        String base = "http://127.0.0.1:" + server.getPort();
        System.setProperty("weather.api", base + "/api.php");
        System.setProperty("weather.ipfind", base + "/me");
        System.setProperty("weather.moreapps", base + "/moreapps?id=Example_Studio");
        System.setProperty("weather.radar", base + "/radar.html");
        // Default Settings and KEY_REMEMBER "true" are saved so that launch can expect
        // SettingActivity to start MainActivity next.
        PreferenceHelper.saveObjectSPR(new Settings(), "KEY_SETTINGS", context);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        return server;
    }

    public static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    public static MainActivity launch() {
        SettingActivity launcher = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Fails at once if SettingActivity started anything other than MainActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Three seconds of looper time let the start-up work posted by the activity run before the
        // caller inspects it.
        idle(3000);
        return activity;
    }

    /**
     * The view of the pager's page of a place once it shows weather, or null.
     */
    public static View weatherPage(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // A fragment counts only when its view is built, it is not the advertisement page, and
            // its temperature text is non-empty. The first match in fragment-manager order is
            // returned.
            if (fragment instanceof HomeFragment && fragment.getView() != null
                    && !((Address) fragment.getArguments().getSerializable("Address")).isAdView()
                    && ((TextView) fragment.getView().findViewById(R.id.tvTemperature)).length() > 0) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * Whether the weather page shows, in °F, the cached weather of the current place, with the
     * given offset.
     */
    public static boolean showsCurrentPlaceWeather(MainActivity activity, String offset) {
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(activity, ApplicationModules.CURRENT_ADDRESS_ID);
        View page = weatherPage(activity);
        // Reads the cache fresh each call and compares its rounded temperature as text; for
        // example, 71.6 must show as "72". Null weather, a different offset or no loaded page all
        // give false.
        return weather != null && offset.equals(weather.getOffset()) && page != null
                && String.valueOf(Math.round(weather.getCurrently().getTemperature()))
                .equals(((TextView) page.findViewById(R.id.tvTemperature)).getText().toString());
    }

    /**
     * Makes the current place one whose fresh cached weather is that of the position 0, 100.
     */
    public static void saveCurrentPlaceWithWeather(Context context, String name) {
        // Fahrenheit is switched on so the shown number can be compared with the cached value in
        // showsCurrentPlaceWeather.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        Address current = place(name, 0, 100);
        // The current-place flag is set on the public field before the address is saved.
        current.isCurrentAddress = true;
        PreferenceHelper.saveObjectSPR(current, "KEY_OBJECT_ADDRESS", context);
        cacheForecast(context, ApplicationModules.CURRENT_ADDRESS_ID, 0, 100);
    }

    /**
     * Caches the server's forecast of the position as fresh weather of the place addressId.
     */
    public static void cacheForecast(Context context, String addressId, double lat, double lng) {
        // Calls ApiServer.forecast directly, so no HTTP request is made; the time is given in
        // whole seconds.
        WeatherEntity weather = WeatherFormatter.parseWeatherEntity(ApiServer.forecast(lat, lng, System.currentTimeMillis() / 1000, false));
        // Stamped with the current time in milliseconds so the cached weather counts as fresh.
        weather.setUpdatedTime(System.currentTimeMillis());
        ApplicationModules.getInstants().saveWeatherData(context, addressId, weather);
    }

    public static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock and runs every task that falls due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper until the condition holds, while answers come from the server.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Runs at most 250 rounds, each with 100 ms of looper time and 20 ms of real sleep, so the
        // server thread can answer between rounds. That gives about 25 s of looper time, and the
        // final assert fails the test if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
