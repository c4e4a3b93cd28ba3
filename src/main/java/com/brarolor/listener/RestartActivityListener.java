/*
 * Callback with no arguments, signalling that an activity should restart.
 */
package com.brarolor.listener;

public interface RestartActivityListener {
  void onRestartActivity();
}
