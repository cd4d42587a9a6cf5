/*
 * Manages the user's places: the list shows ApplicationModules.getAddressList (the current place
 * first when enabled), and adding or removing edits the stored list from Preference, saves it back
 * and reloads the view. New places come either from the dropdown of famous cities or from a
 * geocoding request whose results the user picks in a dialog; both paths end in addPlace.
 * reloadPlaces sets the changed flag, which result() turns into an extra, so every exit, by back
 * or by tapping a row, tells the caller whether the list must be read again.
 */
package com.weather.th3zizo.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.utility.UtilsLib;
import com.weather.th3zizo.R;
import com.weather.th3zizo.database.ApplicationModules;
import com.weather.th3zizo.database.Preference;
import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.models.FamousCity;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.Location.Geometry;
import com.weather.th3zizo.models.Location.Location;
import com.weather.th3zizo.network.UrlBuilder;
import com.weather.th3zizo.network.VolleyRequester;
import com.weather.th3zizo.network.WeatherCallback;
import com.weather.th3zizo.network.WeatherRequestType;

import java.util.ArrayList;
import java.util.List;

/**
 * My places: the saved places, a search that geocodes a name through the proxy, the famous cities
 * as suggestions, removal, and the current-place switch. It returns KEY_ADDRESS_LIST_BE_CHANGED
 * when the list changed and KEY_FORMATTED_ADDRESS when a place was chosen.
 */
public class MyLocationActivity extends AppCompatActivity implements WeatherCallback {
    /**
     * Backs placesAdapter; it is cleared and refilled in place so the adapter keeps the same list
     * object.
     */
    private final List<Address> places = new ArrayList<>();
    /**
     * Kept in the same order as the dropdown names, so a name's index in names is its index here.
     */
    private final List<FamousCity> cities = new ArrayList<>();
    private ArrayAdapter<Address> placesAdapter;
    private AutoCompleteTextView searchText;
    /**
     * Set by every reload, including a toggle of the current-place switch; a duplicate add does
     * not set it.
     */
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        searchText = (AutoCompleteTextView) findViewById(R.id.et_search_location);
        ListView placeList = (ListView) findViewById(R.id.lv_my_locations);
        CompoundButton currentSwitch = (CompoundButton) findViewById(R.id.sw_current_location);

        places.addAll(ApplicationModules.getAddressList(this));
        placesAdapter = new ArrayAdapter<Address>(this, R.layout.item_my_location, R.id.tv_location_name, places) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // The remove listener is set again on every bind, so a recycled row always removes
                // the place it currently shows.
                Address address = getItem(position);
                ((TextView) row.findViewById(R.id.tv_location_name)).setText(address.getFormatted_address());
                View remove = row.findViewById(R.id.tv_remove_location);
                // The current place cannot be removed here; only the switch controls it.
                remove.setVisibility(address.isCurrentAddress ? View.GONE : View.VISIBLE);
                remove.setOnClickListener(view -> removePlace(address));
                return row;
            }
        };
        placeList.setAdapter(placesAdapter);
        placeList.setOnItemClickListener((parent, view, position, id) -> {
            // Built first so the list-changed flag travels back together with the chosen place.
            Intent data = result();
            data.putExtra("KEY_FORMATTED_ADDRESS", places.get(position).getFormatted_address());
            setResult(RESULT_OK, data);
            finish();
        });

        cities.addAll(ApplicationModules.getInstants().getFamousCities(this));
        List<String> names = new ArrayList<>();
        for (FamousCity city : cities) {
            names.add(city.name + ", " + city.country);
        }
        searchText.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, names));
        searchText.setOnItemClickListener((parent, view, position, id) -> {
            // The clicked item comes from the filtered suggestions, so its position differs from
            // its index in names; indexOf maps the text back, and two cities with the same name
            // and country resolve to the first.
            FamousCity city = cities.get(names.indexOf(parent.getItemAtPosition(position)));
            addPlace(place(city.name + ", " + city.country, city.latitude, city.longitude));
        });
        findViewById(R.id.btn_search_location).setOnClickListener(view -> search());

        currentSwitch.setChecked(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this));
        // The switch decides whether getAddressList puts the current place first, so the list is
        // reloaded and the caller will be told.
        currentSwitch.setOnCheckedChangeListener((button, checked) -> {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", checked, this);
            reloadPlaces();
        });
    }

    private void search() {
        String name = searchText.getText().toString().trim();
        // Blank input is rejected before the network check; the trimmed text is what gets
        // geocoded.
        if (name.isEmpty()) {
            UtilsLib.showToast(this, getString(R.string.txt_enter_location));
        } else if (!WeatherFormatter.isNetworkAvailable(this)) {
            UtilsLib.showToast(this, getString(R.string.network_not_found));
        } else {
            // This screen is passed as the callback, so the reply is handled by its own onSuccess
            // or onFailure.
            new VolleyRequester().requestWeatherData(UrlBuilder.buildAddressGeocodeUrl(name), "ADDRESS_DETAILS", true,
                    this, WeatherRequestType.ADDRESS_DETAILS);
        }
    }

    @Override
    public void onSuccess(WeatherRequestType requestType, String response, String tag) {
        final List<Address> found = WeatherFormatter.parseGeocodeResults(response);
        if (found.isEmpty()) {
            UtilsLib.showToast(this, getString(R.string.txt_location_not_found));
            return;
        }
        // The dialog lists results by formatted address; choosing entry which adds
        // found.get(which), the same index.
        String[] names = new String[found.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = found.get(i).getFormatted_address();
        }
        new AlertDialog.Builder(this)
                .setItems(names, (dialog, which) -> addPlace(found.get(which)))
                .show();
    }

    @Override
    public void onFailure(WeatherRequestType requestType, int errorCode, String message) {
        UtilsLib.showToast(this, getString(R.string.txt_location_not_found));
    }

    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private List<Address> savedPlaces() {
        // Only the saved places are edited here, never the current place; a missing list becomes
        // an empty one so add and remove need no null check.
        List<Address> saved = Preference.getAddressList(this);
        return saved == null ? new ArrayList<>() : saved;
    }

    private void addPlace(Address address) {
        List<Address> saved = savedPlaces();
        // A place whose formatted address matches an existing one, ignoring case, is dropped
        // silently: nothing is saved, the search text stays and changed is not set.
        for (Address item : saved) {
            if (item.getFormatted_address().equalsIgnoreCase(address.getFormatted_address())) {
                return;
            }
        }
        saved.add(address);
        Preference.saveAddressList(this, saved);
        searchText.setText("");
        reloadPlaces();
    }

    private void removePlace(Address address) {
        List<Address> saved = savedPlaces();
        // Only the first entry with exactly the same formatted address is removed.
        for (int i = 0; i < saved.size(); i++) {
            if (saved.get(i).getFormatted_address().equals(address.getFormatted_address())) {
                saved.remove(i);
                break;
            }
        }
        Preference.saveAddressList(this, saved);
        reloadPlaces();
    }

    private void reloadPlaces() {
        changed = true;
        places.clear();
        // Read through ApplicationModules so the current place reappears at the top while the
        // switch is on.
        places.addAll(ApplicationModules.getAddressList(this));
        placesAdapter.notifyDataSetChanged();
    }

    private Intent result() {
        Intent data = new Intent();
        // The extra appears only after a reload; otherwise the caller gets an intent with no
        // extras.
        if (changed) {
            data.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        }
        return data;
    }

    @Override
    public void onBackPressed() {
        // Back also returns RESULT_OK, so the caller tells a pick from a plain close by the
        // KEY_FORMATTED_ADDRESS extra.
        setResult(RESULT_OK, result());
        super.onBackPressed();
    }
}
