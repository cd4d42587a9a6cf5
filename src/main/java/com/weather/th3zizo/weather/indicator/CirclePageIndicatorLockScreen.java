/*
 * Draws and forwards events exactly like CirclePageIndicator; its colours come from the inherited
 * setters.
 */
package com.weather.th3zizo.weather.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page dots of the guide screens, in the colours the screen sets.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
