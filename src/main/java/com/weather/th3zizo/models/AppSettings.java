/*
 * Carries one display choice, the Fahrenheit flag, which RadarPresenter fills from
 * WeatherFormatter.isFahrenheit.
 */
package com.weather.th3zizo.models;

/**
 * The user's display settings as the radar screen receives them.
 */
public class AppSettings {
    public boolean fahrenheit;
}
