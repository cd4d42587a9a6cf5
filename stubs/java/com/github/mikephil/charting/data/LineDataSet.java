/*
 * Public fields hold what LineChart reads; drawCircles and fillDrawable are never used, though the
 * library draws circles by default and a set drawable in place of the fill color.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library (not served by any registry): a line's points and look.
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

    public void setValues( List<Entry> values )
    {
        this.values = values;
    }

    public void setDrawCircles( boolean drawCircles )
    {
        this.drawCircles = drawCircles;
    }

    public void setDrawFilled( boolean drawFilled )
    {
        this.drawFilled = drawFilled;
    }

    public void setColor( int color )
    {
        this.color = color;
    }

    public void setLineWidth( float lineWidth )
    {
        this.lineWidth = lineWidth;
    }

    public void setValueTextSize( float valueTextSize )
    {
        this.valueTextSize = valueTextSize;
    }

    public void setValueTextColor( int valueTextColor )
    {
        this.valueTextColor = valueTextColor;
    }

    public void setValueFormatter( IValueFormatter valueFormatter )
    {
        this.valueFormatter = valueFormatter;
    }

    public void setFillDrawable( Drawable fillDrawable )
    {
        this.fillDrawable = fillDrawable;
    }

    public void setFillColor( int fillColor )
    {
        this.fillColor = fillColor;
    }
}
