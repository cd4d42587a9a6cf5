/*
 * Loads the place and the unit setting once, then builds radar pages on demand. loadData needs an
 * attached view, and reload reuses the place it found.
 */
package com.weather.th3zizo.radar;

import android.content.Context;

import com.weather.th3zizo.base.BasePresenter;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.AppSettings;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.utils.radar.RadarUrlBuilder;

/**
 * Finds the named place among the saved ones (the first when the name is unknown) and gives the
 * radar screen the place, the settings and the radar page of the chosen layer for it.
 */
public class RadarPresenter extends BasePresenter<RadarListener> {
    private final Context context;
    private final String addressName;
    private Address address;

    public RadarPresenter(Context context, String addressName) {
        this.context = context;
        this.addressName = addressName;
    }

    public void loadData() {
        for (Address item : ApplicationModules.getAddressList(context)) {
            // Takes the first saved place as a fallback, replaces it with the first
            // case-insensitive name match, and stops there. For [Paris, Rome] and "rome" it picks
            // Rome; for "Oslo" it keeps Paris. A place kept from an earlier call serves as the
            // fallback.
            if (address == null || item.getFormatted_address().equalsIgnoreCase(addressName)) {
                address = item;
            }
            if (item.getFormatted_address().equalsIgnoreCase(addressName)) {
                break;
            }
        }
        // Stops when nothing is saved or the view is detached; in the second case the place is
        // still kept for reload.
        if (address == null || getView() == null) {
            return;
        }
        getView().onAddressLoaded(address);
        AppSettings settings = new AppSettings();
        settings.fahrenheit = WeatherFormatter.isFahrenheit(context);
        getView().onSettingsLoaded(settings);
        reload();
    }

    public void reload() {
        // Skips a place without geometry, such as the ad page. It reads the saved layer on every
        // call, so a menu choice applies at the next reload.
        if (address != null && address.getGeometry() != null && getView() != null) {
            getView().onRadarUrlLoaded(RadarUrlBuilder.buildRadarUrl(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng(), PreferenceHelper.getRadarType(context)));
        }
    }
}
