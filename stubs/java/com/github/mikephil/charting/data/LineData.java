/*
 * Null sets become an empty list; the highlight flag is only stored.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library (not served by any registry): the data sets of a line chart.
 */
public class LineData
{
    private final List<ILineDataSet> dataSets;
    public boolean highlightEnabled = true;

    public LineData( List<ILineDataSet> dataSets )
    {
        this.dataSets = dataSets == null ? new ArrayList<>( ) : dataSets;
    }

    public int getDataSetCount( )
    {
        return dataSets.size( );
    }

    public ILineDataSet getDataSetByIndex( int index )
    {
        return dataSets.get( index );
    }

    /** Nothing is derived from the sets ahead of drawing. */
    public void notifyDataChanged( )
    {
    }

    public void setHighlightEnabled( boolean highlightEnabled )
    {
        this.highlightEnabled = highlightEnabled;
    }
}
