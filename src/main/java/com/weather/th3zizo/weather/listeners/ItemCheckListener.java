/*
 * Implementers get the row's view and its new checked state.
 */
package com.weather.th3zizo.weather.listeners;

/**
 * Told when a row's check state changes.
 */
public interface ItemCheckListener {
    void onRowChecked(android.view.View view, boolean isChecked);
}
