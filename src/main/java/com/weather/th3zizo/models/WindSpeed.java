/*
 * Lists the wind speed units; getList turns them into display labels.
 */
package com.weather.th3zizo.models;

import android.content.Context;

import com.weather.th3zizo.helpers.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wind speed units, stored by name; the order is the order of the choices.
 */
public enum WindSpeed {
    Mph, Kmh, Ms, Knot, Fts;

    /**
     * Labels follow declaration order. WeatherNewsDialog reads a stored name back with valueOf, so
     * renaming a constant breaks saved choices.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (WindSpeed unit : values()) {
            list.add(WeatherFormatter.format(context, unit));
        }
        return list;
    }
}
