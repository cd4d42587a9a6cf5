package com.github.mikephil.charting.components;

/**
 * Stand-in for the chart library (not served by any registry): the horizontal axis.
 */
public class XAxis extends AxisBase
{
}
