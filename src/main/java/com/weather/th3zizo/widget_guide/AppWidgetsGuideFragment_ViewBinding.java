/*
 * ButterKnife binding for AppWidgetsGuideFragment. The constructor looks up the four required
 * views in the inflated layout, assigns them to the fragment's package-private fields, and
 * attaches click listeners to two views that call onNextGuide and fakeClick. unbind reverses all
 * of this and may run only once.
 */
package com.weather.th3zizo.widget_guide;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.th3zizo.R;
import com.weather.th3zizo.weather.indicator.CirclePageIndicatorLockScreen;

public class AppWidgetsGuideFragment_ViewBinding implements Unbinder {
    private AppWidgetsGuideFragment target;

    /**
     * These two views are kept so that unbind can detach their click listeners.
     */
    private View llNextPage;
    private View rlContainer;

    public AppWidgetsGuideFragment_ViewBinding(final AppWidgetsGuideFragment target, View source) {
        this.target = target;

        // If an id is missing from the layout, the lookup fails at bind time, and the quoted text
        // names the field in the error.
        target.pagerWidgetGuide = Utils.findRequiredViewAsType(source, R.id.pager_widget_guide, "field 'pagerWidgetGuide'", ViewPager.class);
        target.circlePager = Utils.findRequiredViewAsType(source, R.id.circle_pager, "field 'circlePager'", CirclePageIndicatorLockScreen.class);
        target.tvNextGuide = Utils.findRequiredViewAsType(source, R.id.tv_next_guide, "field 'tvNextGuide'", TextView.class);
        target.ivNextGuide = Utils.findRequiredViewAsType(source, R.id.iv_next_guide, "field 'ivNextGuide'", AppCompatImageView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ll_next_page, "method 'onNextGuide'");
        llNextPage = view;
        // The debouncing listener drops a second click that comes before the first is handled, so
        // a double tap does not skip two pages.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextGuide();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_container, "method 'fakeClick'");
        rlContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fakeClick();
            }
        });
    }

    @Override
    public void unbind() {
        AppWidgetsGuideFragment target = this.target;
        // A second unbind throws instead of running silently, because the target has already been
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pagerWidgetGuide = null;
        target.circlePager = null;
        target.tvNextGuide = null;
        target.ivNextGuide = null;

        // Listeners are removed so the views no longer hold references to the fragment.
        llNextPage.setOnClickListener(null);
        llNextPage = null;
        rlContainer.setOnClickListener(null);
        rlContainer = null;
    }
}
