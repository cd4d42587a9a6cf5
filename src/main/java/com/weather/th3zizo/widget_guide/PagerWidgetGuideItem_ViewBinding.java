/*
 * ButterKnife binding for PagerWidgetGuideItem. The constructor finds the step image and the
 * description text in the inflated page layout and assigns them to the fragment's fields. unbind
 * nulls both fields and may be called only once.
 */
package com.weather.th3zizo.widget_guide;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.th3zizo.R;

public class PagerWidgetGuideItem_ViewBinding implements Unbinder {
    private PagerWidgetGuideItem target;

    public PagerWidgetGuideItem_ViewBinding(PagerWidgetGuideItem target, View source) {
        this.target = target;

        // The lookup fails at bind time if the id is absent from the layout or the view has a
        // different type.
        target.ivStepOfGuide = Utils.findRequiredViewAsType(source, R.id.iv_step_of_guide, "field 'ivStepOfGuide'", AppCompatImageView.class);
        target.tvStepDescription = Utils.findRequiredViewAsType(source, R.id.tv_step_description, "field 'tvStepDescription'", TextView.class);
    }

    @Override
    public void unbind() {
        PagerWidgetGuideItem target = this.target;
        // Calling unbind a second time throws, because the target was already cleared on the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivStepOfGuide = null;
        target.tvStepDescription = null;
    }
}
