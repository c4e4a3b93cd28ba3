package com.brarolor.model;

/**
 * A push notification for one device token: its title and content are sent as the data of the
 * FCM message.
 */
public class NotificationMessage {

  private String to;
  private String title;
  private String content;

  public String getTo() {
    return to;
  }

  public void setTo(String to) {
    this.to = to;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }
}
