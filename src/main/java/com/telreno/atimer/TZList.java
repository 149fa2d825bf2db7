/*
 * Presents the runtime's time zone IDs in a plain list and hands the tapped one back to the caller
 * as the activity result.
 */
package com.telreno.atimer;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.TimeZone;

/**
 * Lists every time zone ID known to the runtime. The chosen ID is returned under
 * "com.telreno.atimer.dsptxt".
 */
public class TZList extends ListActivity {

	/**
	 * Activity created by OS_-----------------------------------------//
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything is picked, so pressing back reports RESULT_CANCELED with no data;
		// the tap handler replaces it.
		setResult(RESULT_CANCELED);
		String[] timeZones		= TimeZone.getAvailableIDs();
		ArrayAdapter<String> adapter =
			    new ArrayAdapter<String>(
			            this, 
			            android.R.layout.simple_list_item_1,
			            timeZones
			    );
		setListAdapter(adapter);
	}
	/**
	 * User made akciju_----------------------------------------------//
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter holds the ID strings themselves, so the tapped item is the zone ID.
		String selectedTz	= getListAdapter().getItem(position).toString();
		Intent resultData	= new Intent();
		resultData.putExtra("com.telreno.atimer.dsptxt", 
							selectedTz);
		setResult(RESULT_OK, resultData);
		finish();
	}
}
