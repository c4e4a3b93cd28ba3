package com.brarolor.listener;

/**
 * Listener used to notify the activity that the phone number is available
 */
public interface PhoneNumberListener {

  /**
   * Called once the phone number is available, passing it as a String.
   */
  void onReturnPhoneNumber(String phone);
}
