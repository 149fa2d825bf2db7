/*
 * Callback that receives a picked value, an extra integer and a key.
 */
package com.telreno.atimer;

interface ValuePickListener {
  
  void onValuePicked(int value, int addInfo, String key);
  
}
