/*
 * Builds the text for every home-screen widget of the app and pushes it with colors, text size and
 * a tap action. updateWidgets compares the clock with the hour, minute and day of the last redraw
 * and returns early when nothing changed and no redraw is forced. For each widget id it reads
 * settings stored under keys ending in that id, picks one of five display branches, and formats
 * the text with formatTime or formatCountdown. A single shared instance holds the context, the day
 * names and the time of the last redraw.
 */
package com.telreno.atimer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.TimeZone;

public final class WidgetUpdater {
  
  /**
   * Single shared instance, so every caller sees the same last-redraw fields.
   */
  private static  WidgetUpdater
                           instance       = null;
  /**
   * Clock fields of the last redraw, starting at 0; DAY_OF_MONTH is never 0, so the first
   * updateWidgets call always redraws.
   */
  private         int      lastHour;
  private         int      lastMinute;
  private         int      lastDay;
  private         Context  context        = null;
  private         String  [] dayNames;
  
  public static WidgetUpdater getInstance(Context context) {
    // Only the first call stores its context and loads the day names; later calls get the same
    // instance whatever they pass, so the first call needs a non-null context.
    if(instance == null) {
      instance          = new WidgetUpdater();
      instance.context  = context;
      instance.dayNames = instance.context.getResources().
                          getStringArray(R.array.at_days);
    }
    return(instance);
  }
  
  /**
   * Builds "text HH:MM" with an optional AM/PM suffix and day name. HOUR runs 0-11, so in 24-hour
   * mode PM adds 12 (3 PM gives 15), and in 12-hour mode 0 shows as 12.
   */
  private String formatTime(Calendar date, String textForWdg,
               boolean is24HourView, boolean showDayOfWeek) {
    SharedPreferences defaultPrefArs =
                  PreferenceManager.getDefaultSharedPreferences(context);
    int               hour_of_day = date.get(Calendar.HOUR);
    int               min         = date.get(Calendar.MINUTE);
    String            out;
    if(   date.get(Calendar.AM_PM) == Calendar.PM
       && is24HourView == true)
      hour_of_day    += 12;
    if(is24HourView == false && hour_of_day == 0)
      hour_of_day     = 12;
    out               = String.format("%s %02d:%02d", textForWdg,
                                       hour_of_day, min );
    if(is24HourView == false) {
      // The AM/PM suffix comes from user settings and falls back to the built-in string when none
      // is stored.
      if(date.get(Calendar.AM_PM) == Calendar.PM)
        out           += " " + defaultPrefArs.
          getString( context.getResources().
                     getString(R.string.cfg_2_key_txt_pm),
                     context.getResources().
                     getString(R.string.time_pm) );
      else
        out           += " " + defaultPrefArs.
          getString( context.getResources().
                     getString(R.string.cfg_2_key_txt_am),
                     context.getResources().
                     getString(R.string.time_am) );
    }
    if(showDayOfWeek == false)
      return(out);
    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so it is lowered by one to index dayNames; the name
    // is added only if the array has that many entries.
    if(date.get(Calendar.DAY_OF_WEEK) <= dayNames.length)
      out += " (" + dayNames[date.get(Calendar.DAY_OF_WEEK) - 1] + ")";
    return(out);
  }
  
  /**
   * Formats the gap between two moments as days:hours:minutes, or as hours:minutes under a day.
   * With timeOrDate false it adds a past or future label from settings and shows the "now" text
   * for a zero gap; with true it shows neither.
   */
  private String formatCountdown( Calendar from, Calendar to,
                                  String textForWdg,
                                  boolean timeOrDate ) {
    SharedPreferences defaultPrefArs =
                  PreferenceManager.getDefaultSharedPreferences(context);
    String            nowSymbol   = defaultPrefArs.
          getString( context.getResources().
                     getString(R.string.cfg_2_key_txt_now),
                     context.getResources().
                     getString(R.string.time_now) );
    // The sign chooses the label and is then dropped, so only the size of the gap is split into
    // parts.
    long              countdown   = to.getTimeInMillis() -
                                             from.getTimeInMillis();    
    String             pastFuture;
    boolean            willBe      = true;
    if(countdown < 0) {
      willBe      = false;
      countdown  *= -1;
      pastFuture  = defaultPrefArs.
          getString( context.getResources().
                     getString(R.string.cfg_2_key_txt_past),
                     context.getResources().
                     getString(R.string.time_was_ago) );
    } else
      pastFuture  = defaultPrefArs.
          getString( context.getResources().
                     getString(R.string.cfg_2_key_txt_future),
                     context.getResources().
                     getString(R.string.time_will_be) );
    // 1 day, 2 hours, 5 minutes and 30 seconds is 93930000 ms, giving day 1, hour 2 and minute 5.
    long              hour        = (countdown / 3600000)     % 24;
    long              minute      = (countdown / 60000)       % 60;
    long              day         =  countdown / 3600000      / 24;
    // round the leftover seconds up to a whole minute
    if(   (willBe == false 
             && to.get(Calendar.SECOND) > from.get(Calendar.SECOND))
        || (willBe == true
             && to.get(Calendar.SECOND) <= from.get(Calendar.SECOND))) {
      // Only the seconds fields are compared. From 10:00:20 to 11:30:10 is 1:29:50, and minute 29
      // becomes 30 because 10 <= 20; the carries turn 59 minutes into the next hour and 23:59 into
      // the next day.
      if(minute != 59)
        minute++;
      else if(hour != 23) {
        hour++;
        minute  = 0;
      } else {
        hour    = 0;
        minute  = 0;
        day++;
      }
    }
    String timeText;
    if(timeOrDate == true)
      if(day != 0)
        timeText   = String.format("%s %d:%02d:%02d", textForWdg,
                          day, hour, minute);
      else
        timeText   = String.format("%s %02d:%02d", textForWdg,
                                    hour, minute);
    else
      if(day != 0) 
        timeText   = String.format("%s (%s) %d:%02d:%02d",
                          textForWdg, pastFuture,
                          day, hour, minute);
      else
        if( hour       == 0
            && minute  == 0 )
          timeText   = String.format("%s %s",
                                       textForWdg, nowSymbol);
        else
          timeText   = String.format("%s (%s) %02d:%02d",
                           textForWdg, pastFuture,
                           hour, minute);
    return(timeText);
  }
  
  public final void updateWidgets(boolean forceUpdate) {
    Calendar calendar          = Calendar.getInstance();
    if(calendar.get(Calendar.HOUR_OF_DAY) != lastHour) {
      lastHour       = calendar.get(Calendar.HOUR_OF_DAY);
      forceUpdate   = true;
    }
    if(calendar.get(Calendar.MINUTE)      != lastMinute) {
      lastMinute     = calendar.get(Calendar.MINUTE);
      forceUpdate   = true;
    }
    if(calendar.get(Calendar.DAY_OF_MONTH)!= lastDay) {
      lastDay        = calendar.get(Calendar.DAY_OF_MONTH);
      forceUpdate   = true;
    }
    if(forceUpdate == false) {
      return;
    }
    // One RemoteViews serves every widget, and each pass sets the same five properties, so the
    // previous widget's values are overwritten before each update.
    RemoteViews wdgsUpdate =
                        new  RemoteViews( context.getPackageName(),
                                          R.layout.wdg );
    
    ComponentName  widget1 =
                        new ComponentName(context, wdgt_code.class);
    ComponentName  widget2 =
                        new ComponentName(context, wdgt_code2.class);
    AppWidgetManager wdgMger =
                        AppWidgetManager.getInstance(context);
    SharedPreferences defaultPrefArs =
                  PreferenceManager.getDefaultSharedPreferences(context);
    
    // Ids from both widget providers are merged so that one loop draws both kinds.
    int []         wdgsIds =   wdgMger.getAppWidgetIds(widget1);
    int []         wdgsIds2=   wdgMger.getAppWidgetIds(widget2);
    int []         wdgsIdsTot =
                     new int[wdgsIds.length + wdgsIds2.length];
    System.arraycopy(wdgsIds, 0, wdgsIdsTot, 0,
                     wdgsIds.length);
    System.arraycopy(wdgsIds2, 0, wdgsIdsTot, wdgsIds.length,
                     wdgsIds2.length);
    for(int i : wdgsIdsTot) {
      // A widget with no stored display text has not been set up and is skipped.
      String textForWdg = defaultPrefArs.
                          getString( "DisplTextPref_" + String.valueOf(i),
                                     "ghfeornjwlkmw54" );
      if(textForWdg.compareTo("ghfeornjwlkmw54") == 0) {
        continue;
      }
      String strTimeForForm = "";
      // A widget with no stored type is treated as time-zone based.
      switch(defaultPrefArs.getInt("RBTypeOfWdg__" + String.valueOf(i),
                                    RBConstants.WIDGET_TYPE_TIMEZONE_BASED)) {
        case RBConstants.WIDGET_TYPE_TIMEZONE_BASED:
          // current time in the selected time zone
          TimeZone tZone =
                      TimeZone.getTimeZone("GMT");
          String   nameOfSelectedTzone =
                      defaultPrefArs.
                      getString( "RBSelectedTzone_" + String.valueOf(i),
                                 "ghfeornjwlkmw54" );
          // Without a stored zone name the clock shows GMT.
          if(nameOfSelectedTzone.compareTo("ghfeornjwlkmw54") != 0)
            tZone = TimeZone.getTimeZone( nameOfSelectedTzone );
          Calendar   zoneDate = Calendar.getInstance(tZone);
          boolean    timeFrmt =
                     defaultPrefArs.getBoolean( "RBTimeFormat_" + String.valueOf(i),
                                     false );  
          boolean    dayOfWeek =
                     defaultPrefArs.getBoolean( "RBUseDayOfWeek_" + String.valueOf(i),
                                     false );
          strTimeForForm = formatTime(zoneDate, textForWdg, timeFrmt,
                                      dayOfWeek);
          break;
        case RBConstants.WIDGET_TYPE_FINE_TUNE:
          // current time shifted by a number of minutes
          int      shiftInMinutes =
                     defaultPrefArs.getInt( "RBTimeDoffInMin_" + String.valueOf(i), 0 );
          Calendar toTime = Calendar.getInstance();
          // A negative shift moves the shown time back, and add carries into hours and days.
          toTime.add(Calendar.MINUTE, shiftInMinutes);
          strTimeForForm = formatTime(toTime, textForWdg,
                             defaultPrefArs.getBoolean( "RBTimeFormat_" + String.valueOf(i), false ),
                             defaultPrefArs.getBoolean( "RBUseDayOfWeek_" + String.valueOf(i), false ) );
          break;
        case RBConstants.WIDGET_TYPE_COUNTDOWN:
          // countdown to a fixed moment
          long     timeToReach =
                     defaultPrefArs.getLong( "RBTimeToGoTo__" + String.valueOf(i), 0 );
          // With no stored target the moment is 0 ms since the epoch, which formatCountdown shows
          // as past.
          Calendar targetTime = Calendar.getInstance();
          targetTime.setTimeInMillis(timeToReach);
          strTimeForForm = formatCountdown( Calendar.getInstance(), targetTime, textForWdg, false );
          break;
        case 4:
          // countdown to the next occurrence of a periodic moment
          boolean exactTime =
                     defaultPrefArs.getBoolean( ("RBTimeExact__"
                                    + String.valueOf(i)), false );
          boolean countdown =
                     defaultPrefArs.getBoolean( ("RBPerTimeCountdown__"
                                    + String.valueOf(i)), true );
          long    anchorInMillis =
                      defaultPrefArs.getLong( ("RBCurrTimeInGMT__"
                                    + String.valueOf(i)), 0l );
          int     timeDiffInMin = defaultPrefArs.
                               getInt( "RBTimeDoffInMin_"
                                    + String.valueOf(i), 0 );
          int     timeDiffDays =
                     defaultPrefArs.getInt( "RBTimeDiifInDays__"
                                    + String.valueOf(i), 0 );
          Calendar now = Calendar.getInstance( TimeZone.getTimeZone("GMT") );
          Calendar occurrence = Calendar.getInstance();
          Calendar anchor = Calendar.getInstance();
          anchor.setTimeInMillis(anchorInMillis);
          long period;
          // Without exact time the period is days plus minutes. With exact time it is whole days,
          // the anchor's hour and minute are replaced by the stored minute value (90 gives 01:30),
          // and now is taken in the default zone as anchor is.
          if(exactTime == false)
            period = timeDiffInMin * 60 * 1000L
                         + timeDiffDays * 24L * 60 * 60 * 1000;
          else {
            period = timeDiffDays * 24L * 60 * 60 * 1000;
            anchor.set(Calendar.HOUR_OF_DAY, timeDiffInMin / 60);
            anchor.set(Calendar.MINUTE, timeDiffInMin % 60);
            now = Calendar.getInstance();
          }
          // periodsElapsed counts the whole periods since the anchor. For example, anchor at 0, a
          // 7-day period and now at day 20 give 2, so the next occurrence is day 21 and the last
          // one day 14. It is rounded down, so an anchor still ahead today gives -1. A period of
          // zero makes this division throw.
          long periodsElapsed = Math.floorDiv(now.getTimeInMillis()
                         - anchor.getTimeInMillis(), period);
          // With countdown off the last occurrence at or before now is shown as a past gap;
          // otherwise the first one after now is shown.
          if(countdown == false)
            occurrence.setTimeInMillis( periodsElapsed * period
                                     + anchor.getTimeInMillis() );
          else
            occurrence.setTimeInMillis( ( periodsElapsed + 1 ) * period
                                     + anchor.getTimeInMillis() );
          strTimeForForm = formatCountdown( now, occurrence, textForWdg,
                                            false );
          break;
        default:
          // difference between now and the stored moment
          long     startInMillis =
                     defaultPrefArs.getLong( "RBCurrTimeInGMT__" + String.valueOf(i), 0 );
          Calendar toTimeAnchor= Calendar.getInstance();
          toTimeAnchor.setTimeInMillis(startInMillis);
          // Passing true drops the past/future label, so only the size of the gap to the stored
          // moment is shown; with no stored value that moment is 0 ms since the epoch.
          strTimeForForm = formatCountdown( Calendar.getInstance(TimeZone.getTimeZone("GMT")), toTimeAnchor,
                                            textForWdg, true );
          break;
      }
      wdgsUpdate.setTextViewText(R.id.widget_textview, strTimeForForm);
      wdgsUpdate.setInt(R.id.widget_textview, "setTextColor",
               defaultPrefArs.getInt( "DisplTextColor_" + String.valueOf(i),
                                      Color.BLACK ) );
      wdgsUpdate.setInt(R.id.widget_main_layout, "setBackgroundColor",
               defaultPrefArs.getInt( "DisplBckgndColor_" + String.valueOf(i),
                                      Color.TRANSPARENT ) );
      // The stored size is an int and is passed on as a float, defaulting to 12.
      wdgsUpdate.setFloat(R.id.widget_textview, "setTextSize",
               defaultPrefArs.getInt( "RBCurrTxtSize" + String.valueOf(i),
                                      12 ) );
      // The widget id is the request code, so each widget gets its own PendingIntent; intents that
      // differ only in their extras would otherwise share one and carry the same id.
      Intent            newSigv = new Intent(context, SummaryOfWdg.class);
      newSigv.putExtra("com.telreno.atimer.widgid", i);
      wdgsUpdate.setOnClickPendingIntent(R.id.widget_main_layout,
                 PendingIntent.getActivity(context, i, newSigv, 0));
      wdgMger.updateAppWidget(i, wdgsUpdate);
    }
  }
  
}
