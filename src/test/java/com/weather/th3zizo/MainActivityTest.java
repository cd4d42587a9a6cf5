package com.weather.th3zizo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ToggleButton;
import android.os.Looper;
import android.widget.TextView;

import com.weather.th3zizo.activities.SettingActivity;
import com.weather.th3zizo.custom.CustomViewPager;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.database.Preference;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.Location.Geometry;
import com.weather.th3zizo.models.Location.Location;
import com.weather.th3zizo.models.Settings;
import com.weather.th3zizo.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0, "Paris");
        System.setProperty("weather.api", "http://127.0.0.1:" + server.getPort() + "/api.php");
        System.setProperty("weather.ipfind", "http://127.0.0.1:" + server.getPort() + "/me");
        System.setProperty("weather.moreapps", "http://127.0.0.1:" + server.getPort() + "/moreapps?id=Example_Studio");
        PreferenceHelper.saveObjectSPR(new Settings(), "KEY_SETTINGS", context);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private MainActivity launch() {
        SettingActivity launcher = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(3000);
        return activity;
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void launcherOpensThePagerOfSavedPlacesWithTheAdPageLast() {
        Preference.saveAddressList(context, Arrays.asList(place("Rome, Italy", 41.9, 12.5), place("Oslo, Norway", 59.9, 10.8)));
        MainActivity activity = launch();
        CustomViewPager pager = activity.findViewById(R.id.pager);

        assertEquals(1, pager.getCurrentItem());
        assertEquals("Rome, Italy", title(activity));
        pager.setCurrentItem(2);
        idle(500);
        assertEquals("Oslo, Norway", title(activity));
        pager.setCurrentItem(3);
        idle(500);
        assertEquals(activity.getString(R.string.txt_advertisement), title(activity));
    }

    @Test
    public void placeFoundByIpBecomesPageOne() {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        Preference.saveAddressList(context, Arrays.asList(place("Rome, Italy", 41.9, 12.5)));
        MainActivity activity = launch();
        for (int i = 0; i < 100 && !title(activity).equals("Paris,France"); i++) {
            idle(100);
            sleep();
        }
        assertEquals("Paris,France", title(activity));
        assertEquals(1, ((CustomViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(48.8566, ApplicationModules.getCurrentAddress(context).getGeometry().getLocation().getLat(), 1e-4);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void drawerSwitchesSaveTheirSettings() {
        MainActivity activity = launch();
        ToggleButton temperature = activity.findViewById(R.id.tgTemperature);
        ToggleButton hideBackground = activity.findViewById(R.id.tg_hide_bg);
        assertFalse(temperature.isChecked());
        temperature.performClick();
        hideBackground.performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", context));
    }

    @Test
    public void backAsksBeforeLeavingUntilToldNeverAgain() {
        MainActivity activity = launch();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.cb_never_show_again)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertTrue(activity.isFinishing());

        MainActivity again = launch();
        ShadowDialog.reset();
        again.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(again.isFinishing());
    }
}
