/*
 * Extends the current-conditions fields with ozone, so an hour reads like "currently" plus one
 * value.
 */
package com.weather.th3zizo.models.weather;

/**
 * One hour of the forecast's "hourly" block: the fields of "currently" and the ozone.
 */
public class DataHour extends Currently {
    private double ozone;

    public double getOzone() {
        return ozone;
    }
}
