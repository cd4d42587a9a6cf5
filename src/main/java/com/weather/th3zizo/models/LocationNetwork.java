/*
 * Holds the city, country and coordinates of the IP lookup. There is no setter or constructor, so
 * only reflective parsing fills the fields, and unset ones read as null or 0.0.
 */
package com.weather.th3zizo.models;

/**
 * The IP lookup's answer.
 */
public class LocationNetwork {
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
