/*
 * LineChart reads none of these, so nothing here shows.
 */
package com.github.mikephil.charting.components;

/**
 * Stand-in for the chart library (not served by any registry): an axis.
 */
public class AxisBase extends ComponentBase
{
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected int color;

    public void setDrawGridLines( boolean drawGridLines )
    {
        this.drawGridLines = drawGridLines;
    }

    public void setDrawAxisLine( boolean drawAxisLine )
    {
        this.drawAxisLine = drawAxisLine;
    }

    public void setAxisLineColor( int color )
    {
        this.color = color;
    }
}
