/*
 * Lets the user edit a signed time offset as hours and minutes and returns it in minutes. onCreate
 * reads the starting offset from the "com.telreno.atimer.diffinmin" extra, splits it into sign,
 * hour and minute, and wires a 24-hour TimePicker with plus, minus and OK buttons, each change
 * refreshing the label. OK sends the offset back under the same key with RESULT_OK; any other way
 * out leaves RESULT_CANCELED.
 */
package com.telreno.atimer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

public class TimezonePickDlg extends Activity
                             implements View.OnClickListener,
                                        TimePicker.OnTimeChangedListener {
  
  private int    hour;
  private int    minute;
  /**
   * Size of the incoming offset; its sign is kept in isPositive.
   */
  private int    diffInMinutes;
  private boolean isPositive;
  
  private void updateTimeText() {
    String   timeDiffLabel = getResources().
                          getString(R.string.time_diff)
                        + " = ";
    // The minus sign appears only for a nonzero negative offset, so 00:00 never shows as -00:00.
    if(    (isPositive == false)
        && (hour != 0 || minute != 0))
      timeDiffLabel += "-";
    TextView textView = (TextView) this.findViewById(R.id.pickTimeText);
    String   text     = String.format("%s%02d:%02d",
                                      timeDiffLabel, hour, minute);
    if(textView != null)
      textView.setText(text);
  }
  
  @Override
  public void onClick(View v) {
    switch( v.getId() ) {
      case R.id.pickTimePlus:
        isPositive = true;
        updateTimeText();
        break;
      case R.id.pickTimeMinus:
        isPositive = false;
        updateTimeText();
        break;
      case R.id.pickTimeOk:
        {
          // Rebuilds the minutes from the picker fields; 01:30 with minus selected gives -90.
          int outputTime = hour * 60 + minute;
          if(isPositive == false)
            outputTime *= -1;
          Intent output = new Intent();
          output.putExtra("com.telreno.atimer.diffinmin", outputTime);
          setResult(RESULT_OK, output);
          finish();
        }
        break;
      default:
        break;
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState); 
    // Set first so that finishing early, or leaving by the back key, reports a cancel.
    setResult(RESULT_CANCELED);
    setContentView(R.layout.tzonepick);
    isPositive = true;
    diffInMinutes = getIntent().
                    getIntExtra("com.telreno.atimer.diffinmin", 0);
    // An extra of -90 leaves isPositive false, hour 1 and minute 30.
    if(diffInMinutes < 0) {
      isPositive = false;
      diffInMinutes *= -1;
    }
    
    minute      = diffInMinutes % 60;
    hour        = diffInMinutes / 60;
    TimePicker timepick =
                    (TimePicker) this.findViewById(R.id.widget_t_picker);
    if(timepick == null)
      finish();
    timepick.setCurrentHour(hour);
    timepick.setCurrentMinute(minute);
    // In 24-hour mode the hour field covers 0 to 23 with no AM/PM.
    timepick.setIs24HourView(true);
    timepick.setOnTimeChangedListener(this);
    Button minusButton = (Button) this.findViewById(R.id.pickTimeMinus);
    Button plusButton = (Button) this.findViewById(R.id.pickTimePlus);
    Button okButton = (Button) this.findViewById(R.id.pickTimeOk); 
    if(   minusButton == null || plusButton == null || okButton == null)
      finish();
    minusButton.setOnClickListener(this);
    plusButton.setOnClickListener(this);
    okButton.setOnClickListener(this);
    updateTimeText();
  }
  
  @Override
  public void onTimeChanged(TimePicker view, int hourOfDay, int minutes) {
    this.hour    = hourOfDay;
    this.minute  = minutes;
    updateTimeText();
  }
  
}
