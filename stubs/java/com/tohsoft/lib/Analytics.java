/*
 * Ignores its activity argument.
 */
package com.tohsoft.lib;

import android.app.Activity;

/**
 * Stand-in for the maker's analytics library (not served by any registry): starting it does
 * nothing.
 */
public class Analytics
{
    public static void init( Activity activity )
    {
    }
}
