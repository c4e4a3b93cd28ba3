/*
 * Plain data holder for one conversation entry: the other person's name, plate, uid and Facebook
 * id, two timestamps, the last message text and a read flag. It has a public no-argument
 * constructor and a getter and setter for each field, which is the shape Firebase Realtime
 * Database uses to map snapshots to objects.
 */
package com.brarolor.model;

/**
 * One conversation as FirebaseDAO stores it under users/<uid>/conversations/<other uid>.
 */
public class Conversation {

  private String name;
  private String licensePlate;
  private String uid;
  private String fbId;
  private long timestamp;
  /**
   * Storing the negated time lets an ascending query on this field return newest first: 1000 is
   * stored as -1000, which sorts before 900's -900.
   */
  private long negativeTimestamp; //timestamp * -1
  private String lastMessage;
  /**
   * ChatActivityTest sees this flag go false on the receiver's side after a send, and true again
   * once the receiver opens the chat.
   */
  private boolean read;

  /**
   * Firebase needs this empty constructor to build instances from snapshots.
   */
  public Conversation(){}

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getLicensePlate() {
    return licensePlate;
  }

  public void setLicensePlate(String licensePlate) {
    this.licensePlate = licensePlate;
  }

  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public String getFbId() {
    return fbId;
  }

  public void setFbId(String fbId) {
    this.fbId = fbId;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public long getNegativeTimestamp() {
    return negativeTimestamp;
  }

  public void setNegativeTimestamp(long negativeTimestamp) {
    this.negativeTimestamp = negativeTimestamp;
  }

  public String getLastMessage() {
    return lastMessage;
  }

  public void setLastMessage(String lastMessage) {
    this.lastMessage = lastMessage;
  }

  public boolean isRead() {
    return read;
  }

  public void setRead(boolean read) {
    this.read = read;
  }
}
