/*
 * Walks the widget guide: four pages, where each tap on ll_next_page moves one page on. On the
 * last page the label changes to "OK, got it", and one more tap finishes the activity.
 */
package com.weather.th3zizo.widget_guide;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.weather.th3zizo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetsGuideActivityTest {

    @Test
    public void guidePagesThroughItsStepsAndClosesOnTheLast() {
        ActivityController<AppWidgetsGuideActivity> controller = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup();
        AppWidgetsGuideActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager_widget_guide);
        TextView next = activity.findViewById(R.id.tv_next_guide);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Next", next.getText().toString());
        assertEquals("Touch and hold an empty place on your home screen.",
                ((TextView) pager.getChildAt(0).findViewById(R.id.tv_step_description)).getText().toString());

        // Each tap should move exactly one page; idling the main looper runs the work the tap
        // posted before the page is checked.
        for (int page = 1; page < 4; page++) {
            activity.findViewById(R.id.ll_next_page).performClick();
            shadowOf(activity.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("OK, got it", next.getText().toString());
        // Reaching the last page alone does not close the guide; only the following tap does.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.ll_next_page).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
