package com.tohsoft.lib;

import android.app.Activity;

/**
 * Stand-in for the maker's analytics library (not served by any registry): starting it does
 * nothing.
 */
public class b_2
{
    public static void a( Activity activity )
    {
    }
}
