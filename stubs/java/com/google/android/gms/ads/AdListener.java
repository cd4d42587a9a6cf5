/*
 * Empty callbacks, overridden as needed.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (ads are not rebuilt).
 */
public abstract class AdListener
{
    public void onAdFailedToLoad( int errorCode )
    {
    }

    public void onAdLoaded( )
    {
    }

    public void onAdClosed( )
    {
    }

    public void onAdOpened( )
    {
    }
}
