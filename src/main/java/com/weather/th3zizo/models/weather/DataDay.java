/*
 * Adds the day-only fields to an hourly entry: sun times, moon phase as text, and the temperature
 * extremes. WeatherNewsDialog reads the first day's max and min for its card.
 */
package com.weather.th3zizo.models.weather;

/**
 * One day of the forecast's "daily" block.
 */
public class DataDay extends DataHour {
    private long sunriseTime;
    private long sunsetTime;
    private String moonPhase;
    private double temperatureMax;
    private double temperatureMin;
    private double apparentTemperatureMax;

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }
}
