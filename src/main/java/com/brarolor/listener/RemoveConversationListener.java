package com.brarolor.listener;

public interface RemoveConversationListener {

  /**
   * The license plate identifies which conversation to remove.
   */
  void onRemove(String licensePlate);
}
