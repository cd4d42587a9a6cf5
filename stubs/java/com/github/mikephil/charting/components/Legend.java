package com.github.mikephil.charting.components;

/**
 * Stand-in for the chart library (not served by any registry): the chart's legend, drawn by
 * nobody.
 */
public class Legend extends ComponentBase
{
}
