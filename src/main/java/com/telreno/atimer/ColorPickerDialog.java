/*
 * Dialog that hosts a ColorPickerView and reports the chosen color to its listener under colorKey.
 * The key "RBWBckgndColor" puts the view in background mode and selects the background title; any
 * other key uses text mode and the text title. A DialogColorPickListener carries the view's
 * callback back to this dialog's listener and then closes the dialog.
 */
package com.telreno.atimer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public final class ColorPickerDialog extends Dialog {
  
  private int     defaultColor;
  private int     selectedColor;
  private int     pickedColor;
  /**
   * Package-visible; DialogColorPickListener reads both fields when a color is picked.
   */
  ColorPickListener listener;
  String            colorKey;
  
  public ColorPickerDialog( Context context,
                            ColorPickListener listener,
                            String colorKey, 
                            int picked, int cur, int def ) {
    super(context);
    this.listener     = listener;
    this.colorKey     = colorKey;
    selectedColor     = cur;
    pickedColor       = picked;
    defaultColor      = def;
  }
  
  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DialogColorPickListener pickListener =
                                  new DialogColorPickListener(this);
    boolean                 forText     = true;
    if(colorKey.contentEquals("RBWBckgndColor") == true)
      forText = false;
    // pickedColor is handed to the view as its previous color and selectedColor as its selected
    // one.
    setContentView( new ColorPickerView( this.getContext(),
                                         pickListener, pickedColor,
                                         selectedColor, defaultColor,
                                         forText ) );
    setTitle(colorKey.contentEquals("RBWBckgndColor") ?
             this.getContext().getResources().
                           getString(R.string.tap_bgcolor) :
             this.getContext().getResources().
                           getString(R.string.tap_txtcolor) );
  }
  
}
