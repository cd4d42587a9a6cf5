/*
 * Reads and writes the saved places as one object under KEY_ADDRESS_LIST; the TypeToken carries
 * the full ArrayList<Address> type so entries come back as Address, and callers treat a null
 * result as an empty list.
 */
package com.weather.th3zizo.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.weather.th3zizo.models.Location.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * The places the user saved, in the order they were added (the current place is kept apart,
 * under KEY_OBJECT_ADDRESS).
 */
public class Preference {

    @SuppressWarnings("unchecked")
    public static List<Address> getAddressList(Context context) {
        return (List<Address>) PreferenceHelper.getObjectSPR("KEY_ADDRESS_LIST",
                new TypeToken<ArrayList<Address>>() {
                }.getType(), context);
    }

    public static void saveAddressList(Context context, List<Address> addresses) {
        PreferenceHelper.saveObjectSPR(addresses, "KEY_ADDRESS_LIST", context);
    }
}
