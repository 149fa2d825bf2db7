/*
 * Callback that receives a chosen color together with its key.
 */
package com.telreno.atimer;

public interface ColorPickListener {
  
  void onColorPicked(String colKey, int newColor);
  
}
