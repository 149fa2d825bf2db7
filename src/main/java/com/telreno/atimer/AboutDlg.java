/*
 * Shows the about screen from its layout and always reports a cancelled result, since it returns
 * nothing to its caller.
 */
package com.telreno.atimer;

import android.app.Activity;
import android.os.Bundle;

public class AboutDlg extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setResult(RESULT_CANCELED);
		this.setContentView(R.layout.aboutdlg);
	}    
}
