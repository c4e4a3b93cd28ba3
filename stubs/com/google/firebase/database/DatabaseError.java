// Stand-in for the Firebase Realtime Database client (not served here): see FirebaseDatabase.
// The in-memory database has no permissions or network, so nothing cancels a listener.
package com.google.firebase.database;

public class DatabaseError {

    private final String mMessage;

    DatabaseError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public RuntimeException toException() {
        return new RuntimeException(mMessage);
    }
}
