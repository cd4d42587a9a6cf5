/*
 * Keeps one process-wide instance whose two fields are the whole state: the screen-off receiver is
 * non-null while the feature runs, and lockView is non-null while the lock view is in the window
 * manager. start registers the receiver on the application context, and each later screen-off adds
 * the overlay if the preference is on and drawing over apps is allowed. unlock only removes the
 * view; stop both unregisters the receiver and removes the view.
 */
package com.weather.th3zizo.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.th3zizo.R;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.weather.WeatherEntity;
import com.weather.th3zizo.service.ServiceLockScreen;

/**
 * The lock screen: while it runs and KEY_LOCK_SCREEN is on, turning the screen off puts a lock
 * view over other apps with the time and the weather of the first place that has it cached. A tap
 * unlocks; "turn off" switches the feature off and tells the app through
 * "com.weather.th3zizo.unlock".
 */
public class LockScreenManager {
    public static final String ACTION_UNLOCK = "com.weather.th3zizo.unlock";
    private static LockScreenManager instance;
    private BroadcastReceiver screenOffReceiver;
    private View lockView;

    public static synchronized LockScreenManager getInstance() {
        if (instance == null) {
            instance = new LockScreenManager();
        }
        return instance;
    }

    /**
     * Running means the receiver is registered; the context is not consulted.
     */
    public boolean isRunning(Context context) {
        return screenOffReceiver != null;
    }

    public void start(Context context) {
        // The application context outlives the activity or service that calls start, so neither
        // the receiver nor the view it adds holds the caller.
        final Context app = context.getApplicationContext();
        // A second start while running returns here, so the receiver is never registered twice.
        if (screenOffReceiver != null) {
            return;
        }
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both checks run on each screen-off, so turning the preference off takes effect
                // without a restart. Without the overlay permission, addView would fail.
                if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app) && WeatherFormatter.canDrawOverlays(app)) {
                    showLockView(app);
                }
            }
        };
        // Screen-off is delivered only to receivers registered at run time, which is why this
        // receiver is registered in code and not in the manifest.
        app.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public void stop(Context context) {
        if (screenOffReceiver != null) {
            // Unregisters on the application context, the same one start registered on.
            context.getApplicationContext().unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
        // Runs even when the receiver was already gone, so a lock view still showing is removed.
        unlock(context.getApplicationContext());
    }

    private void showLockView(final Context context) {
        // The screen can go off again while the view is shown; this return stops a second copy
        // from being added.
        if (lockView != null) {
            return;
        }
        // No parent is given because the window manager, not a layout, hosts the view.
        lockView = LayoutInflater.from(context).inflate(R.layout.view_lock_screen, null);
        ((TextView) lockView.findViewById(R.id.tv_lock_time)).setText(
                WeatherFormatter.formatTime(System.currentTimeMillis(), WeatherFormatter.getTimePattern(context)));
        // With no cached weather, the weather row keeps its layout text and only the time is set.
        Address address = ApplicationModules.getFirstAddressWithWeather(context);
        if (address != null) {
            WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
            boolean fahrenheit = WeatherFormatter.isFahrenheit(context);
            ((TextView) lockView.findViewById(R.id.tv_lock_weather)).setText(address.getFormatted_address() + "  "
                    + WeatherFormatter.formatTemperature(weather.getCurrently().getTemperature(), fahrenheit) + (fahrenheit ? "°F" : "°C")
                    + "  " + WeatherFormatter.translateSummary(weather.getCurrently().getSummary(), context));
            ((ImageView) lockView.findViewById(R.id.iv_lock_weather)).setImageResource(
                    WeatherFormatter.getWeatherIcon(weather.getCurrently().getIcon()));
        }
        // A tap removes the overlay but leaves the receiver registered, so the next screen-off
        // shows it again.
        lockView.setOnClickListener(v -> unlock(context));
        // The preference is cleared, the service stopped, and the receiver and view removed, all
        // before the app is told through ACTION_UNLOCK.
        lockView.findViewById(R.id.tv_lock_turn_off).setOnClickListener(v -> {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
            context.stopService(new Intent(context, ServiceLockScreen.class));
            stop(context);
            context.sendBroadcast(new Intent(ACTION_UNLOCK));
        });
        // TYPE_APPLICATION_OVERLAY is the overlay type from Android O on, and TYPE_PHONE serves
        // older versions. Flags of 0 leave the window focusable and touchable, so it takes touches
        // over the apps below it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE, 0, PixelFormat.OPAQUE);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(lockView, params);
    }

    /**
     * Clearing lockView lets showLockView add a fresh view on the next screen-off.
     */
    private void unlock(Context context) {
        if (lockView != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(lockView);
            lockView = null;
        }
    }
}
