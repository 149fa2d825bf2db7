/*
 * Keeps a receiver registered for the system's once-a-minute time tick for as long as the service
 * runs, and refreshes the widgets once when it starts.
 */
package com.telreno.atimer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class SimpleClockService extends Service {

    private BroadcastReceiver timeReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so this runs only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timeReceiver = new TimeEventsReceiver();
        // The system delivers ACTION_TIME_TICK only to receivers registered in code, not ones
        // declared in the manifest.
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK) );
        // Refreshes the widgets straight away instead of waiting up to a minute for the first
        // tick.
        WidgetUpdater.getInstance(this.getApplicationContext()).updateWidgets(true);
    }

    @Override
    public void onDestroy() {
        if (timeReceiver != null)
        {
            unregisterReceiver(timeReceiver);
        }
        timeReceiver = null;
        super.onDestroy();
    }

}
