/*
 * Shows the help layout on a plain screen and reports RESULT_CANCELED to any caller waiting for a
 * result.
 */
package com.telreno.atimer;

import android.app.Activity;
import android.os.Bundle;

public class HelpDlg  extends Activity {
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        setContentView(R.layout.helplay);
    }
    
}
