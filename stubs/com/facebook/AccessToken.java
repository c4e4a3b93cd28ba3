// Stand-in for the Facebook SDK, a sign-in service: see login.widget.LoginButton.
package com.facebook;

public class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String mToken;

    /**
     * The SDK's constructor also takes application and user ids; this one takes only the token.
     */
    public AccessToken(String token) {
        mToken = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getToken() {
        return mToken;
    }
}
