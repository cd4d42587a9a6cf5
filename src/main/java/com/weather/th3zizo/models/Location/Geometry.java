/*
 * Wraps the single Location of a result, and is Serializable like Address, so an Address keeps its
 * coordinates when serialized.
 */
package com.weather.th3zizo.models.Location;

import java.io.Serializable;

/**
 * The "geometry" of a geocoding result.
 */
public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
