/*
 * Finds the radar screen's views under a given root, stores them in RadarActivity's fields, and
 * wires five clickable views to its handlers through debounced listeners. It keeps its own
 * references to those five views so unbind can remove their listeners after clearing every field
 * it set. The one-argument constructor uses the activity's window; unbind may be called only once.
 */
package com.weather.th3zizo.radar;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.th3zizo.R;

/**
 * Binds the radar screen's views and its click handlers, and undoes both in unbind().
 */
public class RadarActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound. unbind sets it to null and uses that to reject a second call.
     */
    private RadarActivity target;

    /**
     * The clicked views, kept apart from target's fields so their listeners can still be removed
     * once those fields are nulled.
     */
    private View btnRadarReload;
    private View btnRadarGift;
    private View btnBackRadar;
    private View ivDropMenu;
    private View ivCloseRadar;

    public RadarActivity_ViewBinding(RadarActivity target) {
        // Searches the whole window from its decor view, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    public RadarActivity_ViewBinding(final RadarActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has a different type; the quoted
        // text names the field in that error message.
        target.llAdsRadar = Utils.findRequiredViewAsType(source, R.id.ll_ads_radar, "field 'llAdsRadar'", LinearLayout.class);
        target.webViewRadar = Utils.findRequiredViewAsType(source, R.id.web_view_radar, "field 'webViewRadar'", WebView.class);
        target.tvAddressRadar = Utils.findRequiredViewAsType(source, R.id.tv_address_radar, "field 'tvAddressRadar'", TextView.class);
        target.tvTypeRadar = Utils.findRequiredViewAsType(source, R.id.tv_type_radar, "field 'tvTypeRadar'", TextView.class);
        target.btnDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.btn_drop_menu_radar, "field 'btnDropMenuRadar'", LinearLayout.class);
        target.frDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.fr_drop_menu_radar, "field 'frDropMenuRadar'", FrameLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.rlContentRadar = Utils.findRequiredViewAsType(source, R.id.rl_content_radar, "field 'rlContentRadar'", RelativeLayout.class);
        target.viewTitleRadar = Utils.findRequiredViewAsType(source, R.id.view_title_radar, "field 'viewTitleRadar'", LinearLayout.class);
        target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
        View view;
        // For each clickable view: look it up once, cast it into target's field, keep the raw
        // view, then attach a listener that calls the handler.
        view = Utils.findRequiredView(source, R.id.btn_radar_reload, "field 'btnRadarReload' and method 'onReload'");
        target.btnRadarReload = Utils.castView(view, R.id.btn_radar_reload, "field 'btnRadarReload'", ImageView.class);
        btnRadarReload = view;
        // After one accepted click, DebouncingOnClickListener ignores further clicks on any
        // debounced view until a reset posted to the main thread runs, so a quick double tap calls
        // onReload once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReload();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_radar_gift, "field 'btnRadarGift' and method 'onShowGift'");
        target.btnRadarGift = Utils.castView(view, R.id.btn_radar_gift, "field 'btnRadarGift'", ImageView.class);
        btnRadarGift = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShowGift();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_back_radar, "field 'btnBackRadar' and method 'onBack'");
        target.btnBackRadar = Utils.castView(view, R.id.btn_back_radar, "field 'btnBackRadar'", LinearLayout.class);
        btnBackRadar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_drop_menu, "field 'ivDropMenu' and method 'onShowMenuRadarOverlayType'");
        target.ivDropMenu = Utils.castView(view, R.id.iv_drop_menu, "field 'ivDropMenu'", ImageView.class);
        ivDropMenu = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShowMenuRadarOverlayType();
            }
        });
        // The close icon is wired to the same handler as the drop-down icon,
        // onShowMenuRadarOverlayType.
        view = Utils.findRequiredView(source, R.id.iv_close_radar, "field 'ivCloseRadar' and method 'onShowMenuRadarOverlayType'");
        target.ivCloseRadar = Utils.castView(view, R.id.iv_close_radar, "field 'ivCloseRadar'", ImageView.class);
        ivCloseRadar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShowMenuRadarOverlayType();
            }
        });
    }

    @Override
    public void unbind() {
        RadarActivity target = this.target;
        // Clears the target reference before anything else, so a repeated call fails at once with
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these fields drops the activity's references to the views of this layout.
        target.llAdsRadar = null;
        target.webViewRadar = null;
        target.tvAddressRadar = null;
        target.tvTypeRadar = null;
        target.btnDropMenuRadar = null;
        target.btnRadarReload = null;
        target.btnRadarGift = null;
        target.btnBackRadar = null;
        target.ivDropMenu = null;
        target.ivCloseRadar = null;
        target.frDropMenuRadar = null;
        target.progressBar = null;
        target.rlContentRadar = null;
        target.viewTitleRadar = null;
        target.rlProgress = null;
        target.tvProgress = null;

        // Listeners are removed through the kept views, because target's fields were nulled above.
        btnRadarReload.setOnClickListener(null);
        btnRadarReload = null;
        btnRadarGift.setOnClickListener(null);
        btnRadarGift = null;
        btnBackRadar.setOnClickListener(null);
        btnBackRadar = null;
        ivDropMenu.setOnClickListener(null);
        ivDropMenu = null;
        ivCloseRadar.setOnClickListener(null);
        ivCloseRadar = null;
    }
}
