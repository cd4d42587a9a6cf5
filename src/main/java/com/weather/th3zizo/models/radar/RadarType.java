/*
 * Pairs a layer's display title with the key that PreferenceHelper saves and RadarMenuView
 * compares against.
 */
package com.weather.th3zizo.models.radar;

/**
 * A radar layer: the title shown for it and the key the radar page knows it by.
 */
public class RadarType {
    public String title;
    public String type;

    public RadarType(String title, String type) {
        this.title = title;
        this.type = type;
    }
}
