package com.github.mikephil.charting.utils;

/**
 * Stand-in for the chart library (not served by any registry): the drawing area handed to value
 * formatters.
 */
public class ViewPortHandler
{
}
