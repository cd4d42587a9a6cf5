/*
 * Each widget keeps a location index in WidgetHelper. getAddress turns that index into a saved
 * place and records the place's id for the widget, and getWeather reads that place's cached
 * entity. The move methods change the index with wrap-around and redraw only that one widget
 * through the given provider class.
 */
package com.weather.th3zizo.widgets;

import android.content.Context;

import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.weather.WeatherEntity;

import java.util.List;

/**
 * A widget's place and its cached weather, and the moves to the next or previous saved place.
 */
public class WeatherLoader
{
    /**
     * The saved place at the widget's index (the first when the list has shrunk), remembered as
     * the widget's place; null when no place is saved.
     */
    public Address getAddress(Context context, int locationIndex, int widgetId)
    {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses.isEmpty())
        {
            return null;
        }
        // An out-of-range index, such as 3 with two places saved, falls back to the first place,
        // but the stored index itself is left unchanged.
        Address address = addresses.get(locationIndex < addresses.size() ? locationIndex : 0);
        WidgetHelper.saveAddressId(widgetId, ApplicationModules.getAddressId(address));
        return address;
    }

    public WeatherEntity getWeather(Context context, Address address)
    {
        return ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
    }

    public void showNext(Context context, int widgetId, Class providerClass)
    {
        move(context, widgetId, providerClass, 1);
    }

    public void showPrevious(Context context, int widgetId, Class providerClass)
    {
        move(context, widgetId, providerClass, -1);
    }

    private void move(Context context, int widgetId, Class providerClass, int step)
    {
        int count = ApplicationModules.getAddressList(context).size();
        // With no saved places there is nothing to move to, and this return also avoids a modulo
        // by zero below.
        if (count == 0)
        {
            return;
        }
        // Adding count before the modulo keeps the result non-negative: with 3 places, index 0 and
        // step -1 give (0 - 1 + 3) % 3 = 2, the last place, and index 2 with step 1 gives 0.
        WidgetHelper.setLocationIndex(context, widgetId, (WidgetHelper.getLocationIndex(context, widgetId) + step + count) % count);
        WeatherFormatter.redrawWidgets(context, providerClass.getName(), new int[]{widgetId});
    }
}
