/*
 * Scales each set's y values to the view height, using the left axis' set bounds where given, and
 * draws fill, line and labels; the library's axes, grid, legend and description are never drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Stand-in for the chart library's line chart (not served by any registry): a plain View that
 * keeps its LineData and draws each set's line, fill and value labels between the left axis'
 * range. Touch, zoom and drag settings are kept only as given: the view takes no gestures.
 */
public class LineChart extends View
{
    private final Description description = new Description( );
    private final Legend legend = new Legend( );
    private final XAxis xAxis = new XAxis( );
    private final YAxis axisLeft = new YAxis( );
    private final YAxis axisRight = new YAxis( );
    private final ViewPortHandler viewPortHandler = new ViewPortHandler( );
    private final Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
    private LineData data;

    public LineChart( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public Description getDescription( )
    {
        return description;
    }

    public Legend getLegend( )
    {
        return legend;
    }

    public XAxis getXAxis( )
    {
        return xAxis;
    }

    public YAxis getAxisLeft( )
    {
        return axisLeft;
    }

    public YAxis getAxisRight( )
    {
        return axisRight;
    }

    public LineData getData( )
    {
        return data;
    }

    public void setData( LineData data )
    {
        this.data = data;
        invalidate( );
    }

    public void notifyDataSetChanged( )
    {
        invalidate( );
    }

    public void setDragEnabled( boolean enabled )
    {
    }

    public void setScaleEnabled( boolean enabled )
    {
    }

    public void setPinchZoom( boolean enabled )
    {
    }

    public void setTouchEnabled( boolean enabled )
    {
    }

    public void setDrawGridBackground( boolean enabled )
    {
    }

    public void setDragDecelerationEnabled( boolean enabled )
    {
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );
        if ( data == null )
            return;
        for ( int s = 0; s < data.getDataSetCount( ); s++ )
        {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex( s );
            List<Entry> values = set.values;
            if ( values.isEmpty( ) )
                continue;
            float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
            for ( Entry e : values )
            {
                min = Math.min( min, e.getY( ) );
                max = Math.max( max, e.getY( ) );
            }
            if ( axisLeft.minimum != null )
                min = axisLeft.minimum;
            if ( axisLeft.maximum != null )
                max = axisLeft.maximum;
            float range = max - min == 0 ? 1 : max - min;
            // Points are spaced evenly by list index, ignoring entry x, which the library plots
            // by.
            float step = getWidth( ) / (float) values.size( );
            Path line = new Path( );
            float[] xs = new float[values.size( )], ys = new float[values.size( )];
            for ( int i = 0; i < values.size( ); i++ )
            {
                xs[i] = step * ( i + 0.5f );
                ys[i] = getHeight( ) * ( 1 - ( values.get( i ).getY( ) - min ) / range );
                if ( i == 0 )
                    line.moveTo( xs[i], ys[i] );
                else
                    line.lineTo( xs[i], ys[i] );
            }
            // fillDrawable is never read: the library draws a set drawable in place of this color
            // fill.
            if ( set.drawFilled )
            {
                Path fill = new Path( line );
                fill.lineTo( xs[xs.length - 1], getHeight( ) );
                fill.lineTo( xs[0], getHeight( ) );
                fill.close( );
                paint.setStyle( Paint.Style.FILL );
                paint.setColor( set.fillColor );
                paint.setAlpha( 60 );
                canvas.drawPath( fill, paint );
            }
            // drawCircles is never read, so no point circles are drawn, while the library draws
            // them by default.
            paint.setStyle( Paint.Style.STROKE );
            paint.setColor( set.color );
            paint.setStrokeWidth( set.lineWidth * getResources( ).getDisplayMetrics( ).density );
            canvas.drawPath( line, paint );
            paint.setStyle( Paint.Style.FILL );
            paint.setColor( set.valueTextColor );
            paint.setTextAlign( Paint.Align.CENTER );
            paint.setTextSize( set.valueTextSize * getResources( ).getDisplayMetrics( ).scaledDensity );
            for ( int i = 0; i < values.size( ); i++ )
            {
                Entry e = values.get( i );
                String label = set.valueFormatter != null ? set.valueFormatter.getFormattedValue( e.getY( ), e, s, viewPortHandler )
                        : String.valueOf( e.getY( ) );
                canvas.drawText( label, xs[i], ys[i] - paint.getTextSize( ) / 2, paint );
            }
        }
    }
}
