/*
 * TYPES and TITLES are parallel arrays: the layer key at an index pairs with the string resource
 * at the same index, so both must keep the same order and length. widthDp and heightDp are static,
 * so every caller shares them. buildRadarUrl puts whatever values were last assigned into the
 * query, which is 0 if none were.
 */
package com.weather.th3zizo.utils.radar;

import android.content.Context;

import com.weather.th3zizo.R;
import com.weather.th3zizo.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The radar page: its URL for a place, layer and size, and per layer its title, overlay URL and
 * the script that switches a loaded page to it. The system property weather.radar points the
 * page elsewhere.
 */
public class RadarUrlBuilder {
    public static int widthDp;
    public static int heightDp;
    private static final String[] TYPES = {"rain", "clouds", "temperature", "wind"};
    private static final int[] TITLES = {R.string.radar_rain, R.string.radar_clouds, R.string.radar_temperature, R.string.radar_wind};

    private static String pageUrl() {
        return System.getProperty("weather.radar", "http://api.weather.example/radar.html");
    }

    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> types = new ArrayList<>();
        for (String type : TYPES) {
            types.add(new RadarType(getRadarTitle(context, type), type));
        }
        return types;
    }

    /**
     * A type not in TYPES, including null, falls back to the first entry's title.
     */
    public static String getRadarTitle(Context context, String type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) {
                return context.getString(TITLES[i]);
            }
        }
        return context.getString(TITLES[0]);
    }

    public static String buildRadarUrl(double lat, double lng, String type) {
        // Locale.US keeps a decimal point whatever the device language, and %.4f rounds to four
        // places, so 30.12349 becomes 30.1235.
        return String.format(Locale.US, "%s?lat=%.4f&lon=%.4f&layer=%s&width=%d&height=%d", pageUrl(), lat, lng, type,
                widthDp, heightDp);
    }

    public static String getRadarUrlForType(String type) {
        // Keeps the page URL up to and including its last slash and appends layers/ and the type,
        // so a page at x/y/radar.html with type wind gives x/y/layers/wind.
        return pageUrl().substring(0, pageUrl().lastIndexOf('/') + 1) + "layers/" + type;
    }

    public static String getRadarScript(Context context, String type) {
        // Single quotes in the localized title are backslash-escaped so the title stays inside its
        // JavaScript string literal; the type is inserted unescaped.
        return "setLayer('" + type + "', '" + getRadarTitle(context, type).replace("'", "\\'") + "')";
    }

    public static String buildRadarJs(String baseUrl, String script) {
        // Assigns the base URL to window.layerUrl first, then appends the script, with each
        // statement ending in a semicolon.
        return "window.layerUrl='" + baseUrl + "';" + script + ";";
    }
}
