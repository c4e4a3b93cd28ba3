/*
 * Callbacks for a Facebook login that completed with a result, failed, or was cancelled.
 */
package com.brarolor.listener;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

public interface AuthenticationListener {

  void onAuthenticationCompleted(LoginResult loginResult);
  void onAuthenticationError(FacebookException error);
  void onAuthenticationCancel();
}
