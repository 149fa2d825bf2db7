/*
 * Keeps an editable list of text templates in default shared preferences and returns the tapped
 * one to the caller under the dsptxt extra. The bare key "RBTemplatesavedCnt_" holds the count,
 * and that prefix plus an index holds each template. templates mirrors the stored entries in
 * memory and backs the adapter. A long press opens NameEditDialog, whose callback onValuePicked
 * renames, appends or deletes entries before one commit and a list refresh.
 */
package com.telreno.atimer;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class TemplList extends ListActivity 
						implements AdapterView.OnItemLongClickListener,
								   ValuePickListener {

	private ArrayList<String> templates			= null;
	private ArrayAdapter<String> adapter		= null;
	/**
	 * Number of stored templates; each branch of onValuePicked keeps it equal to templates.size().
	 */
	private int count							= 0;

	/**
	 * Activity comand listener --------( interface ValuePickListener )-----------//
	 */
	@Override
	public final void onValuePicked(final int action, 
			final int index,
			final String data) {

		Context context							= getBaseContext();
		SharedPreferences rbRepeatableTemplates	=
				PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor			= rbRepeatableTemplates.edit();

		switch (action)
		{
			case 1:
			{
				// Action 1 overwrites the template at index both in storage and in the list.
				editor.putString(	"RBTemplatesavedCnt_" +
						String.valueOf(index), data);
				templates.set(index, data);
				break;
			}
			case 3:
			{
				// Deletion needs at least two entries, so one always remains. Later entries shift
				// down one slot, and the last slot's key stays stored beyond count, where onCreate
				// never reads it.
				if (count > 1)
				{
					for (int i = index; i < count - 1; i++)
					{
						editor.putString("RBTemplatesavedCnt_" +
								String.valueOf(i), 
								templates.get(i + 1));
					}
					count	-= 1;
					editor.putInt(		"RBTemplatesavedCnt_",
							count);
					templates.remove(index);
				}
				break;
			}
			case 2:
			{
				// Appends at slot count, the first index past the current entries, before count
				// grows.
				editor.putString("RBTemplatesavedCnt_" +
						String.valueOf(count), data);
				count	+= 1;
				editor.putInt(		"RBTemplatesavedCnt_",
						count);
				templates.add(data);	
				break;
			}
		}
		editor.commit();
		adapter.notifyDataSetChanged();
	}


	/**
	 * Invoked by OS when activity is created ------------------------//
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		Context context			= getBaseContext();
		// ----------------------------------------------------------//
		SharedPreferences rbRepeatableNotes	=
				PreferenceManager.getDefaultSharedPreferences(context);
		count					= rbRepeatableNotes.getInt(
						"RBTemplatesavedCnt_", 
						-1);
		templates				= new ArrayList<String>();
		// If there is no templates saved - lets create some default one -----//
		if (-1 == count)
		{
			// Defaults are written only when no count was ever saved (-1), so a stored count of 0
			// loads an empty list. Every entry of the resource array is copied, and i ends equal
			// to their number.
			String[] list		= getResources().getStringArray(R.array.at_templates);
			SharedPreferences.Editor editor		= rbRepeatableNotes.edit();
			int i;

			for (i = 0; i < list.length; i++)
			{
				editor.putString("RBTemplatesavedCnt_" +
						String.valueOf(i), 
						list[i]);

				templates.add(list[i]);
			}
			editor.putInt("RBTemplatesavedCnt_", i);
			count				= i;
			editor.commit();
		}
		else
		{
			for (int i = 0; i < count; i++)
			{
				// Missing template keys come back as "-".
				templates.add(
						rbRepeatableNotes.getString(
								"RBTemplatesavedCnt_" +
								String.valueOf(i), "-"));
			}
		}
		// --------------------------------------------------//
		adapter					=
				new ArrayAdapter<String>(
						this, 
						android.R.layout.simple_list_item_1,
						templates
						);
		setListAdapter(adapter);
		// Long press edits an entry, while a plain tap, handled by onListItemClick, returns it.
		getListView().setOnItemLongClickListener(this);
	}

	/**
	 * In case, if item long click - starts to edit item ---------------//
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		String itemText		= getListAdapter().getItem(position).toString();
		NameEditDialog custSelectDlg	= 
				new NameEditDialog(TemplList.this, itemText, position, this, (byte) 0);
		custSelectDlg.show();
		return true;
	}

	/**
	 * User made akciju_----------------------------------------------//
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The tapped text goes back as the result; the RESULT_CANCELED set in onCreate stays when
		// the user leaves without a tap.
		String selectedText	= getListAdapter().getItem(position).toString();
		Intent resultData	= new Intent();
		resultData.putExtra("com.telreno.atimer.dsptxt", selectedText);
		setResult(RESULT_OK, resultData);
		finish();
	}

}
