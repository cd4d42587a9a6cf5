/*
 * Ties the lock screen manager to the service's lifetime: started once in onCreate and stopped in
 * onDestroy, while each start command only asks to stay alive.
 */
package com.weather.th3zizo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.weather.th3zizo.helpers.LockScreenManager;

/**
 * Keeps the lock screen running while the feature is on.
 */
public class ServiceLockScreen extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        LockScreenManager.getInstance().start(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so after the process is killed the system recreates the service and onCreate
        // starts the manager again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LockScreenManager.getInstance().stop(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
