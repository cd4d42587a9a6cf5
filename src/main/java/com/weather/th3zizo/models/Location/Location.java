/*
 * Holds a latitude and longitude that are fixed by the constructor; RadarPresenter reads both to
 * build the radar page.
 */
package com.weather.th3zizo.models.Location;

import java.io.Serializable;

/**
 * A point of a geocoding result ("lat", "lng").
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
