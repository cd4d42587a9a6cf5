/*
 * Two callbacks: one for days, with an isClick flag, and one for row actions.
 */
package com.weather.th3zizo.weather.listeners;

/**
 * Told when a day, or an action of a row, is tapped.
 */
public interface ItemClickListener {
    void onDayItemClick(android.view.View view, int position, boolean isClick);

    void onRowAction(android.view.View view, int position);
}
