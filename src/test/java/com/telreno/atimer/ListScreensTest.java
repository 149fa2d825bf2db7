/*
 * Tests the list screens ConfigClass starts for a result: templates, the short zone list and
 * colour schemes. Each screen is started with an empty intent and read through its adapter.
 * Entries are edited by a long press that opens a naming dialog with OK, plus and minus buttons.
 * The screen is then reopened to prove the edits were stored. A tap ends the screen with RESULT_OK
 * and the entry's values as extras, which the tests read back.
 */
package com.telreno.atimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The list screens, opened as ConfigClass opens them and edited by a long press on an entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

  private static <T extends ListActivity> T open(Class<T> screen) {
    // An empty intent is enough: the tests expect the lists to load and seed from stored
    // preferences, not from extras.
    return Robolectric.buildActivity(screen, new Intent()).setup().get();
  }

  private static List<String> entries(ListActivity list) {
    ListAdapter adapter = list.getListAdapter();
    List<String> out = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      // Each entry's string form is what the list shows.
      out.add(adapter.getItem(i).toString());
    }
    return out;
  }

  /** Long press on an entry, type into NameEditDialog and press one of its buttons. */
  private static void edit(ListActivity list, int position, String text, int button) {
    ListView view = list.getListView();
    // Calls the long-click listener directly with a null view; the position picks the entry to
    // edit.
    view.getOnItemLongClickListener().onItemLongClick(view, null, position, position);
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The button to press must be visible in this dialog.
    assertEquals(View.VISIBLE, dialog.findViewById(button).getVisibility());
    ((EditText) dialog.findViewById(R.id.RDtxtName)).setText(text);
    dialog.findViewById(button).performClick();
  }

  private static Intent tap(ListActivity list, int position) {
    // A tap must finish the screen with RESULT_OK and put the picked values in the result intent.
    list.getListView().performItemClick(null, position, position);
    assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    return shadowOf(list).getResultIntent();
  }

  @Test
  public void templatesAreSeededEditedAndKept() {
    TemplList list = open(TemplList.class);
    assertEquals(Arrays.asList("Birthday", "Holiday", "Meeting", "Deadline"), entries(list));
    // OK renames in place, plus appends a new entry at the end, and minus deletes the entry
    // tapped.
    edit(list, 0, "Party", R.id.RDbtnOK);
    edit(list, 1, "Trip", R.id.RDbtnPlus);
    edit(list, 2, "", R.id.RDbtnMinus);
    list = open(TemplList.class);
    assertEquals(Arrays.asList("Party", "Holiday", "Deadline", "Trip"), entries(list));
    // Four deletes on four entries still leave Trip: the test expects the last remaining entry to
    // stay.
    for (int i = 0; i < 4; i++) {
      edit(list, 0, "", R.id.RDbtnMinus);
    }
    assertEquals(Arrays.asList("Trip"), entries(open(TemplList.class)));
    // Taps the older screen, whose adapter still lists Trip first.
    assertEquals("Trip", tap(list, 0).getStringExtra(RBConstants.INTENT_INTERCH_DISPL_TXT));
  }

  @Test
  public void shortZoneListPairsEachDefaultNameWithItsOwnZone() {
    TZListSimple list = open(TZListSimple.class);
    List<String> names = entries(list);
    assertEquals(Arrays.asList(list.getResources().getStringArray(R.array.at_tz)), names);
    HashSet<String> zones = new HashSet<>();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(list);
    for (int i = 0; i < names.size(); i++) {
      // Each default name has a stored zone under its position's key. getTimeZone returns GMT for
      // an unknown ID, so matching IDs shows the stored zone is one the runtime knows.
      String zone = prefs.getString("RBSimpleListSavedTags_" + i, "");
      assertEquals(zone, TimeZone.getTimeZone(zone).getID());
      zones.add(zone);
    }
    // All 26 entries point at distinct zones.
    assertEquals(26, zones.size());
    Intent picked = tap(list, 12);
    // Etc zone IDs carry the opposite sign, so UTC+5 pairs with Etc/GMT-5.
    assertEquals("UTC+5", picked.getStringExtra(RBConstants.INTENT_INTERCH_DISPL_TXT));
    assertEquals("Etc/GMT-5", picked.getStringExtra(RBConstants.INTENT_INTERCH_SEL_TZ));
  }

  @Test
  public void shortZoneListRenamesDeletesAndAddsWithThePickedZone() {
    TZListSimple list = open(TZListSimple.class);
    // Renaming keeps the entry's zone.
    edit(list, 6, "Home", R.id.RDbtnOK);
    // Deleting the first entry moves every later entry up one place.
    edit(list, 0, "", R.id.RDbtnMinus);
    edit(list, 3, "Mars", R.id.RDbtnPlus);
    // Plus opens the full zone list for a result instead of using the typed text alone.
    ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
    assertEquals(TZList.class.getName(), started.intent.getComponent().getClassName());
    assertEquals(RBConstants.INTENT_ID_FOR_TZONE_DET, started.requestCode);
    shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK,
        new Intent().putExtra(RBConstants.INTENT_INTERCH_DISPL_TXT, "Asia/Tokyo"));

    list = open(TZListSimple.class);
    List<String> names = entries(list);
    // One delete and one add leave 26 entries, with the new one last at position 25.
    assertEquals(26, names.size());
    assertEquals("US Mountain", names.get(0));
    // The renamed Riga entry moved from 6 to 5 after the delete.
    Intent home = tap(list, 5);
    assertEquals("Home", home.getStringExtra(RBConstants.INTENT_INTERCH_DISPL_TXT));
    assertEquals("Europe/Riga", home.getStringExtra(RBConstants.INTENT_INTERCH_SEL_TZ));
    Intent mars = tap(open(TZListSimple.class), 25);
    assertEquals("Mars", mars.getStringExtra(RBConstants.INTENT_INTERCH_DISPL_TXT));
    assertEquals("Asia/Tokyo", mars.getStringExtra(RBConstants.INTENT_INTERCH_SEL_TZ));
  }

  private static void touch(Dialog dialog, float x, float y) {
    ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)
        .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
  }

  @Test
  public void colourSchemesAreSeededRenamedAddedWithBothDialogsAndDeleted() {
    ColorDefines list = open(ColorDefines.class);
    assertEquals(Arrays.asList("Black pearl", "Clear sky", "Simplicity", "Hot red", "Sticky notes"),
        entries(list));
    Intent sky = tap(list, 1);
    assertEquals(Color.rgb(171, 211, 242), sky.getIntExtra("com.telreno.atimer.colorbckgnd", 0));
    assertEquals(Color.WHITE, sky.getIntExtra("com.telreno.atimer.colortext", 0));

    list = open(ColorDefines.class);
    edit(list, 0, "Night", R.id.RDbtnOK);
    // Plus opens two colour dialogs in turn, background first, then text, so the last two shown
    // dialogs are those.
    edit(list, 0, "Mine", R.id.RDbtnPlus);
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    Dialog text = shown.get(shown.size() - 1);
    Dialog background = shown.get(shown.size() - 2);
    assertNotEquals(text, background);
    touch(background, 85, 105);
    // Each dialog takes a pick, then a touch below its picker that closes it.
    touch(background, 40, 200);
    touch(text, 40, 60);
    touch(text, 40, 200);

    list = open(ColorDefines.class);
    assertEquals("Night", entries(list).get(0));
    // The added scheme is stored sixth, after the five seeded ones.
    assertEquals("Mine", entries(list).get(5));
    Intent mine = tap(list, 5);
    assertEquals(Color.rgb(128, 67, 63), mine.getIntExtra("com.telreno.atimer.colorbckgnd", 0));
    assertEquals(Color.rgb(205, 166, 164), mine.getIntExtra("com.telreno.atimer.colortext", 0));

    list = open(ColorDefines.class);
    // Six deletes on six entries leave only Mine, the last remaining entry.
    for (int i = 0; i < 6; i++) {
      edit(list, 0, "", R.id.RDbtnMinus);
    }
    assertEquals(Arrays.asList("Mine"), entries(open(ColorDefines.class)));
  }
}
