/*
 * Shows a radar map in a WebView for an address passed through the intent, with a menu for
 * choosing the radar overlay and an optional banner ad. onCreate sets up a RadarPresenter, which
 * calls back through RadarListener with the address and the radar page, and onRadarUrlLoaded
 * configures and loads the WebView. updateRadarSize writes the usable width and height, in dp,
 * into RadarUrlBuilder's static fields and asks the presenter to reload whenever the ad offset or
 * navigation bar height changes. Page loads are guarded by a 90-second timeout, and Back returns
 * the address as the activity result.
 */
package com.weather.th3zizo.radar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.th3zizo.FeatureFlags;
import com.weather.th3zizo.R;
import com.weather.th3zizo.base.BaseActivity;
import com.weather.th3zizo.utils.NavigationBarHelper;
import com.weather.th3zizo.utils.ScreenUtils;
import com.weather.th3zizo.helpers.ViewUtils;
import com.weather.th3zizo.utils.radar.RadarConfig;
import com.weather.th3zizo.utils.radar.RadarUrlBuilder;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.models.AppSettings;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.radar.RadarType;
import com.weather.th3zizo.radar.menu.RadarMenuView;
import com.weather.th3zizo.weather.WeatherAdHolder;

public class RadarActivity extends BaseActivity implements RadarListener {

  @BindView(R.id.ll_ads_radar)
  LinearLayout llAdsRadar;

  @BindView(R.id.web_view_radar)
  WebView webViewRadar;

  @BindView(R.id.tv_address_radar)
  TextView tvAddressRadar;

  @BindView(R.id.tv_type_radar)
  TextView tvTypeRadar;

  @BindView(R.id.btn_drop_menu_radar)
  LinearLayout btnDropMenuRadar;

  @BindView(R.id.btn_radar_reload)
  ImageView btnRadarReload;

  @BindView(R.id.btn_radar_gift)
  ImageView btnRadarGift;

  @BindView(R.id.btn_back_radar)
  LinearLayout btnBackRadar;

  @BindView(R.id.iv_drop_menu)
  ImageView ivDropMenu;

  @BindView(R.id.iv_close_radar)
  ImageView ivCloseRadar;

  @BindView(R.id.fr_drop_menu_radar)
  FrameLayout frDropMenuRadar;

  @BindView(R.id.progressBar)
  ProgressBar progressBar;

  @BindView(R.id.rl_content_radar)
  RelativeLayout rlContentRadar;

  @BindView(R.id.view_title_radar)
  LinearLayout viewTitleRadar;

  @BindView(R.id.rl_progress)
  RelativeLayout rlProgress;

  @BindView(R.id.tv_progress)
  TextView tvProgress;

  private Context context;
  private RadarPresenter presenter;
  private String addressName;
  /**
   * Tracks the drop-down state; showMenu and hideMenu swap the open and close icons to match.
   */
  private boolean isMenuOpen = false;
  private boolean isNavBarShown = false;
  private RadarMenuView radarMenuView;
  /**
   * Becomes true once onRadarUrlLoaded has run, which lets a type change inject a script instead
   * of reloading.
   */
  private boolean isRadarPageReady = false;
  private InterstitialAd interstitialAd;
  private Handler handler;
  /**
   * adOffsetDp is in dp (0 or 50) and navBarHeight in pixels; both hold the last applied values
   * that updateRadarSize compares against.
   */
  private int adOffsetDp = 0;
  private int navBarHeight = 0;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_radar);
    ButterKnife.bind(this);

    context = this;
    readAddressFromIntent();
    // The presenter must exist before updateRadarSize, which may call presenter.reload.
    presenter = new RadarPresenter(context, addressName);
    presenter.attachView(this);
    // With zeros matching the initial stored values no reload happens; the call only sets
    // RadarUrlBuilder's size before loadData builds the first page.
    updateRadarSize(0, 0);
    presenter.loadData();
    setupNavBarListener();
    loadBannerAd();
  }

  private void readAddressFromIntent() {
    // If the extra is absent, addressName stays null and is passed on to the presenter and the
    // back result as null.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (extras.containsKey("ADDRESS_NAME"))
        addressName = getIntent().getStringExtra("ADDRESS_NAME");
    }
  }

  private void toggleMenu() {
    // Opening the menu needs a network connection; closing it is always allowed.
    if (!isMenuOpen && !UtilsLib.isNetworkConnect(context)) {
      UtilsLib.showToast(context, context.getString(R.string.network_not_found));
    } else {
      isMenuOpen = !isMenuOpen;
      if (isMenuOpen) {
        showMenu();
      } else {
        hideMenu();
      }
    }
  }

  private void showMenu() {
    frDropMenuRadar.setVisibility(View.VISIBLE);
    ivCloseRadar.setVisibility(View.VISIBLE);
    ivDropMenu.setVisibility(View.GONE);
    if (frDropMenuRadar != null) {
      // A fresh menu view is created on each open, and hideMenu removes it with removeAllViews.
      radarMenuView = new RadarMenuView(getContext(), this);
      frDropMenuRadar.addView(radarMenuView);
    }
  }

  private void hideMenu() {
    frDropMenuRadar.removeAllViews();
    frDropMenuRadar.setVisibility(View.GONE);
    ivCloseRadar.setVisibility(View.GONE);
    ivDropMenu.setVisibility(View.VISIBLE);
  }

  @OnClick(R.id.btn_back_radar) void onBack() {
    onBackPressed();
  }

  @OnClick(R.id.btn_radar_reload) void onReload() {
    presenter.reload();
  }

  @OnClick(R.id.btn_radar_gift) void onShowGift() {
    if (interstitialAd != null) {
      if (interstitialAd.isLoaded()) {
        interstitialAd.show();
      }
    }
  }

  /**
   * Both icons route here; only one of them is visible at a time, so the same tap point opens or
   * closes the menu.
   */
  @OnClick({ R.id.iv_drop_menu, R.id.iv_close_radar }) void onShowMenuRadarOverlayType() {
    toggleMenu();
  }

  @Override public void onRadarTypeSelected(RadarType type) {
    // The menu is closed directly rather than through toggleMenu, so the flag is reset by hand.
    isMenuOpen = false;
    tvTypeRadar.setText(type.title);
    hideMenu();
    if (isRadarPageReady) {
      String script = RadarUrlBuilder.getRadarScript(getContext(), type.type);
      String baseUrl = RadarUrlBuilder.getRadarUrlForType(type.type);
      String radarUrl = RadarUrlBuilder.buildRadarJs(baseUrl, script);
      // The javascript: prefix makes the WebView run the built script inside the page already
      // loaded, switching the overlay without a full reload.
      webViewRadar.loadUrl("javascript:" + radarUrl);
    } else {
      presenter.reload();
    }
  }

  @Override public void onAddressLoaded(Address address) {
    tvAddressRadar.setText(address.getFormatted_address());
    // The title comes from the radar type saved in preferences, not from the current menu
    // selection.
    String radarTitle = RadarUrlBuilder.getRadarTitle(context,
        PreferenceHelper.getRadarType(context));
    tvTypeRadar.setText(radarTitle);
  }

  @Override public void onSettingsLoaded(AppSettings appSettings) {

  }

  @Override public void onRadarUrlLoaded(String radarUrlHtml) {
    // Set first so later type changes use the script path.
    isRadarPageReady = true;
    webViewRadar.getSettings().setJavaScriptEnabled(true);
    webViewRadar.setBackgroundColor(Color.TRANSPARENT);
    if (RadarConfig.useLocalHtml) {
      // In local mode the string is HTML content loaded with an empty base URL; otherwise it is
      // treated as a URL and zoom is enabled.
      webViewRadar.loadDataWithBaseURL("", radarUrlHtml, "text/html","UTF-8", null);
    } else {
      webViewRadar.loadUrl(radarUrlHtml);
      webViewRadar.getSettings().setBuiltInZoomControls(true);
      webViewRadar.getSettings().setSupportZoom(true);
      webViewRadar.getSettings().setAllowContentAccess(true);
    }

    webViewRadar.setWebChromeClient(new WebChromeClient() {
      @Override public void onProgressChanged(WebView view, int newProgress) {
        try {
          // Exceptions are swallowed so a late progress update after the views are gone cannot
          // crash.
          tvProgress.setText(newProgress + "%");
        } catch (Exception e) {
        }
      }
    });
    webViewRadar.setWebViewClient(new WebViewClient() {
      @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        DebugLog.loge("url: " + url);
        // Each page start hides the map, shows the progress overlay and re-arms the timeout.
        webViewRadar.setVisibility(View.GONE);
        rlProgress.setVisibility(View.VISIBLE);
        startLoadTimeout();
      }

      @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
          rlProgress.setVisibility(View.GONE);
          webViewRadar.setVisibility(View.VISIBLE);
          if (handler == null) {
            handler = new Handler();
          }
          // A finished page cancels the pending timeout so it cannot stop a later load.
          handler.removeCallbacks(stopLoadingTask);
        } catch (Exception e) {
        }
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
      }
    });
  }

  private void startLoadTimeout() {
    if (handler == null) {
      handler = new Handler();
    }
    // Removing first keeps at most one pending timeout; 90000 ms is 90 seconds.
    handler.removeCallbacks(stopLoadingTask);
    int longTimeout = 90000;
    handler.postDelayed(stopLoadingTask, longTimeout);
  }

  Runnable stopLoadingTask = new Runnable() {
    // Runs only if the page has not finished within the timeout: loading is stopped and the
    // progress overlay hidden.
    @Override public void run() {
      if (webViewRadar != null) {
        webViewRadar.stopLoading();
        rlProgress.setVisibility(View.GONE);
      }
    }
  };

  public void loadBannerAd() {
    // The gift button is always hidden here, and a banner is requested only when TEST_MODE is on
    // and the network is up.
    btnRadarGift.setVisibility(View.GONE);
    if (FeatureFlags.TEST_MODE && UtilsLib.isNetworkConnect(context)) {
      WeatherAdHolder.bannerAd = ViewUtils.createBannerAd(getContext(), new AdListener() {
        @Override public void onAdFailedToLoad(int i) {
          super.onAdFailedToLoad(i);
          // updateRadarSize runs before adOffsetDp is updated, so it sees the change and reloads;
          // e.g. on load, stored 0 vs new 50 triggers a reload and then 50 is stored.
          updateRadarSize(0, navBarHeight);
          adOffsetDp = 0;
          if (WeatherAdHolder.bannerAd != null)
            WeatherAdHolder.bannerAd.setVisibility(View.GONE);
        }

        @Override public void onAdLoaded() {
          super.onAdLoaded();
          updateRadarSize(50, navBarHeight);
          adOffsetDp = 50;
          if (WeatherAdHolder.bannerAd != null)
            WeatherAdHolder.bannerAd.setVisibility(View.VISIBLE);
        }
      });
      ViewUtils.attachAdView(llAdsRadar, WeatherAdHolder.bannerAd);
    }
  }

  private void setupNavBarListener() {
    // Only tablets hide the navigation bar and track its visibility.
    if (ScreenUtils.isTablet(getResources())) {
      getWindow().getDecorView()
          .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
      // The condition is false only when both the manufacturer is LGE and the model is Nexus 5, so
      // only that device skips the listener.
      if (!Build.MANUFACTURER.equalsIgnoreCase("LGE") || !Build.MODEL.equalsIgnoreCase("Nexus 5")) {
        NavigationBarHelper.setNavigationBarListener(this,
            new NavigationBarHelper.NavigationBarListener() {
              @Override
              public void onVisibilityChanged(boolean visible) {
                // isNavBarShown filters repeated callbacks with the same visibility, so each
                // change resizes once.
                if (visible && !isNavBarShown) {
                  isNavBarShown = true;
                  // Example: real height 1920, usable height 1776, giving 1920 − 1776 − 48 = 96;
                  // updateRadarSize subtracts this value, in pixels, after the dp sum.
                  int navHeight = ScreenUtils.getRealScreenHeight(getContext()) -
                      ScreenUtils.getScreenHeight(getContext()) - 48;
                  // Called before navBarHeight is stored, so the comparison in updateRadarSize
                  // detects the change and reloads.
                  updateRadarSize(adOffsetDp, navHeight);
                  DebugLog.loge("navHeight: " + navHeight);
                  navBarHeight = navHeight;
                } else if (!visible && isNavBarShown) {
                  isNavBarShown = false;
                  updateRadarSize(adOffsetDp, 0);
                  navBarHeight = 0;
                }
              }
            });
      }
    }
  }

  private void updateRadarSize(int adOffset, int navHeight) {
    int width = 0;
    int height = 0;

    width = ScreenUtils.getScreenWidth(context);
    // On phones navHeight is ignored; e.g. adOffset 50 gives 106 dp, and if that converts to 212
    // px with a 1776 px screen and 48 px status bar, height is 1516 px.
    height = ScreenUtils.getScreenHeight(context) - (UtilsLib.convertDPtoPixel(context,
        56 + adOffset)
        + ScreenUtils.getStatusBarHeight(context));
    // Tablets start from the real screen height and also subtract navHeight, in pixels, after the
    // dp sum.
    if (ScreenUtils.isTablet(getResources())) {
      height = ScreenUtils.getRealScreenHeight(context) - (UtilsLib.convertDPtoPixel(context,
          56 + adOffset) + navHeight + ScreenUtils.getStatusBarHeight(context));
    }
    // The sizes are stored as dp in RadarUrlBuilder's static fields, which the radar page build
    // reads.
    RadarUrlBuilder.widthDp = (int) UtilsLib.convertPixelsToDp(context, width);
    RadarUrlBuilder.heightDp = (int) UtilsLib.convertPixelsToDp(context, height);

    // Reload only when the arguments differ from the stored values, which callers update after
    // this call.
    if (adOffsetDp != adOffset || navBarHeight != navHeight) {
      presenter.reload();
    }
  }

  @Override protected void onDestroy() {
    try {
      if (handler != null) {
        // The pending timeout is removed so it cannot run after the activity is gone; errors
        // during teardown are ignored so super.onDestroy still runs.
        handler.removeCallbacks(stopLoadingTask);
      }
      webViewRadar.stopLoading();
      presenter.detachView();
    } catch (Exception e) {
    }
    super.onDestroy();
  }

  /**
   * Hands the place back, so MainActivity shows its page.
   */
  @Override public void onBackPressed() {
    Intent result = new Intent();
    // RESULT_OK is set even when addressName is null.
    result.putExtra("ADDRESS_NAME", addressName);
    setResult(RESULT_OK, result);
    super.onBackPressed();
  }
}
