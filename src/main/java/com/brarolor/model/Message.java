/*
 * Holds one message's text, whether it was received or sent, its creation time and that time
 * negated, and converts it to a map keyed by the constants here. The two-argument constructor
 * stamps the current time, while the no-argument constructor and setters fill fields one at a
 * time. asMap leaves out the received flag.
 */
package com.brarolor.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Message {

  //name of the messages node
  public static final String MESSAGES = "messages";

  //properties
  public static final String TEXT = "text";
  public static final String TIMESTAMP = "timestamp";
  public static final String NEGATIVE_TIMESTAMP = "negativeTimestamp";

  private long timestamp;//since epoch (0:0:0UTM -> ...)
  private long negativeTimestamp; //timestamp * -1
  private boolean received; //true means the message was received, false means it was sent
  private String textMessage;

  /**
   * Leaves text null, received false and both timestamps zero.
   */
  public Message(){}

  public Message(String textMessage, boolean received){
    this.textMessage = textMessage;
    this.received = received;
    timestamp = System.currentTimeMillis();
    // Example: a timestamp of 1000 gives -1000, so ascending order on this value puts the newest
    // message first.
    negativeTimestamp = timestamp * -1;
  }

  public void setTextMessage(String textMessage) {
    this.textMessage = textMessage;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setReceived(boolean received) {
    this.received = received;
  }

  public String getTextMessage(){
    return textMessage;
  }

  public long getTimestamp(){
    return timestamp;
  }

  public boolean isReceived(){
    return received;
  }

  public long getNegativeTimestamp() {
    return negativeTimestamp;
  }

  public void setNegativeTimestamp(long negativeTimestamp) {
    this.negativeTimestamp = negativeTimestamp;
  }

  public void setFacebookId(String authorFbId) {
    //does nothing for a plain message
  }

  public Map<String, Object> asMap(){
    // LinkedHashMap keeps the keys in insertion order: text, timestamp, negativeTimestamp.
    Map<String, Object> messageMap = new LinkedHashMap<>();
    messageMap.put(TEXT, textMessage);
    messageMap.put(TIMESTAMP, timestamp);
    // Derived from timestamp, not from the negativeTimestamp field, so a different value set
    // through setNegativeTimestamp is not written.
    messageMap.put(NEGATIVE_TIMESTAMP, -timestamp);
    return messageMap;
  }
}
