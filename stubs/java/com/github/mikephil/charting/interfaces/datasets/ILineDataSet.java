package com.github.mikephil.charting.interfaces.datasets;

/**
 * Stand-in for the chart library (not served by any registry): a line's data set.
 */
public interface ILineDataSet
{
}
