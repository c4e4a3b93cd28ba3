package com.brarolor.listener;

public interface RemoveConversationListener {

  /**
   * The other person's uid identifies which conversation to remove.
   */
  void onRemove(String personUid);
}
