/*
 * Relays the three outcomes of a Facebook login to an AuthenticationListener and logs each one. A
 * success passes the LoginResult on, and a cancel is reported without data. An error passes the
 * exception on and is then logged with its stack trace after the listener has run.
 */
package com.brarolor.callback;

import android.util.Log;

import com.brarolor.listener.AuthenticationListener;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Facebook callback class
 */
public class BraroLorFacebookCallback implements FacebookCallback<LoginResult> {
    private static final String TAG = BraroLorFacebookCallback.class.getSimpleName();

    private final AuthenticationListener mAuthenticationListener;

    public BraroLorFacebookCallback(AuthenticationListener authenticationListener) {
        this.mAuthenticationListener = authenticationListener;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        Log.d(TAG, "Login successfuly on Facebook " + loginResult);
        mAuthenticationListener.onAuthenticationCompleted(loginResult);
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "onCancel: Log cancelled");
        mAuthenticationListener.onAuthenticationCancel();
    }

    @Override
    public void onError(FacebookException error) {
        mAuthenticationListener.onAuthenticationError(error);
        Log.e(TAG, "onError: ", error);
    }
}
