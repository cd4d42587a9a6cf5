/*
 * done is static: false at each process start and shared by all callers.
 */
package com.tohsoft.lib;

import android.app.Activity;

/**
 * Stand-in for the maker's exit-screen library (not served by any registry). It shows no exit
 * screen, so the app's own exit dialog runs; its done flag only reports what was set.
 */
public class ExitScreen
{
    private static boolean done = false;

    /**
     * Answers whether the library took over the exit: never.
     */
    public static boolean show( Activity activity, int type, Object config, String appName )
    {
        return false;
    }

    public static boolean isDone( )
    {
        return done;
    }

    public static void setDone( boolean value )
    {
        done = value;
    }
}
