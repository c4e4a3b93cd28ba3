/*
 * Callback delivering a conversationFbId string once its retrieval completes.
 */
package com.brarolor.listener;

public interface OnCompleteRetrievingConversationFbId {
  void onResult(String conversationFbId);
}
