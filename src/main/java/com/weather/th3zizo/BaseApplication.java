/*
 * Application subclass that keeps a static handle to itself, a lazily built Volley request queue
 * and a static active flag switched by markActive and markInactive. On creation it stores the
 * handle and then, unless the process is being killed, registers the screen-state and widget
 * receivers and initialises the widgets.
 */
package com.weather.th3zizo;

import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.utility.DebugLog;
import com.weather.th3zizo.news.WeatherNewsHelper;
import com.weather.th3zizo.widgets.WidgetHelper;

public class BaseApplication extends MultiDexApplication {

    private static BaseApplication instance;
    public static final String TAG = BaseApplication.class.getSimpleName();
    private RequestQueue requestQueue;
    private static boolean active = false;

    public static boolean isActive() {
        return active;
    }

    public static void markActive() {
        active = true;
    }

    public static void markInactive() {
        active = false;
    }

    /**
     * Returns the object that onCreate stored. A new one is built here only if onCreate has not
     * run yet.
     */
    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    /**
     * Built on first use from the application context, so it relies on onCreate having run. Later
     * calls reuse the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * A null tag also gets TAG, because TextUtils.isEmpty treats null as empty.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (!isReplacing()) {
            WeatherNewsHelper.unregisterScreenStateReceiver(this);
            WeatherNewsHelper.registerScreenStateReceiver(this);
            WidgetHelper.registerWidgetReceivers(this);
            WidgetHelper.initWidgets(this);
        }
    }

    private boolean isReplacing() {
        // Null resources are read as the app being replaced: the process kills itself, and
        // returning true keeps onCreate from registering anything.
        if (getResources() == null) {
            DebugLog.loge("app is replacing...kill");
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        }
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // This only asks for a collection, and the runtime may ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
