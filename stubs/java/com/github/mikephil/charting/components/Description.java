package com.github.mikephil.charting.components;

/**
 * Stand-in for the chart library (not served by any registry): the chart's description, drawn by
 * nobody.
 */
public class Description extends ComponentBase
{
}
