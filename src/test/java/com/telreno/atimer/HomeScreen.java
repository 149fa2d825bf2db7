package com.telreno.atimer;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: plays the home screen's part. It places one widget of each provider, opens
 * ConfigClass for it as a launcher does, chooses Save and prints what the widget then shows.
 * Run with: mvn -q test -Dtest=HomeScreen
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

  @Test
  public void placeWidgets() {
    ShadowAppWidgetManager home =
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    for (Class<? extends wdgt_code> provider : List.of(wdgt_code.class, wdgt_code2.class)) {
      int id = home.createWidget(provider, R.layout.wdg);
      Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
          .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
      ConfigClass config = Robolectric.buildActivity(ConfigClass.class, configure).setup().get();
      shadowOf(config).clickMenuItem(R.id.save_settings);
      TextView text = home.getViewFor(id).findViewById(R.id.widget_textview);
      System.out.println(provider.getSimpleName() + " widget " + id + ": " + text.getText());
    }
  }
}
