package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad service's interstitial (ads are not rebuilt): it never loads, isLoaded a()
 * answers false, and each load reports failure to the listener.
 */
public class h
{
    private a_2 listener;

    public void setAdListener( a_2 listener )
    {
        this.listener = listener;
    }

    public boolean a( )
    {
        return false;
    }

    public void b( )
    {
    }

    public void a( AdRequest request )
    {
        new Handler( Looper.getMainLooper( ) ).post( ( ) -> {
            if ( listener != null )
                listener.a( AdRequest.ERROR_CODE_NO_FILL );
        } );
    }
}
