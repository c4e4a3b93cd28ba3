/*
 * Callback reporting, as a boolean, whether sending a notification succeeded.
 */
package com.brarolor.listener;

public interface NotificationSentSuccessfuly {
  void onSuccess(boolean success);
}
