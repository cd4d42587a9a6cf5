/*
 * Hosts the guide fragment in the window's content view.
 */
package com.weather.th3zizo.widget_guide;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The widget guide screen; its fragment closes it from the last page.
 */
public class AppWidgetsGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, AppWidgetsGuideFragment.newInstance())
                    .commit();
        }
    }
}
