/*
 * Holds the values of one bar of the daily chart in public fields.
 */
package com.weather.th3zizo.models;

/**
 * One bar of the daily chart: the day's range between the week's lowest and highest.
 */
public class BarChartItem {
    public int progress;
    public int min;
    public int max;
    /**
     * The constructor does not set this, so it stays 0 until a caller assigns it.
     */
    public int progressMax;

    public BarChartItem(int progress, int min, int max) {
        this.progress = progress;
        this.min = min;
        this.max = max;
    }
}
