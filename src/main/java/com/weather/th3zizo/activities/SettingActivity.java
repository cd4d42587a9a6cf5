/*
 * Decides at launch whether first-run setup is needed: a stored KEY_SETTINGS object means it was
 * done, so the screen forwards at once to MainActivity. Otherwise the start button reads the
 * switches into a Settings object, stores it and each choice under its own key as well, schedules
 * the daily notification when chosen, and then forwards the same way. Either way this screen
 * finishes itself, so back from MainActivity does not return to it.
 */
package com.weather.th3zizo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;

import com.weather.th3zizo.MainActivity;
import com.weather.th3zizo.R;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.helpers.NotificationHelper;
import com.weather.th3zizo.models.Settings;

/**
 * The launcher. On the first start it shows the first-run settings and saves them; later starts,
 * and widget taps, go straight on to MainActivity with what they were started with.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a returning user never sees the setup layout.
        if (PreferenceHelper.getObjectSPR("KEY_SETTINGS", Settings.class, this) != null) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_setting);
        findViewById(R.id.btn_start_settings).setOnClickListener(view -> {
            Settings settings = new Settings();
            settings.isTemperatureF = isChecked(R.id.sw_temperature_f);
            settings.isTimeFormat12 = isChecked(R.id.sw_time_12h);
            settings.isDailyNotification = isChecked(R.id.sw_daily_notification);
            settings.isOngoingNotification = isChecked(R.id.sw_ongoing_notification);
            settings.isLockScreen = isChecked(R.id.sw_lock_screen);
            PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", this);
            // The first three choices are stored as the strings true or false and the rest as
            // booleans; readers must use the matching getter for each key.
            PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", this);
            PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(settings.isTemperatureF), this);
            PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(settings.isTimeFormat12), this);
            PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", String.valueOf(settings.isDailyNotification), this);
            PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, this);
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, this);
            // The current-place switch is not part of Settings; it lives only under
            // KEY_CURRENT_LOCATION, which ApplicationModules.getAddressList reads.
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", isChecked(R.id.sw_current_location), this);
            PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, this);
            if (settings.isDailyNotification) {
                NotificationHelper.enableDailyNotification(this);
            }
            openHome();
        });
    }

    private boolean isChecked(int id) {
        return ((CompoundButton) findViewById(id)).isChecked();
    }

    private void openHome() {
        Intent intent = new Intent(this, MainActivity.class);
        // All extras of the starting intent are copied, so a widget tap keeps its data through
        // this extra hop.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        if (getIntent().hasExtra("KEY_LOCATION_WIDGET")) {
            intent.putExtra("KEY_HAS_WIDGET", true);
        }
        startActivity(intent);
        finish();
    }
}
