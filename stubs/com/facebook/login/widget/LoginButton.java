// Stand-in for the Facebook SDK, a sign-in service, which cannot be reached here. A click signs
// in the person that the run names in the system property facebook.user as "id,first name,last
// name": it makes a new access token and that person's profile current and reports success.
// With no person named the login reports cancel.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import java.util.UUID;

public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String person = System.getProperty("facebook.user", "");
                if (person.isEmpty()) {
                    callback.onCancel();
                    return;
                }
                String[] fields = person.split(",");
                AccessToken accessToken = new AccessToken(UUID.randomUUID().toString());
                AccessToken.setCurrentAccessToken(accessToken);
                Profile.setCurrentProfile(new Profile(fields[0], fields[1], fields[2]));
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }
}
