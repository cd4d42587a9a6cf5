/*
 * Formats MPAndroidChart values as whole numbers and adds a superscript "o" degree mark on
 * Lollipop and later.
 */
package com.weather.th3zizo.custom;

import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class RoundedValueFormatter implements IValueFormatter {
    private Context context;

    public RoundedValueFormatter(Context c){
        this.context =c;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        StringBuilder formatted=new StringBuilder();
        // Math.round on a float rounds half up to an int, so 21.5 becomes "22" and -2.5 becomes
        // "-2".
        formatted.append(Math.round(value));
        // superscript small o as a degree mark
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            formatted.append("\u1D52");
        return formatted.toString().trim();
    }
}
