/*
 * RecyclerView holder base: bindPosition stores the adapter position, then calls the subclass's
 * onBind.
 */
package com.weather.th3zizo.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder
{
    private int position;

    public BaseViewHolder( View itemView )
    {
        super( itemView );

    }


    public void bindPosition( int position )
    {
        this.position = position;
        onBind( );
    }

    protected abstract void onBind( );
}
