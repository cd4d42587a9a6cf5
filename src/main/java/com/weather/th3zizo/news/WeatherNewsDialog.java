/*
 * Builds the news card from a layout, fills it from the cached weather of the first place that has
 * any, and adds it as a full-screen overlay window. show must run before close, which unbinds the
 * views and removes the window. Every click handler ends in close, two of them after launching the
 * app. The view and its bindings are made once per instance, so each card needs a new
 * WeatherNewsDialog.
 */
package com.weather.th3zizo.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.SharedPreference;
import com.weather.th3zizo.R;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.helpers.TimeFormatter;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.WindSpeed;
import com.weather.th3zizo.models.weather.Currently;
import com.weather.th3zizo.models.weather.DataDay;
import com.weather.th3zizo.models.weather.WeatherEntity;
import com.weather.th3zizo.weather.customview.TextViewIos;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Today's weather news: a card over other apps with the cached weather of the first saved place
 * that has one, in the user's units.
 */
public class WeatherNewsDialog {

    /**
     * Bound by ButterKnife.bind in the constructor; unbinder releases them in close.
     */
    ImageView ivBackgroundWeatherNews;
    TextView tvAddressName;
    TextView tvDate;
    TextView tvHour;
    TextView tvHourType;
    TextViewIos tvTemperature;
    TextView tvTypeTemperature;
    ImageView ivSummary;
    TextView tvSummary;
    TextView tvWind;
    TextView tvRainProbability;
    TextView tvMaxTemperature;
    TextView tvMinTemperature;
    TextView tvLinkToAppSettings;
    LinearLayout llAdsWeatherNews;
    LinearLayout llTurnOffFeature;
    LinearLayout llContentNews;
    CardView containerWeatherNews;

    private final Context context;
    private final View view;
    private final Unbinder unbinder;

    public WeatherNewsDialog(Context context) {
        // Keeps the application context so the card does not hold on to the receiver's context.
        // Inflating with a null parent leaves the root without layout params until addView
        // supplies them.
        this.context = context.getApplicationContext();
        view = LayoutInflater.from(this.context).inflate(R.layout.dialog_weather_news, null);
        unbinder = ButterKnife.bind(this, view);
    }

    /**
     * Fills the card and puts it over other apps; false when no place has cached weather.
     */
    public boolean show() {
        Address address = ApplicationModules.getFirstAddressWithWeather(context);
        if (address == null) {
            return false;
        }
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
        boolean fahrenheit = WeatherFormatter.isFahrenheit(context);
        boolean twelveHours = WeatherFormatter.is12HourFormat(context);
        // Converts the hour offset to milliseconds for TimeFormatter: "5.5" gives 5.5 × 60 × 60 ×
        // 1000 = 19,800,000. Text that is not a number throws NumberFormatException.
        int offset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
        Currently currently = weather.getCurrently();
        tvAddressName.setText(address.getFormatted_address());
        tvDate.setText(TimeFormatter.formatCurrentDate(context, offset));
        // In 12-hour mode the view shows hh:mm and the AM/PM marker goes in its own view. In
        // 24-hour mode it shows HH:mm and blanks the marker.
        tvHour.setText(TimeFormatter.formatCurrentTime(offset, twelveHours ? "hh:mm" : "HH:mm"));
        tvHourType.setText(twelveHours ? TimeFormatter.formatCurrentTime(offset, "a") : "");
        tvTemperature.setText(WeatherFormatter.formatTemperature(currently.getTemperature(), fahrenheit));
        tvTypeTemperature.setText(fahrenheit ? "°F" : "°C");
        ivSummary.setImageResource(WeatherFormatter.getWeatherIcon(currently.getIcon()));
        tvSummary.setText(WeatherFormatter.translateSummary(currently.getSummary(), context));
        tvWind.setText(windSpeed(currently.getWindSpeed()));
        String probability = currently.getPrecipProbability();
        // The ternary has type float, so Math.round returns an int: "0.35" gives 35%, "0.004"
        // gives 0%, and null gives 0%.
        tvRainProbability.setText(Math.round(probability == null ? 0 : Float.parseFloat(probability) * 100) + "%");
        // Day 0 counts as today. With no days, the max and min views keep whatever text the layout
        // gave them.
        if (!weather.getDaily().getData().isEmpty()) {
            DataDay today = weather.getDaily().getData().get(0);
            tvMaxTemperature.setText(WeatherFormatter.formatTemperature(today.getTemperatureMax(), fahrenheit) + "°");
            tvMinTemperature.setText(WeatherFormatter.formatTemperature(today.getTemperatureMin(), fahrenheit) + "°");
        }
        // The hint is counted every time it is made visible, so the count matches the cards that
        // showed it.
        if (WeatherNewsHelper.canShowTurnOffDescription(context)) {
            llTurnOffFeature.setVisibility(View.VISIBLE);
            WeatherNewsHelper.incrementTurnOffCount(context);
        } else {
            llTurnOffFeature.setVisibility(View.GONE);
        }
        // Full screen and translucent, so the card's transparent areas show the app below. From
        // Android O on, apps may only use TYPE_APPLICATION_OVERLAY; older releases use TYPE_PHONE.
        // Flags 0 leave the window focusable and touchable.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE, 0, PixelFormat.TRANSLUCENT);
        windowManager().addView(view, params);
        return true;
    }

    private String windSpeed(double mph) {
        // Reads the saved unit name and defaults to Kmh. A stored name that matches no constant
        // makes valueOf throw IllegalArgumentException.
        WindSpeed unit = WindSpeed.valueOf(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()));
        // Mph falls to the last branch, so miles per hour pass through unchanged. The result is
        // rounded (7.5 becomes 8) and followed by the unit's label.
        double value = unit == WindSpeed.Kmh ? WeatherFormatter.toKmh(mph) : unit == WindSpeed.Ms ? WeatherFormatter.toMetersPerSecond(mph)
                : unit == WindSpeed.Knot ? WeatherFormatter.toKnots(mph) : unit == WindSpeed.Fts ? WeatherFormatter.toFeetPerSecond(mph) : mph;
        return Math.round(value) + " " + WeatherFormatter.format(context, unit);
    }

    private WindowManager windowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Unbinds first, then removes the window. It assumes show already added the view, because
     * WindowManager throws when removing a view it never had.
     */
    private void close() {
        unbinder.unbind();
        windowManager().removeView(view);
    }

    private void openApp(boolean settings) {
        // Starts the app's launcher activity in a new task, which a non-activity context requires.
        // OPEN_APP_SETTINGS asks it for the settings screen, and the card closes after the start.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (settings) {
            intent.putExtra("OPEN_APP_SETTINGS", true);
        }
        context.startActivity(intent);
        close();
    }

    void onClickContainer() {
        close();
    }

    void onOpenAppSettings() {
        openApp(true);
    }

    void onGotIt() {
        close();
    }

    void onMoreDetails() {
        openApp(false);
    }
}
