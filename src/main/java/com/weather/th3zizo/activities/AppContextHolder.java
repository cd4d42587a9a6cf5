/*
 * Base screen whose request callbacks do nothing until a subclass overrides them, and whose back
 * key goes through onNavigateBack, so a subclass can intercept back and still reach the default
 * behaviour by calling onNavigateBack.
 */
package com.weather.th3zizo.activities;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.weather.th3zizo.base.BaseActivity;
import com.weather.th3zizo.network.WeatherCallback;
import com.weather.th3zizo.network.WeatherRequestType;

/**
 * The running screen that the fragments take as their context, with the request callbacks and
 * the back navigation a screen overrides.
 */
public class AppContextHolder extends BaseActivity implements WeatherCallback {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the parent onCreate runs; the static field keeps the most recently created
        // screen until another one replaces it.
        appContext = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSuccess(WeatherRequestType requestType, String response, String tag) {
    }

    @Override
    public void onFailure(WeatherRequestType requestType, int errorCode, String message) {
    }

    public void onNetworkError(VolleyError error) {
    }

    @Override
    public void onBackPressed() {
        onNavigateBack();
    }

    public void onNavigateBack() {
        super.onBackPressed();
    }
}
