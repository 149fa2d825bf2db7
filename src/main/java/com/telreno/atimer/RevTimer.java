/*
 * Lets the user pick a time of day and a day count, then returns them as an activity result.
 * onCreate reads the starting values from the launching intent's extras, fills the time picker and
 * check boxes, and registers this object as listener for all of them. onTimeChanged and onClick
 * then keep hour, minute, dayCount, periodical and countingDown current and refresh the summary
 * line through updateTimeText. Only the OK button ends the activity with RESULT_OK, writing the
 * fields back under the same extra keys that were read.
 */
package com.telreno.atimer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

public class RevTimer extends Activity
							implements View.OnClickListener,
									   TimePicker.OnTimeChangedListener {

	/**
	 * Current selections -----------------------------------------------//
	 */
	private int minute;
	/**
	 * hour and minute mirror the time picker; onCreate seeds them from the incoming minute total
	 * and onTimeChanged overwrites them.
	 */
	private int hour;
	/**
	 * The plus and minus buttons keep this within 0..365, and at least 1 while periodical is set.
	 */
	private int dayCount;
	/**
	 * Only read in onCreate, where it is split into hour and minute.
	 */
	private int totalMinutes;
	private boolean periodical = false;
	private boolean countingDown = true;
	
	/**
	 * Updates text according to selected time ----------------------------//
	 */
	private void	updateTimeText()
	{
		// Picks one of three layouts. Periodical gives the "at HH:MM every N days" order, a
		// positive dayCount without periodical puts the day count before the time, and a zero
		// dayCount drops the days; with hour 9 and minute 5 the time part reads 09:05.
		String timeToDisplay		= 
				periodical? 
				String.format("%s: %s %02d:%02d %s %d %s.", 
						getResources().getString(R.string.str_rev_timer_period_per_time), 
						getResources().getString(R.string.str_rev_timer_period_at), 
						hour, minute, 
						getResources().getString(R.string.str_rev_timer_period_every), 
						dayCount, 
						getResources().getString(R.string.str_rev_timer_period_days)):
				dayCount > 0?
				String.format("%s: %s %d %s %02d:%02d.", 
						getResources().getString(R.string.str_rev_timer_period_per_time), 
						getResources().getString(R.string.str_rev_timer_period_every), 
						dayCount, 
						getResources().getString(R.string.str_rev_timer_period_days), 
						hour, 
						minute):
				String.format("%s: %s %02d:%02d.", 
						getResources().getString(R.string.str_rev_timer_period_per_time), 
						getResources().getString(R.string.str_rev_timer_period_every), 
						hour, 
						minute);
		TextView tv					= (TextView) findViewById(R.id.pickRTTimeText);

		if (tv != null)
		{
			tv.setText(timeToDisplay);
		}
	}

	/**
	 * Called each time user press any button or changes check box --------//
	 */
	@Override
	public void onClick(View v) {

		Intent responseIntent		= null;

		switch (v.getId())
		{
			case R.id.revTPlus:
			{
				// 365 is the upper limit; further presses only refresh the text.
				if (dayCount < 365)
				{
					dayCount	+= 1;
				}
				updateTimeText();
				break;
			}
			case R.id.revTMinus:
			{
				// Periodical mode never goes below one day, while other modes may reach zero,
				// which drops the day part from the text.
				if (periodical)
				{
					if (1 < dayCount)
					{
						dayCount	-=  1;
					}
				}
				else
				{
					if (0 < dayCount)
					{
						dayCount	-=  1;
					}
				}
				updateTimeText();
				break;
			}
			case R.id.cdt_chbx_periodical:
			{
				periodical				= ((CheckBox) v).isChecked();
				if (periodical)
				{
					// Turning periodical on with zero days lifts the count to 1, so the minus
					// button's floor of 1 already holds; turning it off leaves dayCount as it is.
					if (0 == dayCount)
					{
						dayCount	= 1;
					}
				}
				updateTimeText();
				break;
			}
			case R.id.cdt_chbx_counting_down:
			{
				// Only stored and passed back on OK; it does not change the displayed text.
				countingDown			= ((CheckBox) v).isChecked();
				break;
			}
			case R.id.pickRTTimeOk:
			{
				// Total minutes within the day, e.g. 10:05 becomes 605, the same unit onCreate
				// reads from the diffinmin extra.
				int selectedTimeInMin	= hour * 60 + minute;
				responseIntent			= new Intent();
				responseIntent.putExtra("com.telreno.atimer.diffinmin", 
										selectedTimeInMin);
				responseIntent.putExtra("com.telreno.atimer.periodical", 
										periodical);
				responseIntent.putExtra("com.telreno.atimer.daysdiff", 
										dayCount);
				responseIntent.putExtra("com.telreno.atimer.countdown", 
										countingDown);
				setResult(RESULT_OK, responseIntent);
				finish();
				break;
			}
		}
	}

	/**
	 * Instantiate activity according to passed parameters ---------------//
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// ------------------------------------------------------------------//
		setResult(RESULT_CANCELED);
		// The cancelled result set just before stays in force when the user leaves by back, since
		// only the OK button replaces it.
		setContentView(R.layout.revtimer);
		// ------------------------------------------------------------------//
		totalMinutes				= getIntent().getIntExtra(
											"com.telreno.atimer.diffinmin", 
											0);
		// Splits the minute total, e.g. 605 gives hour 10 and minute 5; a missing extra gives
		// 00:00, and a missing day count defaults to 1.
		minute						= totalMinutes % 60;
		hour						= totalMinutes / 60;
		dayCount					= getIntent().getIntExtra(
											"com.telreno.atimer.daysdiff", 
											1);
		periodical					= getIntent().getBooleanExtra(
											"com.telreno.atimer.periodical",
											false);
		countingDown				= getIntent().getBooleanExtra(
											"com.telreno.atimer.countdown",
											true);
		// ------------------------------------------------------------------//
		TimePicker timePicker		= (TimePicker) findViewById(R.id.revtim_t_picker);
		if (timePicker == null)
		{
			finish();
		}
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		// The 24 hour view lets the stored hour values 0..23 map directly onto the picker.
		timePicker.setIs24HourView(true);
		// From here on every picker change updates hour and minute and the summary text.
		timePicker.setOnTimeChangedListener(this);
		// ------------------------------------------------------------------//
		CheckBox chbxPeriodical		= (CheckBox) findViewById(R.id.cdt_chbx_periodical);
		if (chbxPeriodical == null)
		{
			finish();
		}
		chbxPeriodical.setOnClickListener(this);
		chbxPeriodical.setChecked(periodical);
		// ------------------------------------------------------------------//
		CheckBox chbxCountingDown	= (CheckBox) findViewById(R.id.cdt_chbx_counting_down);
		if (chbxCountingDown == null)
		{
			finish();
		}
		chbxCountingDown.setOnClickListener(this);
		chbxCountingDown.setChecked(countingDown);
		// ------------------------------------------------------------------//
		Button revTMinus			= (Button) findViewById(R.id.revTMinus);
		Button revTPlus				= (Button) findViewById(R.id.revTPlus);
		Button pickRTCommit			= (Button) findViewById(R.id.pickRTTimeOk);
		if (	(revTMinus == null) ||
				(revTPlus  == null) ||
				(pickRTCommit == null))
		{
			finish();
		}
		revTMinus.setOnClickListener(this);
		revTPlus.setOnClickListener(this);
		pickRTCommit.setOnClickListener(this);
		// ------------------------------------------------------------------//
		updateTimeText();
	}

	/**
	 * Listens events about time change -----------------------------------//
	 */
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {

		hour	= hourOfDay;
		minute	= minuteOfHour;
		updateTimeText();
	}
}
