/*
 * Callback for a conversation item click, passing uid, licensePlate and name.
 */
package com.brarolor.listener;

public interface ConversationItemClickListener {

  void onConversationItemClick(String uid, String licensePlate, String name);
}
