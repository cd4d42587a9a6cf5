/*
 * LineChart passes the set's index as dataSetIndex.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for the chart library (not served by any registry): turns a point's value into its
 * label.
 */
public interface IValueFormatter
{
    String getFormattedValue( float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler );
}
