/*
 * Holds a suggested city's name, country and coordinates in public fields that the constructor
 * fills in a single call.
 */
package com.weather.th3zizo.models;

/**
 * A city offered as a suggestion, from the Famous_Cities asset.
 */
public class FamousCity {
    public String name;
    public String country;
    public double latitude;
    public double longitude;

    public FamousCity(String name, String country, double latitude, double longitude) {
        this.name = name;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
