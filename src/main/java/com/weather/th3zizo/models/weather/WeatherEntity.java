/*
 * Holds one place's whole forecast. Two fields have setters for callers to fill rather than
 * getters alone: the save time and the place's formatted name.
 */
package com.weather.th3zizo.models.weather;

import java.io.Serializable;

/**
 * A forecast answer ("timezone", "offset" in hours, "currently", "hourly", "daily"), with the
 * time it was saved and the place it belongs to.
 */
public class WeatherEntity implements Serializable {
    private String timezone;
    /**
     * Hours as text, possibly fractional. WeatherNewsDialog multiplies the parsed value by
     * 3,600,000, so "5.5" becomes 19,800,000 ms.
     */
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    private long updatedTime;
    private String addressFormatted;

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
