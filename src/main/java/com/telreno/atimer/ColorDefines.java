/*
 * Manages named colour schemes stored in the default shared preferences and lets the user pick
 * one, returning its colours. Each scheme lives under three indexed keys (name, background and
 * text colour), and a separate key holds the scheme count. The schemes are mirrored in three
 * parallel lists so that one index means one scheme everywhere. A long press opens a name dialog
 * whose callback, onValuePicked, renames, adds or deletes a scheme. Adding also opens two colour
 * pickers, and their results arrive in onColorPicked, which writes them to the last index. Tapping
 * a row returns that scheme's background and text colours and finishes.
 */
package com.telreno.atimer;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ColorDefines extends ListActivity implements AdapterView.OnItemLongClickListener,
ColorPickListener, ValuePickListener  {

	/**
	 * Parallel to textColors and backColors. This list is also the adapter's data, so edits to it
	 * appear once the adapter is notified.
	 */
	private ArrayList<String> colorNames;
	private ArrayList<Integer> textColors;
	private ArrayList<Integer> backColors;
	
	private ArrayAdapter<String> adapter;
	
	/**
	 * Number of stored schemes, kept equal to the list sizes; reading -1 from preferences means
	 * nothing has been stored yet.
	 */
	private int colorCount = 0;
	/**
	 * Start as the colours passed in by the caller, seed the colour pickers, and change when a
	 * picker returns.
	 */
	private int textColor;
	private int backColor;
	
	@Override
	public final void onValuePicked(int action, int index, String value) {
		SharedPreferences dispValuesPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// All edits in this method are batched on one editor and committed together after the
		// switch.
		SharedPreferences.Editor prefsEditor = dispValuesPrefs.edit();
		int i;
		
		switch(action) {
			// Action 1 renames, 2 adds, 3 deletes; index is the scheme index for 1 and 3.
			case 1:
			
				// Change color scheme  name
				prefsEditor.putString("RBColorNameSavedPre_" + String.valueOf(index), value);
				colorNames.set(index, value);
				
				break;
			case 2:
			
				// Add color scheme
				prefsEditor.putString("RBColorNameSavedPre_" + String.valueOf(colorCount), value);
				// The stored count is written as colorCount + 1 ahead of the increment below, so
				// storage and memory both end one higher.
				prefsEditor.putInt("RBColorDchemesSavedCnt_", colorCount + 1);			
				
				prefsEditor.putInt("RBColorBackSavedPre_" + String.valueOf(colorCount), Color.WHITE);
				prefsEditor.putInt("RBColorTextSavedPre_" + String.valueOf(colorCount), Color.BLACK);
							
				colorNames.add(value);
				textColors.add(Color.BLACK);
				backColors.add(Color.WHITE);
			
				colorCount++; 
						
				// Editors for colors
				ColorPickerDialog colorPickDlg;
				// Both pickers report to onColorPicked, which writes to index colorCount - 1; this
				// targets the new scheme only because colorCount was already incremented.
				colorPickDlg = new ColorPickerDialog(this, this, "RBWBckgndColor", textColor, backColor, Color.WHITE);
				colorPickDlg.show();
				colorPickDlg = new ColorPickerDialog(this, this, "RBWTextColor", textColor, backColor, Color.BLACK);
				colorPickDlg.show();
				
				break;
			case 3:
				// Delete color scheme
				if(colorCount > 1) {
					// Shifts later entries down one slot, e.g. count 5, index 1: slots 2..4 move to
					// 1..3 and count becomes 4; slot 4's keys stay stored but are no longer read.
					for(i=index;i<colorCount-1; i++) {
						prefsEditor.putInt("RBColorBackSavedPre_" + String.valueOf(i),
								backColors.get(i+1));
						prefsEditor.putInt("RBColorTextSavedPre_" + String.valueOf(i),
								textColors.get(i+1));						
						prefsEditor.putString("RBColorNameSavedPre_" + String.valueOf(i), 
								colorNames.get(i+1));
					}
					
					// With count 5 and index 1 as in the example above, this gives 4, and the list
					// removals below leave four entries to match.
					colorCount --;
					
					// Write to file
					prefsEditor.putInt("RBColorDchemesSavedCnt_", colorCount);
					
					// Remove it
					colorNames.remove(index);
					textColors.remove(index);
					backColors.remove(index);
				}
				break;				
			// An unknown action still reaches the commit and refresh below, with nothing changed.
			default:
				break;
		}
		
		// Persist the changes
		prefsEditor.commit();
		
		// Update presentation
		this.adapter.notifyDataSetChanged();
	}
	
	@Override
	public final void onColorPicked(String prefsname, int color) {
		// Set only when prefsname matches one of the two picker names; otherwise nothing is
		// written.
		boolean changed = false;
		SharedPreferences dispValuesPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor prefsEditor = dispValuesPrefs.edit();
		
		// Check which   
		if(prefsname.contentEquals("RBWBckgndColor")) {
			// Background
			prefsEditor.putInt("RBColorBackSavedPre_" + String.valueOf(this.colorCount-1), color);

			// Update
			this.backColor = color;
			// Always the last slot, so this assumes the scheme being coloured is the one just
			// appended by the add action.
			this.backColors.set(this.colorCount-1, color);
			changed = true;
		}
		
		// The two names differ, so at most one of these branches runs per call.
		if(prefsname.contentEquals("RBWTextColor")) {
			// Text
			prefsEditor.putInt("RBColorTextSavedPre_" + String.valueOf(this.colorCount-1), color);
			
			// Update
			this.textColor = color;
			this.textColors.set(this.colorCount-1, color);
			changed = true;
		}
		
		// Write to file if changed anything
		if(changed) {
			prefsEditor.commit();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Remains the result unless a row is tapped in onListItemClick.
		this.setResult(RESULT_CANCELED);
		
		// Settings
		SharedPreferences dispValuesPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		// Load color amount
		this.colorCount = dispValuesPrefs.getInt("RBColorDchemesSavedCnt_", -1);
		
		// Get the default settings
		this.textColor = this.getIntent().getIntExtra("com.telreno.atimer.colortext", Color.BLACK);
		// Missing extras fall back to black text on white.
		this.backColor = this.getIntent().getIntExtra("com.telreno.atimer.colorbckgnd", Color.WHITE);
		
		// Color scheme lists
		this.colorNames = new ArrayList<String>();
		this.textColors = new ArrayList<Integer>();
		this.backColors = new ArrayList<Integer>();
		
		// On first run, five default schemes are written to both storage and the lists in index
		// order 0..4.
		if(this.colorCount == -1) {
			SharedPreferences.Editor prefsEditor = dispValuesPrefs.edit();
			
			prefsEditor.putInt("RBColorBackSavedPre_" + String.valueOf(0), Color.BLACK);
			this.backColors.add(Color.BLACK);
			prefsEditor.putInt("RBColorTextSavedPre_" + String.valueOf(0), Color.LTGRAY);
			this.textColors.add(Color.LTGRAY);
			prefsEditor.putString("RBColorNameSavedPre_" + String.valueOf(0), "Black pearl");
			this.colorNames.add("Black pearl");
			
			prefsEditor.putInt("RBColorBackSavedPre_" + String.valueOf(1), Color.rgb(171, 211, 242));
			this.backColors.add(Color.rgb(171, 211, 242));
			prefsEditor.putInt("RBColorTextSavedPre_" + String.valueOf(1), Color.WHITE);
			this.textColors.add(Color.WHITE);
			prefsEditor.putString("RBColorNameSavedPre_" + String.valueOf(1), "Clear sky");
			this.colorNames.add("Clear sky");
			
			prefsEditor.putInt("RBColorBackSavedPre_" + String.valueOf(2), Color.WHITE);
			this.backColors.add(Color.WHITE);
			prefsEditor.putInt("RBColorTextSavedPre_" + String.valueOf(2), Color.BLACK);
			this.textColors.add(Color.BLACK);
			prefsEditor.putString("RBColorNameSavedPre_" + String.valueOf(2), "Simplicity");
			this.colorNames.add("Simplicity");

			prefsEditor.putInt("RBColorBackSavedPre_" + String.valueOf(3), Color.rgb(194, 0, 4));
			this.backColors.add(Color.rgb(194, 0, 4));
			prefsEditor.putInt("RBColorTextSavedPre_" + String.valueOf(3), Color.rgb(246, 237, 136));
			this.textColors.add(Color.rgb(246, 237, 136));
			prefsEditor.putString("RBColorNameSavedPre_" + String.valueOf(3), "Hot red");
			this.colorNames.add("Hot red");
			
			prefsEditor.putInt("RBColorBackSavedPre_" + String.valueOf(4), Color.rgb(235, 225, 117));
			this.backColors.add(Color.rgb(235, 225, 117));
			prefsEditor.putInt("RBColorTextSavedPre_" + String.valueOf(4), Color.BLACK);
			this.textColors.add(Color.BLACK);
			prefsEditor.putString("RBColorNameSavedPre_" + String.valueOf(4), "Sticky notes");
			this.colorNames.add("Sticky notes");
			
			prefsEditor.putInt("RBColorDchemesSavedCnt_", 5);
			
			prefsEditor.commit();
			
			// Keep the in-memory count in line with the stored defaults
			this.colorCount = 5;
			
		} else {
			// Keys missing for an index fall back to a white background, black text and the name
			// "-".
			for(int i=0;i<this.colorCount;i++) {
				this.backColors.add(
						dispValuesPrefs.getInt("RBColorBackSavedPre_" + String.valueOf(i), Color.WHITE));
				this.textColors.add(
						dispValuesPrefs.getInt("RBColorTextSavedPre_" + String.valueOf(i), Color.BLACK));
				this.colorNames.add(
						dispValuesPrefs.getString("RBColorNameSavedPre_" + String.valueOf(i), "-"));
			}
			
		}

		
		// Set up the ListView
        this.adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, this.colorNames);
        this.setListAdapter(this.adapter);
        this.getListView().setOnItemLongClickListener(this);
        
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		// The row position is passed on as the scheme index that the dialog's rename and delete
		// actions act upon.
		String  name = this.getListAdapter().getItem(position).toString();
		
		NameEditDialog ned = new NameEditDialog(this, name, position, this, (byte) 0);
		ned.show();
		
		// Returning true consumes the long press, so onListItemClick is not also triggered for it.
		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The row position indexes the parallel colour lists directly, because the rows follow
		// colorNames order.
		int backCol = this.backColors.get(position);
		int textCol = this.textColors.get(position);
			
        Intent returnIntent = new Intent();
        returnIntent.putExtra("com.telreno.atimer.colorbckgnd", backCol);
        returnIntent.putExtra("com.telreno.atimer.colortext", textCol);
        
        setResult(RESULT_OK,returnIntent);     
        finish();
	}
}
