/*
 * The network check answers false without a connectivity service or active network; dp to pixels
 * rounds to nearest; dates use the default locale and time zone.
 */
package com.utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the maker's utility library (not served by any registry): network check, toasts,
 * dp and pixel conversions and date text.
 */
public class UtilsLib
{
    public static boolean isNetworkConnect( Context context )
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo( );
        return info != null && info.isConnected( );
    }

    public static void showToast( Context context, String message )
    {
        if ( context != null )
            Toast.makeText( context, message, Toast.LENGTH_SHORT ).show( );
    }

    public static int convertDPtoPixel( Context context, int dp )
    {
        return Math.round( dp * context.getResources( ).getDisplayMetrics( ).density );
    }

    public static float convertPixelsToDp( Context context, float px )
    {
        return px / context.getResources( ).getDisplayMetrics( ).density;
    }

    public static String getDateTime( long millis, String pattern )
    {
        return new SimpleDateFormat( pattern, Locale.getDefault( ) ).format( new Date( millis ) );
    }

    /**
     * The library's crash guard is not rebuilt: uncaught errors reach the platform as usual.
     */
    public static void preventCrashError( Activity activity )
    {
    }
}
