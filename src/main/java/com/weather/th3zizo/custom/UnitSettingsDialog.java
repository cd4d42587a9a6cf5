/*
 * A dialog fragment for choosing the temperature scale, the 12- or 24-hour clock, the date format
 * and the wind speed, pressure and precipitation units. onCreateView binds the views and then
 * loads the stored values into the fields and widgets. The toggles and the single-choice pickers
 * change only those fields and their labels. Nothing is stored until Done calls saveSettings,
 * which saves each value, signals the matching listener, refreshes the widgets and then calls the
 * activity's back press. Leaving without Done keeps the stored settings unchanged.
 */
package com.weather.th3zizo.custom;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.th3zizo.FeatureFlags;
import com.weather.th3zizo.R;
import com.weather.th3zizo.helpers.DateFormatOptions;
import com.weather.th3zizo.helpers.NotificationHelper;
import com.weather.th3zizo.helpers.ViewUtils;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.models.Precipitation;
import com.weather.th3zizo.models.Pressure;
import com.weather.th3zizo.models.WindSpeed;
import com.weather.th3zizo.weather.WeatherAdHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialog extends DialogFragment implements View.OnClickListener{
    private View rootView;
    /**
     * Set from getActivity() in onCreate; bindViews and loadSettings read it, so it has to be set
     * before onCreateView runs.
     */
    private Context context;
    private TextView distanceFormatText;
    private TextView pressureFormatText;
    private TextView precipitationFormatText;
    private TextView precipitationText;
    private TextView dateFormatText;
    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    private View dateFormatRow;
    private View distanceRow;
    private View pressureRow;
    private View precipitationRow;
    private View doneButton;
    /**
     * Each picker option list is built on its first opening and reused while this fragment
     * instance lives.
     */
    private List<String> windSpeedOptions;
    private List<String> pressureOptions;
    private List<String> precipitationOptions;
    /**
     * Pending choices: loadSettings fills them, the toggles and pickers change them, and only
     * saveSettings writes them to storage.
     */
    boolean fahrenheit =false;
    boolean twelveHourFormat =false;
    /**
     * An empty string or "SYSTEM_DATE_FORMAT" means the device's format; any other value is one of
     * the patterns in DateFormatOptions.FORMATS.
     */
    String dateFormat="";
    /**
     * Holds the unit's toString() text, the same form that is stored and compared in the pickers.
     */
    String windSpeedUnit="";
    String pressureUnit="";
    String precipitationUnit="";

    /**
     * The arguments bundle is empty; all state comes from stored preferences.
     */
    public static UnitSettingsDialog newInstance( ) {
        Bundle args = new Bundle();
        UnitSettingsDialog fragment = new UnitSettingsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment lifecycle calls onCreate before onCreateView, so context is ready when the
        // views are bound.
        context =getActivity();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =inflater.inflate(R.layout.dialog_unit_settings,container, false);
        // bindViews must come first, because loadSettings writes into the toggles and text views
        // that it finds.
        bindViews();
        loadSettings();
        // Asks for a dialog window without a title bar.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        return rootView;
    }

    private void bindViews(){
        temperatureToggle = (ToggleButton) rootView.findViewById(R.id.tg_temperature);
        timeFormatToggle = (ToggleButton) rootView.findViewById(R.id.tg_time_format);
        dateFormatText = (TextView) rootView.findViewById(R.id.tv_date_format);
        pressureFormatText = (TextView) rootView.findViewById(R.id.tv_pressure_format);
        precipitationFormatText = (TextView) rootView.findViewById(R.id.tv_precipitation_format);
        precipitationText = (TextView) rootView.findViewById(R.id.tv_precipitation);
        distanceFormatText = (TextView) rootView.findViewById(R.id.tv_distance_format);

        distanceRow =rootView.findViewById(R.id.rl_distance_format);
        pressureRow =rootView.findViewById(R.id.rl_pressure_format);
        precipitationRow =rootView.findViewById(R.id.rl_precipitation_format);
        dateFormatRow =rootView.findViewById(R.id.rl_date_format);
        doneButton =rootView.findViewById(R.id.btn_done);

        dateFormatRow.setOnClickListener(this);
        distanceRow.setOnClickListener(this);
        pressureRow.setOnClickListener(this);
        precipitationRow.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // Registered before loadSettings calls setChecked, so loading fires them once and they
        // write back the same loaded value.
        temperatureToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> fahrenheit =isChecked);
        timeFormatToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> twelveHourFormat =isChecked);
        // replaceAll removes every colon from the label, so "Precipitation:" is shown as
        // "Precipitation".
        precipitationText.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":",""));

        // The banner is attached only when FeatureFlags.TEST_MODE is on and a banner ad is already
        // held.
        if(FeatureFlags.TEST_MODE&& WeatherAdHolder.bannerAd !=null)
            ViewUtils.attachAdView((LinearLayout) rootView.findViewById(R.id.ll_banner_dialog), WeatherAdHolder.bannerAd);
    }

    private void loadSettings() {
        // parseBoolean gives true only for "true" in any letter case; anything else, including
        // null, gives false, so a missing value means the 24-hour clock and Celsius.
        twelveHourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        // When nothing is stored, the defaults are Kmh, mbar and mm.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());

        timeFormatToggle.setChecked(twelveHourFormat);
        temperatureToggle.setChecked(fahrenheit);

        // A non-empty stored pattern other than the system marker shows today's date in that
        // pattern. An empty value or the marker shows the "system" label.
        dateFormatText.setText(((!dateFormat.isEmpty()) && (!dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")))?
                 UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat):
                 context.getString(R.string.lbl_system));

        // Enum valueOf needs the stored text to be an exact constant name; any other text throws
        // IllegalArgumentException here.
        distanceFormatText.setText(WeatherFormatter.format(context ,WindSpeed.valueOf(windSpeedUnit)));
        pressureFormatText.setText(WeatherFormatter.format(context ,Pressure.valueOf(pressureUnit)));
        precipitationFormatText.setText(WeatherFormatter.format(context ,Precipitation.valueOf(precipitationUnit)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Copies the window's current attributes first, so only width, height and gravity change:
        // full width, content height, centred.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        getDialog().getWindow().setAttributes(params);
    }

    /**
     * Each value is written before the apply call that follows it, and the widgets are redrawn once
     * all are saved. After saving, the dialog closes through the activity's back press.
     */
    private void saveSettings(){
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE",String.valueOf(fahrenheit),getActivity());
        WeatherAdHolder.TemperatureFeature.notifyTemperatureChanged();

        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H",String.valueOf(twelveHourFormat),getActivity());
        WeatherAdHolder.TimeFormatFeature.notifyTimeFormatChanged();

        // The notification is only rebuilt while the ongoing notification is on.
        if(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()))
            NotificationHelper.showOngoingNotification(getActivity());

        // Saved as is; if the user never opened the date picker, this may still be empty, which
        // loadSettings reads as the system format.
        SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
        WeatherAdHolder.TimeFormatFeature.notifyDateFormatChanged();

        SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
        WeatherAdHolder.WindFeature.notifyWindSpeedChanged();

        SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
        WeatherAdHolder.HumidityFeature.notifyPressureChanged();

        SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
        WeatherAdHolder.AlertFeature.notifyPrecipitationChanged();
        WeatherFormatter.refreshWidgets(getContext());

        (getActivity()).onBackPressed();
    }

    /**
     * Reads the device's date format setting. If it is empty, it falls back to the medium date
     * format for the locale. It returns today's date in that format, trimmed.
     */
    private String getSystemDateFormat() {
        String systemFormat = Settings.System.getString(getContext().getContentResolver(),
                android.provider.Settings.System.DATE_FORMAT);

        java.text.DateFormat format = TextUtils.isEmpty(systemFormat)
                ? DateFormat.getMediumDateFormat(getContext().getApplicationContext())
                : new SimpleDateFormat(systemFormat);
        // java.text.DateFormat.format(Object) accepts a Number as epoch milliseconds, so the boxed
        // long from currentTimeMillis works here.
        return format.format(System.currentTimeMillis()).trim();
    }

    /**
     * Row 0 shows today's date in the system format with the "system" label; each later row shows
     * today's date in one FORMATS pattern, followed by that pattern in parentheses.
     */
    private void showDateFormatDialog(){
        final List<String> options = new ArrayList<>();
        options.add(getSystemDateFormat() + " (" + getContext().getString(R.string.lbl_system)  + ")");

        for (int i = 0; i < DateFormatOptions.FORMATS.length; i++)
            options.add(UtilsLib.getDateTime(System.currentTimeMillis(), DateFormatOptions.FORMATS[i]) +
                    " (" + DateFormatOptions.FORMATS[i] + ")");

        // entry 0 is the system format, so stored formats are shifted by one
        int index = 0;
        // For example, if dateFormat equals FORMATS[2], index becomes 3. An empty value or
        // "SYSTEM_DATE_FORMAT" matches no pattern, so row 0 stays preselected.
        for (int i = 0; i < DateFormatOptions.FORMATS.length; i++) {
            if (dateFormat.equals(DateFormatOptions.FORMATS[i]))
                index = i+1;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_date_format)
                .items(options)
                .itemsCallbackSingleChoice(index, (dialog, view, which, text) -> {
                    // Reverses the shift: row 0 stores the system marker, and row 3 stores
                    // FORMATS[2] and shows today's date in it.
                    if (which == 0) {
                        dateFormat = "SYSTEM_DATE_FORMAT";
                        dateFormatText.setText(getContext().getString(R.string.lbl_system));
                    } else {
                        dateFormat = DateFormatOptions.FORMATS[which-1];
                        dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    private void showWindSpeedDialog(){
        // WindSpeed.getList supplies the row labels; the callback below decides which unit each
        // row stores.
        if(windSpeedOptions==null)
            windSpeedOptions =WindSpeed.getList(context);
        // The preselected row is the stored unit's position in WindSpeed.values(); if nothing
        // matches, row 0 is preselected.
        int current=0;
        for (int i=0;i<WindSpeed.values().length;i++){
            if(windSpeedUnit.equals(WindSpeed.values()[i].toString())) {current = i;}
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(windSpeedOptions)
                .itemsCallbackSingleChoice(current, (dialog, view, which, text) -> {
                    // Rows map to fixed units: 0 Mph, 1 Kmh, 2 Ms, 3 Knot, 4 Fts. Any other index
                    // changes nothing. For example, row 3 stores Knot's text and shows its
                    // formatted label.
                    if(which==0){
                        windSpeedUnit= WindSpeed.Mph.toString();
                        distanceFormatText.setText(WeatherFormatter.format(context,WindSpeed.Mph));
                    }else if(which==1){
                        windSpeedUnit= WindSpeed.Kmh.toString();
                        distanceFormatText.setText(WeatherFormatter.format(context,WindSpeed.Kmh));
                    }else if(which==2){
                        windSpeedUnit= WindSpeed.Ms.toString();
                        distanceFormatText.setText(WeatherFormatter.format(context,WindSpeed.Ms));
                    }else if(which==3){
                        windSpeedUnit= WindSpeed.Knot.toString();
                        distanceFormatText.setText(WeatherFormatter.format(context,WindSpeed.Knot));
                    }else if(which==4){
                        windSpeedUnit= WindSpeed.Fts.toString();
                        distanceFormatText.setText(WeatherFormatter.format(context,WindSpeed.Fts));
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    private void showPressureDialog(){
        if(pressureOptions==null)
            pressureOptions =Pressure.getList(context);
        // Preselection works the same way as in the wind picker, using the order of
        // Pressure.values().
        int current=0;
        for (int i=0;i<Pressure.values().length;i++){
            if(pressureUnit.equals(Pressure.values()[i].toString())) {current = i;}
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_pressure_unit)
                .items(pressureOptions)
                .itemsCallbackSingleChoice(current, (dialog, view, which, text) -> {
                    // Rows map to 0 mmHg, 1 inHg, 2 hPa, 3 mbar; any other index leaves
                    // pressureUnit unchanged.
                    if(which==0){
                        pressureUnit= Pressure.mmHg.toString();
                        pressureFormatText.setText(WeatherFormatter.format(context,Pressure.mmHg));
                    }else if(which==1){
                        pressureUnit= Pressure.inHg.toString();
                        pressureFormatText.setText(WeatherFormatter.format(context,Pressure.inHg));
                    }else if(which==2){
                        pressureUnit= Pressure.hPa.toString();
                        pressureFormatText.setText(WeatherFormatter.format(context,Pressure.hPa));
                    }else if(which==3){
                        pressureUnit= Pressure.mbar.toString();
                        pressureFormatText.setText(WeatherFormatter.format(context,Pressure.mbar));
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    private void showPrecipitationDialog(){
        if(precipitationOptions ==null)
            precipitationOptions =Precipitation.getList(context);
        // Preselection follows the order of Precipitation.values(), with row 0 when nothing
        // matches.
        int current=0;
        for (int i = 0; i< Precipitation.values().length; i++){
            if(precipitationUnit.equals(Precipitation.values()[i].toString())) {current = i;}
        }


        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_precipitation_unit)
                .items(precipitationOptions)
                .itemsCallbackSingleChoice(current, (dialog, view, which, text) -> {
                    // Row 0 stores mm and row 1 stores in; any other index changes nothing.
                    if(which==0){
                        precipitationUnit= Precipitation.mm.toString();
                        precipitationFormatText.setText(WeatherFormatter.format(context,Precipitation.mm));
                    }else if(which==1){
                        precipitationUnit= Precipitation.in.toString();
                        precipitationFormatText.setText(WeatherFormatter.format(context,Precipitation.in));
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    @Override
    public void onClick(View view) {
        // Done saves and closes, and each row opens its picker. A click from any other view is
        // ignored.
        switch (view.getId()){
            case R.id.btn_done:
                saveSettings();
                break;
            case R.id.rl_date_format:
                showDateFormatDialog();
                break;
            case R.id.rl_distance_format:
                showWindSpeedDialog();
                break;
            case R.id.rl_pressure_format:
                showPressureDialog();
                break;
            case R.id.rl_precipitation_format:
                showPrecipitationDialog();
                break;
        }
    }
}
