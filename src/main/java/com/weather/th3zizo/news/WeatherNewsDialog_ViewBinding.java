/*
 * Binds the views of a WeatherNewsDialog from an inflated hierarchy into the dialog's fields and
 * wires four click handlers back to the dialog's methods. The constructor looks up each id with
 * Butter Knife's required-view helpers, which throw if a view is missing or has the wrong class,
 * so the layout must contain every id listed here. The four clickable views are also kept in this
 * object so that unbind can strip their listeners after nulling the dialog's fields. unbind works
 * once; the target reference doubles as the "still bound" flag.
 */
package com.weather.th3zizo.news;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.th3zizo.R;
import com.weather.th3zizo.weather.customview.TextViewIos;

public class WeatherNewsDialog_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value means the bindings were already
   * released.
   */
  private WeatherNewsDialog target;

  /**
   * Clickable views are remembered only so unbind can detach their listeners, since two of them
   * have no field on the dialog.
   */
  private View ivBackgroundView;

  private View linkAppSettingsView;

  private View gotItView;

  private View moreDetailsView;

  public WeatherNewsDialog_ViewBinding(final WeatherNewsDialog target, View source) {
    this.target = target;

    View view;
    // This view is both a field and a click target, so it is looked up once as a plain View and
    // then cast; the description string only feeds the error message if the lookup fails.
    view = Utils.findRequiredView(source, R.id.iv_background_weather_news, "field 'ivBackgroundWeatherNews' and method 'onClickContainer'");
    target.ivBackgroundWeatherNews = Utils.castView(view, R.id.iv_background_weather_news, "field 'ivBackgroundWeatherNews'", ImageView.class);
    ivBackgroundView = view;
    // Butter Knife's debouncing listener drops rapid repeat clicks, so a quick double tap calls
    // onClickContainer once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickContainer();
      }
    });
    target.tvAddressName = Utils.findRequiredViewAsType(source, R.id.tv_address_name, "field 'tvAddressName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvHour = Utils.findRequiredViewAsType(source, R.id.tvHour, "field 'tvHour'", TextView.class);
    target.tvHourType = Utils.findRequiredViewAsType(source, R.id.tvHourType, "field 'tvHourType'", TextView.class);
    // The layout's view at this id must be a TextViewIos, or the typed lookup throws.
    target.tvTemperature = Utils.findRequiredViewAsType(source, R.id.tvTemperature, "field 'tvTemperature'", TextViewIos.class);
    target.tvTypeTemperature = Utils.findRequiredViewAsType(source, R.id.tvTypeTemperature, "field 'tvTypeTemperature'", TextView.class);
    // The ivSummary field is bound to the view with id ivPrecipType, so a layout change to that id
    // affects this field.
    target.ivSummary = Utils.findRequiredViewAsType(source, R.id.ivPrecipType, "field 'ivSummary'", ImageView.class);
    target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'tvSummary'", TextView.class);
    target.tvWind = Utils.findRequiredViewAsType(source, R.id.tvWind, "field 'tvWind'", TextView.class);
    target.tvRainProbability = Utils.findRequiredViewAsType(source, R.id.tv_rain_probability, "field 'tvRainProbability'", TextView.class);
    target.tvMaxTemperature = Utils.findRequiredViewAsType(source, R.id.tvMaxTemperature, "field 'tvMaxTemperature'", TextView.class);
    target.tvMinTemperature = Utils.findRequiredViewAsType(source, R.id.tvMinTemperature, "field 'tvMinTemperature'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_link_app_settings, "field 'tvLinkToAppSettings' and method 'onOpenAppSettings'");
    target.tvLinkToAppSettings = Utils.castView(view, R.id.tv_link_app_settings, "field 'tvLinkToAppSettings'", TextView.class);
    linkAppSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenAppSettings();
      }
    });
    target.llAdsWeatherNews = Utils.findRequiredViewAsType(source, R.id.ll_ads_weather_news, "field 'llAdsWeatherNews'", LinearLayout.class);
    target.llTurnOffFeature = Utils.findRequiredViewAsType(source, R.id.ll_turn_off_feature, "field 'llTurnOffFeature'", LinearLayout.class);
    target.llContentNews = Utils.findRequiredViewAsType(source, R.id.ll_content_news, "field 'llContentNews'", LinearLayout.class);
    target.containerWeatherNews = Utils.findRequiredViewAsType(source, R.id.container_weather_news, "field 'containerWeatherNews'", CardView.class);
    // This button and the next one are bound only for their click methods; the listener-holder
    // field is the only reference kept.
    view = Utils.findRequiredView(source, R.id.btn_got_it, "method 'onGotIt'");
    gotItView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGotIt();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more_details, "method 'onMoreDetails'");
    moreDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreDetails();
      }
    });
  }

  @Override
  public void unbind() {
    WeatherNewsDialog target = this.target;
    // A second unbind call fails here instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so the binding stops holding
    // the dialog even if a later step throws.
    this.target = null;

    target.ivBackgroundWeatherNews = null;
    target.tvAddressName = null;
    target.tvDate = null;
    target.tvHour = null;
    target.tvHourType = null;
    target.tvTemperature = null;
    target.tvTypeTemperature = null;
    target.ivSummary = null;
    target.tvSummary = null;
    target.tvWind = null;
    target.tvRainProbability = null;
    target.tvMaxTemperature = null;
    target.tvMinTemperature = null;
    target.tvLinkToAppSettings = null;
    target.llAdsWeatherNews = null;
    target.llTurnOffFeature = null;
    target.llContentNews = null;
    target.containerWeatherNews = null;

    // Removing the listeners releases the anonymous classes that capture target, so the views no
    // longer reach the dialog.
    ivBackgroundView.setOnClickListener(null);
    ivBackgroundView = null;
    linkAppSettingsView.setOnClickListener(null);
    linkAppSettingsView = null;
    gotItView.setOnClickListener(null);
    gotItView = null;
    moreDetailsView.setOnClickListener(null);
    moreDetailsView = null;
  }
}
