/*
 * Subclasses implement onThrottledClick; each listener instance keeps its own last-tap time.
 */
package com.weather.th3zizo.weather.listeners;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores taps coming within a second of the last one it passed on.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    private long lastClick;

    public abstract void onThrottledClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // Measured from the last tap passed on, not the last tap: taps at 5000, 5600 and 6000 ms
        // pass the first and third.
        if (now - lastClick >= 1000) {
            lastClick = now;
            onThrottledClick(view);
        }
    }
}
