/*
 * Adds no behaviour: it only passes the context and XML attributes to AppCompatTextView so layouts
 * can inflate it.
 */
package com.weather.th3zizo.weather.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The large temperature text of the weather cards.
 */
public class TextViewIos extends AppCompatTextView {

    public TextViewIos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
