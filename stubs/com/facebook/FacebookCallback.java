// Stand-in for the Facebook SDK, a sign-in service: see login.widget.LoginButton.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
