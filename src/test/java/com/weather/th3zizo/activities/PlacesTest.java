/*
 * Robolectric tests of place handling. They search for a city in MyLocationActivity and hand the
 * result back to the pager, try an unknown name, and turn a GPS fix into the current place through
 * LocationService. They also check that the service gives up without a fix and that a famous-city
 * suggestion can be added and removed. openMyPlaces records the intent it opens with, because
 * passing the result back to MainActivity needs that same request.
 */
package com.weather.th3zizo.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.weather.th3zizo.MainActivity;
import com.weather.th3zizo.R;
import com.weather.th3zizo.TestApp;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.database.Preference;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.server.ApiServer;
import com.weather.th3zizo.service.LocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    /**
     * Kept from openMyPlaces so that receiveResult can match the result to the request
     * MainActivity made.
     */
    private Intent myPlacesIntent;

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MyLocationActivity openMyPlaces(MainActivity home) {
        // Tapping the title area is what starts MyLocationActivity.
        home.findViewById(R.id.llTitleToolbar).performClick();
        myPlacesIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(MyLocationActivity.class.getName(), myPlacesIntent.getComponent().getClassName());
        return Robolectric.buildActivity(MyLocationActivity.class, myPlacesIntent).setup().get();
    }

    private static void search(MyLocationActivity places, String name) {
        ((TextView) places.findViewById(R.id.et_search_location)).setText(name);
        places.findViewById(R.id.btn_search_location).performClick();
    }

    @Test
    public void aSearchedCityIsAddedAndThePagerShowsIt() {
        MainActivity home = TestApp.launch();
        MyLocationActivity places = openMyPlaces(home);
        search(places, "oslo");
        // The results come from the server on another thread, so the test polls until the choice
        // dialog appears.
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog results = ShadowAlertDialog.getLatestAlertDialog();
        // Picking the first result adds exactly one place to the list.
        results.getListView().performItemClick(results.getListView().getChildAt(0), 0, 0);
        assertEquals(1, ((ListView) places.findViewById(R.id.lv_my_locations)).getAdapter().getCount());

        places.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(places).getResultCode());
        // The result intent is handed to MainActivity explicitly with the recorded request, since
        // the two activities were built separately.
        shadowOf(home).receiveResult(myPlacesIntent, Activity.RESULT_OK, shadowOf(places).getResultIntent());
        TestApp.idle(500);
        // After the looper runs, the pager shows the added place under the name the server
        // resolved.
        assertEquals("Oslo, Norway", TestApp.title(home));
    }

    @Test
    public void anUnknownNameAddsNothing() {
        MyLocationActivity places = openMyPlaces(TestApp.launch());
        search(places, "Atlantis");
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(places.getString(R.string.txt_location_not_found), ShadowToast.getTextOfLatestToast());
        // No choice dialog and a null saved list, not an empty one, show that nothing was stored.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(Preference.getAddressList(context));
    }

    @Test
    public void aLocationFixBecomesTheCurrentPlaceWithItsOwnWeather() {
        TestApp.saveCurrentPlaceWithWeather(context, "Somewhere");
        // Permission, an enabled GPS provider and a last-known fix at 41.95, 12.45 stamped now are
        // all set before launch, so the service finds them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.95);
        fix.setLongitude(12.45);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MainActivity home = TestApp.launch();
        home.findViewById(R.id.ivLocation).performClick();
        // The location button only starts LocationService, so the test builds and starts the
        // service itself from the recorded intent.
        Intent start = shadowOf(home).getNextStartedService();
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        // The server resolves 41.95, 12.45 to Rome, Italy, which becomes both the title and the
        // stored current address.
        TestApp.waitFor(() -> TestApp.title(home).equals("Rome, Italy"));
        assertEquals("Rome, Italy", ApplicationModules.getCurrentAddress(context).getFormatted_address());
        // Offset "1" is expected of the weather fetched for the fix, so waiting for it means the
        // page shows that newer weather rather than the seeded one.
        TestApp.waitFor(() -> TestApp.showsCurrentPlaceWeather(home, "1"));
    }

    @Test
    public void withNoFixTheServiceGivesUpAndLeavesNoListener() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // No fix is set here, so the service registers a location listener and waits.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());

        // Twenty seconds of looper time take it past its give-up point. It then removes the
        // listener and broadcasts an intent with DETECT_LOCATION true.
        TestApp.idle(20000);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> intent.getBooleanExtra("DETECT_LOCATION", false)));
    }

    @Test
    public void famousCitiesAreSuggestedAndAPlaceCanBeRemoved() {
        MainActivity home = TestApp.launch();
        // Suggestions need the famous-city list, which arrives from the server after launch.
        TestApp.waitFor(() -> !ApplicationModules.getInstants().getFamousCities(context).isEmpty());
        MyLocationActivity places = openMyPlaces(home);
        AutoCompleteTextView search = places.findViewById(R.id.et_search_location);
        search.setText("Vien");
        // Filtering runs on the looper, so the test idles before reading the first suggestion.
        TestApp.idle(500);
        assertEquals("Vienna, Austria", search.getAdapter().getItem(0));
        // The drop-down popup is never shown, so a ListView with the same adapter is made and
        // passed as the parent of the click.
        ListView dropDown = new ListView(places);
        dropDown.setAdapter(search.getAdapter());
        search.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        ListView list = places.findViewById(R.id.lv_my_locations);
        assertEquals(1, list.getAdapter().getCount());
        // Builds row 0 from the adapter and clicks its remove control; afterwards both the adapter
        // and the saved list are empty, not null.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_remove_location).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(Preference.getAddressList(context).isEmpty());
        places.onBackPressed();
        // Even though the place was added and then removed, the result still flags the list as
        // changed.
        assertTrue(shadowOf(places).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }
}
