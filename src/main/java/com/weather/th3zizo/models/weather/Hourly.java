/*
 * Wraps the forecast hours. The list is created empty up front and returned as is, so every caller
 * shares the same list and can change it.
 */
package com.weather.th3zizo.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The forecast's "hourly" block.
 */
public class Hourly implements Serializable {
    private ArrayList<DataHour> data = new ArrayList<>();

    public ArrayList<DataHour> getData() {
        return data;
    }
}
