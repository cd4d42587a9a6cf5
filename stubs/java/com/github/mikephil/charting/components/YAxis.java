package com.github.mikephil.charting.components;

/**
 * Stand-in for the chart library (not served by any registry): a vertical axis whose range,
 * a(float) minimum and b(float) maximum, places the line.
 */
public class YAxis extends AxisBase
{
    public Float minimum;
    public Float maximum;

    public void a( float minimum )
    {
        this.minimum = minimum;
    }

    public void b( float maximum )
    {
        this.maximum = maximum;
    }
}
