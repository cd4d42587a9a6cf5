/*
 * Drives the navigation drawer menu: it inflates the drawer layout, routes item clicks to actions,
 * and binds toggle buttons to stored preferences for temperature unit, time format, lock screen,
 * daily and ongoing notifications, daily news and background hiding. The lifecycle sets the order.
 * onAttach requires the activity to implement NavigationDrawerCallbacks, onCreate registers an
 * unlock broadcast receiver and an EventBus subscriber, onCreateView builds the toggles and
 * registers this fragment as the host's lock listener, and onResume re-reads the stored values.
 * The host must also call setUp to tie in the DrawerLayout and toolbar; those are held in static
 * fields shared by every instance. ignoreToggleChanges lets code set the lock-screen toggle
 * without its listener acting on the change.
 */
package com.weather.th3zizo.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tohsoft.lib.FeedbackLauncher;
import com.weather.th3zizo.FeatureFlags;
import com.weather.th3zizo.MainActivity;
import com.weather.th3zizo.R;
import com.weather.th3zizo.custom.UnitSettingsDialog;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.models.Event;
import com.weather.th3zizo.models.Settings;
import com.weather.th3zizo.news.WeatherNewsHelper;
import com.weather.th3zizo.service.ServiceLockScreen;
import com.weather.th3zizo.helpers.LockScreenManager;
import com.weather.th3zizo.utils.NotificationChecker;
import com.weather.th3zizo.helpers.NotificationHelper;
import com.weather.th3zizo.helpers.ShareHelper;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.weather.WeatherAdHolder;
import com.weather.th3zizo.weather.listeners.LockSettingsListener;
import com.weather.th3zizo.widget_guide.AppWidgetsGuideActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener, LockSettingsListener {
    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Tracks whether the user has opened the drawer manually.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Static, so every instance shares it and it outlives any one fragment; only setUp assigns it,
     * and it stays null until then.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private static android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    /**
     * The activity's callbacks instance.
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Cast once in onCreate and kept so onDestroy unregisters the receiver on the same object it
     * was registered on.
     */
    private MainActivity hostActivity;
    /**
     * All assigned in initViews, so they are null until onCreateView runs; onResume,
     * refreshLockState and the setting callbacks below dereference them.
     */
    private ToggleButton lockScreenToggle,
            notificationToggle,
            temperatureToggle,
            timeFormatToggle,
            ongoingNotificationToggle, dailyNewsToggle, hideBgToggle;
    /**
     * Asked before each notification toggle change whether the system allows this app's
     * notifications.
     */
    private NotificationChecker notificationChecker;
    /**
     * Loaded in onCreate and set once the user first opens the drawer by hand; the opened callback
     * in setUp persists it.
     */
    private boolean drawerLearned;
    /**
     * Supplied from outside through setLockSettingsListener; the lock toggle's enable path and the
     * turn-off dialog both call it directly, so it must be set before the user changes that
     * toggle.
     */
    private LockSettingsListener lockSettingsListener;
    /**
     * When true, the lock-screen toggle listener skips one change and clears the flag; no other
     * toggle listener reads it.
     */
    private boolean ignoreToggleChanges = false;
    private String lockSource;
    private View fullVersionLayout;
    private View rootView;
    /**
     * 1 matches the Home item (llHome selects 1, llLocation selects 0); onSaveInstanceState stores
     * it and onCreate restores it.
     */
    private int selectedPosition = 1;
    /**
     * Keeps the lock-screen and notification toggles in step with stored values when the
     * "com.weather.th3zizo.unlock" broadcast arrives. It is registered and unregistered through
     * hostActivity.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a Handler, so onReceive runs on the main thread and can touch the
            // toggles directly.
            refreshLockState();
        }
    };

    public void refreshLockState() {
        // setChecked fires the listener only when the state actually changes. If it does, the
        // listener consumes the flag; if not, the flag stays set, and the reset below clears it
        // either way.
        ignoreToggleChanges = true;
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        // The notification toggle's listener ignores the flag, so if this changes its state the
        // listener runs and rewrites the stored value or toasts.
        notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        ignoreToggleChanges = false;
    }

    public void setLockSettingsListener(LockSettingsListener listener) {
        // The lock toggle reports enable and disable through this listener, which may be the host
        // or any other implementer.
        this.lockSettingsListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard covers only the lock-screen toggle. The other setChecked calls here run their
        // listeners when the state differs, which can re-show or cancel the ongoing notification
        // and re-save the same value.
        ignoreToggleChanges = true;
        notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        // The daily news listener compares against the stored state, so a re-check here never
        // re-enables news or reopens its dialog.
        dailyNewsToggle.setChecked(WeatherNewsHelper.isWeatherNewsEnabled(getContext()));
        hideBgToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", getActivity()));
        ignoreToggleChanges = false;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationChecker = new NotificationChecker(getContext());
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to false on first run, before the user has ever opened the drawer.
        drawerLearned = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent, which would select the location item rather
            // than Home.
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        // Throws ClassCastException if the host is not a MainActivity.
        hostActivity = (MainActivity) getActivity();
        // This must stay paired with the unregister in onDestroy() on the same hostActivity reference.
        // Unregistering a receiver that was never registered throws IllegalArgumentException.
        hostActivity.registerReceiver(this.unlockReceiver, new IntentFilter("com.weather.th3zizo.unlock"));
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
        // EventBus requires at least one @Subscribe method on a registered object; onMessageEvent
        // provides it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Paired with the registrations in onCreate; EventBus is unregistered too, so events no
        // longer reach a destroyed fragment.
        hostActivity.unregisterReceiver(this.unlockReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // The subscriber is registered in onCreate, before onCreateView, so an event can arrive
        // while dailyNewsToggle is still null.
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED && dailyNewsToggle != null) {
            dailyNewsToggle.setChecked(WeatherNewsHelper.isWeatherNewsEnabled(getContext()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the selection.
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        initViews();
        // From here the host can call onLockSettingChanged to keep the lock toggle in step with
        // changes made elsewhere.
        hostActivity.setLockSettingsListener(this);
        return rootView;
    }

    public void initViews() {
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        // If the package lookup fails, the exception is swallowed and tv_version keeps its layout
        // text.
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + info.versionName);
        } catch (Exception e) {
        }
        LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout llfeedback = (LinearLayout) rootView.findViewById(R.id.llfeedback);
        LinearLayout llReportProblem = (LinearLayout) rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout llGetFullVersion = (LinearLayout) rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWeatherWidgets = (LinearLayout) rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llUnitSettings = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);
        fullVersionLayout = rootView.findViewById(R.id.rl_get_full_version);
        temperatureToggle = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        timeFormatToggle = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        notificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        dailyNewsToggle = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);
        hideBgToggle = (ToggleButton) rootView.findViewById(R.id.tg_hide_bg);
        // the weather radar item is hidden below KitKat
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            llWeatherRadar.setVisibility(View.GONE);
        }


        // event onclick,
        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llfeedback.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llGetFullVersion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llWeatherWidgets.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);

        // get settings
        Settings currentSettings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new com.google.gson.reflect.TypeToken<Settings>() {
        }.getType(), getContext());
        // With no saved settings object, a default Settings supplies the initial toggle states
        // used when KEY_REMEMBER is not "true".
        if (currentSettings == null) {

            currentSettings = new Settings();
        }

        // When this is false, the toggles show values from the Settings object, and the
        // temperature and time listeners below store and notify nothing.
        final boolean remember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));

        // These setChecked calls run before any listener is attached, so they have no side
        // effects. With notifications enabled and remember true, the ongoing toggle is set true
        // here and then overwritten by the stored value below.
        if (notificationChecker.areNotificationsEnabled()) {
            notificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            notificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }
        // get settings active
        if (remember) {
            timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
            ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        } else {
            timeFormatToggle.setChecked(currentSettings.isTimeFormat12);
            temperatureToggle.setChecked(currentSettings.isTemperatureF);
            notificationToggle.setChecked(currentSettings.isDailyNotification);
            ongoingNotificationToggle.setChecked(currentSettings.isOngoingNotification);
            lockScreenToggle.setChecked(currentSettings.isLockScreen);
        }
        // checked changed listeners
        temperatureToggle.setOnCheckedChangeListener((toggleButton, b) -> {
            // remember is captured when initViews runs, so a later change to KEY_REMEMBER takes
            // effect only after the views are rebuilt.
            if (remember) {
                if (b) {
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                } else {
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());
                }
                // Redrawing the ongoing notification makes it show the newly chosen unit.
                if (ongoingNotificationToggle.isChecked()) {
                    NotificationHelper.showOngoingNotification(getContext());
                }
                WeatherFormatter.refreshWidgets(getContext());
                WeatherAdHolder.TemperatureFeature.notifyTemperatureChanged();
            }
        });

        timeFormatToggle.setOnCheckedChangeListener((toggleButton, b) -> {
            if (remember) {
                if (b) {
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                } else {
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());
                }

                // Widgets are refreshed before feature listeners are told of the new format, and
                // the ongoing notification is redrawn last.
                WeatherFormatter.refreshWidgets(getContext());
                WeatherAdHolder.TimeFormatFeature.notifyTimeFormatChanged();
                if (ongoingNotificationToggle.isChecked()) {
                    NotificationHelper.showOngoingNotification(getContext());
                }
            }
        });
        lockScreenToggle.setOnCheckedChangeListener((compoundButton, b) -> {
            // Consumes a flag set by refreshLockState, onResume, onLockSettingChanged, the Keep
            // button or the overlay request, so that one programmatic change does nothing.
            if (ignoreToggleChanges) {
                ignoreToggleChanges = false;
            } else {
                if (!b) {
                    // The toggle is already off at this point; the dialog either stops the service
                    // or re-checks the toggle.
                    confirmStopLockScreen();
                } else {
                    // The lock screen is enabled only when overlay drawing is allowed. Otherwise
                    // no value is saved, and the flag is left set, so the next change of this
                    // toggle, from any source, is skipped once.
                    if (WeatherFormatter.canDrawOverlays(getActivity())) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                        lockSettingsListener.onLockSettingChanged(true, "LOCK_SETTINGS");
                        // start lock screen service
                        startLockScreen();
                    } else {
                        ignoreToggleChanges = true;
                        WeatherFormatter.requestOverlayPermission(getActivity());
                    }
                }
            }
        });

        notificationToggle.setOnCheckedChangeListener((compoundButton, b) -> {
            // When system notifications are off, only a toast is shown: the toggle keeps its new
            // visual state but the stored value and schedule are unchanged.
            if (notificationChecker.areNotificationsEnabled()) {
                //notification is already enabled
                if (b) {
                    NotificationHelper.enableDailyNotification(getContext());
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", getActivity());
                } else {
                    NotificationHelper.disableDailyNotification(getContext());
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", getActivity());
                }
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });

        ongoingNotificationToggle.setOnCheckedChangeListener((compoundButton, b) -> {
            if (notificationChecker.areNotificationsEnabled()) {
                //notification is already enabled
                if (b) {
                    NotificationHelper.showOngoingNotification(getContext());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                } else {
                    NotificationHelper.cancelOngoingNotification(getContext());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                }
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });


        // Unlike the time and temperature toggles, this applies whether or not remember is set,
        // and it then notifies background listeners.
        hideBgToggle.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                PreferenceHelper.saveBooleanSPR("KEY_HIDE_BG_IMAGE", true, getActivity());
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_HIDE_BG_IMAGE", false, getActivity());
            }
            WeatherAdHolder.BackgroundFeature.notifyBackgroundChanged();
        });

        dailyNewsToggle.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                // The check keeps programmatic re-checks, from onResume, onMessageEvent or
                // showTurnOffNewsDialog, from re-enabling news or reopening the permission dialog.
                if (!WeatherNewsHelper.isWeatherNewsEnabled(getContext())) {
                    WeatherNewsHelper.setWeatherNewsEnabled(getContext(), true);
                    ((MainActivity) getContext()).showNewsPermissionDialog(false);
                }
            } else {
                // Runs only if news is still enabled, so the setChecked(false) calls after news
                // has been disabled pass through here without acting.
                if (WeatherNewsHelper.isWeatherNewsEnabled(getContext())) {
                    // When MainActivity has set openSettingsFlag, news is turned off at once with
                    // no dialog and the flag is cleared.
                    if (((MainActivity) getContext()).openSettingsFlag) {
                        WeatherNewsHelper.setWeatherNewsEnabled(getContext(), false);
                        dailyNewsToggle.setChecked(false);
                        ((MainActivity) getContext()).openSettingsFlag = false;
                        return;
                    }
                    // turn up confirm dialog
                    showTurnOffNewsDialog();
                }
            }
        });

        hideFullVersionIfUnlocked();
    }

    public void showTurnOffNewsDialog() {
        // Re-checked first while news is still enabled, so the listener does nothing. Keep leaves
        // it on; Turn off disables news and then unchecks it, and the listener, now seeing news
        // disabled, again does nothing.
        dailyNewsToggle.setChecked(true);
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((materialDialog, dialogAction) -> {
                    WeatherNewsHelper.setWeatherNewsEnabled(getContext(), false);
                    dailyNewsToggle.setChecked(false);
                })
                .positiveText(R.string.txt_keep)
                .build().show();
    }

    public void hideFullVersionIfUnlocked() {
        // Only FeatureFlags.DEBUG_MODE hides the full-version row; otherwise it stays visible.
        if (FeatureFlags.DEBUG_MODE) {
            fullVersionLayout.setVisibility(View.GONE);
        }
    }

    private void startLockScreen() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(intent);

        // The service is started on every enable, but LockScreenManager is started only if it
        // reports it is not already running.
        if (!LockScreenManager.getInstance().isRunning(getContext())) {
            LockScreenManager.getInstance().start(getContext());
        }

    }

    private void confirmStopLockScreen() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getContext().getString(R.string.txt_turn_off),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The toggle is already unchecked when this runs, so only the service, the
                        // stored value and the listener need updating.
                        getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                        lockSettingsListener.onLockSettingChanged(false, "LOCK_SETTINGS");
                    }
                });
        builder.setNegativeButton(getContext().getString(R.string.txt_keep),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag makes the re-check below skip the enable path, so nothing is
                        // saved again and the service is not restarted.
                        ignoreToggleChanges = true;
                        lockScreenToggle.setChecked(true);
                    }
                }
        );
        // Not cancelable, so the user must pick one button; dismissing would leave the toggle off
        // while the service and the stored value stay on.
        builder.setCancelable(false);

        builder.show();
    }

    private void showUnitSettingsDialog() {
        // The transaction is built now but committed only when show runs in the delayed task; any
        // earlier "dialog" fragment is removed in the same transaction.
        final android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }

        transaction.addToBackStack(null);
        // The dialog appears 500 ms after the click, on a Handler bound to the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UnitSettingsDialog alertDialogFragment = UnitSettingsDialog.newInstance();
                alertDialogFragment.show(transaction, "dialog");
            }
        }, 500);

    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llLocation:
                closeDrawer();
                // After closing, the drawer is locked closed so it cannot be swiped open while the
                // location item is selected; selectItem then asks it to close again.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();

                break;
            case R.id.llShare:
                closeDrawer();
                ShareHelper.shareApp(getActivity());
                break;
            case R.id.llRate:
                closeDrawer();
                WeatherFormatter.rateApp(getContext());
                break;
            case R.id.llfeedback:
                closeDrawer();
                // The subject joins a resource string, WeatherAdHolder.appName and the literal
                // suffix "43".
                String emailSubject = getString(R.string.feedback_mail_sub_str) + " " + WeatherAdHolder.appName + "43";
                String emailHint = getString(R.string.feedback_hint_str);

                FeedbackLauncher.sendFeedback(getContext(), WeatherAdHolder.supportEmail, emailSubject, emailHint);
                break;
            case R.id.ll_report_problem:
                closeDrawer();
                String emailProbSubject = getString(R.string.report_incorrect_st) + " " + WeatherAdHolder.appName + "43";
                String emailProbHint = getString(R.string.report_hint_str);

                FeedbackLauncher.sendFeedback(getContext(), WeatherAdHolder.supportEmail, emailProbSubject, emailProbHint);
                break;

            case R.id.llMoreApp:
                closeDrawer();
                ShareHelper.openMoreApps(getContext());
                break;

            case R.id.llWeatherRadar:
                // open the weather radar
                closeDrawer();
                // getContext() returns the AppContextHolder context, so radar opens only when that object
                // is a MainActivity. Otherwise the click only closes the drawer.
                if (getContext() instanceof MainActivity)
                    ((MainActivity) getContext()).openRadar();
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                ShareHelper.openStorePage(getContext());
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;


        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Looks the fragment's container up in the activity; closeDrawer and selectItem close this
        // view.
        drawerView = getActivity().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;


        // ActionBarDrawerToggle ties together the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                drawerLayout,                    /* DrawerLayout object */
                toolbar,
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can close after the fragment has been removed, when getActivity()
                // would no longer be usable.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                if (!drawerLearned) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    drawerLearned = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
                    // apply() writes asynchronously, and the in-memory drawerLearned already
                    // changed above, so the flag takes effect at once.
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Defer code dependent on restoration of previous instance state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the drawer's queue so it runs after the view's state has been
                // restored; the hamburger indicator is turned off before syncing.
                drawerToggle.setDrawerIndicatorEnabled(false);
                // sync drawer toggle state
                drawerToggle.syncState();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails fast at attach time with a clearer message than a later failure in
            // selectItem.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selectItem, which null-checks callbacks, does not call into a detached
        // activity.
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);

    }

    /**
     * Stores the selected position, closes the drawer if asked and notifies the callbacks.
     */
    public void selectItem(int position, boolean closeDrawer) {
        // Stored before notifying so onSaveInstanceState saves it even when no callbacks are
        // attached.
        selectedPosition = position;
        // closeDrawer is honoured only after setUp has supplied the layout.
        if (drawerLayout != null && closeDrawer) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            // Only onAttach assigns callbacks, and onDetach clears it, so items selected while
            // detached are stored but not reported.
            callbacks.onDrawerItemSelected(position);
        }
    }

    @Override
    public void onLockSettingChanged(boolean checked, String type) {
        // The guard stops the lock listener from starting the service or opening the confirm
        // dialog when the host mirrors a change made elsewhere.
        ignoreToggleChanges = true;
        lockScreenToggle.setChecked(checked);
        ignoreToggleChanges = false;
        // Records which source reported the last change, such as "LOCK_SETTINGS" from this
        // fragment's own listener calls.
        lockSource = type;
    }

    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
    }

    @Override
    public void onTemperatureSettingChanged() {
        super.onTemperatureSettingChanged();
        // If the stored value differs from the toggle, setChecked runs the toggle's listener,
        // which, when KEY_REMEMBER is "true", saves the same value again and refreshes the
        // notification and widgets.
        temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
    }

    @Override
    public void onTimeFormatSettingChanged() {
        super.onTimeFormatSettingChanged();
        // Same pattern as the temperature callback: the toggle follows the stored value, and a
        // real change runs its listener.
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onDrawerItemSelected(int position);
    }
}
