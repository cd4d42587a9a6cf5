/*
 * Callbacks through which RadarPresenter and RadarMenuView hand data to the radar screen.
 */
package com.weather.th3zizo.radar;

import com.weather.th3zizo.base.MvpView;
import com.weather.th3zizo.models.AppSettings;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.radar.RadarType;

/**
 * The radar screen as its presenter and layer menu see it.
 */
public interface RadarListener extends MvpView {
    /**
     * RadarMenuView calls this after it has already saved the chosen layer.
     */
    void onRadarTypeSelected(RadarType type);

    void onAddressLoaded(Address address);

    void onSettingsLoaded(AppSettings appSettings);

    void onRadarUrlLoaded(String radarUrlHtml);
}
