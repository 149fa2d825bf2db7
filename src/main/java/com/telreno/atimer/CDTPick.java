/*
 * Lets the user choose a target date and time and whether to add it to a calendar, then returns
 * both to the calling activity. The caller seeds the starting time in milliseconds and the
 * checkbox state through intent extras. onCreate loads these into the pickers. The picker
 * listeners keep the year, month, day, hour and minute fields current as the user edits. The apply
 * button turns those fields back into milliseconds for the result intent.
 */
package com.telreno.atimer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class CDTPick extends Activity implements View.OnClickListener, DatePicker.OnDateChangedListener,
 TimePicker.OnTimeChangedListener {
	
    /**
     * Mirror the pickers' current values, with month zero-based as both DatePicker and Calendar
     * use it and hour in 0..23.
     */
    private int year, month, day, hour, minute ;
	private boolean addToCalendar = false;
	
	// Callback for the calendar checkbox and the apply button
    public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cdt_chbx_addtocal:
				// Only tracks the checkbox state; nothing is returned until the apply button is
				// pressed.
				addToCalendar = ((CheckBox) v).isChecked();
				break;
			case R.id.pickCDTOk:
				Calendar targetTime = Calendar.getInstance();
				// Calendar.getInstance starts at the current moment, so seconds and milliseconds
				// are cleared below to land the target exactly on the chosen minute.
				targetTime.set(year, month, day, hour, minute);
				targetTime.set(Calendar.SECOND, 0);
				targetTime.set(Calendar.MILLISECOND, 0);
		        
		        Intent returnIntent = new Intent();
		        // Sends the absolute target time in milliseconds under the same key the caller
		        // used for the starting time.
		        returnIntent.putExtra("com.telreno.atimer.timediff", targetTime.getTimeInMillis());
		        returnIntent.putExtra("com.telreno.atimer.addclndr", addToCalendar);
		        setResult(RESULT_OK,returnIntent);     
		        finish();
		        break;
			default:
				break;
		}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Backing out without pressing apply leaves this cancelled result for the caller.
		this.setResult(RESULT_CANCELED);
		this.setContentView(R.layout.cdtpick);
		
		// Initialise values
		Calendar now = Calendar.getInstance();
		addToCalendar = this.getIntent().getBooleanExtra("com.telreno.atimer.addclndr", false);
		// With no extra the value is 0 millis, so the pickers start at the epoch in the device
		// time zone.
		now.setTimeInMillis(this.getIntent().getLongExtra("com.telreno.atimer.timediff", 0));
		
		this.minute = now.get(Calendar.MINUTE);     
		// Builds a 24-hour value from the 12-hour field, e.g. 3 PM gives HOUR 3 plus 12 = 15, and
		// noon gives HOUR 0 plus 12 = 12.
		this.hour = now.get(Calendar.HOUR);
		if(now.get(Calendar.AM_PM) == Calendar.PM)
			this.hour += 12;
		
		
		// == Buttons ==================================================
		CheckBox clndrchkbox = (CheckBox) this.findViewById(R.id.cdt_chbx_addtocal);
        if (clndrchkbox == null)
        	finish();
        clndrchkbox.setOnClickListener(this);        
        clndrchkbox.setChecked(addToCalendar);
        
        
        // == Time Picker ==============================================
        
        TimePicker tpick = (TimePicker) this.findViewById(R.id.widget_cdt_tpick);
        if (tpick == null)
        	finish();
        
        tpick.setCurrentHour(this.hour);
        tpick.setCurrentMinute(this.minute);
        // The hour was converted to 24-hour form above, so the picker is shown in 24-hour mode to
        // match.
        tpick.setIs24HourView(true);
        tpick.setOnTimeChangedListener(this);
        
        // == Date Picker ==============================================
        
        DatePicker dpick = (DatePicker) this.findViewById(R.id.widget_cdt_date);
        if (dpick == null)
        	finish();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH);
        day = now.get(Calendar.DAY_OF_MONTH);
        // init both sets the starting date and registers onDateChanged, which keeps the date
        // fields current.
        dpick.init(year, month, day, this);
        
        // == Apply Button =============================================
        
        Button btn = (Button) this.findViewById(R.id.pickCDTOk);
        if (btn == null)
        	finish();
        
        btn.setOnClickListener(this);
	}

	@Override
	public void onDateChanged(DatePicker picker, int pickedYear, int pickedMonth, int pickedDay) {
		year = pickedYear;
		month = pickedMonth;
		day = pickedDay;
		
	}

	@Override
	public void onTimeChanged(TimePicker picker, int pickedHour, int pickedMinute) {
		// The 24-hour picker reports pickedHour in 0..23, which matches what Calendar.set expects
		// at apply time.
		hour = pickedHour;
		minute = pickedMinute;
	}

}
