/*
 * Hands the widget host a TransparentWidgetListFactory, built from this service and the incoming
 * intent, to supply the rows of a remote list view.
 */
package com.weather.th3zizo.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.weather.th3zizo.widgets.transparent.TransparentWidgetListFactory;

public class WidgetDailyService extends RemoteViewsService
{
    public WidgetDailyService()
    {
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        return new TransparentWidgetListFactory(this, intent);
    }
}
