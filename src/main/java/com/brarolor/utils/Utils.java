package com.brarolor.utils;

import com.facebook.AccessToken;

public class Utils {

  public static boolean isLoggedIn() {
    // Any current token counts as logged in, whether or not it has expired.
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    //todo: check for expired token or token from a different user
    return accessToken != null;
  }
}
