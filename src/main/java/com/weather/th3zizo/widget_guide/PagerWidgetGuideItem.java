/*
 * Shows a single page of the guide, made up of a step's description text and its icon. The step
 * travels in the arguments Bundle as a Parcelable under the key "widgetGuide" and is read back in
 * onCreate, so it is restored when the fragment is re-created. onViewCreated then fills the bound
 * views, and the icon is loaded through Glide.
 */
package com.weather.th3zizo.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.utility.DebugLog;
import com.weather.th3zizo.R;

public class PagerWidgetGuideItem extends Fragment {
    @BindView(R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;
    @BindView(R.id.tv_step_description)
    TextView tvStepDescription;
    Unbinder unbinder;
    private GuideStep step;

    public static PagerWidgetGuideItem newInstance(GuideStep step) {
        Bundle args = new Bundle();
        // GuideStep must be Parcelable, and this key must match the one read in onCreate.
        args.putParcelable("widgetGuide", step);

        PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The step is read from the arguments, so a fragment re-created by the system gets the
        // same step back.
        if (getArguments() != null)
            step = getArguments().getParcelable("widgetGuide");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The step must already have been set in onCreate, because both its description and
        // iconRes are read here.
        tvStepDescription.setText(step.description);
        loadIcon(getContext(), step.iconRes, ivStepOfGuide);
    }


    public void loadIcon(Context c, int resId, ImageView imageView) {
        try {
            // The same resource serves as the placeholder and animation is turned off, so the icon
            // appears at once; any exception from the load is logged and swallowed, leaving the
            // image view unchanged.
            Glide.with(c).load(resId).dontAnimate().placeholder(resId).priority(Priority.IMMEDIATE).into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bound views are released here to match the bind call in onCreateView.
        unbinder.unbind();
    }
}
