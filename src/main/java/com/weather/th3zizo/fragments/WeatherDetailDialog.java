/*
 * Builds and shows three kinds of untitled, full-width, centered weather dialogs: current
 * conditions with the day's min and max, extended current readings plus the first day's sun and
 * moon data, and a single daily or hourly forecast entry. Each show method inflates its own layout
 * only once and keeps the root view and its widgets in fields. Later calls refill those same
 * widgets and attach the view to a new Dialog. Unit choices for temperature, wind, pressure,
 * precipitation and clock format are read from stored preferences on every call. Raw model values
 * are treated as Fahrenheit, miles-labelled wind, mbar/hPa pressure and inch precipitation, and
 * WeatherFormatter converts them.
 */
package com.weather.th3zizo.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.th3zizo.R;
import com.weather.th3zizo.helpers.TimeFormatter;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.Precipitation;
import com.weather.th3zizo.models.Pressure;
import com.weather.th3zizo.models.WindSpeed;
import com.weather.th3zizo.models.weather.Currently;
import com.weather.th3zizo.models.weather.DataDay;
import com.weather.th3zizo.models.weather.DataHour;
import com.weather.th3zizo.models.weather.WeatherEntity;

import java.text.DecimalFormat;

/**
 * One instance holds three independent cached layouts, so reusing an instance reuses the inflated
 * views. Each layout is inflated with the Context of the first call that needs it. Later calls use
 * their own Context only for the new Dialog, the strings and the preferences.
 */
public class WeatherDetailDialog {
    /**
     * Root of the extended current-conditions layout, inflated lazily by showWeatherDetailDialog
     * and null until then.
     */
    private View detailView;
    /**
     * Root of the current-conditions layout; the widgets below that belong to it are looked up
     * once, when it is first inflated.
     */
    private View currentlyDialogView;
    private View dialogContainer;

    /**
     * Widgets of the two current-condition layouts. Humidity through moon phase belong to
     * detailView, while temperature unit, date, hour, temperatures, wind, rain and summary belong
     * to currentlyDialogView. Each stays null until its layout's show method has run once.
     */
    private TextView humidityText, chanceOfRainText, precipitationText, temperatureUnitText, apparentTemperatureText,
            sunriseText, dewPointText, cloudCoverText, uvIndexText, pressureText, sunsetText, moonPhaseText,
            dateText, hourText, temperatureText, maxTemperatureText, minTemperatureText, windText, rainProbabilityText,
            summaryText;

    /**
     * weatherIcon, moonPhaseIcon and detailCloseIcon come from detailView; summaryIcon and
     * currentlyCloseIcon come from currentlyDialogView.
     */
    private ImageView weatherIcon, moonPhaseIcon, detailCloseIcon, summaryIcon, currentlyCloseIcon;
    /**
     * Root of the per-entry forecast layout, shared by daily and hourly entries. Row visibility is
     * toggled on each daily or hourly call, so the state left by one call carries into the next
     * until a branch resets it.
     */
    private View hourlyDetailView;
    /**
     * Widgets of hourlyDetailView, bound when it is first inflated; unlike the fields above they
     * have package-private access.
     */
    TextView itemSummaryText, itemTimeText, itemDateText, itemHumidityText, itemChanceOfRainText, itemPrecipitationText,
            itemWindSpeedText, itemApparentTemperatureText, itemTemperatureUnitText, itemDewPointText, itemCloudCoverText, itemPressureText,
            itemTemperatureText, itemMinTemperatureText, itemMaxTemperatureText, itemWindDirectionText, ozoneText, dayText, itemUvIndexText,
            itemSunriseText, itemSunsetText, itemMoonPhaseText;
    ImageView itemWeatherIcon;
    View itemCloseIcon;
    /**
     * Hourly calls show temperatureLayout and hide minMaxTemperatureLayout, and daily calls do the
     * reverse.
     */
    LinearLayout temperatureLayout, minMaxTemperatureLayout;

    /**
     * Creates an instance with no views; each layout is inflated on the first call of its own show
     * method.
     */
    public WeatherDetailDialog() {
    }

    /***
     * Shows currently dialog with weather info
     *
     * @param context
     * @param currently
     * @param timezoneOffset
     * @param day
     */
    public void showCurrentlyDialog(Context context, Currently currently, int timezoneOffset, DataDay day) {
        // Inflates with a null parent and binds the widgets on the first call only; later calls
        // skip this and rewrite the same widget instances.
        if (currentlyDialogView == null) {
            currentlyDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);
            dateText = (TextView) currentlyDialogView.findViewById(R.id.tvDate);
            hourText = (TextView) currentlyDialogView.findViewById(R.id.tvHour);
            temperatureText = (TextView) currentlyDialogView.findViewById(R.id.tvTemperature);
            temperatureUnitText = (TextView) currentlyDialogView.findViewById(R.id.tvTypeTemperature);
            maxTemperatureText = (TextView) currentlyDialogView.findViewById(R.id.tvMaxTemperature);
            minTemperatureText = (TextView) currentlyDialogView.findViewById(R.id.tvMinTemperature);
            rainProbabilityText = (TextView) currentlyDialogView.findViewById(R.id.tv_rain_probability);
            windText = (TextView) currentlyDialogView.findViewById(R.id.tvWind);
            summaryText = (TextView) currentlyDialogView.findViewById(R.id.tvSummary);
            summaryIcon = (ImageView) currentlyDialogView.findViewById(R.id.iv_summary);
            currentlyCloseIcon = (ImageView) currentlyDialogView.findViewById(R.id.iv_close_dialog);
            dialogContainer = currentlyDialogView.findViewById(R.id.rl_dialog_container);
        }

        try {
            // A view may have only one parent, and the window of an earlier dialog may still hold
            // this view. It is therefore detached before becoming the content of a new Dialog;
            // otherwise adding it would throw because the child already has a parent.
            if (currentlyDialogView.getParent() != null)
                ((ViewGroup) currentlyDialogView.getParent()).removeAllViews();

            // The icon comes from the condition key, but any summary containing "Humid"
            // (case-sensitive) swaps in the humidity drawable instead.
            int icon = WeatherFormatter.getWeatherIcon(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }

            summaryIcon.setImageResource(icon);

            // The model time is in seconds, and multiplying by 1000L gives epoch milliseconds as a
            // long. The date pattern yields an abbreviated weekday, a dot, then month/day/year.
            // The hour here always uses the 24-hour "HH:mm" pattern, whatever the 12-hour
            // preference is.
            dateText.setText(TimeFormatter.formatTime(currently.getTime() * 1000L, timezoneOffset, "EEE.MM/dd/yyyy"));
            hourText.setText(TimeFormatter.formatTime(currently.getTime() * 1000L, timezoneOffset, "HH:mm"));
            summaryText.setText(WeatherFormatter.translateSummary(currently.getSummary(), context));

            // Model temperatures are shown unchanged under Fahrenheit and passed through toCelsius
            // otherwise. Math.round rounds halves upward, so 71.5 shows as 72 and -3.5 as -3. The
            // min and max come from the day argument, not from currently.
            if (this.isFahrenheitEnabled(context)) {
                temperatureText.setText("" + Math.round(currently.getTemperature()));
                minTemperatureText.setText("" + Math.round(day.getTemperatureMin()));
                maxTemperatureText.setText("" + Math.round(day.getTemperatureMax()));

                temperatureUnitText.setText("F");
            } else {
                temperatureText.setText("" + Math.round(WeatherFormatter.toCelsius(currently.getTemperature())));
                minTemperatureText.setText("" + Math.round(WeatherFormatter.toCelsius(day.getTemperatureMin())));
                maxTemperatureText.setText("" + Math.round(WeatherFormatter.toCelsius(day.getTemperatureMax())));

                temperatureUnitText.setText("C");
            }
            // Builds "(type) NN%". In this dialog the precipitation type name in parentheses is
            // always added, even when the type is empty, and the probability percentage follows.
            StringBuilder precipitation = new StringBuilder();
            precipitation.append("(").append(WeatherFormatter.getPrecipTypeName(context, currently.getPrecipType())).append(")");
            try {
                // The probability arrives as a string fraction. A null string counts as "0", and
                // the product is rounded: "0.5" gives 50 and "0.53" gives 53.
                precipitation.append(" ").append(Math.round(Float.parseFloat(null == currently.getPrecipProbability() ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                // A probability string that is not a number shows as 0 rather than aborting the
                // dialog.
                precipitation.append(" ").append(0);
            }
            precipitation.append("%");
            // trim removes only outer whitespace; because the parentheses always come first, the
            // result looks like "(name) 50%".
            rainProbabilityText.setText(precipitation.toString().trim());
            StringBuilder builder = new StringBuilder();
            // The stored wind unit defaults to the Kmh name when unset, and the preference is read
            // again for each comparison. A stored value matching none of the four names falls
            // through to the raw model speed with the miles label.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                    equals(WindSpeed.Kmh.toString())) {
                builder.append(String.valueOf(Math.round(WeatherFormatter.toKmh(currently.getWindSpeed()))));
                builder.append(" " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                    equals(WindSpeed.Ms.toString())) {
                builder.append(String.valueOf(Math.round(WeatherFormatter.toMetersPerSecond(currently.getWindSpeed()))));
                builder.append(" " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                    equals(WindSpeed.Knot.toString())) {
                builder.append(String.valueOf(Math.round(WeatherFormatter.toKnots(currently.getWindSpeed()))));
                builder.append(" " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                    equals(WindSpeed.Fts.toString())) {
                builder.append(String.valueOf(Math.round(WeatherFormatter.toFeetPerSecond(currently.getWindSpeed()))));
                builder.append(" " + context.getString(R.string.distance_fts));
            } else {
                // Fallback branch: there is no conversion, so the model speed is shown as it is,
                // only rounded.
                builder.append(String.valueOf(Math.round(currently.getWindSpeed())));
                builder.append(" " + context.getString(R.string.distance_mi));
            }

            // The compass direction derived from the bearing follows the speed and unit, giving
            // "<speed> <unit> <direction>".
            builder.append(" ").append(WeatherFormatter.getWindDirection(currently.getWindBearing(), context));
            windText.setText(builder.toString());

            // A new Dialog is created on each call; only the content view and its widgets are
            // reused.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyDialogView);
            dialog.show();

            // Copying the current window attributes keeps the dialog's other window settings. Only
            // the width changes, to fill the screen, along with the height, to wrap the content,
            // and the gravity, to center.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(lp);

            // The cached close icon gets a new listener on every call, which replaces the previous
            // one, so it always dismisses the dialog created by this call.
            currentlyCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    }catch (Exception e){
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while filling or showing is only printed. If it happens before show(),
            // no dialog appears and the widgets may be left partly rewritten.
            e.printStackTrace();
        }
    }

    /***
     * Shows weather info dialog with detailed info
     *
     * @param context
     * @param weatherEntity
     * @param currentlyWeather
     * @param timezoneOffset
     */
    public void showWeatherDetailDialog(Context context, WeatherEntity weatherEntity, Currently currentlyWeather, int timezoneOffset) {
        // Uses the same lazy inflation as the current-conditions dialog, with its own root view
        // and widgets.
        if (detailView == null) {
            detailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);
            humidityText = (TextView) detailView.findViewById(R.id.tvHumidity);
            chanceOfRainText = (TextView) detailView.findViewById(R.id.tv_chance_of_rain);
            precipitationText = (TextView) detailView.findViewById(R.id.tvPrecipitation);
            apparentTemperatureText = (TextView) detailView.findViewById(R.id.tvWillHome);
            sunriseText = (TextView) detailView.findViewById(R.id.tvSunrise);
            dewPointText = (TextView) detailView.findViewById(R.id.tvDewPoint);
            cloudCoverText = (TextView) detailView.findViewById(R.id.tvCloudCover);
            uvIndexText = (TextView) detailView.findViewById(R.id.tv_uv_index);
            pressureText = (TextView) detailView.findViewById(R.id.tvPressure);
            sunsetText = (TextView) detailView.findViewById(R.id.tvSunset);
            moonPhaseText = (TextView) detailView.findViewById(R.id.tv_moon_phases);
            weatherIcon = (ImageView) detailView.findViewById(R.id.ivWeatherHome);
            moonPhaseIcon = (ImageView) detailView.findViewById(R.id.iv_moon_phases);
            detailCloseIcon = (ImageView) detailView.findViewById(R.id.iv_close_dialog);
        }

        try {
            // Detaches the view from an earlier dialog's window before reuse, for the same
            // single-parent reason as above.
            if (detailView.getParent() != null)
                ((ViewGroup) detailView.getParent()).removeAllViews();

            // Same icon rule as the current-conditions dialog: the humidity drawable wins whenever
            // the summary contains "Humid".
            int icon = WeatherFormatter.getWeatherIcon(currentlyWeather.getIcon());
            if (currentlyWeather.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }
            // Cloud cover and humidity are fractions scaled to whole percent. For example, 0.47
            // gives "47%", and 0.005 gives "1%" because 0.5 rounds up.
            cloudCoverText.setText(String.valueOf(Math.round(currentlyWeather.getCloudCover() * 100.0)) + "%");
            weatherIcon.setImageResource(icon);
            humidityText.setText(String.valueOf(Math.round(currentlyWeather.getHumidity() * 100.0)) + "%");
            // Dew point and apparent temperature follow the same Fahrenheit-or-Celsius rule as
            // elsewhere, but no unit letter is written in this dialog.
            if (this.isFahrenheitEnabled(context)) {
                dewPointText.setText(String.valueOf(Math.round(currentlyWeather.getDewPoint())));
                apparentTemperatureText.setText(String.valueOf(Math.round(currentlyWeather.getApparentTemperature())));
            } else {
                dewPointText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(currentlyWeather.getDewPoint()))));
                apparentTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(currentlyWeather.getApparentTemperature()))));
            }
            // "#0.######" keeps at least one integer digit and up to six decimals, drops trailing
            // zeros and rounds half-even. For example, 0 gives "0", 0.12 gives "0.12" and
            // 0.0034567891 gives "0.003457".
            DecimalFormat df = new DecimalFormat("#0.######");
            // Precipitation intensity is converted only when the stored unit is mm, which is also
            // the default. Any other stored value shows the raw intensity with the inch label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).
                    equals(Precipitation.mm.toString())) {
                precipitationText.setText(String.valueOf(df.format(WeatherFormatter.toMillimeters(currentlyWeather.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                precipitationText.setText(df.format(currentlyWeather.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            // Pressure defaults to mbar, and only mmHg and inHg convert. hPa and mbar show the
            // same rounded raw number under different labels; for example, 1013.4 gives "1013".
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).
                    equals(Pressure.mmHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(currentlyWeather.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).
                    equals(Pressure.inHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherFormatter.toInHg(currentlyWeather.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).
                    equals(Pressure.hPa.toString())) {
                pressureText.setText(String.valueOf(Math.round(currentlyWeather.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                pressureText.setText(String.valueOf(Math.round(currentlyWeather.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }
            StringBuilder builder = new StringBuilder();
            // The int cast truncates the UV number, so 6.8 shows as "6", while the level label is
            // looked up from the untruncated 6.8.
            builder.append((int) currentlyWeather.getUvIndex()).append(" ");
            builder.append("(").append(WeatherFormatter.getUvIndexLevel(context, currentlyWeather.getUvIndex())).append(")");

            uvIndexText.setText(builder.toString());

            builder = new StringBuilder();
            // The type in parentheses is added only when WeatherFormatter does not report it as
            // empty. Otherwise the string begins with a space, as in " 30%", which the trim below
            // removes.
            if (!(WeatherFormatter.isPrecipTypeEmpty(context, currentlyWeather.getPrecipType())))
                builder.append("(").append(WeatherFormatter.getPrecipTypeName(context, currentlyWeather.getPrecipType())).append(")");
            try {
                // Same parsing as the current-conditions dialog: a null string counts as "0", and
                // the fraction is scaled and rounded, so "0.3" gives 30.
                builder.append(" ").append(Math.round(Float.parseFloat(null == currentlyWeather.getPrecipProbability() ? "0" : currentlyWeather.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                builder.append(" ").append(0);
            }
            builder.append("%");
            chanceOfRainText.setText(builder.toString().trim());

            // Sunrise and sunset come from the first daily entry. They are shown as "HH:mm", such
            // as 18:05, or with the 12-hour preference as "hh:mm a", such as 06:05 followed by the
            // AM/PM marker.
            if (!this.is12HourFormatEnabled(context)) {
                sunriseText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
                sunsetText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
            } else {
                sunriseText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a"));
                sunsetText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a"));
            }
            // The moon phase is stored as a string and parsed to a double before the name and icon
            // lookups, and both lookups read the first daily entry.
            moonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            moonPhaseIcon.setImageResource(WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            // The dialog is shown the same way as the current-conditions one: a new Dialog with no
            // title, full width, wrapped height, centered.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(detailView);
            dialog.show();

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(lp);

            // The listener is replaced on each call, so the close icon targets this call's dialog.
            detailCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    }catch (Exception e){
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            // Errors while filling or showing are logged through DebugLog; if one occurs before
            // show(), no dialog appears.
            DebugLog.loge(e);
        }
    }

    /***
     * Shows dialog hourly/daily weather details
     *
     * @param daily
     * @param hourly
     * @param timezoneOffset
     * @param timeFormat
     */
    public void showHourlyDetailDialog(Context context, DataDay daily, DataHour hourly, int timezoneOffset, String timeFormat, String moonPhase) {
        // Inflated once, like the other two layouts. Unlike those methods, nothing from here on
        // runs inside a try block, so an exception from the models or formatters propagates to the
        // caller.
        if (hourlyDetailView == null) {
            hourlyDetailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item, null);

            itemSummaryText = (TextView) this.hourlyDetailView.findViewById(R.id.tv_summary_item);
            itemTimeText = (TextView) this.hourlyDetailView.findViewById(R.id.tvTimeHour);

            itemDateText = (TextView) this.hourlyDetailView.findViewById(R.id.tvDateHourly);
            itemHumidityText = (TextView) this.hourlyDetailView.findViewById(R.id.tvHumidity);
            itemChanceOfRainText = (TextView) this.hourlyDetailView.findViewById(R.id.tv_chance_of_rain);
            itemPrecipitationText = (TextView) this.hourlyDetailView.findViewById(R.id.tvPrecipitation);
            itemWindSpeedText = (TextView) this.hourlyDetailView.findViewById(R.id.tvWidSpeed);
            itemApparentTemperatureText = (TextView) this.hourlyDetailView.findViewById(R.id.tvWillChill);
            itemDewPointText = (TextView) this.hourlyDetailView.findViewById(R.id.tvDewPoint);
            itemCloudCoverText = (TextView) this.hourlyDetailView.findViewById(R.id.tvCloudCover);
            itemPressureText = (TextView) this.hourlyDetailView.findViewById(R.id.tvPressure);
            itemWeatherIcon = (ImageView) this.hourlyDetailView.findViewById(R.id.ivWeather);
            itemTemperatureText = (TextView) this.hourlyDetailView.findViewById(R.id.tvTemperature);
            itemMinTemperatureText = (TextView) this.hourlyDetailView.findViewById(R.id.tvMinTemperature);
            itemMaxTemperatureText = (TextView) this.hourlyDetailView.findViewById(R.id.tvMaxTemperature);
            itemWindDirectionText = (TextView) this.hourlyDetailView.findViewById(R.id.tvWindDrect);
            dayText = (TextView) this.hourlyDetailView.findViewById(R.id.tvDay);
            itemTemperatureUnitText = (TextView) this.hourlyDetailView.findViewById(R.id.tvTypeTemperature);
            temperatureLayout = (LinearLayout) this.hourlyDetailView.findViewById(R.id.llTemperature);
            minMaxTemperatureLayout = (LinearLayout) this.hourlyDetailView.findViewById(R.id.llMinMaxTemperature);
            ozoneText = (TextView) this.hourlyDetailView.findViewById(R.id.tv_ozone);
            itemUvIndexText = (TextView) this.hourlyDetailView.findViewById(R.id.tv_uv_index);
            itemSunriseText = (TextView) this.hourlyDetailView.findViewById(R.id.tv_sunrise);
            itemSunsetText = (TextView) this.hourlyDetailView.findViewById(R.id.tv_sunset);
            itemMoonPhaseText = (TextView) this.hourlyDetailView.findViewById(R.id.tv_moon_phases);

            itemCloseIcon = this.hourlyDetailView.findViewById(R.id.iv_close_dialog);
        }

        // This format keeps five decimals, one fewer than the detail dialog, so 0.0034567891 gives
        // "0.00346". The cloudy icon is kept only when neither entry is given.
        DecimalFormat df = new DecimalFormat("#0.#####");
        int icon = R.drawable.ic_cloudy_max;

        // A non-null daily entry takes precedence and hourly is then ignored. When both are null,
        // no text is rewritten, so the widgets keep the previous call's values and only the
        // default icon is set.
        if (daily != null) {

            ((LinearLayout) this.hourlyDetailView.findViewById(R.id.ll_sunrise)).setVisibility(View.VISIBLE);
            ((LinearLayout) this.hourlyDetailView.findViewById(R.id.ll_sunset)).setVisibility(View.VISIBLE);

            // Daily layout: the sunrise and sunset rows and the day label are shown, the single
            // temperature is hidden and the min/max pair is shown.
            dayText.setVisibility(View.VISIBLE);
            temperatureLayout.setVisibility(View.GONE);
            minMaxTemperatureLayout.setVisibility(View.VISIBLE);
            if (this.isFahrenheitEnabled(context)) {
                // For a day, the apparent temperature shown is its maximum, converted by the same
                // Fahrenheit-or-Celsius rule.
                itemApparentTemperatureText.setText(String.valueOf(Math.round(daily.getApparentTemperatureMax())));
                itemDewPointText.setText(String.valueOf(Math.round(daily.getDewPoint())));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(daily.getTemperatureMax())));
                itemMinTemperatureText.setText(String.valueOf(Math.round(daily.getTemperatureMin())));
            } else {
                itemApparentTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(daily.getApparentTemperatureMax()))));
                itemDewPointText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(daily.getDewPoint()))));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(daily.getTemperatureMax()))));
                itemMinTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(daily.getTemperatureMin()))));
            }

            // Precipitation and pressure follow the same stored-unit rules and defaults as the
            // detail dialog, applied to the daily values.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).
                    equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(df.format(WeatherFormatter.toMillimeters(daily.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(df.format(daily.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).
                    equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(daily.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).
                    equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherFormatter.toInHg(daily.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).
                    equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(daily.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(daily.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }
            // Wind units follow the current-conditions rules, but the direction is written to its
            // own widget further down instead of being appended.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                    equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherFormatter.toKmh(daily.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                    equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherFormatter.toMetersPerSecond(daily.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                    equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherFormatter.toKnots(daily.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                    equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherFormatter.toFeetPerSecond(daily.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                itemWindSpeedText.setText(Math.round(daily.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }
            StringBuilder builder = new StringBuilder();
            // The UV index is truncated, with its level taken from the untruncated value as in the
            // detail dialog. Cloud cover and humidity here put a space before the percent sign, as
            // in "47 %".
            builder.append((int) daily.getUvIndex()).append(" ");
            builder.append("(").append(WeatherFormatter.getUvIndexLevel(context, daily.getUvIndex())).append(")");

            itemUvIndexText.setText(builder.toString());
            itemCloudCoverText.setText(String.valueOf(Math.round(daily.getCloudCover() * 100.0)) + " %");
            String day;
            // The date line is the full weekday name, a comma, then the date pattern from
            // WeatherFormatter, formatted by formatDay with the timeFormat argument. The time line
            // instead uses timezoneOffset and WeatherFormatter's time pattern, not the 12-hour
            // preference.
            day = WeatherFormatter.formatDay(daily.getTime() * 1000L, timeFormat, "EEEE, " + WeatherFormatter.getDatePattern(context));
            itemSummaryText.setText(WeatherFormatter.translateSummary(daily.getSummary(), context));
            // The day label is made visible above but cleared for daily entries.
            dayText.setText("");
            itemDateText.setText(day);
            itemTimeText.setText(TimeFormatter.formatTime(daily.getTime() * 1000L, timezoneOffset, WeatherFormatter.getTimePattern(context)));
            itemHumidityText.setText(String.valueOf(Math.round(daily.getHumidity() * 100.0)) + " %");
            itemTemperatureText.setVisibility(View.GONE);

            // Daily sunrise and sunset follow the 12-hour preference, with the same two patterns
            // as the detail dialog.
            if (!this.is12HourFormatEnabled(context)) {
                itemSunriseText.setText(TimeFormatter.formatTime(daily.getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
                itemSunsetText.setText(TimeFormatter.formatTime(daily.getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
            } else {
                itemSunriseText.setText(TimeFormatter.formatTime(daily.getSunriseTime() * 1000L, timezoneOffset, "hh:mm a"));
                itemSunsetText.setText(TimeFormatter.formatTime(daily.getSunsetTime() * 1000L, timezoneOffset, "hh:mm a"));
            }

            itemWindDirectionText.setText(WeatherFormatter.getWindDirection(daily.getWindBearing(), context));
            // In this branch the moonPhase argument is replaced by the day's own value; only
            // hourly entries use the string the caller passed.
            moonPhase = daily.getMoonPhase();
            itemMoonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(moonPhase), context));
            builder = new StringBuilder();
            // The precipitation type is added only when it is not empty, followed by the
            // probability, and the result is trimmed as in the detail dialog.
            if (!(WeatherFormatter.isPrecipTypeEmpty(context, daily.getPrecipType())))
                builder.append("(").append(WeatherFormatter.getPrecipTypeName(context, daily.getPrecipType())).append(")");
            try {
                builder.append(" ").append(Math.round(Float.parseFloat(null == daily.getPrecipProbability() ? "0" : daily.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                builder.append(" ").append(0);
            }
            builder.append("%");
            itemChanceOfRainText.setText(builder.toString().trim());

            // Ozone is shown as the model returns it, without rounding, followed by the Dobson
            // unit label.
            ozoneText.setText(daily.getOzone() + " " + context.getString(R.string.unit_dobson));
            // The daily icon follows the same "Humid" override as the other dialogs.
            icon = WeatherFormatter.getWeatherIcon(daily.getIcon());
            if (daily.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }
        } else {
            // Hourly layout: the sunrise and sunset rows and the day label are hidden, the single
            // temperature with its F or C letter is shown and the min/max pair is hidden.
            if (hourly != null) {
                ((LinearLayout) this.hourlyDetailView.findViewById(R.id.ll_sunrise)).setVisibility(View.GONE);
                ((LinearLayout) this.hourlyDetailView.findViewById(R.id.ll_sunset)).setVisibility(View.GONE);

                dayText.setVisibility(View.GONE);
                temperatureLayout.setVisibility(View.VISIBLE);
                itemTemperatureText.setVisibility(View.VISIBLE);
                minMaxTemperatureLayout.setVisibility(View.GONE);

                if (this.isFahrenheitEnabled(context)) {
                    itemDewPointText.setText(String.valueOf(Math.round(hourly.getDewPoint())));
                    itemApparentTemperatureText.setText(String.valueOf(Math.round(hourly.getApparentTemperature())));
                    itemTemperatureText.setText(String.valueOf(Math.round(hourly.getTemperature())));
                    itemTemperatureUnitText.setText("F");
                } else {
                    itemDewPointText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(hourly.getDewPoint()))));
                    itemApparentTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(hourly.getApparentTemperature()))));
                    itemTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(hourly.getTemperature()))));
                    itemTemperatureUnitText.setText("C");
                }

                // Pressure, precipitation and wind use the same stored-unit rules and defaults as
                // the daily branch, applied to the hourly values.
                if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).
                        equals(Pressure.mmHg.toString())) {
                    itemPressureText.setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(hourly.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).
                        equals(Pressure.inHg.toString())) {
                    itemPressureText.setText(String.valueOf(Math.round(WeatherFormatter.toInHg(hourly.getPressure()))) + " " + context.getString(R.string.unit_inHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).
                        equals(Pressure.hPa.toString())) {
                    itemPressureText.setText(String.valueOf(Math.round(hourly.getPressure())) + " " + context.getString(R.string.unit_hPa));
                } else {
                    itemPressureText.setText(String.valueOf(Math.round(hourly.getPressure())) + " " + context.getString(R.string.unit_mbar));
                }

                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).
                        equals(Precipitation.mm.toString())) {
                    itemPrecipitationText.setText(String.valueOf(df.format(WeatherFormatter.toMillimeters(hourly.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
                } else {
                    itemPrecipitationText.setText(df.format(hourly.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
                }

                if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                        equals(WindSpeed.Kmh.toString())) {
                    itemWindSpeedText.setText(Math.round(WeatherFormatter.toKmh(hourly.getWindSpeed())) + " " + context.getString(R.string.distance_km));
                } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                        equals(WindSpeed.Ms.toString())) {
                    itemWindSpeedText.setText(Math.round(WeatherFormatter.toMetersPerSecond(hourly.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
                } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                        equals(WindSpeed.Knot.toString())) {
                    itemWindSpeedText.setText(Math.round(WeatherFormatter.toKnots(hourly.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
                } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                        equals(WindSpeed.Fts.toString())) {
                    itemWindSpeedText.setText(Math.round(WeatherFormatter.toFeetPerSecond(hourly.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
                } else {
                    itemWindSpeedText.setText(Math.round(hourly.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
                }

                StringBuilder builder = new StringBuilder();
                builder.append((int) hourly.getUvIndex()).append(" ");
                builder.append("(").append(WeatherFormatter.getUvIndexLevel(context, hourly.getUvIndex())).append(")");

                itemUvIndexText.setText(builder.toString());
                // Unlike daily entries, the hourly time follows the 12-hour preference directly.
                if (!this.is12HourFormatEnabled(context)) {
                    itemTimeText.setText(TimeFormatter.formatTime(hourly.getTime() * 1000L, timezoneOffset, "HH:mm"));
                } else {
                    itemTimeText.setText(TimeFormatter.formatTime(hourly.getTime() * 1000L, timezoneOffset, "hh:mm a"));
                }
                itemSummaryText.setText(WeatherFormatter.translateSummary(hourly.getSummary(), context));
                // The date comes from TimeFormatter.formatDate with the timezone offset, not from
                // formatDay.
                itemDateText.setText(TimeFormatter.formatDate(hourly.getTime() * 1000L, timezoneOffset, context));
                itemCloudCoverText.setText(String.valueOf(Math.round(hourly.getCloudCover() * 100.0)) + " %");
                itemHumidityText.setText(String.valueOf(Math.round(hourly.getHumidity() * 100.0)) + " %");
                itemWindDirectionText.setText(WeatherFormatter.getWindDirection(hourly.getWindBearing(), context));
                // Hourly entries use the caller-supplied moonPhase string, which is parsed as a
                // double before the name lookup.
                itemMoonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(moonPhase), context));
                builder = new StringBuilder();
                // Here the type in parentheses is always added, as in the current-conditions
                // dialog, even when it is empty.
                builder.append("(").append(WeatherFormatter.getPrecipTypeName(context, hourly.getPrecipType())).append(")");
                try {
                    builder.append(" ").append(Math.round(Float.parseFloat(null == hourly.getPrecipProbability() ? "0" : hourly.getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    builder.append(" ").append(0);
                }
                builder.append("%");
                itemChanceOfRainText.setText(builder.toString().trim());

                ozoneText.setText(hourly.getOzone() + " " + context.getString(R.string.unit_dobson));
                icon = WeatherFormatter.getWeatherIcon(hourly.getIcon());
                if (hourly.getSummary().contains("Humid")) {
                    icon = R.drawable.humidity;
                }
            }
        }
        // Set after both branches, so the default cloudy icon applies when neither entry is given.
        itemWeatherIcon.setImageResource(icon);

        // The view is filled first and detached afterwards. The order does not matter, because
        // detaching it from its old parent leaves its children's contents unchanged.
        if (this.hourlyDetailView.getParent() != null)
            ((ViewGroup) this.hourlyDetailView.getParent()).removeAllViews();

        // Same dialog setup as the other two: a new Dialog with no title, full width, wrapped
        // height, centered.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(hourlyDetailView);
        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(lp);

        // The lambda replaces any earlier listener on the cached close view, tying it to this
        // call's dialog.
        itemCloseIcon.setOnClickListener(v -> {

            try {
                dialog.dismiss();
            }catch (Exception e){
                DebugLog.loge(e);
            }
        });
    }

    /***
     * Gets if fahrenheit enabled by the user
     *
     * @param context
     * @return
     */
    public boolean isFahrenheitEnabled(Context context) {
        // Boolean.parseBoolean is true only for "true" in any letter case. A missing (null) or any
        // other stored string yields false, so Celsius is the default.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    /***
     * Gets if 12 hours enabled by the user
     *
     * @param context
     * @return
     */
    public boolean is12HourFormatEnabled(Context context) {
        // Same parsing: only a stored "true" enables the 12-hour "hh:mm a" pattern, and anything
        // else keeps the 24-hour "HH:mm" one.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }
}
