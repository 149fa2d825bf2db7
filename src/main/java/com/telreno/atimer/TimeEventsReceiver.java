/*
 * Refreshes widgets on each broadcast through the shared WidgetUpdater, whose single instance must
 * already exist with a context.
 */
package com.telreno.atimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeEventsReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, Intent intent) {
    WidgetUpdater widgUpdater = WidgetUpdater.getInstance(null);
    widgUpdater.updateWidgets(false);
  }
  
}
