/*
 * Two layers: static helpers build the place list from preferences (the optional current place
 * plus the saved list) and map each place to a cache key, and a lazily created singleton owns an
 * SQLite database with three tables. Forecasts are stored as Gson JSON keyed by that address id,
 * the hours of a day by day start and position key, and famous cities as plain rows. Every
 * database method goes through db(), which opens the helper on the application context and returns
 * a writable database, so callers may pass any Context.
 */
package com.weather.th3zizo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.weather.th3zizo.R;
import com.weather.th3zizo.models.FamousCity;
import com.weather.th3zizo.models.Location.Address;
import com.weather.th3zizo.models.weather.WeatherEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The places list and the app's SQLite store: the cached forecast of each place, the hours of a
 * chosen day per position, and the famous cities.
 */
public class ApplicationModules {

    /**
     * Cache key for the current place whatever its name, so its cached forecast stays under one
     * key as the place changes.
     */
    public static final String CURRENT_ADDRESS_ID = "CURRENT_ADDRESS";
    private static ApplicationModules instance;
    private Database database;
    private Context databaseContext;

    /**
     * Created lazily under the class lock, so two threads cannot build two instances.
     */
    public static synchronized ApplicationModules getInstants() {
        if (instance == null) {
            instance = new ApplicationModules();
        }
        return instance;
    }

    /**
     * The saved places, with the current place first while KEY_CURRENT_LOCATION is on (without
     * coordinates until it has been located).
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> list = new ArrayList<>();
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            Address current = getCurrentAddress(context);
            if (current == null) {
                // Placeholder named by a string resource; isCurrentAddress is set afterwards so
                // getAddressId still maps it to CURRENT_ADDRESS_ID.
                current = new Address(context.getString(R.string.txt_current_location), false);
                current.isCurrentAddress = true;
            }
            list.add(current);
        }
        List<Address> saved = Preference.getAddressList(context);
        if (saved != null) {
            list.addAll(saved);
        }
        return list;
    }

    /**
     * The first place, in list order, that has cached weather; null when none has.
     */
    public static Address getFirstAddressWithWeather(Context context) {
        for (Address address : getAddressList(context)) {
            // A stored entity with no currently block does not count as having weather.
            WeatherEntity weather = getInstants().getWeatherData(context, getAddressId(address));
            if (weather != null && weather.getCurrently() != null) {
                return address;
            }
        }
        return null;
    }

    public static Address getCurrentAddress(Context context) {
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context);
    }

    /**
     * Saves the current place; when it becomes a place of another name, the cached weather of the
     * one it replaces is dropped.
     */
    public static void saveCurrentAddress(Context context, Address address) {
        Address previous = getCurrentAddress(context);
        // Comparing names keeps the cache when the current place is saved again under the same
        // name; the first save always clears, since there is nothing to compare.
        if (previous == null || !TextUtils.equals(previous.getFormatted_address(), address.getFormatted_address())) {
            getInstants().deleteWeatherData(context, CURRENT_ADDRESS_ID);
        }
        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
    }

    public static String getAddressId(Address address) {
        if (address == null) {
            return "";
        }
        // Saved places are keyed by formatted address, so two places with the same name share one
        // cache row.
        return address.isCurrentAddress ? CURRENT_ADDRESS_ID : address.getFormatted_address();
    }

    public WeatherEntity getWeatherData(Context context, String addressId) {
        return readEntity(context, "SELECT json FROM weather WHERE address_id = ?", addressId);
    }

    public void saveWeatherData(Context context, String addressId, WeatherEntity entity) {
        ContentValues values = new ContentValues();
        values.put("address_id", addressId);
        values.put("json", new Gson().toJson(entity));
        // Replace on conflict turns this into an upsert: the primary key address_id keeps one row
        // per place and a new save overwrites the old JSON.
        db(context).insertWithOnConflict("weather", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteWeatherData(Context context, String addressId) {
        db(context).delete("weather", "address_id = ?", new String[]{addressId});
    }

    /**
     * The hours of the day starting at timeSec, fetched for the position locationKey.
     */
    public WeatherEntity getHourlyWeatherData(Context context, long timeSec, String locationKey) {
        return readEntity(context, "SELECT json FROM hourly WHERE day_time = ? AND location = ?",
                String.valueOf(timeSec), locationKey);
    }

    public void saveHourlyWeatherData(Context context, String timeSec, String locationKey, WeatherEntity entity) {
        ContentValues values = new ContentValues();
        // The time arrives as text and is stored as an integer so the numeric comparison in
        // clearOldDataOfHourlyWeather works; a non-numeric string throws NumberFormatException.
        values.put("day_time", Long.parseLong(timeSec));
        values.put("location", locationKey);
        values.put("json", new Gson().toJson(entity));
        db(context).insertWithOnConflict("hourly", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Drops the hours of days that ended more than a day ago.
     */
    public void clearOldDataOfHourlyWeather(Context context) {
        // The cutoff is now in seconds minus 172800 (2 × 86400); at 1,000,000 seconds, rows with
        // day_time below 827,200 are deleted.
        long dayAgo = System.currentTimeMillis() / 1000 - 2 * 24 * 60 * 60;
        db(context).delete("hourly", "day_time < ?", new String[]{String.valueOf(dayAgo)});
    }

    /**
     * The famous cities, those of the country last detected first.
     */
    public List<FamousCity> getFamousCities(Context context) {
        String country = PreferenceHelper.getStringKey("KEY_COUNTRY", context);
        List<FamousCity> cities = new ArrayList<>();
        try (Cursor cursor = db(context).rawQuery(
                "SELECT name, country, latitude, longitude FROM famous_city ORDER BY country = ? DESC, name",
                new String[]{country == null ? "" : country})) {
            while (cursor.moveToNext()) {
                cities.add(new FamousCity(cursor.getString(0), cursor.getString(1), cursor.getDouble(2), cursor.getDouble(3)));
            }
        }
        return cities;
    }

    public void saveFamousCities(Context context, List<FamousCity> cities) {
        SQLiteDatabase db = db(context);
        // One transaction, so a failure midway keeps the old cities: endTransaction rolls back
        // unless setTransactionSuccessful was reached.
        db.beginTransaction();
        try {
            db.delete("famous_city", null, null);
            for (FamousCity city : cities) {
                ContentValues values = new ContentValues();
                values.put("name", city.name);
                values.put("country", city.country);
                values.put("latitude", city.latitude);
                values.put("longitude", city.longitude);
                db.insert("famous_city", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private WeatherEntity readEntity(Context context, String sql, String... args) {
        try (Cursor cursor = db(context).rawQuery(sql, args)) {
            // Only the first row's first column is read; no row gives null.
            return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), WeatherEntity.class) : null;
        }
    }

    private synchronized SQLiteDatabase db(Context context) {
        // The helper is rebuilt only when the application context differs, so normally every call
        // shares one; the lock on this instance serialises the check.
        if (database == null || databaseContext != context.getApplicationContext()) {
            databaseContext = context.getApplicationContext();
            database = new Database(databaseContext);
        }
        // On first call this opens or creates the file, and onCreate makes the tables.
        return database.getWritableDatabase();
    }

    private static class Database extends SQLiteOpenHelper {

        Database(Context context) {
            super(context, "weather.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE weather (address_id TEXT PRIMARY KEY, json TEXT)");
            db.execSQL("CREATE TABLE hourly (day_time INTEGER, location TEXT, json TEXT, PRIMARY KEY (day_time, location))");
            db.execSQL("CREATE TABLE famous_city (name TEXT, country TEXT, latitude REAL, longitude REAL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
