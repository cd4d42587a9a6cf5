package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library (not served by any registry): the data sets of a line chart,
 * under the member names the app calls.
 */
public class LineData
{
    private final List<ILineDataSet> dataSets;
    public boolean highlightEnabled = true;

    public LineData( List<ILineDataSet> dataSets )
    {
        this.dataSets = dataSets == null ? new ArrayList<>( ) : dataSets;
    }

    /** getDataSetCount */
    public int d( )
    {
        return dataSets.size( );
    }

    /** getDataSetByIndex */
    public ILineDataSet a( int index )
    {
        return dataSets.get( index );
    }

    /** notifyDataChanged: nothing is derived from the sets ahead of drawing. */
    public void b( )
    {
    }

    /** setHighlightEnabled */
    public void a( boolean highlightEnabled )
    {
        this.highlightEnabled = highlightEnabled;
    }
}
