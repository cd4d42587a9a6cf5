/*
 * Starts GONE, taking no layout room; the library's banner is visible.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the ad service's banner and native views (ads are not rebuilt): nothing ever
 * loads, and each load reports failure to the listener once the caller has the view.
 */
public class AdView extends View
{
    private AdListener listener;

    public AdView( Context context )
    {
        super( context );
        setVisibility( GONE );
    }

    public void setAdListener( AdListener listener )
    {
        this.listener = listener;
    }

    public void loadAd( AdRequest request )
    {
        new Handler( Looper.getMainLooper( ) ).post( ( ) -> {
            if ( listener != null )
                listener.onAdFailedToLoad( AdRequest.ERROR_CODE_NO_FILL );
        } );
    }
}
