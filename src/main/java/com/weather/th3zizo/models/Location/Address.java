/*
 * Holds a place's display name and coordinates, plus two flags: whether the entry stands for the
 * ad page and whether it is the device's own place. It is Serializable together with Geometry and
 * Location, so the whole chain serializes as one object.
 */
package com.weather.th3zizo.models.Location;

import java.io.Serializable;

/**
 * A saved place: a geocoding result ("formatted_address", "geometry"), or the pager's trailing
 * ad page.
 */
public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    private boolean adView;
    public boolean isCurrentAddress;

    public Address() {
    }

    /**
     * Used for the ad page, so geometry stays null; RadarPresenter.reload checks for that before
     * building a radar URL.
     */
    public Address(String formattedAddress, boolean isAdView) {
        this.formatted_address = formattedAddress;
        this.adView = isAdView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return adView;
    }
}
