/*
 * Marker type for views tied to a hosting activity; it adds no methods.
 */
package com.weather.th3zizo.base;

public interface ActivityBoundView extends BaseView
{
}
