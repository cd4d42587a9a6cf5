/*
 * A single mutable static flag, false unless code assigns it.
 */
package com.weather.th3zizo.utils.radar;

/**
 * Whether the radar page is given as HTML text (true) or loaded from its URL (false).
 */
public class RadarConfig {
    public static boolean useLocalHtml = false;
}
