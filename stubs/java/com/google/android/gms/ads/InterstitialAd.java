/*
 * Loading needs no ad unit id here; the library throws without one.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad service's interstitial (ads are not rebuilt): it never loads, isLoaded
 * answers false, and each load reports failure to the listener.
 */
public class InterstitialAd
{
    private AdListener listener;

    public void setAdListener( AdListener listener )
    {
        this.listener = listener;
    }

    public boolean isLoaded( )
    {
        return false;
    }

    public void show( )
    {
    }

    public void loadAd( AdRequest request )
    {
        new Handler( Looper.getMainLooper( ) ).post( ( ) -> {
            if ( listener != null )
                listener.onAdFailedToLoad( AdRequest.ERROR_CODE_NO_FILL );
        } );
    }
}
