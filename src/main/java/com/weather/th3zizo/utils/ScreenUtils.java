/*
 * Static helpers that read display facts from the context's resources or from the window manager.
 */
package com.weather.th3zizo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes in pixels.
 */
public class ScreenUtils {

    public static boolean isTablet(Resources resources) {
        // The smallest width does not change on rotation, so a device at or above 600 dp counts as
        // a tablet in both orientations.
        return resources.getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getRealScreenHeight(Context context) {
        // Real metrics include the system bars, so this height can exceed getScreenHeight, which
        // reports only the area the app gets.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension resource by name; an id of 0 means it was not
        // found, and the height is then reported as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
