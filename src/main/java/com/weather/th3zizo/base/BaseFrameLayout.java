/*
 * Base for frame-layout views. When such a view is built with a BaseActivity as its context, it
 * keeps that activity and calls its onBaseReady during construction. With any other context,
 * getBaseActivity returns null.
 */
package com.weather.th3zizo.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameLayout extends FrameLayout implements ActivityBoundView
{
    private BaseActivity baseActivity;


    public BaseFrameLayout( Context context )
    {
        super( context);
        attachActivity( context);
    }

    private void attachActivity( Context context )
    {
        if ( context instanceof BaseActivity )
        {
            baseActivity = ( BaseActivity ) context ;
            baseActivity.onBaseReady( );
        }
    }

    protected abstract void initContent( );


    public BaseActivity getBaseActivity( )
    {
        return baseActivity;
    }

}
