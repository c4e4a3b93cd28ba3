package com.brarolor;

import android.app.Application;

/**
 * Application of the app. It remembers for the whole process whether the start notification
 * message was sent successfully, so MessengerActivity sends it only once.
 */
public class BraroLorApp extends Application {

    private boolean firebaseMessagingServiceStarted;

    public boolean isFirebaseMessagingServiceStarted() {
        return firebaseMessagingServiceStarted;
    }

    public void setFirebaseMessagingServiceStarted(boolean started) {
        this.firebaseMessagingServiceStarted = started;
    }
}
