/*
 * LineChart honours these bounds on the left axis only.
 */
package com.github.mikephil.charting.components;

/**
 * Stand-in for the chart library (not served by any registry): a vertical axis whose range
 * places the line.
 */
public class YAxis extends AxisBase
{
    public Float minimum;
    public Float maximum;

    public void setAxisMinimum( float minimum )
    {
        this.minimum = minimum;
    }

    public void setAxisMaximum( float maximum )
    {
        this.maximum = maximum;
    }
}
