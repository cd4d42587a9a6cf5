/*
 * Wraps the forecast days. The list starts empty, and WeatherNewsDialog checks isEmpty before
 * taking day 0 as today.
 */
package com.weather.th3zizo.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The forecast's "daily" block.
 */
public class Daily implements Serializable {
    private ArrayList<DataDay> data = new ArrayList<>();

    public ArrayList<DataDay> getData() {
        return data;
    }
}
