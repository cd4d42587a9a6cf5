/*
 * Static helpers: unit conversions from the forecast's units, label and icon lookups keyed by
 * forecast codes, preference reads for the user's units and patterns, JSON and Base64 parsing, and
 * system actions. The only mutable state is loadingDialog, which showLoadingDialog and
 * hideLoadingDialog use to keep at most one dialog on screen.
 */
package com.weather.th3zizo.helpers;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Layout;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.th3zizo.R;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.Precipitation;
import com.weather.th3zizo.models.Pressure;
import com.weather.th3zizo.models.WindSpeed;
import com.weather.th3zizo.models.weather.WeatherEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Units, labels, icons and the small system helpers the screens share. Forecast values come in
 * °F, mph, inches and mbar.
 */
public class WeatherFormatter {

    public static double toCelsius(double fahrenheit) {
        // Example: 212 gives 100, and 32 gives 0.
        return (fahrenheit - 32) * 5 / 9;
    }

    /**
     * A forecast temperature rounded in the unit shown: as given in °F, or converted to °C.
     */
    public static String formatTemperature(double fahrenheit, boolean inFahrenheit) {
        // Math.round rounds halves up. For example, 31°F is -0.56°C and shows as "-1", and 33.8°F
        // is 1°C.
        return String.valueOf(Math.round(inFahrenheit ? fahrenheit : toCelsius(fahrenheit)));
    }

    public static double toKmh(double mph) {
        // Example: 10 mph is 16.09 km/h.
        return mph * 1.609344;
    }

    public static double toMetersPerSecond(double mph) {
        return mph * 0.44704;
    }

    public static double toKnots(double mph) {
        return mph * 0.868976;
    }

    public static double toFeetPerSecond(double mph) {
        // 5280 feet per mile over 3600 seconds per hour, so 60 mph is 88 ft/s.
        return mph * 5280 / 3600;
    }

    public static double toMillimeters(double inches) {
        // Example: 1 inch is 25.4 mm.
        return inches * 25.4;
    }

    public static double toMmHg(double mbar) {
        // Example: 1013.25 mbar is about 760 mmHg; hPa and mbar are equal, so they need no
        // conversion.
        return mbar * 0.750062;
    }

    public static double toInHg(double mbar) {
        // Example: 1013.25 mbar is about 29.92 inHg.
        return mbar * 0.0295300;
    }

    public static String format(Context context, WindSpeed unit) {
        // Labels are picked by the enum's ordinal, so this array must follow the WindSpeed
        // declaration order; a constant without a label throws ArrayIndexOutOfBoundsException.
        int[] labels = {R.string.distance_mi, R.string.distance_km, R.string.distance_ms, R.string.distance_knot, R.string.distance_fts};
        return context.getString(labels[unit.ordinal()]);
    }

    public static String format(Context context, Pressure unit) {
        // The same ordinal rule applies for Pressure.
        int[] labels = {R.string.unit_mmHg, R.string.unit_inHg, R.string.unit_hPa, R.string.unit_mbar};
        return context.getString(labels[unit.ordinal()]);
    }

    public static String format(Context context, Precipitation unit) {
        // The same ordinal rule applies for Precipitation.
        int[] labels = {R.string.unit_mm, R.string.unit_in};
        return context.getString(labels[unit.ordinal()]);
    }

    /**
     * The condition icon for a forecast icon code; an unknown or empty code gets the cloud.
     */
    public static int getWeatherIcon(String icon) {
        // A switch on a null String throws NullPointerException, so null is mapped to "" and
        // reaches the default. Codes with no case, such as "cloudy", also get the cloud.
        switch (icon == null ? "" : icon) {
            case "clear-day":
                return R.drawable.ic_clear_day;
            case "clear-night":
                return R.drawable.ic_clear_night;
            case "rain":
                return R.drawable.ic_rain;
            case "snow":
                return R.drawable.ic_snow;
            case "sleet":
                return R.drawable.ic_sleet;
            case "wind":
                return R.drawable.ic_wind;
            case "fog":
                return R.drawable.ic_fog;
            case "partly-cloudy-day":
                return R.drawable.ic_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_partly_cloudy_night;
            default:
                return R.drawable.ic_cloudy_max;
        }
    }

    /**
     * The screen background for a forecast icon code; an unknown or empty code gets bg1.
     */
    public static int getBackgroundResource(String icon) {
        // Null is handled as in getWeatherIcon; partly-cloudy-day shares the widget's background
        // drawable.
        switch (icon == null ? "" : icon) {
            case "clear-day":
                return R.drawable.bg_clear_day;
            case "clear-night":
                return R.drawable.bg_clear_night;
            case "rain":
            case "sleet":
                return R.drawable.bg_rain;
            case "snow":
                return R.drawable.bg_snow;
            case "fog":
            case "wind":
            case "cloudy":
                return R.drawable.bg_cloudy;
            case "partly-cloudy-day":
                return R.drawable.partly_cloudy_day_widget_bg;
            case "partly-cloudy-night":
                return R.drawable.bg_partly_cloudy_night;
            default:
                return R.drawable.bg1;
        }
    }

    /**
     * The forecast's summaries come in the app's one language; a missing one reads as empty.
     */
    public static String translateSummary(String summary, Context context) {
        // Returns the summary unchanged; the context is not used.
        return summary == null ? "" : summary;
    }

    private static int moonPhaseIndex(double phase) {
        // For a phase from 0 to 1, the result is one of eight slots. Example: 0.5 gives 4 (full),
        // and 0.97 rounds to 8, which wraps back to 0 (new).
        return (int) Math.round(phase * 8) % 8;
    }

    public static String getMoonPhaseName(double phase, Context context) {
        // The moon_phases array must keep the same eight-slot order as the icons below.
        return context.getResources().getStringArray(R.array.moon_phases)[moonPhaseIndex(phase)];
    }

    public static int getMoonPhaseIcon(double phase) {
        int[] icons = {R.drawable.ic_moon_new, R.drawable.ic_moon_waxing_crescent, R.drawable.ic_moon_first_quarter,
                R.drawable.ic_moon_waxing_gibbous, R.drawable.ic_moon_full, R.drawable.ic_moon_waning_gibbous,
                R.drawable.ic_moon_last_quarter, R.drawable.ic_moon_waning_crescent};
        return icons[moonPhaseIndex(phase)];
    }

    /**
     * The UV level word: low below 3, moderate below 6, high below 8, very high below 11, then
     * extreme.
     */
    public static String getUvIndexLevel(Context context, double uvIndex) {
        String[] levels = context.getResources().getStringArray(R.array.uv_levels);
        // Example: 5.9 gives index 1, the second word; 11 and above give the last.
        return levels[uvIndex < 3 ? 0 : uvIndex < 6 ? 1 : uvIndex < 8 ? 2 : uvIndex < 11 ? 3 : 4];
    }

    /**
     * The UV index with its level, e.g. "4 (Moderate)".
     */
    public static String formatUvIndex(Context context, double uvIndex) {
        // The number is truncated while the level uses the exact value, so 5.9 reads "5" with the
        // level for 5.9.
        return (int) uvIndex + " (" + getUvIndexLevel(context, uvIndex) + ")";
    }

    public static boolean isPrecipTypeEmpty(Context context, String precipType) {
        // The "none" check ignores case.
        return precipType == null || precipType.isEmpty() || precipType.equalsIgnoreCase("none");
    }

    public static String getPrecipTypeName(Context context, String precipType) {
        if (isPrecipTypeEmpty(context, precipType)) {
            return context.getString(R.string.precip_none);
        }
        // This match is case-sensitive, so an unknown or differently cased type is shown as it
        // came.
        switch (precipType) {
            case "rain":
                return context.getString(R.string.precip_rain);
            case "snow":
                return context.getString(R.string.precip_snow);
            case "sleet":
                return context.getString(R.string.precip_sleet);
            default:
                return precipType;
        }
    }

    /**
     * The compass point (of eight) the wind comes from.
     */
    public static String getWindDirection(double bearing, Context context) {
        String[] directions = context.getResources().getStringArray(R.array.wind_directions);
        // The bearing is first brought into 0..360 even when negative, then divided into 45°
        // sectors; rounding centres each sector on its point. Example: 350° gives 7.78, which
        // rounds to 8 and wraps to 0, the first direction; -10° is treated as 350°.
        return directions[(int) Math.round(((bearing % 360) + 360) % 360 / 45) % 8];
    }

    public static boolean isFahrenheit(Context context) {
        // The flag is stored as a string. An absent key gives null, which parseBoolean reads as
        // false, so Celsius is the default.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean is12HourFormat(Context context) {
        // Read the same way, so 24-hour time is the default.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    /**
     * The user's time pattern: 12 or 24 hours.
     */
    public static String getTimePattern(Context context) {
        // Example: 14:30 shows as "02:30 PM" or as "14:30".
        return is12HourFormat(context) ? "hh:mm a" : "HH:mm";
    }

    /**
     * The user's date pattern (DATE_FORMAT); empty or SYSTEM_DATE_FORMAT means the system's.
     */
    public static String getDatePattern(Context context) {
        String pattern = SharedPreference.getString(context, "DATE_FORMAT", "");
        if (pattern.isEmpty() || pattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            java.text.DateFormat format = DateFormat.getDateFormat(context);
            // The system's format is normally a SimpleDateFormat whose pattern can be reused; any
            // other kind falls back to month-first.
            return format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : "MM/dd/yyyy";
        }
        return pattern;
    }

    public static String formatTime(long millis, String pattern) {
        // Uses the device's time zone, unlike TimeFormatter, which shows a place's time.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A day, from its time in milliseconds, as seen in the given time zone.
     */
    public static String formatDay(long millis, String timeZoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // A null zone ID means UTC; TimeZone.getTimeZone also yields GMT for an ID it doesn't
        // recognise.
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId == null ? "UTC" : timeZoneId));
        return format.format(new Date(millis));
    }

    public static WeatherEntity parseWeatherEntity(String json) {
        try {
            // Malformed JSON gives null rather than an exception, so callers must check for null.
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The places of a geocoding answer ("results": formatted_address, geometry); empty when it
     * has none or is not one.
     */
    public static List<Address> parseGeocodeResults(String json) {
        List<Address> addresses = new ArrayList<>();
        try {
            Gson gson = new Gson();
            // A missing "results" array makes the loop throw, which the catch turns into an empty
            // list.
            for (JsonElement result : gson.fromJson(json, JsonObject.class).getAsJsonArray("results")) {
                addresses.add(gson.fromJson(result, Address.class));
            }
        } catch (Exception e) {
            // Places already added are dropped, so the caller gets all the results or none.
            addresses.clear();
        }
        return addresses;
    }

    public static String readAssetFile(Context context, String name) throws java.io.IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end keeps multi-byte UTF-8 characters whole even when they span
            // two buffer reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The proxy's parameter: Base64 (URL alphabet) of the UTF-8 query.
     */
    public static String encodeParam(String query) {
        // URL_SAFE uses - and _ instead of + and /, and NO_WRAP leaves out line breaks; padding is
        // kept, so "ab" becomes "YWI=".
        return Base64.encodeToString(query.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * The proxy's reply decoded the same way; null when it is not such a reply.
     */
    public static String decodeResponse(String response) {
        try {
            // trim drops a trailing newline from the body; bad Base64 throws
            // IllegalArgumentException, which the catch turns into null.
            return new String(Base64.decode(response.trim(), Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String urlEncode(String text) {
        try {
            // Spaces become "+", as in form encoding.
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so returning the unencoded text is not expected
            // to happen.
            return text;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return UtilsLib.isNetworkConnect(context);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location counts as enabled; a missing service counts as off.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean canDrawOverlays(Context context) {
        // Before Android M the overlay permission was granted at install, so only newer versions
        // check it.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * This app's store page, to rate it.
     */
    public static void rateApp(Context context) {
        ShareHelper.open(context, ShareHelper.STORE_PAGE + context.getPackageName());
    }

    /**
     * Asks for the draw-over-apps permission of the lock screen; MainActivity reads the answer
     * under request code 1102.
     */
    public static void requestOverlayPermission(Activity activity) {
        // Older versions need no request, and no result comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), 1102);
        }
    }

    public static MaterialDialog createLoadingDialog(Activity activity) {
        // Builds an indeterminate, non-cancellable progress dialog and returns it unshown, for the
        // caller to show and dismiss.
        return new MaterialDialog.Builder(activity)
                .content(R.string.alert_detecting_data)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    public static void loadImage(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    public static void showSoftKeyboard(Activity activity, boolean show) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // Both showing and hiding need a focused view; with none, nothing happens.
        if (manager == null || focus == null) {
            return;
        }
        if (show) {
            manager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        } else {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Redraws every widget of each of the app's widget providers.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The receivers in this package that handle APPWIDGET_UPDATE are the widget providers.
        Intent query = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(query, 0)) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, info.activityInfo.name));
            // Providers with no placed widgets are skipped.
            if (ids.length > 0) {
                redrawWidgets(context, info.activityInfo.name, ids);
            }
        }
    }

    /**
     * Has the provider (its class name) draw these of its widgets now.
     */
    public static void redrawWidgets(Context context, String providerClassName, int[] widgetIds) {
        try {
            // The provider needs a public no-argument constructor. A class that is not an
            // AppWidgetProvider throws ClassCastException, which the catch does not cover.
            // onUpdate runs directly on this thread, not through a broadcast.
            AppWidgetProvider provider = (AppWidgetProvider) Class.forName(providerClassName).newInstance();
            provider.onUpdate(context, AppWidgetManager.getInstance(context), widgetIds);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are logged, and those widgets are left as they were.
            e.printStackTrace();
        }
    }

    /**
     * Makes the widget's hourly and daily lists load their rows again.
     */
    public static void updateWidgetById(Context context, int widgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Each list's remote views factory gets onDataSetChanged and reloads its rows.
        manager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_hourly_list);
        manager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_daily_list);
    }

    /**
     * Holds the dialog that showLoadingDialog has on screen, or null.
     */
    private static MaterialDialog loadingDialog;

    /**
     * One loading dialog at a time, over the given screen.
     */
    public static void showLoadingDialog(Context context, String message) {
        // Dismisses any earlier dialog first, so only one stays on screen.
        hideLoadingDialog();
        loadingDialog = new MaterialDialog.Builder(context).content(message).progress(true, 0).build();
        loadingDialog.show();
    }

    public static void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, dropping the reference to its screen.
        loadingDialog = null;
    }

    public static boolean isTextEllipsized(TextView textView) {
        Layout layout = textView.getLayout();
        // Only the last line is checked, since that is where ellipsis appears; before layout runs,
        // getLayout is null and the result is false.
        return layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

    /**
     * In right-to-left layouts the first hour stands at the end of the row.
     */
    public static boolean shouldScrollHourlyToEnd(Context context) {
        // The direction is read from the current configuration's layout direction.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
