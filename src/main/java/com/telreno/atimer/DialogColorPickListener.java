/*
 * Relays a picked color to the dialog's listener under the dialog's key, ignoring the incoming
 * key, then closes the dialog.
 */
package com.telreno.atimer;

final class DialogColorPickListener implements ColorPickListener {
  
  private ColorPickerDialog dialog;
  
  DialogColorPickListener(ColorPickerDialog dialog) {
    this.dialog        = dialog;
  }
  
  @Override
  public final void onColorPicked(String key, int color) {
    dialog.listener.onColorPicked(dialog.colorKey, color);
    dialog.dismiss();
  }
  
}
