/*
 * Callback that receives a Message when a child entry is added.
 */
package com.brarolor.listener;

import com.brarolor.model.Message;

public interface ChildListener {

  void onChildAdded(Message message);
}
