// Stand-in for the Facebook SDK, a sign-in service: see login.widget.LoginButton.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static boolean sInitialized;

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void sdkInitialize(Context context) {
        sInitialized = true;
    }
}
