/*
 * A mutable row with public fields and no logic; fields that are never set stay zero or null.
 */
package com.weather.th3zizo.widgets.hourly;

/**
 * One row of a widget's hourly or daily list (time in milliseconds, temperatures in °F).
 */
public class ForecastItem
{
    public String icon;
    public long time;
    public double temperature;
    public double displayTemperature;
    public double tempMin;
    public double tempMax;
}
