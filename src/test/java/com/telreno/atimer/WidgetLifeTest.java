/*
 * Tests the widget after Save: minute ticks from SimpleClockService, a tap that opens the summary
 * screen, boot, removal of a provider's last widget, the launcher screen and DataRefresher. Every
 * test begins with the static caches of WidgetUpdater and DataRefresher cleared. placeAndSave then
 * gives each widget ConfigClass's default elapsed counter. Tests overwrite the per-widget
 * preference keys directly, then cause a redraw through a broadcast, a service, a summary button
 * or DataRefresher, and read the text the widget shows.
 */
package com.telreno.atimer;

import static org.hamcrest.CoreMatchers.anyOf;
import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The widget's life after Save: minute ticks, a tap, boot, removal, the launcher screen and the
 * older updater.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetLifeTest {

  /**
   * Application whose broadcasts, services and receivers the shadow records.
   */
  private Application app;
  private ShadowAppWidgetManager home;
  /**
   * Same default preferences ConfigClass writes, so keys are read and overwritten per widget id.
   */
  private SharedPreferences prefs;

  @Before
  public void setUp() {
    // Both classes keep a static object; clearing them makes each test build new ones from this
    // test's application.
    ReflectionHelpers.setStaticField(WidgetUpdater.class, "instance", null);
    ReflectionHelpers.setStaticField(DataRefresher.class, "data", null);
    app = RuntimeEnvironment.getApplication();
    home = shadowOf(AppWidgetManager.getInstance(app));
    prefs = PreferenceManager.getDefaultSharedPreferences(app);
  }

  /** Places a widget and saves ConfigClass's defaults for it: an elapsed counter. */
  private int placeAndSave(Class<? extends AppWidgetProvider> provider) {
    int id = home.createWidget(provider, R.layout.wdg);
    Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    ConfigClass config = Robolectric.buildActivity(ConfigClass.class, configure).setup().get();
    shadowOf(config).clickMenuItem(R.id.save_settings);
    // Takes the service start queued by Save off the queue, so a later getNextStartedService sees
    // only newer starts.
    shadowOf(app).getNextStartedService();
    return id;
  }

  private String shown(int id) {
    return ((TextView) home.getViewFor(id).findViewById(R.id.widget_textview)).getText().toString();
  }

  private void startedMinutesAgo(int id, int minutes) {
    // A negative count puts the start in the future, as the summary test does to move it two days
    // ahead.
    prefs.edit().putLong("RBCurrTimeInGMT__" + id,
        System.currentTimeMillis() - minutes * 60000L).commit();
  }

  private boolean tickReceiverRegistered() {
    // True only while a TimeEventsReceiver is registered for the minute tick.
    for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
      if (wrapper.getBroadcastReceiver() instanceof TimeEventsReceiver
          && wrapper.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK)) {
        return true;
      }
    }
    return false;
  }

  private void tick() {
    app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
    // The broadcast is only queued; idling the main looper delivers it before the assertions run.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void minuteTicksRedrawWhenTheMinuteChanged() {
    int id = placeAndSave(wdgt_code.class);
    startedMinutesAgo(id, 5);
    ServiceController<SimpleClockService> service =
        Robolectric.buildService(SimpleClockService.class).create();
    assertTrue(tickReceiverRegistered());
    assertEquals("ATimer 00:05", shown(id));

    startedMinutesAgo(id, 7);
    int minute = Calendar.getInstance().get(Calendar.MINUTE);
    tick();
    // A tick within the same minute must not redraw; if the minute turned during the tick, a
    // redraw is correct, so nothing is checked.
    if (minute == Calendar.getInstance().get(Calendar.MINUTE)) {
      assertEquals("ATimer 00:05", shown(id));
    }
    // Resets the updater's remembered minute so the next tick counts as a new minute.
    // getInstance(null) returns the instance the service already created.
    ReflectionHelpers.setField(WidgetUpdater.getInstance(null), "lastMinute", -1);
    tick();
    assertEquals("ATimer 00:07", shown(id));

    // Destroying the service unregisters its tick receiver.
    service.destroy();
    assertFalse(tickReceiverRegistered());
  }

  @Test
  public void tapOpensTheSummaryWhoseResetAndRenameRedraw() {
    int id = placeAndSave(wdgt_code2.class);
    long start = prefs.getLong("RBCurrTimeInGMT__" + id, 0);
    // A tap on the widget of the second provider opens the summary for that widget id.
    home.getViewFor(id).findViewById(R.id.widget_main_layout).performClick();
    Intent tapped = shadowOf(app).getNextStartedActivity();
    assertEquals(SummaryOfWdg.class.getName(), tapped.getComponent().getClassName());
    assertEquals(id, tapped.getIntExtra("com.telreno.atimer.widgid", -1));

    SummaryOfWdg summary = Robolectric.buildActivity(SummaryOfWdg.class, tapped).setup().get();
    // The summary starts with CRLF, then tab-separated label and value lines; the start date is
    // the time Save stored.
    assertEquals("\r\nType:\tElapsed counter\r\nDisplay text:\tATimer\r\nStart date:\t"
        + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(start)),
        ((TextView) summary.findViewById(R.id.text_summdlg)).getText().toString());
    startedMinutesAgo(id, 9);
    // Reset stores a new start and redraws, so the nine minutes just set back are cleared to
    // 00:00, and the screen closes.
    summary.findViewById(R.id.summResetBtn).performClick();
    assertTrue(summary.isFinishing());
    assertEquals("ATimer 00:00", shown(id));

    summary = Robolectric.buildActivity(SummaryOfWdg.class, tapped).setup().get();
    summary.findViewById(R.id.summRenTextBtn).performClick();
    Dialog rename = ShadowDialog.getLatestDialog();
    // The rename dialog hides plus and minus, since there is no list to add to or delete from.
    assertEquals(View.GONE, rename.findViewById(R.id.RDbtnPlus).getVisibility());
    assertEquals(View.GONE, rename.findViewById(R.id.RDbtnMinus).getVisibility());
    ((EditText) rename.findViewById(R.id.RDtxtName)).setText("Tea");
    rename.findViewById(R.id.RDbtnOK).performClick();
    assertEquals("Tea 00:00", shown(id));
  }

  private String summaryOf(int id) {
    Intent tap = new Intent(app, SummaryOfWdg.class).putExtra("com.telreno.atimer.widgid", id);
    SummaryOfWdg summary = Robolectric.buildActivity(SummaryOfWdg.class, tap).setup().get();
    boolean reset = summary.findViewById(R.id.summResetBtn).getVisibility() == View.VISIBLE;
    // Appends a marker when the reset button is visible, so one string tells both the text and the
    // button's state.
    return ((TextView) summary.findViewById(R.id.text_summdlg)).getText() + (reset ? "|reset" : "");
  }

  @Test
  public void summaryShowsEachTypesDetails() {
    int id = placeAndSave(wdgt_code.class);
    // Type 1 is the shifted clock; its summary ends with the signed difference, -90 minutes as
    // -01:30.
    prefs.edit().putInt("RBTypeOfWdg__" + id, 1).putInt("RBTimeDoffInMin_" + id, -90).commit();
    assertTrue(summaryOf(id).endsWith("Time difference:\t-01:30"));

    prefs.edit().putInt("RBTypeOfWdg__" + id, 0).putString("RBSelectedTzone_" + id, "Asia/Tokyo")
        .commit();
    assertTrue(summaryOf(id).startsWith("\r\nType:\tTime zone\r\n"));
    assertTrue(summaryOf(id).endsWith("Time zone:\tAsia/Tokyo"));

    Calendar at = Calendar.getInstance();
    at.add(Calendar.MINUTE, 120);
    // Start two days ahead; the nearest date is still the occurrence two hours from now.
    startedMinutesAgo(id, -2 * 24 * 60);
    prefs.edit().putInt("RBTypeOfWdg__" + id, 4).putBoolean("RBTimeExact__" + id, true)
        .putInt("RBTimeDoffInMin_" + id, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE))
        .putInt("RBTimeDiifInDays__" + id, 1).putBoolean("RBPerTimeCountdown__" + id, true).commit();
    String nearest = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(at.getTime());
    // A periodic type shows its period and the nearest date, and offers reset.
    assertEquals(String.format("Period: at %02d:%02d every 1 days.\r\nNearest date:\t%s|reset",
        at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), nearest),
        summaryOf(id).substring(summaryOf(id).indexOf("Period: ")));
  }

  @Test
  public void bootStartsTheServiceWhichRedraws() {
    int id = placeAndSave(wdgt_code.class);
    startedMinutesAgo(id, 3);
    // The boot broadcast is handled by starting SimpleClockService.
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(SimpleClockService.class.getName(), started.getComponent().getClassName());
    // Creating the service from the started intent redraws the saved widget, so three minutes
    // already show.
    Robolectric.buildService(SimpleClockService.class, started).create();
    assertEquals("ATimer 00:03", shown(id));
  }

  @Test
  public void removingEitherProvidersLastWidgetStopsTheService() {
    for (AppWidgetProvider provider : new AppWidgetProvider[] {new wdgt_code(), new wdgt_code2()}) {
      // The disabled broadcast arrives when a provider's last widget is removed; both providers
      // stop the service.
      provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
      assertEquals(SimpleClockService.class.getName(),
          shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
  }

  @Test
  public void launcherScreenShowsTheWidgetLayout() {
    // The launcher screen is built without an intent and still shows the widget layout with the
    // default text.
    WidgetestActivity screen = Robolectric.buildActivity(WidgetestActivity.class).setup().get();
    assertNotNull(screen.findViewById(R.id.widget_main_layout));
    assertEquals("ATimer", ((TextView) screen.findViewById(R.id.widget_textview)).getText());
  }

  @Test
  public void dataRefresherRedrawsTheSavedFirstProviderWidgets() {
    int id = placeAndSave(wdgt_code.class);
    int other = placeAndSave(wdgt_code2.class);
    // The other widget's display text is changed but must not show, because DataRefresher only
    // redraws widgets of the first provider.
    prefs.edit().putInt("RBTypeOfWdg__" + id, 0).putString("RBSelectedTzone_" + id, "Asia/Tokyo")
        .putString("DisplTextPref_" + id, "Tokyo").putString("DisplTextPref_" + other, "Other")
        .commit();
    SimpleDateFormat clock = new SimpleDateFormat("hh:mm a", Locale.US);
    clock.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
    String before = "Tokyo " + clock.format(new Date());
    DataRefresher.getObject(app).UpdateData(true);
    assertThat(shown(id), anyOf(is(before), is("Tokyo " + clock.format(new Date()))));
    assertEquals("ATimer 00:00", shown(other));

    // Half past twelve shows 12, not 00, in the twelve-hour form: in a zone, then shifted.
    Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    // Offset putting the fixed zone's clock at 12:30: 750 minus the GMT minutes of the day, which
    // stays between -11:29 and +12:30.
    int offset = 750 - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
    clock.setTimeZone(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
    // Stores the fixed-offset zone's ID as the selected zone.
    prefs.edit().putString("RBSelectedTzone_" + id, clock.getTimeZone().getID()).commit();
    before = "Tokyo " + clock.format(new Date());
    DataRefresher.getObject(app).UpdateData(true);
    assertThat(shown(id), anyOf(is(before), is("Tokyo " + clock.format(new Date()))));

    Calendar now = Calendar.getInstance();
    // Same 12:30 target for type 1, this time shifting the default zone's local clock.
    int shift = 750 - (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
    prefs.edit().putInt("RBTypeOfWdg__" + id, 1).putInt("RBTimeDoffInMin_" + id, shift).commit();
    clock.setTimeZone(TimeZone.getDefault());
    before = "Tokyo " + clock.format(new Date(System.currentTimeMillis() + shift * 60000L));
    DataRefresher.getObject(app).UpdateData(true);
    assertThat(shown(id), anyOf(is(before),
        is("Tokyo " + clock.format(new Date(System.currentTimeMillis() + shift * 60000L)))));
  }
}
