/*
 * Every call uses the default SharedPreferences file; writes go through apply, so they show at
 * once in memory and reach disk later.
 */
package com.utility;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stand-in for the maker's utility library (not served by any registry): typed values in the
 * app's default SharedPreferences.
 */
public class SharedPreference
{
    public static int getInt( Context context, String key, int defValue )
    {
        return PreferenceManager.getDefaultSharedPreferences( context ).getInt( key, defValue );
    }

    public static void setInt( Context context, String key, int value )
    {
        PreferenceManager.getDefaultSharedPreferences( context ).edit( ).putInt( key, value ).apply( );
    }

    public static boolean getBoolean( Context context, String key, boolean defValue )
    {
        return PreferenceManager.getDefaultSharedPreferences( context ).getBoolean( key, defValue );
    }

    public static void setBoolean( Context context, String key, boolean value )
    {
        PreferenceManager.getDefaultSharedPreferences( context ).edit( ).putBoolean( key, value ).apply( );
    }

    public static String getString( Context context, String key, String defValue )
    {
        return PreferenceManager.getDefaultSharedPreferences( context ).getString( key, defValue );
    }

    public static void setString( Context context, String key, String value )
    {
        PreferenceManager.getDefaultSharedPreferences( context ).edit( ).putString( key, value ).apply( );
    }
}
