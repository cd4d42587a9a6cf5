package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (ads are not rebuilt): failure a(int), loaded a(),
 * closed b(), opened c().
 */
public abstract class a_2
{
    public void a( int errorCode )
    {
    }

    public void a( )
    {
    }

    public void b( )
    {
    }

    public void c( )
    {
    }
}
