/*
 * Answers each list request by returning a new TransparentWidgetListFactory built from this
 * service and the request intent.
 */
package com.weather.th3zizo.widgets.transparent;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetTransparentDailyService extends RemoteViewsService  {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TransparentWidgetListFactory(this, intent);
    }
}
