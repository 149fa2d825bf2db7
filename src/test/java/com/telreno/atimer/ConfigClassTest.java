/*
 * Drives the widget's configuration activity end to end under Robolectric. Each test places a
 * wdgt_code widget on a shadowed home screen and opens ConfigClass with the configure intent. It
 * then chooses a mode by calling a preference's change listener, plays the picker activity
 * ConfigClass started and hands that picker's result back. Last it presses Save and reads the
 * text, colours and size from the widget's current view. The fields hold per-test state, and
 * openPicker must run before answer so the result goes to the request that started the picker.
 * Some tests rewrite stored preferences and call WidgetUpdater directly to force a redraw.
 */
package com.telreno.atimer;

import static org.hamcrest.CoreMatchers.anyOf;
import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The configuration screen's jobs: ConfigClass opened for a widget id, a choice made in its lists,
 * the picker answering through onActivityResult, then Save and what the widget shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigClassTest {

  /**
   * Shadowed widget manager: createWidget places widgets and getViewFor inflates the views last
   * pushed for an id.
   */
  private ShadowAppWidgetManager home;
  private int id;
  /**
   * Replaced by open(id) in tests that configure the same widget a second time.
   */
  private ConfigClass config;
  /**
   * Start intent of the picker currently being played, set by openPicker or chooseAnswered, so
   * receiveResult can match it to its request code.
   */
  private Intent pickerIntent;

  @Before
  public void placeWidget() {
    // Clears WidgetUpdater's static instance so getInstance builds a fresh one for this test
    // rather than reusing one left by an earlier test.
    ReflectionHelpers.setStaticField(WidgetUpdater.class, "instance", null);
    home = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    id = home.createWidget(wdgt_code.class, R.layout.wdg);
    // Every test starts with ConfigClass already created, started and resumed for the new widget
    // id.
    config = open(id);
  }

  private static ConfigClass open(int widgetId) {
    // Same action and extra a launcher sends, so ConfigClass reads the widget id exactly as it
    // would on a device.
    Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    return Robolectric.buildActivity(ConfigClass.class, configure).setup().get();
  }

  private Preference pref(int keyRes) {
    // Keys are string resources; an unknown key gives null and the next call on it throws.
    return config.findPreference(config.getString(keyRes));
  }

  /** A tap on a list entry: the list calls its change listener with the entry's value. */
  private void choose(int keyRes, String value) {
    Preference p = pref(keyRes);
    // Calling the listener directly skips the preference's own persisting, so only the listener's
    // side effects count; the assertion also requires it to accept the value.
    assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p, value));
  }

  /** Typing into a text field: the dialog asks the listener, then stores the text. */
  private void type(int keyRes, String text) {
    EditTextPreference p = (EditTextPreference) pref(keyRes);
    // Not every text field has a change listener, so the call is optional; setText then stores the
    // text as the dialog would.
    if (p.getOnPreferenceChangeListener() != null) {
      p.getOnPreferenceChangeListener().onPreferenceChange(p, text);
    }
    p.setText(text);
  }

  private void click(int keyRes) {
    Preference p = pref(keyRes);
    // The preference must have a click listener set, otherwise this throws.
    p.getOnPreferenceClickListener().onPreferenceClick(p);
  }

  private <T extends Activity> T openPicker(Class<T> picker, int requestCode) {
    // Takes the oldest queued startActivityForResult from ConfigClass and fails unless it names
    // the expected class and request code.
    ShadowActivity.IntentForResult started = shadowOf(config).getNextStartedActivityForResult();
    assertEquals(picker.getName(), started.intent.getComponent().getClassName());
    assertEquals(requestCode, started.requestCode);
    pickerIntent = started.intent;
    // Builds the picker from that same intent so it reads the extras ConfigClass staged, such as
    // the countdown's default target.
    return Robolectric.buildActivity(picker, started.intent).setup().get();
  }

  private void answer(Activity picker) {
    // A picker must have finished itself after setting its result; the result code and data are
    // then delivered to ConfigClass's onActivityResult.
    assertTrue(picker.isFinishing());
    shadowOf(config).receiveResult(pickerIntent, shadowOf(picker).getResultCode(),
        shadowOf(picker).getResultIntent());
  }

  private SharedPreferences prefs() {
    // ConfigClass stores per-widget settings in the default shared preferences, so tests can read
    // and overwrite its keys here.
    return PreferenceManager.getDefaultSharedPreferences(config);
  }

  private void save() {
    // Triggers the same handler as the Save item in the options menu.
    shadowOf(config).clickMenuItem(R.id.save_settings);
  }

  private TextView widgetText() {
    return home.getViewFor(id).findViewById(R.id.widget_textview);
  }

  private String shown() {
    return widgetText().getText().toString();
  }

  /**
   * US locale keeps AM and PM fixed. The long multiplier keeps the product in long arithmetic: a
   * shift of -90 subtracts 5,400,000 ms.
   */
  private static String clock(String pattern, TimeZone zone, int shiftMinutes) {
    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
    format.setTimeZone(zone);
    return format.format(new Date(System.currentTimeMillis() + shiftMinutes * 60000L));
  }

  /** Saves, then checks the widget against a clock read before and after, for a minute's turn. */
  private void saveAndExpectClock(String text, String pattern, TimeZone zone, int shiftMinutes) {
    String before = text + " " + clock(pattern, zone, shiftMinutes);
    save();
    assertThat(shown(), anyOf(is(before), is(text + " " + clock(pattern, zone, shiftMinutes))));
  }

  private static TextView content(Activity screen) {
    // First child of the content frame, the view the screen set as its content; the cast expects a
    // TextView.
    return (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
  }

  private static View picker(Dialog dialog) {
    // The colour dialog's own content view, which takes the touches.
    return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
  }

  private static void touch(View view, int action, float x, float y) {
    // Down and event times of 0 and no meta state; the event goes straight to the view without
    // passing through a window.
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
  }

  @Test
  public void saveReturnsTheWidgetIdDrawsItAndStartsTheService() {
    // With no choice made, Save uses ConfigClass's defaults: an elapsed counter labelled ATimer.
    save();
    assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
    // The result intent has to carry the widget id back, or the host would drop the new widget.
    assertEquals(id, shadowOf(config).getResultIntent()
        .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    assertTrue(config.isFinishing());
    assertEquals("ATimer 00:00", shown());
    // Save also starts SimpleClockService, which keeps the widget ticking.
    assertEquals(SimpleClockService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
        .getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void backAndLeavingWithoutSaveReportCancel() {
    // Back leaves the activity running but sets RESULT_CANCELED. The widget keeps its bare text,
    // and no display text is stored for this id.
    config.onBackPressed();
    assertFalse(config.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
    assertEquals("ATimer", shown());
    assertFalse(prefs()
        .contains("DisplTextPref_" + id));
  }

  @Test
  public void shortZoneListShowsTheEntrysNameAndTimeInTwelveHourForm() {
    // Mode 1 opens the short zone list. Entry 6 of its seeded list is the Riga entry, and it
    // returns its zone ID along with its name.
    choose(R.string.cfg_lyt_key_lst_time, "1");
    TZListSimple list = openPicker(TZListSimple.class, RBConstants.INTENT_ID_FOR_TZONE_SIMPLE);
    list.getListView().performItemClick(null, 6, 6);
    assertEquals("Europe/Riga",
        shadowOf(list).getResultIntent().getStringExtra(RBConstants.INTENT_INTERCH_SEL_TZ));
    answer(list);
    // The entry's name becomes the display text, and the clock is shown in the twelve-hour form by
    // default.
    saveAndExpectClock("Riga", "hh:mm a", TimeZone.getTimeZone("Europe/Riga"), 0);
  }

  @Test
  public void fullZoneListGivesZoneAndTextWith24HourFormAndDayName() {
    // Mode 2 opens the full zone list, whose positions depend on the zone IDs the runtime offers.
    choose(R.string.cfg_lyt_key_lst_time, "2");
    TZList list = openPicker(TZList.class, RBConstants.INTENT_ID_FOR_TZONE_DET);
    ListView view = list.getListView();
    int tokyo = 0;
    // Scans for Tokyo's position; if the ID were absent, the scan would run past the end and
    // throw.
    while (!"Asia/Tokyo".equals(view.getItemAtPosition(tokyo))) {
      tokyo++;
    }
    view.performItemClick(null, tokyo, tokyo);
    answer(list);
    // A zone from the full list stores its ID as the display text.
    assertEquals("Asia/Tokyo",
        ((EditTextPreference) pref(R.string.cfg_lyt_key_displ_text)).getText());
    ((CheckBoxPreference) pref(R.string.cfg_lyt_key_time_format)).setChecked(true);
    ((CheckBoxPreference) pref(R.string.cfg_lyt_key_day_week)).setChecked(true);
    // With both check boxes on, the clock uses the 24-hour form with the weekday name in
    // parentheses.
    saveAndExpectClock("Asia/Tokyo", "HH:mm (EEEE)", TimeZone.getTimeZone("Asia/Tokyo"), 0);
  }

  @Test
  public void shiftedClockTakesSignHoursAndMinutes() {
    choose(R.string.cfg_lyt_key_lst_time, "3");
    TimezonePickDlg dlg = openPicker(TimezonePickDlg.class, RBConstants.INTENT_ID_FOR_MANUAL_ENTRY);
    TextView label = dlg.findViewById(R.id.pickTimeText);
    // Minus at a zero difference still shows 00:00, so the sign only appears once the picker
    // moves.
    dlg.findViewById(R.id.pickTimeMinus).performClick();
    assertEquals("Time difference = 00:00", label.getText().toString());
    TimePicker picker = dlg.findViewById(R.id.widget_t_picker);
    picker.setHour(1);
    picker.setMinute(30);
    // Hour 1 and minute 30 with the minus sign give -01:30, returned as -(1*60+30) = -90 minutes.
    assertEquals("Time difference = -01:30", label.getText().toString());
    dlg.findViewById(R.id.pickTimeOk).performClick();
    assertEquals(-90, shadowOf(dlg).getResultIntent()
        .getIntExtra(RBConstants.INTENT_INTERCH_DIFF_MIN, 0));
    answer(dlg);
    choose(R.string.cfg_lyt_key_lst_time, "3");
    // Choosing mode 3 again reopens the dialog with the stored -90, so ConfigClass hands the saved
    // difference back to it.
    dlg = openPicker(TimezonePickDlg.class, RBConstants.INTENT_ID_FOR_MANUAL_ENTRY);
    assertEquals("Time difference = -01:30",
        ((TextView) dlg.findViewById(R.id.pickTimeText)).getText().toString());
    saveAndExpectClock("ATimer", "hh:mm a", TimeZone.getDefault(), -90);

    // A shift onto half past twelve shows 12, not 00, in the twelve-hour form.
    config = open(id);
    Calendar now = Calendar.getInstance();
    // 750 minutes is 12:30. The shift moves the local clock to half past twelve, for example at
    // 09:10 the shift is 750 - 550 = 200.
    int shift = 750 - (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
    chooseAnswered("3", new Intent().putExtra(RBConstants.INTENT_INTERCH_DIFF_MIN, shift));
    saveAndExpectClock("ATimer", "hh:mm a", TimeZone.getDefault(), shift);
  }

  @Test
  public void elapsedCounterCountsFromSave() {
    choose(R.string.cfg_lyt_key_lst_time, "4");
    // The elapsed counter needs no picker, so none is started.
    assertNull(shadowOf(config).getNextStartedActivityForResult());
    save();
    assertEquals("ATimer 00:00", shown());
    prefs().edit()
        .putLong("RBCurrTimeInGMT__" + id,
            System.currentTimeMillis() - ((26 * 60 + 5) * 60000L)).commit();
    // Redraws from the stored preferences without going through ConfigClass.
    WidgetUpdater.getInstance(config).updateWidgets(true);
    assertEquals("ATimer 1:02:05", shown());
  }

  @Test
  public void countdownPicksATargetAndAddsItToTheCalendar() {
    long before = System.currentTimeMillis();
    choose(R.string.cfg_lyt_key_lst_time, "5");
    CDTPick pick = openPicker(CDTPick.class, RBConstants.INTENT_ID_FOR_COUNTDOWN);
    // Before any choice, the countdown picker is handed a target one hour after the moment the
    // mode was chosen.
    long staged = pickerIntent.getLongExtra(RBConstants.INTENT_INTERCH_TIME_DIF, 0);
    assertTrue(staged >= before + 3600000L && staged <= System.currentTimeMillis() + 3600000L);
    Calendar target = Calendar.getInstance();
    // Target 51 hours ahead, with seconds and milliseconds cut so it matches the minute precision
    // of the date and time pickers.
    target.add(Calendar.MINUTE, (2 * 24 + 3) * 60);
    target.set(Calendar.SECOND, 0);
    target.set(Calendar.MILLISECOND, 0);
    ((DatePicker) pick.findViewById(R.id.widget_cdt_date)).updateDate(
        target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH));
    TimePicker time = pick.findViewById(R.id.widget_cdt_tpick);
    time.setHour(target.get(Calendar.HOUR_OF_DAY));
    time.setMinute(target.get(Calendar.MINUTE));
    pick.findViewById(R.id.cdt_chbx_addtocal).performClick();
    pick.findViewById(R.id.pickCDTOk).performClick();
    long picked = shadowOf(pick).getResultIntent()
        .getLongExtra(RBConstants.INTENT_INTERCH_TIME_DIF, 0);
    assertEquals(target.getTimeInMillis(), picked);
    answer(pick);
    save();
    // Since the seconds were cut, up to a minute less than 2 d 3 h 00 min may be left, which can
    // show as 2:02:59.
    assertThat(shown(), anyOf(is("ATimer (will be) 2:03:00"), is("ATimer (will be) 2:02:59")));
    // The add-to-calendar box makes Save open a calendar edit screen. It lasts one hour from the
    // target, and its title is the event label followed by the display text.
    Intent event = shadowOf(config).getNextStartedActivity();
    assertEquals(Intent.ACTION_EDIT, event.getAction());
    assertEquals("vnd.android.cursor.item/event", event.getType());
    assertEquals(picked, event.getLongExtra("beginTime", 0));
    assertEquals(picked + 3600000L, event.getLongExtra("endTime", 0));
    assertEquals("Event: ATimer", event.getStringExtra("title"));
  }

  /** Chooses a time mode and answers its picker with data, as the picker would. */
  private void chooseAnswered(String mode, Intent data) {
    choose(R.string.cfg_lyt_key_lst_time, mode);
    pickerIntent = shadowOf(config).getNextStartedActivity();
    shadowOf(config).receiveResult(pickerIntent, Activity.RESULT_OK, data);
  }

  /** Answers request 19 as CDTPick does, without the calendar. */
  private void countdownTo(long target) {
    // Skips CDTPick and delivers the target time the way its OK button would.
    chooseAnswered("5", new Intent().putExtra(RBConstants.INTENT_INTERCH_TIME_DIF, target));
  }

  @Test
  public void countdownShowsAgoAfterTheTargetAndNowAtIt() {
    // A target 90 minutes in the past counts up with the past label.
    countdownTo(System.currentTimeMillis() - 90 * 60000L);
    save();
    assertEquals("ATimer (ago) 01:30", shown());
    // Without the calendar box, Save starts no calendar activity.
    assertNull(shadowOf(config).getNextStartedActivity());

    prefs().edit()
        .putLong("RBTimeToGoTo__" + id, System.currentTimeMillis() - 1).commit();
    WidgetUpdater.getInstance(config).updateWidgets(true);
    assertEquals("ATimer now", shown());
  }

  @Test
  public void periodicCountdownKeepsItsBoundsAndCountsToTheNextOccurrence() {
    choose(R.string.cfg_lyt_key_lst_time, "6");
    // Opens RevTimer, checking the request code ConfigClass uses for it.
    RevTimer timer = openPicker(RevTimer.class, 20);
    TextView text = timer.findViewById(R.id.pickRTTimeText);
    assertEquals("Period: every 01:00.", text.getText().toString());
    // Minus at the starting value leaves the period unchanged; the same holds after the periodic
    // box is ticked.
    timer.findViewById(R.id.revTMinus).performClick();
    assertEquals("Period: every 01:00.", text.getText().toString());
    timer.findViewById(R.id.cdt_chbx_periodical).performClick();
    assertEquals("Period: at 01:00 every 1 days.", text.getText().toString());
    timer.findViewById(R.id.revTMinus).performClick();
    assertEquals("Period: at 01:00 every 1 days.", text.getText().toString());
    timer.findViewById(R.id.cdt_chbx_periodical).performClick();
    // Unticking the box keeps the one-day count, which now joins the 01:00 as the period.
    assertEquals("Period: every 1 days 01:00.", text.getText().toString());
    ((TimePicker) timer.findViewById(R.id.revtim_t_picker)).setMinute(30);
    timer.findViewById(R.id.pickRTTimeOk).performClick();
    Intent result = shadowOf(timer).getResultIntent();
    // Minute 30 added to the hour of 01:00 gives 90 minutes, with one day on top and the periodic
    // flag off.
    assertEquals(90, result.getIntExtra("com.telreno.atimer.diffinmin", 0));
    assertEquals(1, result.getIntExtra("com.telreno.atimer.daysdiff", 0));
    assertFalse(result.getBooleanExtra("com.telreno.atimer.periodical", true));
    assertTrue(result.getBooleanExtra("com.telreno.atimer.countdown", false));
    answer(timer);
    save();
    // One day, one hour and 30 minutes to the next occurrence show as 1:01:30.
    assertEquals("ATimer (will be) 1:01:30", shown());
  }

  @Test
  public void periodicAtATimeOfDayCountsToItsNextAndFromItsLastOccurrence() {
    Calendar at = Calendar.getInstance();
    at.add(Calendar.MINUTE, 120);
    chooseAnswered("6", new Intent()
        .putExtra("com.telreno.atimer.diffinmin",
            at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE))
        .putExtra("com.telreno.atimer.periodical", true)
        .putExtra("com.telreno.atimer.daysdiff", 1)
        .putExtra("com.telreno.atimer.countdown", true));
    save();
    // A start date still ahead, whatever the time of day: the daily occurrences stay the same.
    prefs().edit().putLong("RBCurrTimeInGMT__" + id, System.currentTimeMillis() + 2 * 86400000L)
        .commit();
    WidgetUpdater.getInstance(config).updateWidgets(true);
    assertThat(shown(), anyOf(is("ATimer (will be) 02:00"), is("ATimer (will be) 01:59")));
    // With countdown off, the timer counts from the last occurrence instead: 24 h - 2 h = 22:00
    // ago.
    prefs().edit().putBoolean("RBPerTimeCountdown__" + id, false).commit();
    WidgetUpdater.getInstance(config).updateWidgets(true);
    assertThat(shown(), anyOf(is("ATimer (ago) 22:00"), is("ATimer (ago) 22:01")));
  }

  @Test
  public void typedTextStaysThroughALaterZonePick() {
    // Text typed before a zone pick must not be overwritten by the picked entry's name.
    type(R.string.cfg_lyt_key_displ_text, "Mum");
    choose(R.string.cfg_lyt_key_lst_time, "1");
    TZListSimple list = openPicker(TZListSimple.class, RBConstants.INTENT_ID_FOR_TZONE_SIMPLE);
    // Entry 22 of the seeded short list carries Tokyo's zone.
    list.getListView().performItemClick(null, 22, 22);
    answer(list);
    saveAndExpectClock("Mum", "hh:mm a", TimeZone.getTimeZone("Asia/Tokyo"), 0);
  }

  /** Plays the host's contacts provider: one contact with a display name. */
  public static final class Contacts extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
      MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "display_name"});
      cursor.addRow(new Object[] {1, "Anna"});
      return cursor;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  @Test
  public void contactsDisplayNameBecomesTheText() {
    // Registered under the contacts authority, so ConfigClass's lookup of the picked contact lands
    // here.
    Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    choose(R.string.cfg_lyt_key_lst_text, "1");
    ShadowActivity.IntentForResult pick = shadowOf(config).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
    assertEquals(android.provider.ContactsContract.Contacts.CONTENT_TYPE, pick.intent.getType());
    assertEquals(RBConstants.INTENT_ID_FOR_CONTACTS, pick.requestCode);
    shadowOf(config).receiveResult(pick.intent, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
    save();
    assertEquals("Anna 00:00", shown());
  }

  @Test
  public void templateBecomesTheText() {
    choose(R.string.cfg_lyt_key_lst_text, "2");
    // Entry 1 of the seeded templates is Holiday.
    TemplList list = openPicker(TemplList.class, RBConstants.INTENT_ID_FOR_TEMPLATES);
    list.getListView().performItemClick(null, 1, 1);
    answer(list);
    save();
    assertEquals("Holiday 00:00", shown());
  }

  @Test
  public void colourDialogsReportTheTouchedPickAndTheDefault() {
    click(R.string.cfg_lyt_key_bck_color);
    Dialog dialog = ShadowDialog.getLatestDialog();
    View picker = picker(dialog);
    // The default screen is under 480 px high: a 150 px square under a 20 px hue strip.
    touch(picker, MotionEvent.ACTION_DOWN, 85, 105);
    // A touch below the square and strip closes the dialog and keeps the colour picked.
    touch(picker, MotionEvent.ACTION_DOWN, 40, 200);
    assertFalse(dialog.isShowing());

    click(R.string.cfg_lyt_key_txt_color);
    dialog = ShadowDialog.getLatestDialog();
    picker = picker(dialog);
    touch(picker, MotionEvent.ACTION_DOWN, 100, 10);
    // Dragging from the strip into the square picks a colour there.
    touch(picker, MotionEvent.ACTION_MOVE, 85, 105);
    // Back on the strip, the selector's colour is read from the same scaled cell.
    touch(picker, MotionEvent.ACTION_MOVE, 100, 10);
    touch(picker, MotionEvent.ACTION_DOWN, 40, 200);
    assertFalse(dialog.isShowing());
    save();
    assertEquals(Color.rgb(128, 67, 63),
        ((ColorDrawable) home.getViewFor(id).getBackground()).getColor());
    assertEquals(Color.rgb(63, 128, 88), widgetText().getCurrentTextColor());

    config = open(id);
    click(R.string.cfg_lyt_key_bck_color);
    // A touch below the picker with nothing picked first stores 0, so the background drawable
    // reports colour 0.
    touch(picker(ShadowDialog.getLatestDialog()), MotionEvent.ACTION_DOWN, 120, 200);
    save();
    assertEquals(0, ((ColorDrawable) home.getViewFor(id).getBackground()).getColor());

    // Column 25 of the strip is index 43, the first step of the magenta-to-blue ramp.
    config = open(id);
    click(R.string.cfg_lyt_key_bck_color);
    picker = picker(ShadowDialog.getLatestDialog());
    touch(picker, MotionEvent.ACTION_DOWN, 35, 10);
    touch(picker, MotionEvent.ACTION_DOWN, 159, 31);
    touch(picker, MotionEvent.ACTION_DOWN, 40, 200);
    save();
    assertEquals(Color.rgb(255, 1, 255),
        ((ColorDrawable) home.getViewFor(id).getBackground()).getColor());
  }

  @Test
  public void predefinedSchemeSetsBothColours() {
    click(R.string.cfg_lyt_predef_color_key);
    // The scheme list is started for a result with request code 2.
    ColorDefines schemes = openPicker(ColorDefines.class, 2);
    // Entry 3 is the fourth seeded scheme, and it sets both the background and the text colour.
    schemes.getListView().performItemClick(null, 3, 3);
    answer(schemes);
    save();
    assertEquals(Color.rgb(194, 0, 4),
        ((ColorDrawable) home.getViewFor(id).getBackground()).getColor());
    assertEquals(Color.rgb(246, 237, 136), widgetText().getCurrentTextColor());
  }

  @Test
  public void textSizeBigGives18() {
    // List value 3 makes Save set the text size to 18.
    choose(R.string.cfg_lyt_txt_size_key, "3");
    save();
    assertEquals(18f, widgetText().getTextSize(), 0.01f);
  }

  @Test
  public void ownLabelsAreSeededAndUsed() {
    // The now and event labels start with their default texts.
    assertEquals("now", ((EditTextPreference) pref(R.string.cfg_2_key_txt_now)).getText());
    assertEquals("Event", ((EditTextPreference) pref(R.string.cfg_2_key_txt_event)).getText());
    type(R.string.cfg_2_key_txt_am, "vorm.");
    type(R.string.cfg_2_key_txt_pm, "nachm.");
    type(R.string.cfg_2_key_txt_past, "her");
    type(R.string.cfg_2_key_txt_std, "Uhr");
    countdownTo(System.currentTimeMillis() - 90 * 60000L);
    save();
    // The typed past label replaces the default one in the countdown text.
    assertEquals("ATimer (her) 01:30", shown());

    config = open(id);
    // The reopened screen offers the typed standard label as the display text.
    assertEquals("Uhr", ((EditTextPreference) pref(R.string.cfg_lyt_key_displ_text)).getText());
    chooseAnswered("3", new Intent().putExtra(RBConstants.INTENT_INTERCH_DIFF_MIN, 0));
    String label = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.PM ? "nachm." : "vorm.";
    // In the shifted clock, the typed labels stand in for AM and PM, picked by the current half of
    // the day, and hours follow the KK pattern.
    saveAndExpectClock("Uhr", "KK:mm '" + label + "'", TimeZone.getDefault(), 0);
  }

  @Test
  public void helpAndAboutOpenTheirScreens() {
    shadowOf(config).clickMenuItem(R.id.mnu_help);
    Intent help = shadowOf(config).getNextStartedActivity();
    assertEquals(HelpDlg.class.getName(), help.getComponent().getClassName());
    HelpDlg helpDlg = Robolectric.buildActivity(HelpDlg.class, help).setup().get();
    // Opening help by itself leaves its result cancelled.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(helpDlg).getResultCode());
    assertTrue(content(helpDlg).getText().toString().startsWith("Choose the time mode"));
    shadowOf(config).clickMenuItem(R.id.mnu_about);
    Intent about = shadowOf(config).getNextStartedActivity();
    assertEquals(AboutDlg.class.getName(), about.getComponent().getClassName());
    AboutDlg aboutDlg = Robolectric.buildActivity(AboutDlg.class, about).setup().get();
    assertTrue(content(aboutDlg).getText().toString().startsWith("ATimer 1.0"));
  }
}
