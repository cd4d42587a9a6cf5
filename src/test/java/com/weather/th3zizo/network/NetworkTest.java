/*
 * Runs WeatherRequester, LocationFinder and MoreAppsLoader against a local ApiServer on a free
 * port, which the system properties weather.api, weather.ipfind and weather.moreapps point them
 * to. One shared callback appends every outcome to results, and awaitResult drains the main looper
 * until a given count is reached. Each call in a test is therefore checked by its position in that
 * list, and a later call can be made only once the earlier one has reported.
 */
package com.weather.th3zizo.network;

import android.content.Context;
import android.os.Looper;

import com.utility.SharedPreference;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.helpers.ShareHelper;
import com.weather.th3zizo.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Failures are recorded as "failure TYPE code" and successes as the raw response body.
     */
    private final List<String> results = new ArrayList<>();
    private final WeatherCallback callback = new WeatherCallback() {
        @Override
        public void onFailure(WeatherRequestType requestType, int errorCode, String message) {
            results.add("failure " + requestType + " " + errorCode);
        }

        @Override
        public void onSuccess(WeatherRequestType requestType, String response, String tag) {
            results.add(response);
        }
    };
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which getPort then reports for the URLs
        // below.
        server = new ApiServer(0, "Paris");
        System.setProperty("weather.api", "http://127.0.0.1:" + server.getPort() + "/api.php");
        System.setProperty("weather.ipfind", "http://127.0.0.1:" + server.getPort() + "/me");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Up to 500 rounds of 20 ms, about 10 s, each running callbacks posted to the main looper. The
     * exact count check also fails if an unexpected extra result arrived.
     */
    private String awaitResult(int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, results.size());
        return results.get(count - 1);
    }

    @Test
    public void forecastIsFetchedPerPlaceAndNotAgainWithinFifteenMinutes() throws Exception {
        WeatherRequester requester = new WeatherRequester(callback);
        // A last-update time of 0 counts as never fetched, so the request goes out.
        requester.fetchWeather(48.85, 2.35, 0);
        String paris = awaitResult(1);
        requester.fetchWeather(-33.87, 151.21, 0);
        String sydney = awaitResult(2);
        // The two responses differ in offset (0 and 10), so the answer depends on the coordinates
        // sent.
        assertTrue(paris.contains("\"offset\":0") && paris.contains("\"hourly\""));
        assertTrue(sydney.contains("\"offset\":10"));

        // An update 14 minutes ago is inside the 15-minute window, so the request is refused with
        // a failure; at 16 minutes it goes out again.
        requester.fetchWeather(48.85, 2.35, System.currentTimeMillis() - 14 * 60 * 1000);
        assertEquals("failure WEATHER_REQUEST -101", awaitResult(3));
        requester.fetchWeather(48.85, 2.35, System.currentTimeMillis() - 16 * 60 * 1000);
        assertTrue(awaitResult(4).contains("\"timezone\""));
    }

    @Test
    public void locationIsFoundWithTheKeyFromTheProxy() throws Exception {
        LocationFinder finder = new LocationFinder(callback);
        finder.detectLocation(context);
        // isLocating is true straight after the call and false once the answer has been delivered.
        assertTrue(finder.isLocating());
        String answer = awaitResult(1);
        assertTrue(answer.contains("\"city\":\"Paris\"") && answer.contains("country_code"));
        // The key fetched through the proxy is saved to preferences along the way.
        assertFalse(PreferenceHelper.getApiKeyFindLocation(context).isEmpty());
        assertFalse(finder.isLocating());
    }

    @Test
    public void aFailedKeyRequestIsMadeAgainOnTheNextDetection() throws Exception {
        // An empty key forces a new key request. The port is taken from a socket that is closed at
        // once, so connecting to it is refused.
        PreferenceHelper.saveApiKeyFindLocation(context, "");
        String proxy = System.getProperty("weather.api");
        int closedPort;
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        System.setProperty("weather.api", "http://127.0.0.1:" + closedPort + "/api.php");
        LocationFinder finder = new LocationFinder(callback);
        finder.detectLocation(context);
        assertEquals("failure CURRENT_LOCATION_IP -101", awaitResult(1));

        // The same finder succeeds once the proxy is back, so the failed key request left nothing
        // blocking the next detection.
        System.setProperty("weather.api", proxy);
        finder.detectLocation(context);
        assertTrue(awaitResult(2).contains("\"city\":\"Paris\""));
    }

    @Test
    public void moreAppsPageComesFromTheService() throws Exception {
        System.setProperty("weather.moreapps", "http://127.0.0.1:" + server.getPort() + "/moreapps?id=Other_Studio");
        new MoreAppsLoader(context).loadMoreApps();
        // Polls until the loader has stored MORE_APPS_URL, since loading reports through no
        // callback.
        for (int i = 0; i < 500 && SharedPreference.getString(context, "MORE_APPS_URL", null) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ShareHelper.openMoreApps(context);
        // The started intent carries a store developer URL built from the id in the service's
        // answer.
        assertEquals("https://play.google.com/store/apps/developer?id=Other_Studio",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void refusedOrSilentLookupsFailAndLaterOnesStillRun() throws Exception {
        // A key the server refuses makes the lookup fail.
        PreferenceHelper.saveApiKeyFindLocation(context, "wrong");
        LocationFinder finder = new LocationFinder(callback);
        finder.detectLocation(context);
        assertEquals("failure CURRENT_LOCATION_IP -101", awaitResult(1));

        // The socket is bound but never accepts, so the lookup gets no answer. Advancing the main
        // looper clock by 10 s lets a timeout posted there fire.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("weather.ipfind", "http://127.0.0.1:" + silent.getLocalPort() + "/me");
            finder.detectLocation(context);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
            assertEquals("failure CURRENT_LOCATION_IP -101", awaitResult(2));
            // After the silent failure the finder no longer reports itself as locating.
            assertFalse(finder.isLocating());
        }

        // With the endpoint restored and the key cleared, a fresh finder fetches a key and finds
        // Paris.
        System.setProperty("weather.ipfind", "http://127.0.0.1:" + server.getPort() + "/me");
        PreferenceHelper.saveApiKeyFindLocation(context, "");
        new LocationFinder(callback).detectLocation(context);
        assertTrue(awaitResult(3).contains("\"city\":\"Paris\""));
    }
}
