/*
 * Shows a four-page guide to the app widgets in a ViewPager with a dot indicator and a next
 * button. onCreateView inflates the layout and binds the views through ButterKnife, and
 * onDestroyView releases them. onViewCreated fills the step list, hands that same list object to
 * the adapter, links the indicator and keeps the button's label and icon in step with the selected
 * page. Pressing the button moves forward one page, and on the last page it triggers the
 * activity's back handling.
 */
package com.weather.th3zizo.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.weather.th3zizo.R;
import com.weather.th3zizo.weather.indicator.CirclePageIndicatorLockScreen;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {

    @BindView(R.id.pager_widget_guide)
    ViewPager pagerWidgetGuide;
    @BindView(R.id.circle_pager)
    CirclePageIndicatorLockScreen circlePager;
    @BindView(R.id.tv_next_guide)
    TextView tvNextGuide;
    @BindView(R.id.iv_next_guide)
    AppCompatImageView ivNextGuide;

    private Unbinder unbinder;
    /**
     * The adapter holds this same list object, so the page count and contents come straight from
     * it; it is filled in onViewCreated before the adapter is built.
     */
    private List<GuideStep> steps = new ArrayList<>();
    private GuidePagerAdapter pagerAdapter;
    private Context context;

    /**
     * The arguments Bundle is empty, because the steps are built from resources rather than passed
     * in.
     */
    public static AppWidgetsGuideFragment newInstance() {
        Bundle args = new Bundle();
        AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_widget_guide, container, false);
        // The Unbinder is kept so that onDestroyView can null the bound views; it must be called
        // exactly once per view.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        circlePager.setStrokeColor(Color.BLUE);
        circlePager.setFillColor(Color.BLUE);

        // This must run before the adapter is created and before updateNextButton, because both
        // read steps.size().
        populateSteps();

        pagerAdapter = new GuidePagerAdapter(getChildFragmentManager(), steps);
        pagerWidgetGuide.setAdapter(pagerAdapter);
        circlePager.setViewPager(pagerWidgetGuide);

        // The listener below reacts only to later page changes, so the button is set here for page
        // 0.
        updateNextButton(0);
        pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateNextButton(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void populateSteps() {
        // Clearing first means a re-created view still gets four steps rather than eight, since
        // the list outlives the view.
        steps.clear();
        steps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_0),
                R.drawable.guide_step_0));
        steps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_1),
                R.drawable.guide_step_1));
        steps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_2),
                R.drawable.guide_step_2));
        steps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_3),
                R.drawable.guide_step_3));
    }


    /**
     * With four steps only position 3 gets the "got it" text and check icon; positions 0 to 2 get
     * the next text and right arrow.
     */
    private void updateNextButton(int position) {
        if (position == steps.size() - 1) {
            tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
            ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
        } else {
            tvNextGuide.setText(getString(R.string.lbl_next));
            ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
        }
    }

    @OnClick(R.id.ll_next_page)
    void onNextGuide() {
        // On the last page the guide closes through the activity's back handling; otherwise the
        // pager moves one page on, for example from 1 to 2.
        if (pagerWidgetGuide.getCurrentItem() == steps.size() - 1) {
            getActivity().onBackPressed();
        } else
            pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
    }

    // Swallows clicks on the container.
    @OnClick(R.id.rl_container)
    void fakeClick(){}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound view fields, so no view code may run after this point.
        unbinder.unbind();
    }

}
