/*
 * Shows a read-only summary of one home screen widget and offers two changes to it. onCreate reads
 * the widget id from the intent, then loads that widget's stored values from default shared
 * preferences, using keys formed from a prefix plus the id. It builds a text block whose last
 * lines depend on the stored widget type. The reset button writes the current time as the widget's
 * new start, and the rename button opens NameEditDialog, which reports back through onValuePicked.
 * Both paths save to the same preferences, ask WidgetUpdater to refresh the widgets and close the
 * activity.
 */
package com.telreno.atimer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

public class SummaryOfWdg extends Activity 
							implements View.OnClickListener,
									   ValuePickListener {

	/**
	 * Private members ------------------------------------------------//
	 */
	private String 	displayText;
	/**
	 * Id of the widget being summarised; it is 0 when the intent carries none, and it is part of
	 * every preference key read or written here.
	 */
	private int 	widgetId			= 0;


	/**
	 * Edit dialog listener -------( interface ValuePickListener )-----//
	 */
	@Override
	public final void onValuePicked(final int action, 
											final int index,
											final String data) {

		// Only action 1 is handled: data is the new display text, stored for this widget before
		// updateWidgets runs. Other action values are ignored and leave the activity open.
		switch (action)
		{
			case 1:
			{
				SharedPreferences rbWdgetPrefs		=
						PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				SharedPreferences.Editor editor		= rbWdgetPrefs.edit();
				editor.putString(	"DisplTextPref_" +
										String.valueOf(widgetId), data);
				editor.commit();
				WidgetUpdater.getInstance(getApplicationContext()).updateWidgets(true);
				finish();
				break;
			}
		}
	}

	/**
	 * Click listener -------------------------------------------------//
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId())
		{
			case R.id.summResetBtn:
			{
				SharedPreferences rbWdgetPrefs	=
						PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				SharedPreferences.Editor editor	= rbWdgetPrefs.edit();
				// Stores the current moment in epoch milliseconds as the widget's new start time,
				// under the same key onCreate reads for the start date.
				long currentTime				= Calendar.getInstance(
						TimeZone.getTimeZone("GMT")).getTimeInMillis();
				editor.putLong(	"RBCurrTimeInGMT__" +
										String.valueOf(widgetId), 
										currentTime);
				editor.commit();
				WidgetUpdater.getInstance(getApplicationContext()).updateWidgets(true);
				finish();
				break;
			}
			case R.id.summRenTextBtn:
			{
				// The dialog starts from the text loaded in onCreate; the edited value comes back
				// through onValuePicked.
				NameEditDialog custSelectDlg	= 
						new NameEditDialog(SummaryOfWdg.this, displayText, widgetId, this);
				custSelectDlg.show();
				break;
			}
		}
	}

	/**
	 * Activity is created called by OS -------------------------------//
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Reports RESULT_OK from the start, so the caller sees success even when the user leaves
		// without changing anything.
		setResult(RESULT_OK);
		setContentView(R.layout.summ);
		// --------------------------------------------------------------//
		Context context		= getBaseContext();
		int widgetType		= RBConstants.WIDGET_TYPE_TIMEZONE_BASED;
		String nnlStr		= "-";	// Stands for nonnull string
		
		widgetId			=
				getIntent().getIntExtra("com.telreno.atimer.widgid", 
											0);
		// --------------------------------------------------------------//
		TextView text		= (TextView) findViewById(R.id.text_summdlg);
		if (text == null)
		{
			finish();
		}
		// -------------------------------------------------------------//
		Button resetBtn		= (Button) findViewById(R.id.summResetBtn);
		if (resetBtn == null)
		{
			finish();
		}
		resetBtn.setOnClickListener(this);
		// -------------------------------------------------------------//
		Button changeTextBtn	= (Button) findViewById(R.id.summRenTextBtn);
		if (changeTextBtn == null)
		{
			finish();
		}
		changeTextBtn.setOnClickListener(this);
		// --------------------------------------------------------------//
		SharedPreferences rbWdgetPrefs	=
				PreferenceManager.getDefaultSharedPreferences(context);
		displayText					= rbWdgetPrefs.getString(
										"DisplTextPref_" +
										String.valueOf(widgetId), 
										nnlStr);
		// The stored type selects the branch below; a missing value falls back to the time zone
		// based type.
		widgetType					= rbWdgetPrefs.getInt(
										"RBTypeOfWdg__" +
											String.valueOf(widgetId), 
												RBConstants.WIDGET_TYPE_TIMEZONE_BASED);
		// Start time in epoch milliseconds, 0 when never stored; the reset button rewrites it.
		long savedTime				= rbWdgetPrefs.getLong(
										"RBCurrTimeInGMT__" +
											String.valueOf(widgetId), 
												0);
		Calendar startTime			= Calendar.getInstance();
		Calendar actualLocalTime	= Calendar.getInstance();
		Calendar actualTime			= Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		startTime.setTimeInMillis(
				savedTime + 									// Start time in GMT
				(actualLocalTime.getTimeInMillis() - 			// Calc diff of local time
				 actualTime.getTimeInMillis()));				// and GMT
		// Calendar months are zero-based, hence the +1; every branch shows this start date.
		String labelSText			=
				String.format("%04d-%02d-%02d %02d:%02d", 
								startTime.get(Calendar.YEAR),
								startTime.get(Calendar.MONTH) + 1,
								startTime.get(Calendar.DAY_OF_MONTH),
								startTime.get(Calendar.HOUR_OF_DAY),
								startTime.get(Calendar.MINUTE));
		switch (widgetType)
		{
			case	RBConstants.WIDGET_TYPE_TIMEZONE_BASED:
			{
				String tzName			= rbWdgetPrefs.getString(
						"RBSelectedTzone_" +	String.valueOf(widgetId), 
						nnlStr);
				String type				= context.getResources().getString(R.string.opt_tz);
				String info = String.format(
						"\r\n%s:\t%s\r\n%s:\t%s\r\n%s:\t%s\r\n%s:\t%s",
						context.getResources().getString(R.string.suminf_type), type,
						context.getResources().getString(R.string.cnf_edit_displ_msg), displayText,
						context.getResources().getString(R.string.suminf_st_date), labelSText,
						context.getResources().getString(R.string.opt_tz), tzName);
				text.setText(info);
				// The reset button is hidden for the time zone, fine tune and countdown types and
				// stays visible for the remaining types.
				resetBtn.setVisibility(View.GONE);
				break;
			}
			case	RBConstants.WIDGET_TYPE_FINE_TUNE:
			{
				int manualOffset		= rbWdgetPrefs.getInt(
														"RBTimeDoffInMin_" + 
														String.valueOf(widgetId), 
														0);
				String type				= context.getResources().getString(R.string.opt_tz_man);
				String time;
				String prefix;
				String info;

				// Shows the signed offset as hours and minutes of its magnitude: -95 gives
				// "-01:35" and 125 gives " 02:05", the space keeping both forms the same width.
				if (manualOffset < 0)
				{
					prefix				= "-";
					manualOffset		= -manualOffset;
				}
				else
				{
					prefix				= " ";
				}

				time					= String.format("%s%02d:%02d",
														prefix,
														manualOffset / 60, 
														manualOffset % 60);
				info = String.format(
						"\r\n%s:\t%s\r\n%s:\t%s\r\n%s:\t%s\r\n%s:\t%s",
						context.getResources().getString(R.string.suminf_type), type,
						context.getResources().getString(R.string.cnf_edit_displ_msg), displayText,
						context.getResources().getString(R.string.suminf_st_date), labelSText,
						context.getResources().getString(R.string.time_diff), time);
				text.setText(info);
				resetBtn.setVisibility(View.GONE);
				break;
			}
			case	RBConstants.WIDGET_TYPE_COUNTDOWN:
			{
				// End moment in epoch milliseconds, 0 when not stored; it is shown in the device's
				// local time zone.
				long timeToGoTo				= rbWdgetPrefs.getLong(
														"RBTimeToGoTo__" + 
														String.valueOf(widgetId), 
														0);
				Calendar stoppedTime		= Calendar.getInstance();
				stoppedTime.setTimeInMillis(timeToGoTo);
				String type					= context.getResources().getString(R.string.opt_tz_cdc);
				String labelEText			= String.format(
						"%04d-%02d-%02d %02d:%02d", 
						stoppedTime.get(Calendar.YEAR),
						stoppedTime.get(Calendar.MONTH) + 1,
						stoppedTime.get(Calendar.DAY_OF_MONTH),
						stoppedTime.get(Calendar.HOUR_OF_DAY),
						stoppedTime.get(Calendar.MINUTE));
				String info = String.format(
						"\r\n%s:\t%s\r\n%s:\t%s\r\n%s:\t%s\r\n%s:\t%s",
						context.getResources().getString(R.string.suminf_type), type,
						context.getResources().getString(R.string.cnf_edit_displ_msg), displayText,
						context.getResources().getString(R.string.suminf_st_date), labelSText,
						context.getResources().getString(R.string.suminf_end_date), labelEText);
				text.setText(info);
				resetBtn.setVisibility(View.GONE);
				break;
			}
			// Type value 4 computes the next or the latest boundary of a repeating period from the
			// stored base time, minute offset and day count. It reports that boundary together
			// with the period description.
			case	4:
			{
				String type					= context.getResources().getString(R.string.opt_tz_rev);
				boolean timeExact			=
						rbWdgetPrefs.getBoolean(
									"RBTimeExact__" + 
									String.valueOf(widgetId), false);
				boolean countDown			=
						rbWdgetPrefs.getBoolean(
									"RBPerTimeCountdown__" + 
									String.valueOf(widgetId), true);
				long baseTime				=
						rbWdgetPrefs.getLong(
									"RBCurrTimeInGMT__" + 
									String.valueOf(widgetId), 0);
				int timeOffsetInMin			=
						rbWdgetPrefs.getInt(
									"RBTimeDoffInMin_" + 
									String.valueOf(widgetId), 0);
				int timeOffsetInDays		=
						rbWdgetPrefs.getInt(
									"RBTimeDiifInDays__" + 
									String.valueOf(widgetId), 0);
				Calendar nowTime			= Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				Calendar boundary			= Calendar.getInstance();
				Calendar periodStart		= Calendar.getInstance();
				periodStart.setTimeInMillis(baseTime);
				int minute					= timeOffsetInMin % 60;
				int hour					= timeOffsetInMin / 60;
				long period;
				long count;

				// With the exact flag, the period is whole days and periodStart moves to the
				// stored hour and minute on the base date in the local zone. Otherwise minutes and
				// days add up, e.g. 90 minutes and 1 day give a period of 25.5 hours.
				if (timeExact)
				{
					period					= timeOffsetInDays * 24L * 60 * 60 * 1000;
					periodStart.set(Calendar.HOUR_OF_DAY, hour);
					periodStart.set(Calendar.MINUTE, minute);
					nowTime					= Calendar.getInstance();
				}
				else
				{
					period					= timeOffsetInMin * 60L * 1000 + 
													(timeOffsetInDays * 24L * 60 * 60 * 1000);
				}

				// Counts the full periods elapsed since periodStart, rounded down, so a start still
				// ahead gives -1. period must not be 0, or this throws ArithmeticException. That
				// happens with 0 days in exact mode, or with 0 minutes and 0 days otherwise.
				count						= Math.floorDiv(
						nowTime.getTimeInMillis() - 
						 periodStart.getTimeInMillis(), period);
				
				// Counting down shows the next boundary after now, otherwise the latest one
				// passed. With a start at 10:00, a period of 3 hours and now at 17:30, count is 2,
				// so the next boundary is 19:00 and the latest is 16:00.
				if (countDown)
				{
					boundary.setTimeInMillis(periodStart.getTimeInMillis() + (count+1)*period);
				}
				else
				{
					boundary.setTimeInMillis(periodStart.getTimeInMillis() + count*period);
				}

				// Uses the same three layouts as RevTimer.updateTimeText, fed from the stored
				// values instead of live fields.
				String timeToDisplay		= 
						timeExact? 
						String.format("%s: %s %02d:%02d %s %d %s.", 
								getResources().getString(R.string.str_rev_timer_period_per_time), 
								getResources().getString(R.string.str_rev_timer_period_at), 
								hour, 
								minute, 
								getResources().getString(R.string.str_rev_timer_period_every), 
								timeOffsetInDays, 
								getResources().getString(R.string.str_rev_timer_period_days)):
						timeOffsetInDays > 0?
						String.format("%s: %s %d %s %02d:%02d.", 
								getResources().getString(R.string.str_rev_timer_period_per_time), 
								getResources().getString(R.string.str_rev_timer_period_every), 
								timeOffsetInDays, 
								getResources().getString(R.string.str_rev_timer_period_days), 
								hour, 
								minute):
						String.format("%s: %s %02d:%02d.", 
								getResources().getString(R.string.str_rev_timer_period_per_time), 
								getResources().getString(R.string.str_rev_timer_period_every), 
								hour, 
								minute);
				String labelEText			=
						String.format("%04d-%02d-%02d %02d:%02d", 
								boundary.get(Calendar.YEAR),
								boundary.get(Calendar.MONTH) + 1,
								boundary.get(Calendar.DAY_OF_MONTH),
								boundary.get(Calendar.HOUR_OF_DAY),
								boundary.get(Calendar.MINUTE));
				// Unlike the other branches, the period text sits on its own line without a label,
				// and the reset button stays visible.
				String info = String.format(
						"\r\n%s:\t%s\r\n%s:\t%s\r\n%s:\t%s\r\n%s\r\n%s:\t%s",
						context.getResources().getString(R.string.suminf_type), type,
						context.getResources().getString(R.string.cnf_edit_displ_msg), displayText,
						context.getResources().getString(R.string.suminf_st_date), labelSText,
						timeToDisplay,
						context.getResources().getString(R.string.suminf_near_date), labelEText);
				text.setText(info);

				break;
			}
			default:
			{
				// Any other type value lands here and shows only type, text and start date.
				String type				= context.getResources().getString(R.string.opt_tz_cnt);
				String info = String.format(
						"\r\n%s:\t%s\r\n%s:\t%s\r\n%s:\t%s",
						context.getResources().getString(R.string.suminf_type), type,
						context.getResources().getString(R.string.cnf_edit_displ_msg), displayText,
						context.getResources().getString(R.string.suminf_st_date), labelSText);
				text.setText(info);
				break;
			}
		}
	}
}
