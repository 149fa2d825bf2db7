/*
 * Activity that only shows the widget layout as its screen.
 */
package com.telreno.atimer;

import android.app.Activity;
import android.os.Bundle;

public class WidgetestActivity extends Activity {
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wdg);
  }
  
}
