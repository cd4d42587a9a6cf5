/*
 * Location counts as granted if fine or coarse access is; requests do nothing for a non-activity
 * context, and the overlay request does nothing below Android M.
 */
package com.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for the maker's utility library (not served by any registry): the location and
 * overlay permission checks and requests. The location answer comes under the request code
 * MainActivity handles; the overlay request has a code of its own, which MainActivity does not
 * read.
 */
public class RuntimePermissions
{
    public static final int REQUEST_LOCATION = 1004;
    public static final int REQUEST_OVERLAY = 1103;

    public static boolean checkAccessLocationPermission( Context context )
    {
        return ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermission( Context context )
    {
        if ( context instanceof Activity )
            ActivityCompat.requestPermissions( (Activity) context, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_LOCATION );
    }

    public static void requestOverlayPermission( Activity activity )
    {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
            activity.startActivityForResult( new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse( "package:" + activity.getPackageName( ) ) ), REQUEST_OVERLAY );
    }
}
