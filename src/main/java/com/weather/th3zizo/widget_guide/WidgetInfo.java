/*
 * A plain holder for a widget's id, name and size; note that the constructor takes the name before
 * the size.
 */
package com.weather.th3zizo.widget_guide;

public class WidgetInfo {
    public int widgetId;
    public int widgetSize;
    public String widgetName;

    public WidgetInfo(int widgetId, String widgetName, int widgetSize) {
        this.widgetId = widgetId;
        this.widgetSize = widgetSize;
        this.widgetName = widgetName;
    }
}
