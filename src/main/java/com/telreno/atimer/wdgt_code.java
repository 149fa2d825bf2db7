/*
 * App widget provider that stops SimpleClockService when the system disables it, which happens
 * after its last widget instance is removed.
 */
package com.telreno.atimer;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class wdgt_code extends AppWidgetProvider 
{
	@Override
    public void onDisabled(Context context)
    {
	    
        Intent intent = new Intent(context, SimpleClockService.class);
        context.stopService(intent);
        super.onDisabled(context);
    }		
}
