/*
 * Lists the precipitation units; getList turns them into display labels.
 */
package com.weather.th3zizo.models;

import android.content.Context;

import com.weather.th3zizo.helpers.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Precipitation units, stored by name; the order is the order of the choices.
 */
public enum Precipitation {
    mm, in;

    /**
     * Adds one WeatherFormatter.format label per unit in declaration order, so a label's index
     * equals its unit's ordinal.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Precipitation unit : values()) {
            list.add(WeatherFormatter.format(context, unit));
        }
        return list;
    }
}
