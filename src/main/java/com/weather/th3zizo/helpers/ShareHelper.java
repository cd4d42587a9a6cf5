/*
 * Starts outside screens through implicit intents: a share chooser carrying this app's store
 * address, and ACTION_VIEW for store pages. showMoreApps stores the more-apps address through
 * SharedPreference, and openMoreApps reads it back, with a fixed developer page as the default.
 * open is package-private so that WeatherFormatter.rateApp can reuse it together with STORE_PAGE.
 */
package com.weather.th3zizo.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.utility.SharedPreference;
import com.weather.th3zizo.R;

/**
 * Share and the store pages: this app's, the full version's and the maker's other apps.
 */
public class ShareHelper {

    /**
     * The store address prefix; a package name is appended to it.
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The shared text is this app's store address, built from its package name.
        intent.putExtra(Intent.EXTRA_TEXT, STORE_PAGE + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    /**
     * The full (pro) version's store page.
     */
    public static void openStorePage(Context context) {
        // The full version's package is taken to be this package plus ".pro".
        open(context, STORE_PAGE + context.getPackageName() + ".pro");
    }

    /**
     * Keeps the more-apps page the service named, for the drawer's more-apps row.
     */
    public static void showMoreApps(Context context, String url) {
        // Only stores the address; nothing opens until openMoreApps runs.
        SharedPreference.setString(context, "MORE_APPS_URL", url);
    }

    public static void openMoreApps(Context context) {
        // Falls back to a fixed developer page when showMoreApps never ran.
        open(context, SharedPreference.getString(context, "MORE_APPS_URL",
                "https://play.google.com/store/apps/developer?id=Example_Studio"));
    }

    static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity context start the view; without it, startActivity throws
        // from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
