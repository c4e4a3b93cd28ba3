// Stand-in for Firebase Auth, a sign-in service: signing in with a Facebook token makes the user
// of the Facebook account that holds that token; the uid follows from the account's id and the
// display name is the account's name. signOut forgets the user.
package com.google.firebase.auth;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser mCurrentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public void signOut() {
        mCurrentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();
        if (accessToken == null || profile == null || !accessToken.getToken().equals(credential.mToken)) {
            source.setException(new IllegalArgumentException("Unknown Facebook access token"));
        } else {
            String uid = UUID.nameUUIDFromBytes(("facebook:" + profile.getId()).getBytes(StandardCharsets.UTF_8)).toString();
            final FirebaseUser user = new FirebaseUser(uid, profile.getName());
            mCurrentUser = user;
            source.setResult(new AuthResult() {
                @Override
                public FirebaseUser getUser() {
                    return user;
                }
            });
        }
        return source.getTask();
    }
}
