/*
 * Redraws every placed widget of the wdgt_code provider. Each widget shows its saved text followed
 * by one of four readings: a clock in a chosen zone, a clock shifted by a saved number of minutes,
 * a countdown to a saved moment, or the time elapsed since a saved moment. getObject hands out one
 * shared instance, bound to the first context it receives, and loads the day names. UpdateData
 * compares the current hour, minute and date with cached values and redraws only when one of them
 * changed or the caller forces it. Each widget's settings are read from the default shared
 * preferences under a key made of an RBConstants prefix plus the widget id.
 */
package com.telreno.atimer;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.TimeZone;

public class DataRefresher {
	/**
	 * These cached fields keep the hour, minute and date seen by the last UpdateData call. curDate
	 * starts at 0 while Calendar.DATE runs from 1 to 31, so the first call always redraws.
	 */
	private int curHour;
	private int curMin;
	private int curDate;
	/**
	 * Day names indexed by DAY_OF_WEEK minus 1, so Sunday (Calendar value 1) is index 0.
	 */
	private String[] atdays;
	
	/**
	 * Created once and never replaced.
	 */
	private static DataRefresher data=null;
	private Context ownerContext=null;
	
	/**
	 * Only the first call's context is stored; a context passed on any later call is ignored.
	 */
	public static DataRefresher getObject(Context cntx){
		if (data==null){
			data = new DataRefresher();
			data.ownerContext = cntx;
			data.atdays = data.ownerContext.getResources().getStringArray(R.array.at_days);
		}
		
		return data;
	}
	
	
	
	/**
	 * Because minutes are compared, any call made in a new minute redraws even when refreshall is
	 * false.
	 */
	public void UpdateData(boolean refreshall){
		Calendar CurDate =Calendar.getInstance();
		//============= check if widget is for another time zone		
		TimeZone timezone = TimeZone.getTimeZone("GMT"); // GMT as default		
				
		if (CurDate.get(Calendar.HOUR_OF_DAY) !=curHour){
			curHour = CurDate.get(Calendar.HOUR_OF_DAY);
			refreshall = true;
		}
		
		// let's check minutes
		if (CurDate.get(Calendar.MINUTE) !=curMin	){
			curMin = CurDate.get(Calendar.MINUTE);
			refreshall = true;
		}
		
		if (CurDate.get(Calendar.DATE)!=curDate){
			curDate = CurDate.get(Calendar.DATE);
			refreshall = true;
		}
		
        if (refreshall){
        	RemoteViews views = new RemoteViews(ownerContext.getPackageName(),R.layout.wdg);
        	
        	ComponentName thisWidget = new ComponentName(ownerContext,wdgt_code.class);

            AppWidgetManager manager = AppWidgetManager.getInstance(ownerContext);
            
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ownerContext);
            
            // When no widgets are placed the array is empty and the loop below does nothing.
            int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);

        	// A sentinel default lets the loop tell an absent preference apart from any stored
        	// text.
        	String maskedStr = RBConstants.NOT_THE_TEXT_FOR_SURE;
            int n= appWidgetIds.length;
            String PrefixKey,TzoneKey;
	    	for(int i=0; i<n; i++){
	    		
	    		int rbTextColor,rbBckgndColor;
	    		
	    		PrefixKey = RBConstants.PREF_PREFIX_KEY + String.valueOf(appWidgetIds[i]);
				TzoneKey =  RBConstants.PREF_PREFIX_TZONE_KEY + String.valueOf(appWidgetIds[i]);
				
				String strValue = pref.getString(PrefixKey, maskedStr );
				
				// Widgets that have no saved display text are skipped and keep their current look.
				if (strValue.compareTo(maskedStr)!=0){
					// this is saved widget
					
					int iCurrTypeOfWdg = pref.getInt(RBConstants.TYPE_OF_CURRENT_WDG + String.valueOf(appWidgetIds[i]),RBConstants.WIDGET_TYPE_TIMEZONE_BASED);
					// When no type is saved, the widget is treated as timezone-based. Type 2
					// (simple counter) and any unknown value go to the default branch.
					switch (iCurrTypeOfWdg){
						case RBConstants.WIDGET_TYPE_TIMEZONE_BASED:
							
							String zoneName = pref.getString(TzoneKey, maskedStr);
							// Without a saved zone name, GMT is used.
							if (zoneName.compareTo(maskedStr)!=0){
								timezone = TimeZone.getTimeZone(zoneName);
							} else {
								timezone = TimeZone.getTimeZone("GMT");
							}
							CurDate =Calendar.getInstance(timezone);
							
							// HOUR runs 0 to 11. In 24-hour mode 12 is added for PM, so 1:05 PM
							// shows as 13:05; in 12-hour mode 0 shows as 12.
							int hour = CurDate.get(Calendar.HOUR);
							int minute = CurDate.get(Calendar.MINUTE);
							
							// check if we should use 24H format'
							boolean b24Format = pref.getBoolean( RBConstants.USETFMT_PREFIX_KEY + String.valueOf(appWidgetIds[i]), false);
							boolean bUseDOW = pref.getBoolean( RBConstants.USEDAYOFWEEK_PREFIX_KEY + String.valueOf(appWidgetIds[i]), false);
							
							// Example: at 3:40 PM, HOUR is 3, so 24-hour mode shows 15:40, while
							// 12-hour mode shows 03:40 followed by the pm string.
							if (CurDate.get(Calendar.AM_PM)==Calendar.PM)
								if (b24Format){
									hour += 12;
								}	
							if (!b24Format && hour == 0)
								hour = 12;
							
							// The time is appended after a space, so saved text "Tokyo" becomes
							// "Tokyo 15:40".
							strValue = String.format("%s %02d:%02d", strValue,hour,minute);
							
							if (!b24Format){
								// let's add am/pm mark
								if (CurDate.get(Calendar.AM_PM)==Calendar.PM)
									strValue += " "+ ownerContext.getResources().getString(R.string.time_pm);
								else
									strValue += " "+ ownerContext.getResources().getString(R.string.time_am);
							}
							
							// The bound check keeps the index inside atdays if the resource array
							// holds fewer than seven names.
							if (bUseDOW && (CurDate.get(Calendar.DAY_OF_WEEK)<=atdays.length)){
								strValue += " (" + atdays[CurDate.get(Calendar.DAY_OF_WEEK)-1] + ")"; 
							}
							
							break;
						case RBConstants.WIDGET_TYPE_FINE_TUNE:
							// get time diff in min
		
							int diffInMin = pref.getInt( RBConstants.TIMEDIFF_IN_MIN + String.valueOf(appWidgetIds[i]), 0);
		
							// create a time with this diff
		
							// get current time
							CurDate =Calendar.getInstance();
							// The offset is applied to the device's local time and may be
							// negative. Calendar.add carries across midnight, so 23:50 plus 20
							// gives 00:10 with the next weekday.
							CurDate.add(Calendar.MINUTE,diffInMin);
		
							hour = CurDate.get(Calendar.HOUR);
							minute = CurDate.get(Calendar.MINUTE);
							// check if we should use 24H format'
							b24Format = pref.getBoolean( RBConstants.USETFMT_PREFIX_KEY + String.valueOf(appWidgetIds[i]), false);
							bUseDOW = pref.getBoolean( RBConstants.USEDAYOFWEEK_PREFIX_KEY + String.valueOf(appWidgetIds[i]), false);
						
							if (CurDate.get(Calendar.AM_PM)==Calendar.PM)
								if (b24Format){
									hour += 12;
								}
							if (!b24Format && hour == 0)
								hour = 12;
		
							strValue = String.format("%s %02d:%02d", strValue,hour,minute);
		
							if (!b24Format){
								// let's add am/pm mark
								if (CurDate.get(Calendar.AM_PM)==Calendar.PM)
									strValue += " "+ ownerContext.getResources().getString(R.string.time_pm);
								else
									strValue += " "+ ownerContext.getResources().getString(R.string.time_am);
							}
							
							if (bUseDOW && (CurDate.get(Calendar.DAY_OF_WEEK)<=atdays.length)){
								strValue += " (" + atdays[CurDate.get(Calendar.DAY_OF_WEEK)-1] + ")"; 
							}
							
							break;
						case RBConstants.WIDGET_TYPE_COUNTDOWN:
							// get target time
							
							long lSavedTime = pref.getLong(RBConstants.TIME_TO_GO_TO + String.valueOf(appWidgetIds[i]),0);
							Calendar DateToGoTo=Calendar.getInstance();
							// If no target was saved, the default 0 places the target at the
							// epoch.
							DateToGoTo.setTimeInMillis(lSavedTime);
							
							CurDate =Calendar.getInstance();
							
							//let's compare 2 dates
					        long diff = DateToGoTo.getTimeInMillis() - CurDate.getTimeInMillis();
					        // A negative difference means the target has passed. The sign is
					        // flipped so the same breakdown applies, and the text is marked with
					        // time_was_ago.
					        if (diff<0){
					        	diff*=-1;
					        	
						        // Example: a difference of 90,061,000 ms gives 1 day, 1 hour and 1
						        // minute.
						        long days = (diff/1000 /3600)/24;
						        long hours = (diff /3600000) %24;
						        long minutes = (diff /60000) % 60;
						        // round up to the next minute when a partial minute remains
						        if (DateToGoTo.get(Calendar.SECOND)>CurDate.get(Calendar.SECOND)){
						        	// A rounded-up 59 minutes becomes 0 and carries an hour; a
						        	// carried 23 hours likewise becomes 0 and adds a day.
						        	if (minutes!=59){
						        		minutes++;
						        	}else{
						        		minutes =0;
						        		if (hours!=23){
						        			hours++;
						        		}else{
						        			hours=0;
						        			days++;
						        		}
						        	}
						        }
						        
						        // Days are shown only when nonzero, as d:hh:mm; otherwise the
						        // format is hh:mm.
						        if (days!=0)
						        	strValue = String.format("%s (%s) %d:%02d:%02d", strValue,ownerContext.getResources().getString(R.string.time_was_ago),days, hours,minutes);
						        else
						        	strValue = String.format("%s (%s) %02d:%02d", strValue,ownerContext.getResources().getString(R.string.time_was_ago),hours,minutes);
					        }else{
						        long days = (diff/1000 /3600)/24;
						        long hours = (diff /3600000) %24;
						        long minutes = (diff /60000) % 60;
						        // round up to the next minute when a partial minute remains
						        if (DateToGoTo.get(Calendar.SECOND)<CurDate.get(Calendar.SECOND)){
						        	if (minutes!=59){
						        		minutes++;
						        	}else{
						        		minutes =0;
						        		if (hours!=23){
						        			hours++;
						        		}else{
						        			hours=0;
						        			days++;
						        		}
						        	}
						        }
				        	
						        if (days!=0)
						        	strValue = String.format("%s %s %d:%02d:%02d", strValue,ownerContext.getResources().getString(R.string.time_will_be),days, hours,minutes);
						        else{
						        	// When both hours and minutes are zero, the time_now string is
						        	// shown instead of 00:00.
						        	if (hours!=0 || minutes!=0)
						        		strValue = String.format("%s %s %02d:%02d", strValue,ownerContext.getResources().getString(R.string.time_will_be),hours,minutes);
						        	else
						        		strValue = String.format("%s %s", strValue,ownerContext.getResources().getString(R.string.time_now));
						        }
					        }
							
							break;
						default:
							// counter: time elapsed since the saved moment
							
							lSavedTime = pref.getLong(RBConstants.CURRENT_TIME_IN_GMT + String.valueOf(appWidgetIds[i]),0);
							Calendar SavedDate=Calendar.getInstance();
							SavedDate.setTimeInMillis(lSavedTime);
							
							// getTimeInMillis does not depend on the zone, so using GMT here gives
							// the same difference as local time would.
							CurDate =Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		
							//let's compare 2 dates
					        diff = CurDate.getTimeInMillis() - SavedDate.getTimeInMillis();
					        // The elapsed time is split the same way as the countdown, and the
					        // same carry rules apply.
					        long days = (diff/1000 /3600)/24;
					        long hours = (diff /3600000) %24;
					        long minutes = (diff /60000) % 60;
					        // round up to the next minute when a partial minute remains
					        if (SavedDate.get(Calendar.SECOND)>CurDate.get(Calendar.SECOND)){
					        	if (minutes!=59){
					        		minutes++;
					        	}else{
					        		minutes =0;
					        		if (hours!=23){
					        			hours++;
					        		}else{
					        			hours=0;
					        			days++;
					        		}
					        	}
					        }
					        if (days!=0)
					        	strValue = String.format("%s %d:%02d:%02d", strValue, days, hours,minutes);
					        else
					        	strValue = String.format("%s %02d:%02d", strValue, hours,minutes);
							
					        break;
							
					}
					
					// The views object is shared by all iterations, so text and both colours are
					// set again for each widget before it is pushed.
					views.setTextViewText(R.id.widget_textview,strValue);
					// These literals must match BKGND_PREFIX_KEY and TEXTCLR_PREFIX_KEY.
					// Background defaults to transparent, text to opaque black.
					rbBckgndColor = pref.getInt("DisplBckgndColor_" + String.valueOf(appWidgetIds[i]), Color.TRANSPARENT);
					rbTextColor = pref.getInt("DisplTextColor_" + String.valueOf(appWidgetIds[i]), Color.BLACK);
					
	                views.setInt(R.id.widget_textview, "setTextColor", rbTextColor);
		            views.setInt(R.id.widget_main_layout, "setBackgroundColor", rbBckgndColor);
		
					// Only this widget id receives these views.
					manager.updateAppWidget(appWidgetIds[i], views);
				} //===== all saved widgets
	    	}
        }	 

	}
}
