/*
 * Robolectric tests of the main screen, all driven through TestApp. Each test starts the local API
 * server and saves the first-run settings, then reaches MainActivity through SettingActivity. The
 * tests check the pager of saved places, the place found by IP, the static instance, the drawer
 * toggles, the exit dialog and the pro-version prompt. Preferences persist across launches within
 * one test, which the back-button and prompt tests depend on.
 */
package com.weather.th3zizo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ToggleButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;
import com.weather.th3zizo.activities.SettingActivity;
import com.weather.th3zizo.custom.CustomViewPager;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.database.Preference;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Preferences are written through this application before launch so the activity finds them
     * when it starts.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server per test, with settings saved so that launch can expect SettingActivity
        // to start MainActivity.
        server = TestApp.startServer(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherOpensThePagerOfSavedPlacesWithTheAdPageLast() {
        Preference.saveAddressList(context, Arrays.asList(TestApp.place("Rome, Italy", 41.9, 12.5), TestApp.place("Oslo, Norway", 59.9, 10.8)));
        MainActivity activity = TestApp.launch();
        CustomViewPager pager = activity.findViewById(R.id.pager);

        // The first saved place sits at index 1, not 0. With two places, Rome is at 1, Oslo at 2
        // and the advertisement page at 3, the last.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Rome, Italy", TestApp.title(activity));
        pager.setCurrentItem(2);
        // The title follows a page change only after the main looper runs, so each check idles
        // first.
        TestApp.idle(500);
        assertEquals("Oslo, Norway", TestApp.title(activity));
        pager.setCurrentItem(3);
        TestApp.idle(500);
        assertEquals(activity.getString(R.string.txt_advertisement), TestApp.title(activity));
    }

    @Test
    public void placeFoundByIpBecomesPageOneWithItsOwnWeather() {
        TestApp.saveCurrentPlaceWithWeather(context, "Jakarta,Indonesia");
        Preference.saveAddressList(context, Arrays.asList(TestApp.place("Rome, Italy", 41.9, 12.5)));
        MainActivity activity = TestApp.launch();
        // The place is found by IP once the location permission is denied.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Denying the permission sends the activity to locate by IP, and the server, built with
        // "Paris", answers with Paris,France.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        TestApp.waitFor(() -> TestApp.title(activity).equals("Paris,France"));
        // The located place takes page 1 and becomes the stored current address, with latitude
        // 48.8566 within 1e-4.
        assertEquals(1, ((CustomViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(48.8566, ApplicationModules.getCurrentAddress(context).getGeometry().getLocation().getLat(), 1e-4);
        // Waits until the cached current-place weather has offset "0" and the page shows its
        // temperature, that is, weather fetched for the located place.
        TestApp.waitFor(() -> TestApp.showsCurrentPlaceWeather(activity, "0"));
    }

    @Test
    public void aDestroyedActivityIsNoLongerHandedOut() {
        // MainActivity is only reached through the intent that SettingActivity starts, so the
        // controller is built from that intent.
        SettingActivity launcher = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        assertSame(controller.get(), MainActivity.getInstance());
        controller.pause().stop().destroy();
        // After destroy, getInstance must return null, so static callers never get a finished
        // activity.
        assertNull(MainActivity.getInstance());
    }

    @Test
    public void drawerSwitchesSaveTheirSettings() {
        MainActivity activity = TestApp.launch();
        ToggleButton temperature = activity.findViewById(R.id.tgTemperature);
        ToggleButton hideBackground = activity.findViewById(R.id.tg_hide_bg);
        // Fresh preferences start unchecked. One click each then stores the temperature flag as
        // the string "true" and the hide-background flag as a boolean.
        assertFalse(temperature.isChecked());
        temperature.performClick();
        hideBackground.performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", context));
    }

    @Test
    public void backAsksBeforeLeavingUntilToldNeverAgain() {
        MainActivity activity = TestApp.launch();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.cb_never_show_again)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(500);
        assertTrue(activity.isFinishing());

        MainActivity again = TestApp.launch();
        // Clears the dialog record so that a null latest dialog proves the second back press
        // showed none.
        ShadowDialog.reset();
        again.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(again.isFinishing());
    }

    @Test
    public void proVersionPromptComesOnTheThirdStartUntilDeclined() {
        // Launch counts carry across launches. The reset drops the dialogs of the first two
        // starts, so the latest dialog afterwards comes from the third.
        TestApp.launch();
        TestApp.launch();
        ShadowDialog.reset();
        TestApp.launch();
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.lbl_get_pro_version_title), prompt.getContentView().getText().toString());
        // The neutral button declines for good, which is stored as GET_PRO_APP_VERSION_DISABLE.
        prompt.getActionButton(DialogAction.NEUTRAL).performClick();
        assertTrue(SharedPreference.getBoolean(context, "GET_PRO_APP_VERSION_DISABLE", false));

        ShadowDialog.reset();
        // Starts 4 to 8 must not show the pro prompt. Some other dialog may be the latest, so only
        // a MaterialDialog with that title is ruled out.
        for (int start = 4; start <= 8; start++) {
            TestApp.launch();
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .equals(context.getString(R.string.lbl_get_pro_version_title)));
    }
}
