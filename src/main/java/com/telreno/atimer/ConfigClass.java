/*
 * Configuration screen for one home-screen widget. It reads the widget id from the launch intent,
 * fills three list preferences (time mode, text source, text size) in code, and opens a picker
 * screen for most choices. Picker results return through onActivityResult, which keeps them in
 * fields and in unsuffixed staging preference keys. The Save menu item copies fields and staged
 * values into keys suffixed with the widget id, commits them, refreshes the widgets, starts
 * SimpleClockService and returns RESULT_OK. A picker must therefore complete before Save for its
 * values to reach the widget.
 */
package com.telreno.atimer;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Data;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Acts as its own listener for preference changes, preference clicks and color picks, so each
 * callback tells its sources apart by preference key or by color name.
 */
public class ConfigClass extends PreferenceActivity implements 
    OnPreferenceChangeListener, 
    OnPreferenceClickListener,
    ColorPickListener 
{

    /**
     * Stays INVALID_APPWIDGET_ID when the launch intent has no extras; Save puts it in the result
     * intent so the host knows which widget was configured.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Suffix for every per-widget preference key, for example "DisplTextPref_" plus the id; it
     * stays "1" when the launch intent has no extras.
     */
    private String widgetIdString = "1";
    private int textColor;
    private int backgroundColor;
    /**
     * Minute offset from the manual time-difference picker; Save stores it only when widgetType is
     * WIDGET_TYPE_FINE_TUNE.
     */
    private int timezoneDiffInMinutes = 0;
    /**
     * This field and the next three belong to the picker started with request code 20: onCreate
     * loads them from unsuffixed keys, they are passed back into that picker, and Save stores them
     * per widget when widgetType is 4.
     */
    private int diffInMinutes = 60;
    private int daysDiff = 0;
    /**
     * List value from 1 to 3, not a point size; Save converts it, and onCreate turns it into a
     * list index.
     */
    private int textSize = 2;
    /**
     * Zone id from either timezone picker, with "GMT" as the fallback; Save stores it only for
     * WIDGET_TYPE_TIMEZONE_BASED.
     */
    private String timezoneId = "GMT";
    /**
     * Becomes true once the user picks a contact or a template or edits the display text; while it
     * is false, timezone pickers may replace the display text with their own label.
     */
    private boolean displayTextChanged = false;
    private boolean periodical = false;
    private boolean countdown = true;
    /**
     * Chooses which type-specific settings Save writes; picker results and list value "4" change
     * it.
     */
    private int widgetType = RBConstants.WIDGET_TYPE_SIMPLE_COUNTER;
       
    /**
     * Labels and values built in onCreate; the values are the strings "1", "2" and so on that
     * onPreferenceChange parses back into ints.
     */
    private String []textModeNames;

    private String []textModeValues;
    private String []textSizeNames;
    private String []textSizeValues;
    private String []timezoneModeNames;
    private String []timezoneModeValues;
    
    /**
     * Shows the given text in the display-text edit box; callers also put the same text into their
     * own editor, and a missing preference is skipped.
     */
    private void setDisplayText(String previewText) {
        EditTextPreference etPreference = (EditTextPreference) findPreference(getResources().getString(R.string.cfg_lyt_key_displ_text));
        if (etPreference != null) {
            etPreference.setText(previewText);
        }
        
    }
    
    /**
     * The empty body keeps the back key from closing the screen, so Save in the menu is how this
     * screen finishes itself.
     */
    @Override
    public void onBackPressed() {
        
    }
    
    /**
     * name is the tag that onPreferenceClick passes to ColorPickerDialog. Colors are kept only in
     * fields until Save writes them.
     */
    @Override
    public final void onColorPicked(final String name, final int colorPick) {
        if (name.contentEquals("RBWBckgndColor")) {
            backgroundColor = colorPick;
        }
        if (name.contentEquals("RBWTextColor")) {
            textColor = colorPick;
        }
    }    
    
    /**
     * Dispatches picker results by request code. Only RESULT_OK is handled, so a cancelled picker
     * leaves fields and preferences unchanged. Every case writes into one editor, which is
     * committed once at the end.
     */
    @Override
    protected void onActivityResult(final int requestCode, 
            final int resultCode, final Intent data) {
        Uri contactData;
        String name;
        Cursor cursor;
        int columnIndex;
        SharedPreferences app_preferences;
        SharedPreferences.Editor editor;
        
        if (resultCode == RESULT_OK) {
            
            app_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            editor = app_preferences.edit();
            
            switch (requestCode) {
                case RBConstants.INTENT_ID_FOR_CONTACTS:
                    contactData = data.getData();
                    // Queries the picked contact URI. Only the first row is read, and a missing
                    // DISPLAY_NAME column (index -1) leaves the display text unchanged.
                    cursor =  managedQuery(contactData, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        columnIndex = cursor.getColumnIndex(Data.DISPLAY_NAME);
                        if (columnIndex >= 0) {
                            name = cursor.getString(columnIndex);
                            editor.putString(
                                         getResources().getString(
                                                 R.string.cfg_lyt_key_displ_text), 
                                                   name );
                            setDisplayText(name);
                            
                            displayTextChanged = true;
                        }
                    }
                    break;
                // Result of ColorDefines, which onPreferenceClick starts with request code 2.
                // Missing extras give white text on black. The colors go to this widget's keys at
                // once and to the "SavedPre_" keys that seed the next onCreate.
                case 2:
                    textColor = data.getIntExtra("com.telreno.atimer.colortext", Color.WHITE);
                    backgroundColor = data.getIntExtra("com.telreno.atimer.colorbckgnd", Color.BLACK);
                    editor.putInt("DisplBckgndColor_" + widgetIdString, backgroundColor);
                    editor.putInt("DisplTextColor_" + widgetIdString, textColor);
                    editor.putInt("RBColorBackSavedPre_", backgroundColor);
                    editor.putInt("RBColorTextSavedPre_", textColor);
                    break;
                // The simple timezone list returns both a zone id and a suggested label; an absent
                // or empty id falls back to "GMT".
                case RBConstants.INTENT_ID_FOR_TZONE_SIMPLE:
                    widgetType = RBConstants.WIDGET_TYPE_TIMEZONE_BASED;
                    
                    timezoneId = data.getStringExtra("com.telreno.atimer.seltz");
                    if ((timezoneId == null) || (timezoneId.length() == 0)) {
                        timezoneId = "GMT";
                    }
                    
                    // The suggested label replaces the display text only if the user has not
                    // chosen a text yet; an absent or empty label becomes "Text".
                    if (!displayTextChanged) { 
                        name = data.getStringExtra("com.telreno.atimer.dsptxt");
                        if ((name == null) || (name.length() == 0)) {
                            name = "Text";
                        }
                        editor.putString(getResources().getString(
                                R.string.cfg_lyt_key_displ_text), name);
                        setDisplayText(name);
                    }
                    
                    break;
                // A template always overwrites the display text and marks it as chosen, so later
                // timezone picks keep it.
                case RBConstants.INTENT_ID_FOR_TEMPLATES:
                    name = data.getStringExtra("com.telreno.atimer.dsptxt");
                    if ((name == null) || (name.length() == 0)) {
                        name = "Text";
                    }
                    editor.putString(getResources().getString(
                            R.string.cfg_lyt_key_displ_text), name);
                    setDisplayText(name);
                    
                    displayTextChanged = true;
                    
                    break;
                // The offset defaults to 60 minutes when the extra is absent. Nothing is written
                // to preferences here; Save writes it.
                case RBConstants.INTENT_ID_FOR_MANUAL_ENTRY:
                    widgetType = RBConstants.WIDGET_TYPE_FINE_TUNE;
                    timezoneDiffInMinutes = data.getIntExtra("com.telreno.atimer.diffinmin", 60);
                    break;
                case RBConstants.INTENT_ID_FOR_TZONE_DET: 
                    widgetType = RBConstants.WIDGET_TYPE_TIMEZONE_BASED;
                    
                    // the timezone list returns the selected zone as its display text
                    timezoneId = data.getStringExtra("com.telreno.atimer.dsptxt");
                    if ((timezoneId == null) || (timezoneId.length() == 0)) {
                        timezoneId = "GMT";
                    }
                    
                    if (!displayTextChanged) { 
                        editor.putString(getResources().getString(
                                R.string.cfg_lyt_key_displ_text), timezoneId);
                        setDisplayText(timezoneId);
                    }
                    break;
                // The target time is staged under the unsuffixed "RBTimeToGoTo__" key, together
                // with the calendar flag. Save copies the time to the per-widget key and reads the
                // flag to decide whether to open the calendar editor.
                case RBConstants.INTENT_ID_FOR_COUNTDOWN:
                    widgetType = RBConstants.WIDGET_TYPE_COUNTDOWN;
                    
                    editor.putLong( "RBTimeToGoTo__",  data.getLongExtra("com.telreno.atimer.timediff", 0) );
                    boolean bAdd_to_calendar;
                    bAdd_to_calendar = data.getBooleanExtra("com.telreno.atimer.addclndr", false);
                    editor.putBoolean("TEMP_TEMP_BOOL_CALEND", bAdd_to_calendar);
                    break;
                // Request code 20 comes from list value "6" in onPreferenceChange. The values go
                // to fields for Save and to unsuffixed keys, so the next onCreate and the next
                // launch of this picker start from them.
                case 20: 
                    widgetType = 4;
                    diffInMinutes = data.getIntExtra("com.telreno.atimer.diffinmin", 60);
                    periodical = data.getBooleanExtra("com.telreno.atimer.periodical", false);
                    daysDiff = data.getIntExtra("com.telreno.atimer.daysdiff", 0);
                    countdown = data.getBooleanExtra("com.telreno.atimer.countdown", true);

                    
                    editor.putBoolean("RBTimeExact__", periodical);
                    editor.putBoolean("RBPerTimeCountdown__", countdown);
                    editor.putInt("RBTimeDoffInMin_", diffInMinutes);
                    editor.putInt("RBTimeDiifInDays__", daysDiff);
                    
                    break;
                default:
                    break;
            }
            
            
            // A single commit covers whichever case ran; an unknown request code commits an empty
            // editor.
            editor.commit();
        }
    }
    
/**
 * Loads the layout from R.xml.config, then seeds the display text, reloads staged settings and
 * colors, writes default labels on the first run, and fills the three list preferences.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
        
    SharedPreferences app_preferences;
    SharedPreferences.Editor editor;
    EditTextPreference etPreference;
    Preference preference;
    Bundle extras;
    ListPreference listPref;
    String preview_text;

    addPreferencesFromResource(R.xml.config);
    
    extras = getIntent().getExtras();
    if (extras != null) {
        // The widget host supplies this id; without it the id stays invalid.
        widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        widgetIdString = String.valueOf(widgetId); 
    }
        
    // Set early so the host sees a cancelled configuration unless Save replaces it with RESULT_OK.
    setResult(RESULT_CANCELED);
    
    app_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    editor = app_preferences.edit();
    
    // The display text restarts from the standard-text preference, or from the app name if that
    // key is unset, not from the text used last time.
    preview_text = app_preferences.getString( getResources().getString(R.string.cfg_2_key_txt_std), 
        getResources().getString(R.string.app_name));
    
    editor.putString( getResources().getString(R.string.cfg_lyt_key_displ_text), preview_text );
    
    etPreference = (EditTextPreference) findPreference(getResources().getString(R.string.cfg_lyt_key_displ_text));
    if (etPreference == null) {
        finish();
    }  
    etPreference.setText(preview_text);
    etPreference.setOnPreferenceChangeListener(this);
    
    
    // Staged values from earlier runs; the keys carry no widget id, so they are shared by all
    // widgets.
    periodical = app_preferences.getBoolean("RBTimeExact__", false);
    countdown = app_preferences.getBoolean("RBPerTimeCountdown__", true);
    diffInMinutes = app_preferences.getInt("RBTimeDoffInMin_", 60);
    daysDiff = app_preferences.getInt("RBTimeDiifInDays__", 0);
    
    // These defaults give black text on white, the reverse of the ColorDefines fallbacks in
    // onActivityResult.
    textColor = app_preferences.getInt("RBColorTextSavedPre_", Color.BLACK);
    backgroundColor = app_preferences.getInt("RBColorBackSavedPre_", Color.WHITE);
    textSize = app_preferences.getInt("RBCurrTxtSize", 2);
    
    // first run
    if (app_preferences.getBoolean("RBConfiguredAlready", false) == false) {
        editor.putBoolean("RBConfiguredAlready", true);
    
        // set this only first time. Then user can change it if want!
        editor.putString( getResources().getString(R.string.cfg_2_key_txt_now), 
            getResources().getString(R.string.time_now));   
        editor.putString( getResources().getString(R.string.cfg_2_key_txt_past), 
            getResources().getString(R.string.time_was_ago));
        editor.putString( getResources().getString(R.string.cfg_2_key_txt_future), 
            getResources().getString(R.string.time_will_be));
        editor.putString( getResources().getString(R.string.cfg_2_key_txt_event), 
            getResources().getString(R.string.str_arttim_event));
        editor.putString( getResources().getString(R.string.cfg_2_key_txt_am), 
            getResources().getString(R.string.time_am));
        editor.putString( getResources().getString(R.string.cfg_2_key_txt_pm), 
            getResources().getString(R.string.time_pm));
        editor.putString( getResources().getString(R.string.cfg_2_key_txt_std), 
            getResources().getString(R.string.app_name));
        
        // The edit boxes are also set directly, so the default labels appear on screen during this
        // first run.
        etPreference = (EditTextPreference) findPreference(getResources().getString(R.string.cfg_2_key_txt_now));
        if (etPreference == null) {
            finish();
        }
        etPreference.setText( getResources().getString(R.string.time_now) );
        
        etPreference = (EditTextPreference) findPreference(getResources().getString(R.string.cfg_2_key_txt_past));
        if (etPreference == null) {
            finish();
        }
        etPreference.setText( getResources().getString(R.string.time_was_ago) );
    
        etPreference = (EditTextPreference) findPreference(getResources().getString(R.string.cfg_2_key_txt_future));
        if (etPreference == null) {
            finish();
        }
        etPreference.setText( getResources().getString(R.string.time_will_be) );
        
        etPreference = (EditTextPreference) findPreference(getResources().getString(R.string.cfg_2_key_txt_event));
        if (etPreference == null) {
            finish();
        }
        etPreference.setText( getResources().getString(R.string.str_arttim_event) );
        
        etPreference = (EditTextPreference) findPreference(getResources().getString(R.string.cfg_2_key_txt_am));
        if (etPreference == null) {
            finish();
        }
        etPreference.setText( getResources().getString(R.string.time_am) );
        
        etPreference = (EditTextPreference) findPreference(getResources().getString(R.string.cfg_2_key_txt_pm));
        if (etPreference == null) {
            finish();
        }
        etPreference.setText( getResources().getString(R.string.time_pm) );
        
        etPreference = (EditTextPreference) findPreference(getResources().getString(R.string.cfg_2_key_txt_std));
        if (etPreference == null) {
            finish();
        }
        etPreference.setText( getResources().getString(R.string.app_name) );
    }
    
    // One commit stores the display text and, on the first run, the default labels.
    editor.commit();
    
    // Clicks on the three color entries are routed to onPreferenceClick.
    preference = findPreference( getResources().getString(R.string.cfg_lyt_key_bck_color));
    if (preference == null) {
        finish();
    }
    preference.setOnPreferenceClickListener(this);    
    
    preference = findPreference( getResources().getString(R.string.cfg_lyt_key_txt_color));
    if (preference == null) {
        finish();
    }
    preference.setOnPreferenceClickListener(this);
    
    preference = findPreference( getResources().getString(R.string.cfg_lyt_predef_color_key));
    if (preference == null) {
        finish();
    }
    preference.setOnPreferenceClickListener(this);
    
    // Sets the same listener already set on the display text above; the text edit handler in
    // onPreferenceChange sets displayTextChanged.
    preference = findPreference( getResources().getString(R.string.cfg_lyt_key_displ_text));
    if (preference == null) {
        finish();
    }
    preference.setOnPreferenceChangeListener(this);
    
    // list with tz modes
    listPref = (ListPreference) findPreference( getResources().getString(R.string.cfg_lyt_key_lst_time) );
    if (listPref == null) {
        finish();
    }
    
    // Six time modes. onPreferenceChange maps the values 1 to 6 to a picker screen, except 4,
    // which switches to the simple counter directly.
    timezoneModeNames = new String[6];
    timezoneModeValues = new String[6];
    
    timezoneModeNames[0] = getResources().getString(R.string.opt_tz_sim);
    timezoneModeNames[1] = getResources().getString(R.string.opt_tz_det);
    timezoneModeNames[2] = getResources().getString(R.string.opt_tz_man);
    timezoneModeNames[3] = getResources().getString(R.string.opt_tz_cnt);
    timezoneModeNames[4] = getResources().getString(R.string.opt_tz_cdc);
    timezoneModeNames[5] = getResources().getString(R.string.opt_tz_rev);
    
    
    timezoneModeValues[0] = "1";
    timezoneModeValues[1] = "2";
    timezoneModeValues[2] = "3";
    timezoneModeValues[3] = "4";
    timezoneModeValues[4] = "5";
    timezoneModeValues[5] = "6";
    
    listPref.setEntries(timezoneModeNames);
    listPref.setEntryValues(timezoneModeValues);
    listPref.setOnPreferenceChangeListener(this);
    
    // Index 3 is value "4", the simple counter, which matches the default widgetType.
    listPref.setValueIndex(3);
    
    // list with txt options
    listPref = (ListPreference) findPreference( getResources().getString(R.string.cfg_lyt_key_lst_text) );
    if (listPref == null) {
        finish();
    }
    
    textModeNames = new String[2];
    textModeValues = new String[2];
    
    textModeNames[0] = getResources().getString(R.string.opt_tx_cont);
    textModeNames[1] = getResources().getString(R.string.opt_tx_templ);
    
    textModeValues[0] = "1";
    textModeValues[1] = "2";
    
    listPref.setEntries(textModeNames);
    listPref.setEntryValues(textModeValues);
    listPref.setOnPreferenceChangeListener(this);
    
    // Index 0 is value "1", the contact picker.
    listPref.setValueIndex(0);
    
    // list with possible text sizes 
    listPref = (ListPreference) findPreference( getResources().getString(R.string.cfg_lyt_txt_size_key) );
    if (listPref == null) {
        finish();
    }
    
    textSizeNames = new String[3];
    textSizeValues = new String[3];
    
    textSizeNames[0] = getResources().getString(R.string.cnf_txt_size_small);
    textSizeNames[1] = getResources().getString(R.string.cnf_txt_size_med);
    textSizeNames[2] = getResources().getString(R.string.cnf_txt_size_big);
    
    textSizeValues[0] = "1";
    textSizeValues[1] = "2";
    textSizeValues[2] = "3";  
    
    listPref.setEntries(textSizeNames);
    listPref.setEntryValues(textSizeValues);
    listPref.setOnPreferenceChangeListener(this);
    
    // Restores the saved size: textSize 2 gives index 1, the medium label.
    listPref.setValueIndex(textSize - 1);
}

/**
 * Returning true shows the inflated menu.
 */
@Override
public boolean onCreateOptionsMenu(final Menu menu) {
    MenuInflater mInflater;
    mInflater = getMenuInflater();
    mInflater.inflate(R.menu.menu, menu);   
        
    return true;
}


/**
 * Save writes every per-widget setting, refreshes the widgets, starts the service and finishes.
 * Help and About open their screens, and any other item goes to the superclass.
 */
@Override
public boolean onOptionsItemSelected(final MenuItem item) {
    boolean returnableValue;
    Intent resultValue;
    SharedPreferences appPreferences;
    SharedPreferences.Editor editor;
    String preview_text;
    boolean timeFormat;
    boolean dayOfWeek;
    long timeToGo;
    Intent calendarIntent;
    Context contextDest;
        
    boolean bAdd_to_calendar;
    
    
    returnableValue = true;
    
    switch (item.getItemId()) {
        case R.id.save_settings:
            resultValue = new Intent();
                
            resultValue.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, resultValue);
            appPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // onCreate writes this key on every start, so the "Sometext" fallback applies only if
            // that write did not happen.
            preview_text = appPreferences.getString(getResources().getString(R.string.cfg_lyt_key_displ_text), "Sometext" ); 
            
            timeFormat = appPreferences.getBoolean(getResources().getString( R.string.cfg_lyt_key_time_format), false);  
            dayOfWeek = appPreferences.getBoolean( getResources().getString( R.string.cfg_lyt_key_day_week), false ); 
            
 
            editor = appPreferences.edit();
        
          
            
            // Writes only the settings of the active widget type; keys for other types keep their
            // earlier values for this id.
            switch (widgetType) {
                case RBConstants.WIDGET_TYPE_FINE_TUNE:
                    editor.putInt("RBTimeDoffInMin_" + widgetIdString, timezoneDiffInMinutes);
                    break;
                case RBConstants.WIDGET_TYPE_TIMEZONE_BASED:
                    editor.putString("RBSelectedTzone_" + widgetIdString, timezoneId);
                    break;
                case RBConstants.WIDGET_TYPE_COUNTDOWN:
                    // Copies the staged target from the unsuffixed key into this widget's own key.
                    timeToGo = appPreferences.getLong("RBTimeToGoTo__", 0);
                    editor.putLong("RBTimeToGoTo__" + widgetIdString, timeToGo);  
                    
                    bAdd_to_calendar = appPreferences.getBoolean("TEMP_TEMP_BOOL_CALEND", false);
                    if (bAdd_to_calendar) {
                        calendarIntent = new Intent(Intent.ACTION_EDIT);
                        calendarIntent.setType("vnd.android.cursor.item/event");
                        calendarIntent.putExtra("beginTime", timeToGo);
                        // The event lasts one hour: the end is 3600000 ms after the start.
                        calendarIntent.putExtra("endTime", timeToGo + 3600000L);
                        
                        // The title is the event-label preference (or its resource default), then
                        // ": ", then the display text.
                        calendarIntent.putExtra("title", appPreferences.getString(
                                getResources().getString(R.string.cfg_2_key_txt_event), getResources().getString(R.string.str_arttim_event)) + ": " + preview_text);
                               
                           
                        // Opens the calendar event editor before the widget is refreshed; whether
                        // the event is stored is up to the calendar screen.
                        startActivity(calendarIntent);
                    }
                    
                    break;
                case 4:
                    // Fine-tune and this type share the "RBTimeDoffInMin_" per-widget key; the
                    // stored widget type tells them apart.
                    editor.putInt("RBTimeDoffInMin_" + widgetIdString, diffInMinutes);
                    editor.putBoolean("RBTimeExact__" + widgetIdString, periodical);
                    editor.putInt("RBTimeDiifInDays__" + widgetIdString, daysDiff);        
                    editor.putBoolean("RBPerTimeCountdown__" + widgetIdString, countdown);
                    break;
                default:
                    break;
            }

            // text, or template
            editor.putString("DisplTextPref_" + widgetIdString, preview_text);
            // 12 or 24 h
            editor.putBoolean("RBTimeFormat_" + widgetIdString, timeFormat);
            // shall be displayed day of the week
            editor.putBoolean("RBUseDayOfWeek_" + widgetIdString, dayOfWeek);
            // type of curent widget
            editor.putInt("RBTypeOfWdg__" + widgetIdString, widgetType);
            // colors
            editor.putInt("DisplBckgndColor_" + widgetIdString, backgroundColor);
            // Colors come from the fields, which onCreate, ColorDefines or the color dialogs last
            // set.
            editor.putInt("DisplTextColor_" + widgetIdString, textColor);
        
            int val_to_set;
        
            // Converts the list value to a point size: 1 gives 10, 2 gives 14, 3 gives 18, and any
            // other value gives 12.
            switch (textSize) {
                case 3:
                    val_to_set = 18;
                    break;
                case 2:
                    val_to_set = 14;
                    break;
                case 1:
                    val_to_set = 10;
                    break;
                default:
                    val_to_set = 12;
            }
        
            // The widget gets the point size, while the unsuffixed "RBCurrTxtSize" key below keeps
            // the raw list value for the next onCreate.
            editor.putInt("RBCurrTxtSize" + widgetIdString, val_to_set);
        
            // The last colors used become the defaults for the next widget configured.
            editor.putInt("RBColorBackSavedPre_", backgroundColor);
            editor.putInt("RBColorTextSavedPre_", textColor);
            
            // text size
            editor.putInt("RBCurrTxtSize", textSize);
        
            // Records the save moment in epoch milliseconds; getTimeInMillis gives the same value
            // whatever the calendar's zone.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            long gmtTime = cal.getTimeInMillis();
            editor.putLong("RBCurrTimeInGMT__"+widgetIdString, gmtTime);
        
            // Committed before the widgets are refreshed and the service is started.
            editor.commit();

            WidgetUpdater updater = WidgetUpdater.getInstance(
                        this.getApplicationContext());
        
            updater.updateWidgets(true);
            contextDest = getApplicationContext();
            
            // startService returns null when the service cannot be found; that case gets a short
            // toast, and the screen finishes either way.
            if (contextDest.startService( 
                new Intent(contextDest, SimpleClockService.class )) == null) {
                Toast.makeText(getBaseContext(), 
                           "Error starting service", 
                           Toast.LENGTH_SHORT).show();
            }
           
            finish();
            break;
        case R.id.mnu_help:
            startActivity(new Intent(
                            getApplicationContext(),
                            HelpDlg.class));
            break;
        case R.id.mnu_about:
            startActivity(new Intent(
                            getApplicationContext(),
                            AboutDlg.class));
            break;
        default:
            returnableValue = super.onOptionsItemSelected(item);
            
    }

    return returnableValue;
}




/**
 * Dispatches by preference key. For the list keys, newValue is one of the value strings set in
 * onCreate, so parseInt runs only on "1" to "6" or "1" to "3". Returning true lets every new value
 * be stored.
 */
@Override
public boolean onPreferenceChange(final Preference preference, final Object newValue) {
    String key;
    Intent intent;
    Intent intentNew;
    SharedPreferences app_preferences;
    boolean bAdd_to_calendar;
    long timeToGo;
    
    key = preference.getKey();
    
    if (key.contentEquals(getResources().getString(R.string.cfg_lyt_key_lst_time))) {
        switch (Integer.parseInt( newValue.toString() )) {
            case 1: // selecting timezone
                intent = new Intent(getApplicationContext(), TZListSimple.class);     
                startActivityForResult(intent, RBConstants.INTENT_ID_FOR_TZONE_SIMPLE);
                break;
            case 2: // TZ with T
                intentNew = new Intent(getApplicationContext(),
                        TZList.class);
                startActivityForResult(intentNew, RBConstants.INTENT_ID_FOR_TZONE_DET);
                break;
            case 3: // Time difference
                    intentNew = new Intent(getApplicationContext(), TimezonePickDlg.class );
                    intentNew.putExtra("com.telreno.atimer.diffinmin", timezoneDiffInMinutes);
                    startActivityForResult(intentNew, RBConstants.INTENT_ID_FOR_MANUAL_ENTRY);
                break;
            // No picker is needed here: the widget becomes a simple counter at once.
            case 4:
                widgetType = RBConstants.WIDGET_TYPE_SIMPLE_COUNTER;
                
                break;
            case 5:
                intentNew = new Intent(getApplicationContext(), CDTPick.class);
                
                // With no staged target (0), the picker opens one hour ahead, so at 14:05 it
                // suggests 15:05.
                app_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                timeToGo = app_preferences.getLong("RBTimeToGoTo__", 0);
                if (timeToGo == 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.MINUTE, 60 );
                    timeToGo = cal.getTimeInMillis();
                }
                
                bAdd_to_calendar = app_preferences.getBoolean("TEMP_TEMP_BOOL_CALEND", false);
                
                intentNew.putExtra("com.telreno.atimer.timediff", timeToGo);
                intentNew.putExtra("com.telreno.atimer.addclndr", bAdd_to_calendar);
                
                startActivityForResult(intentNew, RBConstants.INTENT_ID_FOR_COUNTDOWN);
                break;
            case 6:
                intentNew = new Intent(getApplicationContext(), RevTimer.class);
                intentNew.putExtra("com.telreno.atimer.diffinmin", diffInMinutes);
                intentNew.putExtra("com.telreno.atimer.periodical", periodical);
                intentNew.putExtra("com.telreno.atimer.daysdiff", daysDiff);
                intentNew.putExtra("com.telreno.atimer.countdown", countdown);
                
                // Request code 20 matches the literal case 20 in onActivityResult.
                startActivityForResult(intentNew, 20);
                break;
            default:
                break;    
        }  
            
    }
    
    if ( key.contentEquals(getResources().getString(R.string.cfg_lyt_key_lst_text))) {
           
        switch (Integer.parseInt(newValue.toString())) {
            case 1: // Contacts
                // Standard contact picker; the chosen contact URI comes back under
                // INTENT_ID_FOR_CONTACTS.
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType(android.provider.ContactsContract.Contacts.CONTENT_TYPE);
                startActivityForResult(intent, RBConstants.INTENT_ID_FOR_CONTACTS);
                break;
            case 2: // Template
                intentNew = new Intent(getApplicationContext(), TemplList.class);
                startActivityForResult(intentNew, RBConstants.INTENT_ID_FOR_TEMPLATES);
                break;
            default:
                break;
        }
    }
    
    if ( key.contentEquals( getResources().getString( R.string.cfg_lyt_txt_size_key) ) ) {
        // The value is "1", "2" or "3" from textSizeValues; it takes effect only when Save
        // converts it.
        textSize = Integer.parseInt(newValue.toString()); 
    }
    
    if ( key.contentEquals( getResources().getString( R.string.cfg_lyt_key_displ_text) ) ) {
        // Any manual edit protects the text from later timezone picks.
        displayTextChanged = true; 
    }
    
    return true;
    
}

/**
 * The background and text entries open ColorPickerDialog with both current colors, tagged with the
 * name onColorPicked checks. The predefined entry opens ColorDefines with request code 2.
 */
@Override
public boolean onPreferenceClick(final Preference preference) {
    String key;
    key = preference.getKey();
    Intent intnt;
    
    if (key.contentEquals(getResources().getString(R.string.cfg_lyt_key_bck_color))) {
        ColorPickerDialog cpd = new ColorPickerDialog(this, this,
                "RBWBckgndColor", this.textColor, this.backgroundColor, 0);
        cpd.show();
    } else if (key.contentEquals(getResources().getString(R.string.cfg_lyt_key_txt_color))) {
        ColorPickerDialog cpd = new ColorPickerDialog(this, this,
                "RBWTextColor", this.textColor, this.backgroundColor, Color.BLACK);
        cpd.show();
    } else if (key.contentEquals(getResources().getString(R.string.cfg_lyt_predef_color_key))) {
        intnt = new Intent(getApplicationContext(), ColorDefines.class);
        intnt.putExtra("com.telreno.atimer.colorbckgnd", this.backgroundColor);
        intnt.putExtra("com.telreno.atimer.colortext", this.textColor);
        startActivityForResult(intnt, 2);
    }
    // Returning true marks the click as handled.
    return true;
}
}
