/*
 * A Throwable message also logs its stack trace.
 */
package com.utility;

import android.util.Log;

/**
 * Stand-in for the maker's utility library (not served by any registry): logging through
 * android.util.Log.
 */
public class DebugLog
{
    private static final String TAG = "DebugLog";

    public static void logd( Object message )
    {
        Log.d( TAG, String.valueOf( message ) );
    }

    public static void loge( Object message )
    {
        if ( message instanceof Throwable )
            Log.e( TAG, String.valueOf( message ), (Throwable) message );
        else
            Log.e( TAG, String.valueOf( message ) );
    }
}
