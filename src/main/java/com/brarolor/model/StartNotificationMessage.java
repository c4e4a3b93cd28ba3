/*
 * Subclass of NotificationMessage that adds no fields or behaviour of its own.
 */
package com.brarolor.model;

public class StartNotificationMessage extends NotificationMessage {

}
