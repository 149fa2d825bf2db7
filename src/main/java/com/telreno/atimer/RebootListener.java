/*
 * Starts SimpleClockService on every broadcast it receives; the intent's action is not checked, so
 * any delivered broadcast starts the service.
 */
package com.telreno.atimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RebootListener extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, final Intent intent) {
    Intent startIntent;
    
    startIntent = new Intent(context, SimpleClockService.class);
    
    context.startService(startIntent);
  }
}
