/*
 * Holds the current conditions parsed from the forecast. DataHour and DataDay extend it, so every
 * hourly and daily entry carries the same fields and getters. Fields have getters only, so when
 * the answer leaves one out it stays null or zero.
 */
package com.weather.th3zizo.models.weather;

import java.io.Serializable;

/**
 * The forecast's "currently" block (times in seconds, °F, mph, inches, mbar).
 */
public class Currently implements Serializable {
    private long time;
    private String summary;
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double cloudCover;
    private double uvIndex;
    private String precipType;
    /**
     * Kept as text rather than a number: WeatherNewsDialog parses it with Float.parseFloat, so
     * "0.35" is shown as 35%, and null is shown as 0%.
     */
    private String precipProbability;
    private double precipIntensity;
    private double pressure;
    private double windSpeed;
    private double windBearing;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public String getPrecipType() {
        return precipType;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }
}
