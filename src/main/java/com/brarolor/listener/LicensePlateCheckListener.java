package com.brarolor.listener;

/**
 * Interface used to check if a license plate number exists.
 */

public interface LicensePlateCheckListener {
  /**
   * exists is true when the checked plate number was found.
   */
  void onResult(boolean exists);
}
