/*
 * Turns the decor view's system UI visibility callback into a listener that is told only whether
 * the navigation bar is showing.
 */
package com.weather.th3zizo.utils;

import android.app.Activity;
import android.view.View;

/**
 * Tells a screen when the navigation bar comes and goes.
 */
public class NavigationBarHelper {

    public interface NavigationBarListener {
        void onVisibilityChanged(boolean visible);
    }

    public static void setNavigationBarListener(Activity activity, NavigationBarListener listener) {
        // Visible means the hide-navigation flag is clear; setting a listener replaces any earlier
        // one on that window.
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility ->
                listener.onVisibilityChanged((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0));
    }
}
