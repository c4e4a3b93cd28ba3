/*
 * Callback that hands back a licensePlate string found by a lookup.
 */
package com.brarolor.listener;

public interface LicensePlateFindListener {

  void onResult(String licensePlate);
}
