/*
 * Runs the weather app's home screen. It shows a splash countdown that may end with an
 * interstitial, then a pager of saved addresses whose ad item is kept last, plus the toolbar,
 * drawer and lock-screen controls. Start-up goes onCreate, then initViews, then, once the splash
 * ends, initLocationSetup, which asks for location permission or GPS and starts LocationService or
 * IP lookup through LocationFinder. Results arrive in detectLocationReceiver, onSuccess and
 * onFailure; each refills addressList in place, re-appends the ad item and builds or refreshes the
 * pager. The five receivers registered in onCreate are unregistered in onDestroy, and request
 * codes 110, 115, 116, 888 and 1102 link started screens to onActivityResult.
 */
package com.weather.th3zizo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.InterstitialAd;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.th3zizo.activities.AppContextHolder;
import com.weather.th3zizo.activities.MyLocationActivity;
import com.weather.th3zizo.adapters.AddressPagerAdapter;
import com.weather.th3zizo.custom.CustomViewPager;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.database.Preference;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.fragments.DailyFragment;
import com.weather.th3zizo.fragments.DayHourlyFragment;
import com.weather.th3zizo.fragments.HourlyFragment;
import com.weather.th3zizo.fragments.NavigationDrawerFragment;
import com.weather.th3zizo.helpers.CityDataHelper;
import com.weather.th3zizo.helpers.LockScreenManager;
import com.weather.th3zizo.helpers.ShareHelper;
import com.weather.th3zizo.helpers.ViewUtils;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.FamousCity;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.Location.Geometry;
import com.weather.th3zizo.models.Location.Location;
import com.weather.th3zizo.models.LocationNetwork;
import com.weather.th3zizo.network.LocationFinder;
import com.weather.th3zizo.network.MoreAppsLoader;
import com.weather.th3zizo.network.WeatherRequestType;
import com.weather.th3zizo.news.WeatherNewsHelper;
import com.weather.th3zizo.radar.RadarActivity;
import com.weather.th3zizo.service.LocationService;
import com.weather.th3zizo.service.NotificationService;
import com.weather.th3zizo.service.ServiceLockScreen;
import com.weather.th3zizo.weather.WeatherAdHolder;
import com.weather.th3zizo.weather.customview.AddressPageChangeListener;
import com.weather.th3zizo.weather.indicator.CirclePageIndicator;
import com.weather.th3zizo.weather.listeners.LockSettingsListener;
import com.weather.th3zizo.weather.listeners.ThrottledClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppContextHolder
        implements ActivityCompat.OnRequestPermissionsResultCallback, NavigationDrawerFragment.NavigationDrawerCallbacks,
        LockSettingsListener {

    /**
     * Request code for the location grant. onRequestPermissionsResult matches it to either start
     * location detection or fall back to IP lookup.
     */
    private static final int REQUEST_LOCATION = 1004;
    /**
     * Bound by ButterKnife in onCreate. It stays visible from startSplashTimer until the splash
     * ends or an ad opens, and handleBackNavigation ignores back presses while it is visible.
     */
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;

    /**
     * Minimum splash time in milliseconds. After this much of the countdown has passed, the splash
     * view hides even if the timer keeps waiting for an ad.
     */
    private static int splashDelay = 2000;
    private Toolbar toolbar;
    private LinearLayout titleLayout;
    private LinearLayout locationLayout;
    private LinearLayout lockHomeLayout;
    private RelativeLayout optionHomeLayout;
    private TextView titleView;
    private TextView lockHomeText;
    private ImageView homeBackground;
    private ImageView locationButton;
    private ImageView giftButton;
    private ImageView lockButton;
    private CustomViewPager viewPager;
    private CirclePageIndicator indicator;
    /**
     * Shared with the pager adapter and page-change listener. Every reload clears and refills this
     * same list instead of replacing it, so those holders see the new contents, and ensureAdItem
     * then puts the ad entry last.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private LocationFinder locationFinder;
    private ConnectivityManager connectivityManager;
    private boolean lockEnabled = false;
    /**
     * Set when the user taps the location button. When true, a finished detection moves the pager
     * to item 1. It is cleared on success, when a dialog is cancelled, and when permission is
     * denied.
     */
    private boolean detectCurrentLocation = false;
    /**
     * True when the launch intent carries KEY_HAS_WIDGET. The pager then jumps to widgetAddress
     * after setup and again after an IP lookup. A manual location tap clears it.
     */
    private boolean openedFromWidget = false;
    private boolean currentLocationEnabled;
    private int adLoadCount = 0;
    /**
     * Counts consecutive banner load failures. It is reset to 0 on success and after the last
     * retry, so every new load sequence gets its own retries.
     */
    private int bannerRetryCount = 0;
    /**
     * Number of back pops that have gone through showInterstitialOnBack. Values 0, 3, 6, and so on
     * are the ones allowed to show an ad.
     */
    private int interstitialCounter = 0;
    Handler titleHandler;
    private String widgetAddress;
    public DayHourlyFragment dayHourlyFragment;
    public DailyFragment dailyFragment;
    public HourlyFragment hourlyFragment;

    private AddressPageChangeListener pageChangeListener;

    private AddressPagerAdapter pagerAdapter;

    private InterstitialAd interstitialAd;

    /**
     * Stays 0 until setHomeBackground runs. setHomeBackgroundSearch falls back to bg1 while it is
     * 0, and navigateUp restores the background from this value.
     */
    private int homeBackgroundResId;

    /**
     * Set by handleSettingsIntent when the launch intent asks for app settings. It opens the
     * drawer after 200 ms and suppresses the pro-version prompt.
     */
    public boolean openSettingsFlag = false;

    // Flag to determine if Activity not visible
    public volatile boolean isStopped = false;
    /**
     * Copy of the KEY_FIRT_SETTINGS preference. The GPS settings dialog opens automatically only
     * while it is true, and it is then cleared both here and in preferences so the automatic
     * prompt appears once.
     */
    private boolean InitialApp;
    /**
     * Set by localeChanged. onRestoreInstanceState checks it and relaunches the activity in a new
     * task.
     */
    private volatile boolean restartRequested = false;
    /**
     * Cleared first in onDestroy. onSuccess and onFailure then ignore late IP-lookup callbacks.
     */
    private volatile boolean activityAlive = true;
    /**
     * Interstitial loaded by loadExitAd. The splash, the back-navigation ad and the exit path all
     * share it. It becomes null when loading fails.
     */
    InterstitialAd loadedAd;

    /**
     * Last title passed to setTitle. It is restored when a fragment is popped off the back stack.
     */
    private String defaultTitle;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this activity, so a
     * newer instance is not wiped by an older one being destroyed.
     */
    public static MainActivity instance;
    public static NavigationDrawerFragment navigationDrawer;

    private LockSettingsListener lockSettingsListener;

    public void setLockSettingsListener(LockSettingsListener lockSettingsListener) {
        this.lockSettingsListener = lockSettingsListener;
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Called when activity created
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means no earlier fragments are restored, so
        // every start rebuilds the home screen from preferences.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        UtilsLib.preventCrashError(this);

        locationFinder = new LocationFinder(this);

        // Launch-intent extras decide the first page: a widget launch later selects the address in
        // KEY_LOCATION_WIDGET.
        openedFromWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        InitialApp = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);

        // All five receivers are registered here and unregistered in onDestroy. Each registration
        // must keep its matching unregister, or teardown fails on an unknown receiver.
        registerReceiver(connectivityChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeChanged, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(detectLocationReceiver, new IntentFilter("com.droidteam.weather.location.service"));
        registerReceiver(lockReceiver, new IntentFilter("com.weather.th3zizo.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // initViews must run before startSplashTimer, because the timer reads splashView and the
        // home views that initViews looks up.
        initViews();

        // Thread.run() executes the lambda on the calling thread. So loadedAd is already assigned,
        // or left null, before startSplashTimer's ticks read it.
        new Thread(() -> loadExitAd()).run();
        startSplashTimer();
        loadFamousCities();

        instance = this;

        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Analytics setup and the banner, bottom and native ads start two seconds after creation,
        // on the main looper.
        new Handler().postDelayed(() -> {
            initAnalyticsLib();
            loadAds();
        }, 2000);
        WeatherFormatter.loadImage(this, R.drawable.bg1, homeBackground);
        // Old hourly data is cleared three seconds later, through the same delayed-handler
        // pattern.
        clearOldHourlyData();
        startDataSync();
    }


    /**
     * Runs once the splash ends, either directly or from onAdOpened. It asks for the location
     * permission, or shows a one-time GPS prompt, or starts LocationService. It then syncs the
     * lock-screen service, handles a settings intent, may prompt for the pro version and counts
     * app opens for the news dialog.
     */
    private void initLocationSetup() {
        // request GPS enabled
        if (WeatherFormatter.isNetworkAvailable(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                // The GPS dialog opens automatically only on the first launch that has permission
                // but no GPS. Later launches go straight to startLocationService.
                if (!isGpsEnabled() && InitialApp) {
                    InitialApp = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    showGpsSettingsDialog();
                } else {
                    startLocationService();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getContext());
            }
        }

        // Runs even without a network, so the lock-screen service always matches the
        // KEY_LOCK_SCREEN preference.
        updateLockScreenService();

        handleSettingsIntent();
        showProAppVersionPrompt();

        // WEATHER NEWS DIALOG
        int finalWeatherNewsCount = PreferenceHelper.getIntSPR("KEY_OPEN_COUNT", getContext());
        // KEY_OPEN_COUNT starts at 0, so the first launch skips the overlay prompt, saves 1, and
        // every later launch prompts. showNewsPermissionDialog itself decides whether anything
        // shows.
        if (finalWeatherNewsCount >= 1) {
            showNewsPermissionDialog(true);
        }

        finalWeatherNewsCount++;
        // The counter wraps from 10000 back to 100 rather than 0, which keeps it at 1 or above so
        // the news prompt keeps running.
        finalWeatherNewsCount = finalWeatherNewsCount == 10000 ? 100 : finalWeatherNewsCount;

        PreferenceHelper.saveIntSPR("KEY_OPEN_COUNT", finalWeatherNewsCount, getContext());

    }

    /**
     * Reads OPEN_APP_SETTINGS from the launch intent. After 200 ms it calls navigateUp, which
     * opens the drawer when no fragment is on the back stack.
     */
    public void handleSettingsIntent() {
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
                openSettingsFlag = true;
            }
        }
        new Handler().postDelayed(() -> {
            if (openSettingsFlag) {
                navigateUp();
            }
        }, 200);
    }

    /**
     * Reached from handleBackNavigation when the exit-screen library declines and the user has not
     * ticked the never-show-again box.
     */
    public void handleBack() {
        // Once showInterstitialOnBack has set interstitialShown, back goes straight to the exit
        // dialog. Otherwise the dialog waits for onAdClosed in loadExitAd to see showExitAfterAd.
        if (loadedAd != null && loadedAd.isLoaded() && !interstitialShown) {
            // The exit dialog is shown once the ad is closed
            showExitAfterAd = true;
            loadedAd.show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Counts how many times the overlay-permission dialog was cancelled, across launches, in
     * SharedPreference.
     */
    private void incrementOverlayCancelCount() {
        int count = SharedPreference.getInt(this, "com.weather.th3zizoCOUNT_CANCEL_OVERLAY_PERMISSION", 0);
        SharedPreference.setInt(this, "com.weather.th3zizoCOUNT_CANCEL_OVERLAY_PERMISSION", ++count);
    }

    /**
     * Two cancels are the limit. After the second one, the next prompted call turns weather news
     * off instead of asking again.
     */
    private boolean hasCancelledOverlayTooOften() {
        final int MAX_CANCEL_COUNT = 2;
        int count = SharedPreference.getInt(this, "com.weather.th3zizoCOUNT_CANCEL_OVERLAY_PERMISSION", 0);
        return count >= MAX_CANCEL_COUNT;
    }

    /**
     * Prompt user grant overlay permission (Feature for Weather News)
     */
    public void showNewsPermissionDialog(boolean shouldPrompt) {
        // The dialog is considered only when news is enabled, the overlay permission is missing,
        // and no overlay dialog is already showing, so repeated calls do not stack dialogs.
        if (WeatherNewsHelper.isWeatherNewsEnabled(getContext()) && !WeatherFormatter.canDrawOverlays(this) && (overlayDialog == null
                || !overlayDialog.isShowing())) {
            // With shouldPrompt true and two or more cancels recorded, the feature is disabled
            // quietly. With shouldPrompt false, the dialog still shows whatever the count.
            if (hasCancelledOverlayTooOften() && shouldPrompt) {
                WeatherNewsHelper.setWeatherNewsEnabled(getContext(), false);
            } else {
                overlayDialog = new MaterialDialog.Builder(getContext()).title(R.string.lbl_today_weather_news)
                        .content(R.string.lbl_description_today_weather_news_permission)
                        .negativeText(R.string.button_cancel)
                        .onNegative((dialog, which) -> incrementOverlayCancelCount()).positiveText(R.string.lbl_grant)
                        .onPositive((dialog, which) -> RuntimePermissions.requestOverlayPermission(this)).build();
                overlayDialog.show();
            }
        }
    }

    /**
     * Kept so showNewsPermissionDialog can check whether its previous dialog is still on screen.
     */
    private MaterialDialog overlayDialog;

    private void startDataSync() {
        new MoreAppsLoader(getApplicationContext()).loadMoreApps();
    }

    private void clearOldHourlyData() {
        new Handler().postDelayed(() -> {
            ApplicationModules.getInstants().clearOldDataOfHourlyWeather(getContext());
        }, 3000);
    }

    /**
     * Start Location Service to detect location by Geo Network
     *
     * @return boolean
     */
    public boolean startLocationService() {
        // The accuracy dialog appears only when the GPS provider is on but the location mode is
        // not high accuracy. Either way the service starts right after, and the method returns
        // true.
        if (!isLocationEnabled()) {
            if (isGpsEnabled()) {
                showLocationAccuracyDialog();
            }
        }

        Intent locationServiceIntent = new Intent(this, LocationService.class);
        startService(locationServiceIntent);

        return true;
    }

    /**
     * Check Location service is enable or not
     *
     * @return boolean
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            // Only LOCATION_MODE_HIGH_ACCURACY counts as enabled; other modes return false. If the
            // setting cannot be read, locationMode stays off and the result is false.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            // Before KitKat there is no location mode, so any allowed provider string counts as
            // enabled.
            String providers =
                    Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(providers);
        }
    }

    /**
     * A non-cancelable prompt for low-accuracy mode. Cancel clears detectCurrentLocation and the
     * progress dialog. Settings opens location settings under request code 116, which
     * onActivityResult handles.
     */
    private void showLocationAccuracyDialog() {
        MaterialDialog.Builder b = new MaterialDialog.Builder(getContext()).content(R.string.lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative((dialog, which) -> {
                    detectCurrentLocation = false;

                    dismissProgressDialog();
                })
                .positiveText(R.string.settings)
                .onPositive((dialog, which) -> {
                    Intent intentLocation = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intentLocation, 116);
                });
        b.build().show();
    }

    /**
     * Each resume clears isStopped so the splash can show an ad. It re-reads the lock preference
     * for the icon and refreshes the visible page and bottom banners.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;
        // markActive here and markInactive in onPause are the flag the splash timer reads through
        // BaseApplication.isActive.
        BaseApplication.markActive();

        updateLockIcon();

        refreshViews();

        if (pagerAdapter != null) {
            pagerAdapter.resumePage(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.markInactive();
    }

    @Override
    protected void onStop() {
        // Read by onSplashFinished, which shows no interstitial while the activity is stopped.
        isStopped = true;
        WeatherFormatter.showSoftKeyboard(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared before anything else, so IP-lookup callbacks that arrive during teardown are
        // ignored.
        activityAlive = false;
        //Unregister receivers on activity destroy
        unregisterReceiver(detectLocationReceiver);
        unregisterReceiver(localeChanged);
        unregisterReceiver(connectivityChanged);
        unregisterReceiver(lockReceiver);
        unregisterReceiver(timeTickReceiver);
        // Cancelling the countdown stops onTick and onFinish from touching views after
        // destruction.
        if (splashTimer != null)
            splashTimer.cancel();
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    /**
     * Skipped in debug mode and when the launch came from a settings intent. Otherwise it runs 500
     * ms later, unless the user has disabled it through the pro dialog.
     */
    private void showProAppVersionPrompt() {
        if (!FeatureFlags.DEBUG_MODE && !openSettingsFlag) {
            new Handler().postDelayed(() -> {
                boolean disable = SharedPreference.getBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", false);
                if (!disable) {
                    int count = SharedPreference.getInt(getContext(), "GET_PRO_APP_VERSION", 0);
                    SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", ++count);
                    if (count > 0) {
                        // Display prompt at third times open app, and increase next prompt displays to 5 times each
                        if (count == 3 || count % 5 == 0) {
                            if (count == 3) {
                                SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", 5);
                            }
                            showGetProDialog();
                        }
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the ongoing notification alarm is re-armed whenever the activity
        // becomes visible.
        scheduleNotification();
    }

    /**
     * Schedule repeating alarm to display ongoing notification
     */
    public void scheduleNotification() {
        // Nothing is cancelled when KEY_NOTIFICATION_ONGOING is off; an alarm armed earlier is
        // left alone.
        boolean showOnGoing = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        if (showOnGoing) {
            Intent callIntent = new Intent(this, NotificationService.class);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // FLAG_CANCEL_CURRENT with request code 0 replaces the previous PendingIntent, so
            // running this on every onStart keeps one alarm for the service. It repeats every 30
            // minutes starting at the current time.
            PendingIntent pendingCallIntent = PendingIntent.getService(this, 0, callIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance()
                    .getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingCallIntent);
            // Starts the service at once as well, so the notification appears without waiting for
            // the first alarm.
            startService(new Intent(this, NotificationService.class));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A locale change only sets restartRequested. The relaunch happens here with CLEAR_TASK,
        // so the new activity is built under the new locale and this one finishes.
        if (restartRequested) {
            Intent intent = new Intent(this, MainActivity.class);

            // Restart this Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * All ad loading is gated on TEST_MODE and on a connection. connectivityChanged calls this
     * again each time the device comes back online.
     */
    private void loadAds() {
        if (FeatureFlags.TEST_MODE) {
            if (UtilsLib.isNetworkConnect(getContext())) {
                new Thread(() -> {
                    loadBannerAd();
                    loadBottomAd();
                    loadNativeAd();
                }).run();
            }
        }
    }

    /**
     * Loading banner ad, retrying up to two times on failure
     */
    private void loadBannerAd() {
        if (FeatureFlags.TEST_MODE) {
            if (UtilsLib.isNetworkConnect(getContext())) {
                // A failed banner retries up to twice, so a sequence makes at most three attempts.
                // A successful load shows it and refreshes the page and bottom banners.
                WeatherAdHolder.bannerAd = ViewUtils.createBannerAd(getContext(), new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        WeatherAdHolder.bannerAd.setVisibility(View.GONE);
                        if (bannerRetryCount < 2) {
                            bannerRetryCount++;
                            loadBannerAd();
                        } else {
                            bannerRetryCount = 0;
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        WeatherAdHolder.bannerAd.setVisibility(View.VISIBLE);
                        bannerRetryCount = 0;
                        refreshViews();
                    }
                });
            }
        }
    }

    /**
     * Loading bottom banner ad
     */
    private void loadBottomAd() {
        if (FeatureFlags.TEST_MODE) {
            if (UtilsLib.isNetworkConnect(getContext())) {
                WeatherAdHolder.bottomAd = ViewUtils.createBottomBannerAd(getContext(), new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        // WeatherAdHolder.bottomAd is checked before use because the listener can
                        // fire while the field is being replaced by a later loadBottomAd call.
                        if (WeatherAdHolder.bottomAd != null) {
                            WeatherAdHolder.bottomAd.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (WeatherAdHolder.bottomAd != null) {
                            WeatherAdHolder.bottomAd.setVisibility(View.VISIBLE);
                            refreshViews();
                        }
                    }
                });
            }
        }
    }

    /**
     * Loading native ad by Google Admob
     */
    private void loadNativeAd() {
        if (FeatureFlags.TEST_MODE) {
            if (UtilsLib.isNetworkConnect(getContext())) {
                WeatherAdHolder.nativeAd = ViewUtils.createNativeAd(getContext(), new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        if (WeatherAdHolder.nativeAd != null) {
                            WeatherAdHolder.nativeAd.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (WeatherAdHolder.nativeAd != null) {
                            WeatherAdHolder.nativeAd.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    private void loadExitAd() {
        if (FeatureFlags.TEST_MODE) {
            if (UtilsLib.isNetworkConnect(getContext())) {
                // Loads the interstitial used for the splash, back navigation and exit. Its
                // listener drives two follow-ups: onAdClosed shows the exit dialog when handleBack
                // asked for it, and onAdOpened finishes the splash when onSplashFinished showed
                // the ad.
                loadedAd = ViewUtils.createInterstitialAd(getContext(), new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        loadedAd = null;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // The flag is cleared before the dialog shows, so a later close of the
                        // same ad from another path does not open a second exit dialog.
                        if (showExitAfterAd) {
                            showExitAfterAd = false;
                            showExitDialog();
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // When the splash showed this ad, location setup is deferred to this
                        // point. The flag is cleared so the ad opening again after back navigation
                        // does not rerun setup.
                        if (showAdOnSplash) {
                            showAdOnSplash = false;
                            mProgressLoading.setVisibility(View.GONE);
                            initLocationSetup();
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks the adapter to redraw the visible page and lets any open detail fragment place its
     * bottom banner. Ad callbacks and back navigation call it after ads load or fragments change.
     */
    private void refreshViews() {
        if (pagerAdapter != null && viewPager != null) {
            pagerAdapter.refreshPage(viewPager.getCurrentItem());
        }

        if (dailyFragment != null) {
            dailyFragment.updateBottomBanner();
        }
        if (dayHourlyFragment != null) {
            dayHourlyFragment.updateBottomBanner();
        }
        if (hourlyFragment != null) {
            hourlyFragment.updateBottomBanner();
        }
    }

    // --- SPLASH SCREEN ---
    View splashView;
    /**
     * Set once showInterstitialOnBack shows an ad. handleBack then skips the interstitial and
     * opens the exit dialog directly.
     */
    private volatile boolean interstitialShown = false;
    /**
     * Set by handleBack before it shows the ad, and read by onAdClosed to open the exit dialog
     * afterwards.
     */
    private volatile boolean showExitAfterAd = false;
    /**
     * Drives exitCheckRunnable's 100 ms polling. Both are set to null when the exit screen
     * finishes.
     */
    private Handler exitHandler = new Handler();
    /**
     * Switches the toolbar title to an endless marquee, since a repeat limit of -1 means forever.
     * startTitleMarquee posts it three seconds after each title change.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSingleLine(true);
            titleView.setFocusable(true);
        }
    };
    /**
     * Set when the splash hands off to the interstitial, and consumed by onAdOpened.
     */
    private volatile boolean showAdOnSplash = false;

    /**
     * An ad is shown only while the activity is not stopped. When one is shown, initLocationSetup
     * and hiding mProgressLoading are left to onAdOpened in loadExitAd, which checks
     * showAdOnSplash. Otherwise both happen here at once.
     */
    final void onSplashFinished() {
        if (!isStopped && loadedAd != null && loadedAd.isLoaded()) {
            showAdOnSplash = true;
            loadedAd.show();
        } else {
            initLocationSetup();
            mProgressLoading.setVisibility(View.GONE);
        }
        // The splash view hides in both branches, but the loading overlay stays up in the ad
        // branch until onAdOpened clears it.
        splashView.setVisibility(View.GONE);
    }

    CountDownTimer splashTimer;

    /**
     * Shows the splash and loading overlay, then polls every 100 ms for up to splashDelay plus
     * 5000 ms, or just splashDelay in debug mode, giving the interstitial time to load.
     */
    private void startSplashTimer() {
        splashView.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);
        long delay = splashDelay;
        // Example: outside debug mode the total is 2000 + 5000 = 7000 ms, at ten ticks per second.
        long total = delay + (FeatureFlags.DEBUG_MODE ? 0L : 5000L);
        splashTimer = new CountDownTimer(total, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer keeps waiting only while an ad exists that is not yet loaded, or the
                // app is inactive. With no ad, or with a loaded ad while active, it cancels and
                // ends the splash on that tick.
                if (loadedAd != null && (loadedAd == null || !loadedAd.isLoaded() || !BaseApplication.isActive())) {
                    // While waiting, the splash view hides once elapsed time reaches splashDelay.
                    // Example: at millisUntilFinished 4900 of 7000, elapsed is 2100, which is at
                    // least 2000.
                    if (total - millisUntilFinished >= delay) {
                        splashView.setVisibility(View.GONE);
                    }
                } else {
                    // Cancelling first keeps onFinish from calling onSplashFinished a second time.
                    splashTimer.cancel();
                    onSplashFinished();
                }
            }

            @Override
            public void onFinish() {
                // When the full wait passes without an early finish, the splash ends anyway.
                // onSplashFinished shows the ad only if it has loaded by then.
                onSplashFinished();
            }
        };
        splashTimer.start();
    }

    private ProgressDialog progressDialog;
    private AlertDialog exitDialog;

    private AlertDialog noNetworkDialog;

    /**
     * Check gps enabled
     *
     * @return boolean
     */
    public boolean isGpsEnabled() {
        // Checks only the GPS provider, not the overall location mode. isLocationEnabled covers
        // that.
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Display a warning to enable GPS
     */
    private void showGpsSettingsDialog() {
        // Non-cancelable. Settings opens location settings with code 116. Cancel falls back to IP
        // lookup when the user tapped the location button, and otherwise starts LocationService
        // without GPS.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        // On pressing Settings button
        builder.setPositiveButton(R.string.button_settings, (dialog, which) -> {
            dialog.dismiss();
            Intent intentLocation = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intentLocation, 116);
        });
        // on pressing cancel button
        builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
            if (detectCurrentLocation) {
                requestLocationByIp(true);
            } else {
                startLocationService();
            }
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Called when requesting permission result for granting
     *
     * @param requestCode  the request code
     * @param permissions  the permissions
     * @param grantResults the grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case handles one request code, and an empty result array counts as a denial.
        switch (requestCode) {
            case REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Once granted, GPS is still needed: without it the settings dialog shows and
                    // the first-run flag is cleared so it is not shown automatically again.
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    } else {
                        startLocationService();
                    }
                } else {
                    // Permission denied, fall back to detecting location by IP
                    detectCurrentLocation = false;
                    requestLocationByIp(true);
                }

                return;
            }
            // Phone-state result: a grant needs nothing more. A denial shows a toast only when the
            // system would still show a rationale.
            case 1010: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Permission denied, notify user that the phone state permission is denied
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                            .READ_PHONE_STATE)) {
                        UtilsLib.showToast(MainActivity.this, getString(R.string.lbl_alert_phone_state_permission_denied));
                    }
                }

            }
        }
    }

    /**
     * Returns false when already connected. Otherwise it opens Wi-Fi settings under request code
     * 115 and returns true, so true means "settings were opened", not "online".
     */
    public boolean checkNetworkConnection() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            return false;
        } else {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 115);
            return true;
        }
    }

    /**
     * Start Lock Screen Service if Lock mode is enabled or stop it otherwise
     */
    private void updateLockScreenService() {
        // Follows the saved preference on every call, so starting or stopping the service always
        // matches KEY_LOCK_SCREEN.
        boolean lockEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this);
        if (lockEnabled) {
            startLockScreen();
        } else {
            stopLockScreen();
        }
    }

    /**
     * Start Lock Screen Service and enable keyguard
     */
    private void startLockScreen() {
        Intent intent = new Intent(this, ServiceLockScreen.class);
        startService(intent);
        // After starting the service, the lock-screen manager is started 500 ms later if it is not
        // already running.
        new Handler().postDelayed(() -> {
            if (!LockScreenManager.getInstance()
                    .isRunning(getContext())) {
                LockScreenManager.getInstance()
                        .start(getContext());
            }
        }, 500);
    }

    /**
     * Stop Lock Screen Service and disable keyguard
     */
    private void stopLockScreen() {
        Intent intent = new Intent(this, ServiceLockScreen.class);
        stopService(intent);
    }

    /**
     * Initial Analytics Library
     */
    private void initAnalyticsLib() {
        // Analytics setup errors are printed and ignored, so a failed setup never stops the
        // activity.
        try {
            com.tohsoft.lib.Analytics.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Displays ProgressDialog
     */
    private void showProgressDialog(String message) {
        // Any existing progress dialog is dismissed first, so only one is ever held in
        // progressDialog. Tapping outside or back cancels it.
        try {
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load list of addresses (chosen by user or saved) and then request new location that corresponding
     * to current address.
     */
    private void loadAddressList() {
        // Called from initViews before the pager exists, so it only fills addressList. The pager
        // is built 100 ms later by setupViewPager.
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getContext()));
        ensureAdItem(addressList);

        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        // If network is available
        if (WeatherFormatter.isNetworkAvailable(this) && currentLocationEnabled) {
            Address currentAddress = ApplicationModules.getCurrentAddress(getContext());
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                requestLocationByIp(true);
            }
        } else if (!WeatherFormatter.isNetworkAvailable(this)) {
            showNoNetworkDialog();
        }
    }

    /**
     * Request detecting location by using Geo IP
     *
     * @param showProgress the show progress
     */
    private void requestLocationByIp(boolean showProgress) {
        //Ensure don't request detecting location more than once
        if (!locationFinder.isLocating() && WeatherFormatter.isNetworkAvailable(this) && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            DebugLog.loge("requestLocationIP");
            if (showProgress) {
                showProgressDialog(getString(R.string.alert_detecting_data));
            }
            locationFinder.detectLocation(getContext());
        }
    }

    /**
     * Display when not network connected
     */
    private void showNoNetworkDialog() {
        // Non-cancelable. Settings calls checkNetworkConnection, which opens Wi-Fi settings under
        // 115 if still offline. Cancel only clears detectCurrentLocation.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkNetworkConnection();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                detectCurrentLocation = false;
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        noNetworkDialog = builder.create();
        noNetworkDialog.show();
    }

    /**
     * Finds views and sets up toolbar, navigation drawer and click listeners
     */
    private void initViews() {
        // Looks up the home views, sizes the drawer, wires the toolbar, title, location, gift and
        // lock listeners, and defers pager setup by 100 ms. loadAddressList runs first, so the
        // list is filled before the adapter is created.
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        loadAddressList();
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);
        splashView = findViewById(R.id.rl_splash);
        locationLayout = (LinearLayout) findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View drawerView = findViewById(R.id.navigation_drawer);
        optionHomeLayout = (RelativeLayout) findViewById(R.id.rl_option_home);
        titleLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);
        homeBackground = (ImageView) findViewById(R.id.ivHome);
        locationButton = (ImageView) findViewById(R.id.ivLocation);
        giftButton = (ImageView) findViewById(R.id.iv_gift_home);
        lockButton = (ImageView) findViewById(R.id.iv_lock_home);
        lockHomeLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
        lockHomeText = (TextView) findViewById(R.id.tv_lock_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleView = (TextView) toolbar.findViewById(R.id.tvTitle);
        // The title starts as the advertisement label. setupViewPager replaces it with the first
        // address.
        titleView.setText(getString(R.string.txt_advertisement));
        titleView.setSelected(true);
        giftButton.setVisibility(View.GONE);
        // Stored in a static field so lockReceiver can refresh the drawer's lock state. This
        // activity receives lock changes from the drawer through onLockSettingChanged.
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawer.setLockSettingsListener(this);
        // Drawer takes 80% of the screen width
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        assert drawerView != null;
        // The drawer width is 80% of the screen. Example: a 1080-pixel-wide display gives 1080 * 8
        // / 10 = 864 pixels.
        drawerView.getLayoutParams().width = widthPixels * 8 / 10;
        if (isCurrentLocation) {
            locationButton.setVisibility(View.VISIBLE);
        } else {
            locationButton.setVisibility(View.GONE);
        }
        splashView.setVisibility(View.VISIBLE);
        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View view) {
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View view) {
                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // The toolbar's navigation icon goes through navigateUp: it pops a fragment when one is
        // stacked, and otherwise toggles the drawer.
        toolbar.setNavigationOnClickListener(view -> navigateUp());
        // Ignored while the drawer is open. Online, it opens MyLocationActivity under code 110 and
        // locks the drawer closed until onActivityResult unlocks it; offline, it shows the
        // no-network dialog.
        titleLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                if (!NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    if (WeatherFormatter.isNetworkAvailable(MainActivity.this)) {
                        Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                        startActivityForResult(intent, 110);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        showNoNetworkDialog();
                    }
                }
            }
        });
        assert locationLayout != null;
        // Location button: it marks a user-requested detection so the result moves the pager to
        // item 1, then takes the permission, GPS or no-network path, matching the paths in
        // initLocationSetup.
        locationButton.setOnClickListener(view -> {
            openedFromWidget = false;
            detectCurrentLocation = true;
            if (WeatherFormatter.isNetworkAvailable(this)) {
                if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                    if (isGpsEnabled()) {
                        showProgressDialog(getString(R.string.alert_detecting_data));
                        startLocationService();
                    } else {
                        showGpsSettingsDialog();
                    }
                } else {
                    RuntimePermissions.requestLocationPermission(getContext());
                }
            } else {
                showNoNetworkDialog();
            }
        });
        // Online it shows or loads the interstitial. Offline it calls checkNetworkConnection,
        // which opens Wi-Fi settings.
        giftButton.setOnClickListener(view -> {
            if (WeatherFormatter.isNetworkAvailable(getContext())) {
                showInterstitial();
            } else {
                checkNetworkConnection();
            }
        });
        // Lock toggle. Turning on needs the overlay permission; without it the permission is
        // requested, and turning on finishes in onActivityResult under code 1102. Turning off
        // always goes through a confirmation dialog.
        lockHomeLayout.setOnClickListener(view -> {
            lockEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
            WeatherAdHolder.showLockPrompt = false;
            if (!lockEnabled) {
                if (WeatherFormatter.canDrawOverlays(this)) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                    lockButton.setImageResource(R.drawable.ic_lock_home);
                    // lockSettingsListener must already be set through setLockSettingsListener
                    // before this tap, and again before the 1102 result and the turn-off dialog.
                    lockSettingsListener.onLockSettingChanged(true, "LOCK_HOME");
                    Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                    startLockScreen();
                } else {
                    WeatherFormatter.requestOverlayPermission(this);
                }
            } else {
                showTurnOffLockDialog();
            }
        });
        updateLockIcon();
        // Pager setup waits 100 ms. A widget launch then selects KEY_LOCATION_WIDGET, which
        // onSuccess reuses through widgetAddress.
        new Handler().postDelayed(() -> {
            setupViewPager();
            if (openedFromWidget) {
                widgetAddress = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
                selectAddress(widgetAddress);
            }
        }, 100);
    }

    /**
     * Creates the pager adapter and binds it to the view pager and indicator
     */
    private void setupViewPager() {
        // Builds a new adapter over the shared addressList and attaches it and the indicator. The
        // adapter is rebuilt after address edits in MyLocationActivity or from the radar screen.
        // Any exception leaves the previous adapter in place.
        try {
            pagerAdapter = new AddressPagerAdapter(getSupportFragmentManager(), addressList);
            viewPager.setAdapter(pagerAdapter);
            indicator.setViewPager(viewPager);
            indicator.setRadius(5.0F * getResources().getDisplayMetrics().density);
            pageChangeListener = new AddressPageChangeListener(viewPager, pagerAdapter, addressList);
            indicator.setOnPageChangeListener(pageChangeListener);
            // With a real address plus the ad item, item 1 is shown first; pager items here are
            // the list index plus one.
            if (addressList.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
            // ensureAdItem leaves at least the ad item, so index 0 exists. The title is set to
            // whatever is first, which is the ad label when no address is saved.
            setTitle(addressList.get(0).getFormatted_address());
            // A single entry means only the ad item is present, so page 0 is loaded directly
            // because no page change will trigger it.
            if (addressList.size() == 1) {
                pagerAdapter.loadPage(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Moves the pager to the page of the given address
     */
    private void selectAddress(String formattedAddress) {
        // Case-insensitive match on the formatted address. It jumps to list index plus one, the
        // same offset setupViewPager uses, and does nothing if nothing matches or the pager is not
        // built yet.
        if (viewPager != null) {
            for (int index = 0; index < addressList.size(); index++) {
                if (addressList.get(index).getFormatted_address().equalsIgnoreCase(formattedAddress)) {
                    viewPager.setCurrentItem(index + 1);
                    return;
                }
            }
        }
    }

    /**
     * The toolbar's place row, shown while few places are saved.
     */
    public View getAddLocationView() {
        return locationLayout;
    }

    /**
     * A page has shown its weather: the detection progress is no longer needed.
     */
    public void setDataLoaded(boolean loaded) {
        // Only true dismisses the progress dialog; false leaves it showing.
        if (loaded) {
            dismissProgressDialog();
        }
    }

    public TextView getLockHomeTextView() {
        return lockHomeText;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up action reuses back handling before the default up behaviour runs.
        onNavigateBack();
        return super.onSupportNavigateUp();
    }

    private void showTurnOffLockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        // Turning off saves the preference, updates the icon and listener, then stops the
        // lock-screen service. Keep closes the dialog without changes.
        builder.setPositiveButton(getString(R.string.txt_turn_off), (dialog, which) -> {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getContext());
            lockButton.setImageResource(R.drawable.ic_unlock_home);
            lockSettingsListener.onLockSettingChanged(false, "LOCK_HOME");
            stopLockScreen();
        });
        builder.setNegativeButton(getString(R.string.txt_keep), (dialog, which) -> {
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Re-reads KEY_LOCK_SCREEN, because the setting can change in the drawer or lock screen while
     * this activity is in the background.
     */
    private void updateLockIcon() {
        lockEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
        if (lockEnabled) {
            lockButton.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockButton.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    public void setLocationClickable(boolean clickable) {
        locationLayout.setClickable(clickable);
        titleLayout.setClickable(clickable);
    }

    public void setNavigationIcon(Drawable drawable) {
        toolbar.setNavigationIcon(drawable);
    }

    /**
     * Every title change restarts the truncate-then-marquee cycle and becomes defaultTitle, which
     * back navigation restores.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        startTitleMarquee();
        defaultTitle = title;
    }

    /**
     * Shows the title truncated, then switches it to marquee after 3 seconds
     */
    public void startTitleMarquee() {
        // The title first shows truncated with an ellipsis.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setFocusable(true);
        if (titleHandler == null) {
            titleHandler = new Handler();
        }
        // Removing the pending runnable first means rapid title changes leave only one marquee
        // switch, three seconds after the last change.
        titleHandler.removeCallbacks(marqueeRunnable);
        titleHandler.postDelayed(marqueeRunnable, 3000);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void hideMainContent(int backgroundResId) {
        homeBackground.setBackgroundResource(backgroundResId);
        locationButton.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        optionHomeLayout.setVisibility(View.GONE);
    }

    /**
     * Leaving search restores the saved weather background, or bg1 if none was set yet.
     */
    public void setHomeBackgroundSearch(boolean search) {
        if (!search) {
            if (homeBackgroundResId != 0) {
                homeBackground.setBackgroundResource(homeBackgroundResId);
            } else {
                homeBackground.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            homeBackground.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    /**
     * Also records the resource in homeBackgroundResId so search and navigateUp can restore it.
     * noBackground ignores resId and uses nobg.
     */
    public void setHomeBackground(int resId, boolean noBackground) {
        if (noBackground) {
            homeBackgroundResId = R.drawable.nobg;
            homeBackground.setImageResource(R.drawable.nobg);
        } else {
            homeBackgroundResId = resId;
            homeBackground.setImageResource(resId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Several request codes are checked in sequence, not as a switch, so each block below acts
        // only on its own code.
        super.onActivityResult(requestCode, resultCode, data);
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // 115 is the Wi-Fi settings screen opened by checkNetworkConnection. When back online, the
        // method dismisses the no-network dialog, may prompt for GPS on first launch, then loads
        // the page or starts detection.
        if (requestCode == 115) {
            Address currentAddress = ApplicationModules.getCurrentAddress(this);
            if (WeatherFormatter.isNetworkAvailable(this)) {
                if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
                    noNetworkDialog.dismiss();
                }
                if (RuntimePermissions.checkAccessLocationPermission(getContext()) && isCurrentLocation && !isGpsEnabled()
                        && InitialApp) {
                    showGpsSettingsDialog();
                }
                // && binds tighter than ||: the current page reloads when the current address
                // already has coordinates, or when current-location mode is off. Otherwise the
                // location service or IP lookup runs.
                if (currentAddress != null && currentAddress.getGeometry() != null || !isCurrentLocation) {
                    if (pagerAdapter != null) {
                        pagerAdapter.loadPage(viewPager.getCurrentItem());
                    }
                } else if (WeatherFormatter.isLocationEnabled(getContext())
                        && RuntimePermissions.checkAccessLocationPermission(getContext())) {
                    startLocationService();
                } else {
                    requestLocationByIp(true);
                }
            } else {
                showNoNetworkDialog();
            }
        }
        // 110 is the MyLocationActivity request, which kept the drawer locked closed. The pager is
        // rebuilt before KEY_FORMATTED_ADDRESS is looked up, so a newly added address can be found.
        if (requestCode == 110) {
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        // The toolbar is refreshed only on RESULT_OK. An address-list change rebuilds the list and
        // pager before selection.
        if (resultCode == RESULT_OK && requestCode == 110) {
            updateToolbarState();
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddressList();
                setupViewPager();
            }
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                selectAddress(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }
        // 116 comes from the GPS and accuracy dialogs. With GPS now on, detection runs with a
        // progress dialog; otherwise IP lookup is the fallback.
        if (requestCode == 116) {
            if (isGpsEnabled()) {
                showProgressDialog(getString(R.string.alert_detecting_data));
                startLocationService();
            } else {
                requestLocationByIp(true);
            }
        }
        // 1102 follows the overlay-permission request from the lock toggle. If the permission is
        // granted, the lock-screen setup finishes as in the toggle; if not, the listener is told
        // lock is off.
        if (requestCode == 1102) {
            if (!WeatherFormatter.canDrawOverlays(this)) {
                lockSettingsListener.onLockSettingChanged(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                lockButton.setImageResource(R.drawable.ic_lock_home);
                lockSettingsListener.onLockSettingChanged(true, "LOCK_HOME");
                Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreen();
            }
            updateLockIcon();
        }
        // 888 is the radar screen from openRadar. Its ADDRESS_NAME is selected after an optional
        // rebuild, so an address added there can be found.
        if (resultCode == RESULT_OK && requestCode == 888 && data.getExtras() != null
                && data.getExtras().containsKey("ADDRESS_NAME")) {
            if (data.getExtras().containsKey("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddressList();
                setupViewPager();
            }
            selectAddress(data.getExtras().getString("ADDRESS_NAME"));
        }
    }

    /**
     * Reloads saved addresses and detects the current location if it has no coordinates yet
     */
    private void reloadAddressList() {
        // Refills the shared list from ApplicationModules and moves the ad item last. An IP lookup
        // starts when the first entry is a current-location address without coordinates.
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getContext()));
        ensureAdItem(addressList);
        if (!addressList.isEmpty() && addressList.get(0).isCurrentAddress && addressList.get(0).getGeometry() == null) {
            requestLocationByIp(true);
        }
    }

    /**
     * Broad cast receiver to update location
     */
    private BroadcastReceiver detectLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without the DETECT_LOCATION extra, the broadcast means detection finished and the
            // stored list is reloaded. With it, IP lookup is used instead.
            if (intent == null || intent.getExtras() == null || !intent.getExtras()
                    .containsKey("DETECT_LOCATION")) {
                //Request location finish
                dismissProgressDialog();
                List<Address> addresses = ApplicationModules.getAddressList(context);
                addressList.clear();
                addressList.addAll(addresses);
                ensureAdItem(addressList);

                // Setup view pager if it has not been set up
                if (pagerAdapter == null) {
                    setupViewPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                // Moves to the current-location page only when the user asked for detection and a
                // real address exists besides the ad item.
                if (viewPager != null && addressList.size() >= 2 && detectCurrentLocation) {
                    viewPager.setCurrentItem(1);
                }
                // Item 1 is loaded explicitly, because staying on the same item fires no page
                // change to load it.
                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.loadPage(1);
                }

            } else {
                //setup data for current location
                requestLocationByIp(true);
            }
        }
    };

    /**
     * Broadcast receiver to catch language change event
     */
    private BroadcastReceiver localeChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a flag is set here; the restart waits for onRestoreInstanceState.
            restartRequested = true;
        }
    };

    /**
     * A receiver for CONNECTIVITY_ACTION
     */
    private BroadcastReceiver connectivityChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A failure in the availability check counts as offline.
            boolean isOnline = false;
            try {
                isOnline = WeatherFormatter.isNetworkAvailable(MainActivity.this);
            } catch (Exception e) {

            }

            try {
                if (isOnline) {
                    if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
                        noNetworkDialog.dismiss();
                    }

                    loadAds();

                    // Back online, ads reload, then either a missing current address is looked up
                    // by IP or the visible page reloads. Errors in this block are swallowed so a
                    // broadcast never crashes the activity.
                    boolean isCurrentAddress = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    // Current weather data is null
                    if (ApplicationModules.getCurrentAddress(getContext()) == null && isCurrentAddress) {
                        requestLocationByIp(true);
                    } else {
                        if (pagerAdapter != null) {
                            pagerAdapter.loadPage(viewPager.getCurrentItem());
                        }
                    }
                } else {
                    // Going offline dismisses any detection progress, since no result will arrive,
                    // and shows a toast.
                    dismissProgressDialog();
                    // Handle case has no network connection
                    Toast.makeText(getContext(), getContext().getString(R.string.network_not_found), Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e) {

            }
        }
    };

    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent when the lock screen changes the setting, so the home icon and the drawer
            // follow the saved preference.
            boolean lockEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
            if (lockEnabled) {
                lockButton.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockButton.setImageResource(R.drawable.ic_unlock_home);
            }
            // Refresh Navigation Drawer
            if (navigationDrawer != null) {
                navigationDrawer.refreshLockState();
            }
        }
    };

    /**
     * Notify time changed
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwarded every minute to the shared time ticker in WeatherAdHolder.
            WeatherAdHolder.timeTicker.onTimeTick();
        }
    };

    /**
     * Dismiss progress dialog
     */
    @Override
    public void dismissProgressDialog() {
        try {
            // Safe to call repeatedly: it is a no-op when no dialog exists, and it clears the
            // field so showProgressDialog starts fresh.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads list of addresses from SharedPreferences
     */
    private void loadAddressesFromPreference() {
        // Fallback used by onFailure: it rebuilds the pager from the address list stored in
        // Preference. A null list leaves only the ad item.
        try {
            dismissProgressDialog();
            addressList.clear();
            if (Preference.getAddressList(this) != null) {
                addressList.addAll(Preference.getAddressList(this));
            }
            ensureAdItem(addressList);
            setupViewPager();
        } catch (Exception e) {
        }
    }

    /*
     * Network Error
     */
    @Override
    public void onNetworkError(VolleyError error) {
        super.onNetworkError(error);
        dismissProgressDialog();
    }

    /*
     * Request failure
     */
    @Override
    public void onFailure(WeatherRequestType requestType, int statusCode, String msg) {
        super.onFailure(requestType, statusCode, msg);
        // Only IP-lookup failures are handled, and only while the activity is alive. Other request
        // types go to the superclass alone.
        if (requestType.equals(WeatherRequestType.CURRENT_LOCATION_IP) && activityAlive) {
            dismissProgressDialog();
            Type type = new TypeToken<Address>() {
            }.getType();
            // A failed lookup changes the pager only when the stored current address has no
            // coordinates. Otherwise the existing data stays and no toast appears.
            Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, getContext());
            if (address == null || address.getGeometry() == null) {
                loadAddressesFromPreference();
                UtilsLib.showToast(this, msg);
            }
        }
    }

    /*
     * When request location service success
     */
    @Override
    public void onSuccess(WeatherRequestType requestType, String response, String tag) {
        super.onSuccess(requestType, response, tag);
        try {
            // Handles an IP-lookup reply that contains country_code. It stores the location as the
            // current address, reloads the list and pager, and selects the current or widget page.
            // Any exception is swallowed.
            if (requestType.equals(WeatherRequestType.CURRENT_LOCATION_IP) && activityAlive && response.contains("country_code")) {
                locationButton.setVisibility(View.VISIBLE);
                // Store details of this location
                LocationNetwork network = parseLocationNetwork(response);
                Address currentAddress = ApplicationModules.getCurrentAddress(getContext());
                // No current address yet means a new one marked as current is created before the
                // fields are filled.
                if (currentAddress == null) {
                    // Create a current location if it has not
                    currentAddress = new Address();
                    currentAddress.isCurrentAddress = true;
                }

                try {
                    // The formatted address is "city,country". If parsing or these calls throw,
                    // the catch only gives it a fallback name when it is empty, and the address is
                    // still saved under KEY_OBJECT_ADDRESS below.
                    currentAddress.setFormatted_address(network.getCity() + "," + network.getCountry());
                    currentAddress
                            .setGeometry(new Geometry(new Location(network.getLatitude(), network.getLongitude())));

                    ApplicationModules.saveCurrentAddress(getContext(), currentAddress);

                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                } catch (Exception e) {
                    if (currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address().isEmpty()) {
                        currentAddress.setFormatted_address(getString(R.string.txt_current_location));
                    }
                }
                // Save
                PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getContext());

                // Reload list address to detect current address changed
                addressList.clear();
                // Reloaded after saving, so the list and pager include the updated current
                // address.
                addressList.addAll(ApplicationModules.getAddressList(getContext()));
                ensureAdItem(addressList);

                dismissProgressDialog();
                if (pagerAdapter == null) {
                    setupViewPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }

                // detectCurrentLocation is cleared here so later lookups do not pull the pager
                // back to the current-location page.
                if (viewPager != null && addressList.size() >= 2 && detectCurrentLocation) {
                    // Prevent update current location repeatedly
                    detectCurrentLocation = false;
                    viewPager.setCurrentItem(1);
                }

                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.loadPage(1);
                }

                // A widget launch wins over the current-location page, because it is selected
                // last.
                if (openedFromWidget) {
                    selectAddress(widgetAddress);
                }

                CityDataHelper.updateCountry(this, network.getCountry());
            }
        } catch (Exception e) {

        }
    }

    /**
     * A method parses JSON to LocationNetwork object
     */
    private LocationNetwork parseLocationNetwork(String responseStringDetected) {
        // Parses twice with Gson: first into a JsonObject, then into LocationNetwork. Any parse
        // error returns null.
        LocationNetwork locationNetwork;
        try {
            Gson gson = new Gson();
            locationNetwork = gson.fromJson(gson.fromJson(responseStringDetected, JsonObject.class),
                    new TypeToken<LocationNetwork>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            locationNetwork = null;
        }

        return locationNetwork;
    }

    /**
     * Shows fragment into fragment container
     *
     * @param fragment      the new fragment
     * @param addToBackStack whether the transaction is added to the back stack
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        // Replaces whatever is in fragment_container. Pushing to the back stack is what lets
        // handleBackNavigation and navigateUp pop back to the pager, and exceptions during commit
        // are swallowed.
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // Replace whatever is in the fragment_container view with this
            // fragment,
            // and add the transaction to the back stack
            transaction.replace(R.id.fragment_container, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }

            // Commit the transaction
            transaction.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Shows the interstitial on the first and every third back navigation
     */
    private void showInterstitialOnBack() {
        // Runs on every fragment pop, even when no ad is ready, so the counter still advances.
        if (FeatureFlags.TEST_MODE) {
            // Example: counter values 0, 3 and 6 qualify, so the 1st, 4th and 7th pops can show
            // the ad if it is loaded.
            if ((interstitialCounter == 0 || interstitialCounter % 3 == 0) && loadedAd != null && loadedAd.isLoaded()) {
                loadedAd.show();
                interstitialShown = true;
            }
            interstitialCounter++;
        }
    }

    @Override
    public synchronized void onNavigateBack() {
        handleBackNavigation();
    }

    public void handleBackNavigation() {
        try {
            // Back is ignored while the loading overlay is visible, that is, during the splash or
            // while an interstitial is pending.
            if (mProgressLoading == null || mProgressLoading.getVisibility() != View.VISIBLE) {
                // The order is: pop a fragment and restore the home screen; otherwise close an
                // open drawer; otherwise try the exit-screen library; then the exit dialog or a
                // plain finish.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    try {
                        // Detail fragments are dropped on pop so refreshViews does not update
                        // banners on fragments that have left.
                        dailyFragment = null;
                        dayHourlyFragment = null;
                        hourlyFragment = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    viewPager.setVisibility(View.VISIBLE);
                    optionHomeLayout.setVisibility(View.VISIBLE);

                    showInterstitialOnBack();

                    WeatherFormatter.showSoftKeyboard(this, false);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setHomeBackgroundSearch(false);
                    setTitle(defaultTitle);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateToolbarState();

                    optionHomeLayout.setVisibility(View.VISIBLE);
                    setInteractionDisabled(false);
                } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                } else if (!com.tohsoft.lib.ExitScreen.show(this, 1, WeatherAdHolder.exitConfig, getString(R.string.app_name))) {
                    SharedPreferences preferences =
                            getSharedPreferences("com.weather.th3zizo.EXIT_APP_PREF", MODE_PRIVATE);
                    boolean hideExitApp = preferences.getBoolean("EXIT_APP_SEL", false);
                    if (!hideExitApp) {
                        handleBack();
                    } else {
                        finish();
                    }
                } else {
                    // When the library's exit screen is shown, polling begins and the activity
                    // finishes once the library reports it is done.
                    scheduleExit();
                }
                refreshViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts polling after 100 ms; exitCheckRunnable keeps re-posting itself until the exit screen
     * is done.
     */
    private void scheduleExit() {
        exitHandler.postDelayed(exitCheckRunnable, 100);
    }

    // Polls until the exit screen reports it is done, then finishes the activity
    private Runnable exitCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // The done flag is reset before finishing, so the next exit screen starts from not
            // done.
            boolean exiting = com.tohsoft.lib.ExitScreen.isDone();
            if (exiting) {
                com.tohsoft.lib.ExitScreen.setDone(false);
                exitHandler.removeCallbacks(exitCheckRunnable);
                exitCheckRunnable = null;
                exitHandler = null;
                finish();
            } else {
                exitHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Re-enables the title and shows the location button only in current-location mode, so it is
     * re-run after MyLocationActivity and fragment pops.
     */
    private void updateToolbarState() {
        titleLayout.setEnabled(true);
        boolean isCurrentAddress = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        if (isCurrentAddress) {
            locationButton.setEnabled(true);
            locationButton.setVisibility(View.VISIBLE);
        } else {
            locationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Show get pro dialog
     */
    public void showGetProDialog() {
        // OK and no-thanks both set GET_PRO_APP_VERSION_DISABLE, which stops future prompts. OK
        // also opens the store page, while later leaves the prompt counting.
        MaterialDialog.Builder b = new MaterialDialog.Builder(MainActivity.this).content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive((dialog, which) -> {
                    SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                    ShareHelper.openStorePage(getContext());
                })
                .neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral((dialog, which) -> {
                    SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                });
        b.build().show();
    }

    /**
     * Shows exit dialog
     */
    private void showExitDialog() {
        // Exit confirmation with the native ad attached and a never-show-again box. Yes finishes
        // after a short delay; no only cancels the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        View checkboxLayout = getLayoutInflater().inflate(R.layout.dialog_exit_app_2, null);
        RelativeLayout layoutAds = (RelativeLayout) checkboxLayout.findViewById(R.id.ll_ads_container_exit);
        ViewUtils.attachAdView(layoutAds, WeatherAdHolder.nativeAd);
        CheckBox checkBox = (CheckBox) checkboxLayout.findViewById(R.id.cb_never_show_again);

        // The checkbox writes EXIT_APP_SEL at once, not on yes, and handleBackNavigation reads it
        // to skip this dialog on later exits.
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            SharedPreferences preferences =
                    getSharedPreferences("com.weather.th3zizo.EXIT_APP_PREF", MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("EXIT_APP_SEL", b);
            editor.apply();
        });

        builder.setView(checkboxLayout);
        builder.setPositiveButton(R.string.btn_yes, (dialog, which) -> {
            exitDialog.dismiss();
            finishDelayed();
        });

        builder.setNegativeButton(R.string.btn_no, (dialog, which) -> {
            dialog.cancel();
        });
        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * Shows the interstitial ad, or loads it if it is not ready yet
     */
    public void showInterstitial() {

        // If the ad is not ready, the first tap starts a load and a later tap shows it.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd(ViewUtils.buildAdRequest(getContext()));
        }
    }

    private void finishDelayed() {
        // Finishing waits 150 ms after the exit dialog is dismissed.
        new Handler().postDelayed(() -> finish(), 150);
    }

    /**
     * Method to navigate upward
     */
    public void navigateUp() {
        try {

            // Blocked offline when the stored address list exists but is empty; only a toast shows
            // then.
            if (!WeatherFormatter.isNetworkAvailable(this)
                    && Preference.getAddressList(getContext()) != null
                    && Preference.getAddressList(getContext()).size() == 0) {
                Toast.makeText(getContext(), R.string.txt_detele_back, Toast.LENGTH_LONG).show();
            } else {
                // popBackStack is queued, so the count read below still includes the entry being
                // popped. More than one means a fragment stays visible and keeps the back icon.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    viewPager.setVisibility(View.VISIBLE);
                    optionHomeLayout.setVisibility(View.VISIBLE);
                    homeBackground
                            .setBackgroundResource(homeBackgroundResId);

                    WeatherFormatter.showSoftKeyboard(this, false);
                    if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        // Setting icon back of toolbar is not default icon
                        setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
                    } else {
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        setHomeBackgroundSearch(false);
                        setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                        updateToolbarState();
                        setTitle(defaultTitle);
                        setInteractionDisabled(false);
                        optionHomeLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With nothing to pop, the up button toggles the drawer.
                    if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                    } else {
                        NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDrawerItemSelected(int position) {
        // Drawer item 0 opens MyLocationActivity under 110 when online, locking the drawer until
        // onActivityResult unlocks it. Item 1 jumps to pager item 1, the first address.
        switch (position) {
            case 0:
                if (WeatherFormatter.isNetworkAvailable(this)) {
                    Intent myLocationIntent = new Intent(this, MyLocationActivity.class);
                    startActivityForResult(myLocationIntent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNoNetworkDialog();
                }
                break;

            case 1:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Open my location
     */
    public void openMyLocation() {
        // Same launch as drawer item 0, but without the network check.
        Intent myLocationIntent = new Intent(this, MyLocationActivity.class);
        startActivityForResult(myLocationIntent, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Makes the place row and the title unclickable, or clickable again.
     *
     * @param disabled whether taps on them are ignored
     */
    public void setInteractionDisabled(boolean disabled) {
        // Toggles the clickability of the place row and the title together, matching
        // setLocationClickable with the argument inverted.
        if (disabled) {
            locationLayout.setClickable(false);
            titleLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleLayout.setClickable(true);
        }

    }

    /**
     * Make sure address list contains ad
     *
     * @param addressList return address list
     */
    private void ensureAdItem(ArrayList<Address> addressList) {
        // Keeps exactly one ad entry at the end. An existing ad item found first is moved there;
        // if none is present, a new one labelled with the advertisement text is appended.
        try {
            if (addressList == null) {
                addressList = new ArrayList<>();
            }
            Address item = null;
            for (int index = 0; index < addressList.size(); index++) {
                // Only the first ad item is moved; the scan stops at it.
                if (addressList.get(index)
                        .isAdView()) {
                    item = addressList.remove(index);
                    break;
                }
            }
            if (item != null) {
                addressList.add(item);
            } else {
                addressList.add(new Address(getString(R.string.txt_advertisement), true));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onLockSettingChanged(boolean enabled, String newAddress) {
        // Called by the drawer through LockSettingsListener. Only the home lock icon changes here.
        if (enabled) {
            lockButton.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockButton.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Load famous cities
     */
    public void loadFamousCities() {
        // Runs on the io scheduler. When no famous cities are stored yet, the Famous_Cities asset
        // is read and saved through CityDataHelper. Results are ignored and errors only logged.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                List<FamousCity> cityList = ApplicationModules.getInstants().getFamousCities(this);
                if (cityList == null || cityList.isEmpty()) {
                    String cities = WeatherFormatter.readAssetFile(this, "Famous_Cities");
                    CityDataHelper.saveFamousCities(this, cities);
                }
                // onComplete follows even after onError, and RxJava drops a terminal event sent
                // after the first.
                emitter.onNext(true);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                        },
                        error -> DebugLog.loge(error.getMessage()));
    }

    /**
     * Open radar activity
     */
    public void openRadar() {
        // Uses the adapter's real position to find the address. If that is the last entry, the ad
        // item, the first address is sent instead. The result comes back under 888.
        if (!UtilsLib.isNetworkConnect(getContext())) {
            UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
        } else {
            int currentPos = pagerAdapter.getRealPosition(viewPager.getCurrentItem());
            String address = addressList.get(currentPos).getFormatted_address();
            if (pagerAdapter.getRealPosition(viewPager.getCurrentItem()) == addressList.size() - 1) {
                address = addressList.get(0).getFormatted_address();
            }
            Intent radarActivityIntent = new Intent(this, RadarActivity.class);
            radarActivityIntent.putExtra("ADDRESS_NAME", address);
            startActivityForResult(radarActivityIntent, 888);
        }
    }
}
