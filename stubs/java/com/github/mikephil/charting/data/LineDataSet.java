package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library (not served by any registry): a line's points and look, under
 * the member names the app calls.
 */
public class LineDataSet implements ILineDataSet
{
    public List<Entry> values;
    public final String label;
    public boolean drawCircles = true;
    public boolean drawFilled = false;
    public int color = Color.BLUE;
    public float lineWidth = 1f;
    public float valueTextSize = 9f;
    public int valueTextColor = Color.BLACK;
    public IValueFormatter valueFormatter;
    public Drawable fillDrawable;
    public int fillColor = Color.BLUE;

    public LineDataSet( List<Entry> values, String label )
    {
        this.values = values == null ? new ArrayList<>( ) : values;
        this.label = label;
    }

    /** setValues */
    public void a( List<Entry> values )
    {
        this.values = values;
    }

    /** setDrawCircles */
    public void b( boolean drawCircles )
    {
        this.drawCircles = drawCircles;
    }

    /** setDrawFilled */
    public void c( boolean drawFilled )
    {
        this.drawFilled = drawFilled;
    }

    /** setColor */
    public void b( int color )
    {
        this.color = color;
    }

    /** setLineWidth */
    public void c( float lineWidth )
    {
        this.lineWidth = lineWidth;
    }

    /** setValueTextSize */
    public void a( float valueTextSize )
    {
        this.valueTextSize = valueTextSize;
    }

    /** setValueTextColor */
    public void c( int valueTextColor )
    {
        this.valueTextColor = valueTextColor;
    }

    /** setValueFormatter */
    public void a( IValueFormatter valueFormatter )
    {
        this.valueFormatter = valueFormatter;
    }

    /** setFillDrawable */
    public void a( Drawable fillDrawable )
    {
        this.fillDrawable = fillDrawable;
    }

    /** setFillColor */
    public void g( int fillColor )
    {
        this.fillColor = fillColor;
    }
}
