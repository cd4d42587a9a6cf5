package com.github.mikephil.charting.components;

/**
 * Stand-in for the chart library (not served by any registry): an axis, under the member names
 * the app calls (a(boolean) grid lines, b(boolean) axis line, b(int) colour).
 */
public class AxisBase extends ComponentBase
{
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected int color;

    public void a( boolean drawGridLines )
    {
        this.drawGridLines = drawGridLines;
    }

    public void b( boolean drawAxisLine )
    {
        this.drawAxisLine = drawAxisLine;
    }

    public void b( int color )
    {
        this.color = color;
    }
}
