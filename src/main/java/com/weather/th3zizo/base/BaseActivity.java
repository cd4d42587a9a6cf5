/*
 * Common base for the app's activities. On creation it builds a loading dialog and registers
 * itself with the temperature and wind features of WeatherAdHolder, and on destroy it undoes both.
 * Subclasses override only the empty hooks they need: settings changes, forecast loaded, and
 * loading show and hide. It also passes activity results to every attached support fragment and
 * hides the soft keyboard when a tap lands outside a focused text field. onBaseReady is the hook
 * that BaseFrameLayout calls when one of its views is built with this activity as context.
 */
package com.weather.th3zizo.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weather.th3zizo.helpers.WeatherFormatter;
import com.weather.th3zizo.weather.WeatherAdHolder;
import com.weather.th3zizo.weather.listeners.pressure.PressureListener;
import com.weather.th3zizo.weather.listeners.temperature.TemperatureListener;
import com.weather.th3zizo.weather.listeners.wind.WindListener;

public abstract class BaseActivity extends AppCompatActivity implements BaseView, TemperatureListener, WindListener, PressureListener{
    /**
     * Built in onCreate by WeatherFormatter and set to null in onDestroy after it is dismissed.
     */
    private MaterialDialog loadingDialog;
    private ProgressDialog progressDialog;


    // Hides the soft keyboard when the user taps outside the focused EditText
    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        // Focus is read before the touch is dispatched, because dispatching may move focus. The
        // keyboard logic below runs only when an EditText held focus as the touch arrived.
        View v = getCurrentFocus( );
        boolean ret = super.dispatchTouchEvent( ev );

        if ( v instanceof EditText ) {
            View w = getCurrentFocus( );
            int scrcoords[] = new int[2];
            w.getLocationOnScreen( scrcoords );
            // Turns the raw screen position into the parent's coordinate space, the same space as
            // getLeft and getRight. For example, a field with left 20 that is drawn at screen x 50
            // and tapped at raw x 300 gives x = 300 + 20 - 50 = 270. That is outside the field
            // when its right edge is 220.
            float x = ev.getRawX( ) + w.getLeft( ) - scrcoords[0];
            float y = ev.getRawY( ) + w.getTop( ) - scrcoords[1];

            // Acts only on ACTION_UP that falls outside the field's bounds. Any exception while
            // hiding the keyboard is swallowed.
            if ( ev.getAction( ) == MotionEvent.ACTION_UP && ( x < w.getLeft( ) || x >= w.getRight( ) || y < w.getTop( ) || y > w.getBottom( ) ) ) {
                try {
                    InputMethodManager imm = ( InputMethodManager ) getSystemService( Context.INPUT_METHOD_SERVICE );
                    imm.hideSoftInputFromWindow( getWindow( ).getCurrentFocus( ).getWindowToken( ), 0 );
                } catch ( Exception ignored) {}
            }
        }
        return ret;
    }

    /**
     * Empty hook that BaseFrameLayout calls when a view is constructed with this activity as its
     * context.
     */
    public void onBaseReady( ) {

    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        createLoadingDialog( );
        // These registrations are paired with the removeListener calls in onDestroy, so the two
        // sets must be changed together.
        WeatherAdHolder.TemperatureFeature.addListener( this );
        WeatherAdHolder.WindFeature.addListener( this );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Each non-null fragment receives the result first, and then the activity's own handling
        // runs.
        for ( Fragment fragment : getSupportFragmentManager( ).getFragments( ) ) {
            if ( fragment != null ) {
                fragment.onActivityResult( requestCode, resultCode, data );
            }
        }
        super.onActivityResult( requestCode, resultCode, data );
    }

    private void createLoadingDialog( ) {
        loadingDialog = WeatherFormatter.createLoadingDialog( this );
    }

    @Override
    public void onTemperatureSettingChanged( ) {

    }

    @Override
    public void onWindSpeedUnitChanged( ) {

    }

    @Override
    public void onForecastLoaded( ) {

    }

    @Override
    public void showLoading( ) {

    }

    @Override
    public void hideLoading( ) {

    }

    public void dismissProgressDialog() {
        if ( progressDialog != null && progressDialog.isShowing( ) ) {
            progressDialog.dismiss( );
        }
    }

    /**
     * Checks isShowing first and swallows any exception thrown by dismiss.
     */
    public void dismissLoadingDialog( ) {
        if ( loadingDialog != null && loadingDialog.isShowing( ) ) {
            try {
                loadingDialog.dismiss( );
            } catch ( Exception ignored ) {

            }
        }
    }

    public Context getContext( )
    {
        return this;
    }

    @Override
    protected void onDestroy( ) {
        // Dialogs are dismissed and their references dropped before the activity unregisters from
        // the features; super.onDestroy runs last.
        dismissProgressDialog( );
        dismissLoadingDialog( );
        loadingDialog = null;
        progressDialog = null;
        WeatherAdHolder.TemperatureFeature.removeListener( this );
        WeatherAdHolder.WindFeature.removeListener( this );
        super.onDestroy( );
    }
}
