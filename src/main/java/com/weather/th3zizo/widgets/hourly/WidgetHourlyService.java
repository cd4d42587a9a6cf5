/*
 * Lets the widget host get list rows from an HourlyRemoteViewsFactory, created anew on each call
 * with this service and its intent.
 */
package com.weather.th3zizo.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * widget hourly service
 */
public class WidgetHourlyService extends RemoteViewsService
{
    public WidgetHourlyService()
    {
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        return new HourlyRemoteViewsFactory(this, intent);
    }
}
