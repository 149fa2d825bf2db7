package com.telreno.atimer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The configuration screen's jobs, from ConfigClass opened for a widget id to what the widget shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigClassTest {

  private ShadowAppWidgetManager home;
  private int id;
  private ConfigClass config;

  @Before
  public void placeWidget() {
    ReflectionHelpers.setStaticField(WidgetUpdater.class, "instance", null);
    home = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    id = home.createWidget(wdgt_code.class, R.layout.wdg);
    Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    config = Robolectric.buildActivity(ConfigClass.class, configure).setup().get();
  }

  private void save() {
    shadowOf(config).clickMenuItem(R.id.save_settings);
  }

  private TextView widgetText() {
    return home.getViewFor(id).findViewById(R.id.widget_textview);
  }

  @Test
  public void saveReturnsTheWidgetIdAndDrawsIt() {
    save();
    assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
    assertEquals(id, shadowOf(config).getResultIntent()
        .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    assertEquals("ATimer 00:00", widgetText().getText().toString());
  }
}
