/*
 * Keeps an editable list of named time zones in default shared preferences and returns the tapped
 * entry to the caller. The bare key "RBSimpleListSavedCnt_" holds the entry count, that prefix
 * plus an index holds each display name, and "RBSimpleListSavedTags_" plus an index holds the zone
 * ID. displayNames and zoneIds mirror those keys in memory with matching indexes. A long press
 * opens NameEditDialog, whose callback onValuePicked edits, appends or deletes entries; appending
 * also launches TZList, whose result fills in the new entry's zone ID in onActivityResult.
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

public class TZListSimple extends ListActivity 
  			implements AdapterView.OnItemLongClickListener,
  						ValuePickListener {

	/**
	 * Members --------------------------------------------------//
	 */
	private ArrayList<String> displayNames	= null;
	/**
	 * Parallel to displayNames: position i in both lists describes the same entry, and after
	 * onCreate count equals both sizes.
	 */
	private ArrayList<String> zoneIds	= null;
	/**
	 * Wraps displayNames directly, so list changes show once notifyDataSetChanged is called.
	 */
	private ArrayAdapter<String> adapter = null;
	private int count			= 0;

	/**
	 * Activity comand listener --------( interface ValuePickListener )-----------//
	 */
	@Override
	public final void onValuePicked(final int action, 
											final int index,
											final String data) {

		Context context		= getBaseContext();
		SharedPreferences rbSimpleList	=
				PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor		= rbSimpleList.edit();
		
		switch (action)
		{
			case 1:
			{
				// Action 1 renames the entry at index in storage and in the list; its zone ID is
				// unchanged.
				editor.putString(	"RBSimpleListSavedCnt_" +
							String.valueOf(index), data);
				displayNames.set(index, data);
				break;
			}
			case 3:
			{
				// Deletion is refused when only one entry is left, so the list never becomes
				// empty. Later entries move down one slot: with count 4 and index 1, slots 1 and 2
				// receive the old 2 and 3 and count drops to 3. The old last slot's keys stay
				// stored but lie past count and are never loaded.
				if (count > 1)
				{
					for (int i = index; i < count - 1; i++)
					{
						editor.putString(	"RBSimpleListSavedCnt_" +
												String.valueOf(i), 
												displayNames.get(i + 1));
						editor.putString(	"RBSimpleListSavedTags_" +
												String.valueOf(i), 
												zoneIds.get(i + 1));
					}
					count	-= 1;
					editor.putInt(		"RBSimpleListSavedCnt_",
												count);
					displayNames.remove(index);
					zoneIds.remove(index);
				}
				break;
			}
			case 2:
			{
				// Action 2 appends data as a new name with Etc/GMT as placeholder zone, then asks
				// TZList for the real zone. onActivityResult writes that zone to slot count - 1,
				// which is this new entry as long as nothing else is appended first.
				editor.putString(	"RBSimpleListSavedCnt_" +
										String.valueOf(count), data);
				count	+= 1;
				editor.putInt(		"RBSimpleListSavedCnt_",
												count);
				editor.putString(	"RBSimpleListSavedTags_" +
												String.valueOf(count - 1), 
												"Etc/GMT");
				Intent intent	= new Intent(getApplicationContext(), TZList.class);
				startActivityForResult(intent, RBConstants.INTENT_ID_FOR_TZONE_DET);
				displayNames.add(data);	
				zoneIds.add("Etc/GMT");	
				break;
			}
		}
		// One commit covers whichever action ran; the adapter refresh then redraws from
		// displayNames.
		editor.commit();
		adapter.notifyDataSetChanged();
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
				new NameEditDialog(TZListSimple.this, itemText, position, this, (byte) 0);
		custSelectDlg.show();
		return true;
	}

	/**
	 * Called when got time zone name result -----------------------------//
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode == RESULT_OK && 
				requestCode == RBConstants.INTENT_ID_FOR_TZONE_DET) {
			// An empty or missing ID falls back to GMT. Only the zone ID changes, so the displayed
			// names need no refresh.
			String tzId			= data.getStringExtra("com.telreno.atimer.dsptxt");
			if (null == tzId || 0 == tzId.length())
			{
				tzId			= "GMT";
			}
			zoneIds.set(count - 1, tzId);
			SharedPreferences.Editor editor	=
					PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
			editor.putString(	"RBSimpleListSavedTags_" +
									String.valueOf(count - 1), tzId);
			editor.commit();
		}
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
		SharedPreferences rbSimpleList	=
				PreferenceManager.getDefaultSharedPreferences(context);
		// -1 means no count was ever saved; both -1 and 0 lead to the default list below.
		count					= rbSimpleList.getInt(
									"RBSimpleListSavedCnt_", 
									-1);
		displayNames			= new ArrayList<String>();
		zoneIds					= new ArrayList<String>();
		// If there is no list saved - lets create some default one -----//
		if (0 >= count)
		{
			SharedPreferences.Editor editor		= rbSimpleList.edit();
			// The resource array must hold at least 26 names, matched by index to the 26 zone IDs
			// added next.
			String[] list		= getResources().getStringArray(R.array.at_tz);

			zoneIds.add("US/Pacific");
			zoneIds.add("US/Mountain");
			zoneIds.add("US/Central");
			zoneIds.add("US/Eastern");
			zoneIds.add("Europe/Lisbon");
			zoneIds.add("Europe/Paris");
			zoneIds.add("Europe/Riga");
			zoneIds.add("Europe/Kiev");
			zoneIds.add("Asia/Riyadh");
			zoneIds.add("Asia/Dubai");
			zoneIds.add("Etc/GMT-3");
			zoneIds.add("Etc/GMT-4");
			zoneIds.add("Etc/GMT-5");
			zoneIds.add("Etc/GMT-6");
			zoneIds.add("Etc/GMT-7");
			zoneIds.add("Etc/GMT-8");
			zoneIds.add("Etc/GMT-9");
			zoneIds.add("Etc/GMT-10");
			zoneIds.add("Etc/GMT-11");
			zoneIds.add("Etc/GMT-12");
			zoneIds.add("Asia/Calcutta");
			zoneIds.add("Asia/Shanghai");
			zoneIds.add("Asia/Tokyo");
			zoneIds.add("Asia/Singapore");
			zoneIds.add("Australia/Sydney");
			zoneIds.add("America/Argentina/Buenos_Aires");

			for (int i = 0; i < 26; i++)
			{
				editor.putString(	"RBSimpleListSavedCnt_" +
										String.valueOf(i), 
										list[i]);
				
				editor.putString(	"RBSimpleListSavedTags_" +
										String.valueOf(i), 
										zoneIds.get(i));
				displayNames.add(list[i]);
			}
			editor.putInt(		"RBSimpleListSavedCnt_", 26);
			count				= 26;
			editor.commit();
		}
		else
		{
			for (int i = 0; i < count; i++)
			{
				// Missing keys fall back to "- GMT -" for the name and Etc/GMT for the zone.
				displayNames.add(
						rbSimpleList.getString(
								"RBSimpleListSavedCnt_" +
										String.valueOf(i), 
										"- GMT -"));
				
				zoneIds.add(
						rbSimpleList.getString(
								"RBSimpleListSavedTags_" +
										String.valueOf(i), 
										"Etc/GMT"));
			}
		}
		// --------------------------------------------------//
	    adapter					=
			    new ArrayAdapter<String>(
			            this, 
			            android.R.layout.simple_list_item_1,
			            displayNames
			    );
		setListAdapter(adapter);
		getListView().setOnItemLongClickListener(this);
	}

	/**
	 * Invoked when user clicks date name --------------------------------//
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Returns both the display name and the zone ID; TZList returns only an ID under the same
		// dsptxt key.
		String tzName				= zoneIds.get(position);
		String displayName			= displayNames.get(position); 
		Intent intent				= new Intent();
		intent.putExtra("com.telreno.atimer.dsptxt",
								displayName);
		intent.putExtra("com.telreno.atimer.seltz",
								tzName);
		setResult(RESULT_OK, intent);
		finish();
	}
}
