/*
 * Callback delivering the previous license plate string once it is retrieved.
 */
package com.brarolor.listener;

public interface OldLicensePlateListener {

  void onRetrieveOldLicensePlate(String oldLicensePlate);
}
