/*
 * Checks the radar screen reached from MainActivity. It shows the current place, remembers the
 * chosen map layer across launches and returns the place to the caller. Setup stores Paris as the
 * current-location address and switches current location on, so Paris is the home screen's current
 * place. The local server from TestApp serves the rest.
 */
package com.weather.th3zizo.radar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.weather.th3zizo.MainActivity;
import com.weather.th3zizo.R;
import com.weather.th3zizo.TestApp;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.server.ApiServer;
import com.weather.th3zizo.widget_guide.AppWidgetsGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer(context);
        Address paris = TestApp.place("Paris, France", 48.8566, 2.3522);
        paris.isCurrentAddress = true;
        PreferenceHelper.saveObjectSPR(paris, "KEY_OBJECT_ADDRESS", context);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The shadow of the WebView records the last URL or javascript: string it was asked to load.
     */
    private static String loadedUrl(RadarActivity radar) {
        return shadowOf((WebView) radar.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
    }

    @Test
    public void radarShowsTheCurrentPlaceKeepsTheChosenLayerAndHandsThePlaceBack() {
        MainActivity home = TestApp.launch();
        home.findViewById(R.id.llWeatherRadar).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // Robolectric only records the start intent, so the radar is built from the intent that
        // the home screen sent.
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, open).setup().get();
        assertEquals("Paris, France", text(radar, R.id.tv_address_radar));
        assertEquals("Rain radar", text(radar, R.id.tv_type_radar));
        // The first load is the full page at the weather.radar base, with Paris's coordinates and
        // the default rain layer; the URL doubles as the failure message.
        assertTrue(loadedUrl(radar), loadedUrl(radar).startsWith(System.getProperty("weather.radar") + "?lat=48.8566&lon=2.3522&layer=rain"));

        radar.findViewById(R.id.iv_drop_menu).performClick();
        ViewGroup menu = (ViewGroup) ((ViewGroup) radar.findViewById(R.id.fr_drop_menu_radar)).getChildAt(0);
        // The second menu entry is clouds, and switching calls setLayer through JavaScript instead
        // of reloading the page.
        menu.getChildAt(1).performClick();
        assertEquals("Clouds", text(radar, R.id.tv_type_radar));
        assertTrue(loadedUrl(radar), loadedUrl(radar).startsWith("javascript:") && loadedUrl(radar).contains("setLayer('clouds'"));

        // A new instance built from the same intent starts on Clouds, so the chosen layer is kept
        // outside the activity.
        RadarActivity again = Robolectric.buildActivity(RadarActivity.class, open).setup().get();
        assertEquals("Clouds", text(again, R.id.tv_type_radar));
        assertTrue(loadedUrl(again).contains("layer=clouds"));

        again.findViewById(R.id.btn_back_radar).performClick();
        TestApp.idle(100);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("Paris, France", shadowOf(again).getResultIntent().getStringExtra("ADDRESS_NAME"));
        // The result must be handed to home by hand; it then sets its title to the returned place.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        assertEquals("Paris, France", text(home, R.id.tvTitle));
    }

    @Test
    public void drawerRowOpensTheWidgetGuide() {
        MainActivity home = TestApp.launch();
        home.findViewById(R.id.ll_weather_widgets).performClick();
        // The drawer row only starts AppWidgetsGuideActivity, checked by class name.
        assertEquals(AppWidgetsGuideActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
