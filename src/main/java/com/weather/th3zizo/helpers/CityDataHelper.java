/*
 * Parses the famous-cities text into FamousCity objects and hands the whole list to
 * ApplicationModules to store. It also saves the detected country as a string preference under
 * KEY_COUNTRY.
 */
package com.weather.th3zizo.helpers;

import android.content.Context;

import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.models.FamousCity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the famous cities from the Famous_Cities text (one "name;country;latitude;longitude" a
 * line) and keeps the country last detected.
 */
public class CityDataHelper {

    public static void saveFamousCities(Context context, String citiesText) {
        List<FamousCity> cities = new ArrayList<>();
        for (String line : citiesText.split("\n")) {
            // Trimming drops a trailing carriage return from CRLF text. A line such as
            // "A;B;1.5;2.5" gives four parts, while blank lines or lines with more or fewer fields
            // are skipped.
            String[] parts = line.trim().split(";");
            if (parts.length == 4) {
                // A non-numeric coordinate throws NumberFormatException here, so the save below
                // never runs.
                cities.add(new FamousCity(parts[0], parts[1], Double.parseDouble(parts[2]), Double.parseDouble(parts[3])));
            }
        }
        ApplicationModules.getInstants().saveFamousCities(context, cities);
    }

    public static void updateCountry(Context context, String country) {
        PreferenceHelper.saveStringSPR("KEY_COUNTRY", country, context);
    }
}
