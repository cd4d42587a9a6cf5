package com.weather.th3zizo.base;

/**
 * Marker interface for a View in the MVP (Model View Presenter) pattern.
 */
public interface MvpView {

}
