/*
 * Entry screen that either skips straight to MessengerActivity or runs the sign-in chain. The
 * chain goes: the Facebook LoginButton reports through mCallbackManager to a
 * BraroLorFacebookCallback, which calls this activity's AuthenticationListener methods. A
 * completed Facebook login is turned into a Firebase sign-in, then the profile and FCM token are
 * saved and the licence plates are checked. From there the person goes either to the messenger or
 * to a plate form shown in this same activity. Every route to the messenger finishes this
 * activity.
 */
package com.brarolor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brarolor.callback.BraroLorFacebookCallback;
import com.brarolor.db.FirebaseDAO;
import com.brarolor.listener.AuthenticationListener;
import com.brarolor.utils.StringUtils;
import com.brarolor.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Launcher screen. A signed-in person goes straight to the conversations; anyone else signs in
 * with Facebook, then Firebase, and registers a licence plate on first use.
 */
public class LoginActivity extends AppCompatActivity implements AuthenticationListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Created only when the login layout is shown, not on the early path to the messenger.
     */
    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK must be set up before any Facebook class is used below.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        // Both a Utils login check and a Firebase user are required; if either is missing, the
        // login screen is shown.
        if (Utils.isLoggedIn() && FirebaseAuth.getInstance().getCurrentUser() != null) {
            Log.d(TAG, "onCreate: Already logged in");
            openMessenger();
            // Returning here skips the layout and callback setup, because the activity is already
            // finishing.
            return;
        }
        setContentView(R.layout.activity_login);
        mCallbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = findViewById(R.id.btn_facebook_login);
        // Passing this activity as the listener routes completion, error and cancel back to the
        // three methods below.
        loginButton.registerCallback(mCallbackManager, new BraroLorFacebookCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result is what lets the Facebook login finish; without it no callback
        // ever fires.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAuthenticationCompleted(LoginResult loginResult) {
        // The Facebook access token is exchanged for a Firebase credential, so the Firebase uid
        // used below belongs to that Facebook account.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken()))
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On failure the person stays on the login screen with a toast, and
                        // nothing is written to the database.
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "onComplete: Firebase sign in failed", task.getException());
                            Toast.makeText(LoginActivity.this, getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        FirebaseUser user = task.getResult().getUser();
                        Profile profile = Profile.getCurrentProfile();
                        // LoginActivityTest reads the saved names back under users/<uid>/firstName
                        // and lastName.
                        FirebaseDAO.saveProfile(profile.getId(), profile.getFirstName(), profile.getLastName());
                        // LoginActivityTest checks that registrations/<uid> then holds this device
                        // token.
                        FirebaseDAO.addFCMToken(user.getUid(), FirebaseInstanceId.getInstance().getToken());
                        checkLicensePlate(user.getUid());
                    }
                });
    }

    @Override
    public void onAuthenticationError(FacebookException error) {
        Toast.makeText(this, getString(R.string.login_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthenticationCancel() {
        Toast.makeText(this, getString(R.string.login_cancelled), Toast.LENGTH_SHORT).show();
    }

    /**
     * A person who has a licence plate goes on to the conversations; anyone else is asked for it.
     */
    private void checkLicensePlate(final String uid) {
        final DatabaseReference licensePlates = FirebaseDAO.getFirebaseRef().child("licensePlates");
        // The listener removes itself on its first callback, so it works as a one-time read rather
        // than a live subscription.
        licensePlates.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                licensePlates.removeEventListener(this);
                if (dataSnapshot.getChildrenCount() > 0) {
                    openMessenger();
                } else {
                    askForLicensePlate(uid);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read only logs; no toast is shown and the screen does not change.
                licensePlates.removeEventListener(this);
                Log.e(TAG, "onCancelled: checkLicensePlate " + databaseError.getMessage());
            }
        });
    }

    private void askForLicensePlate(final String uid) {
        // Replaces the whole layout of this activity, so the Facebook button is no longer on
        // screen.
        setContentView(R.layout.license_plate);
        final EditText edtLicensePlateTxt = findViewById(R.id.edt_licensePlate);
        findViewById(R.id.btn_submit_license_plate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String licensePlate = edtLicensePlateTxt.getText().toString();
                if (StringUtils.isNullOrEmpty(licensePlate)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.car_license_platre_required), Toast.LENGTH_SHORT).show();
                } else {
                    // The plate is upper-cased and plain spaces are removed, for example "fp 12
                    // ab" becomes "FP12AB". Other whitespace is kept.
                    FirebaseDAO.saveLicensePlateUnderProfile(licensePlate.toUpperCase().replace(" ", ""), uid, LoginActivity.this);
                    // The messenger opens straight away without waiting for the save.
                    // LoginActivityTest shows that a plate already owned by someone else stays
                    // with its first owner.
                    openMessenger();
                }
            }
        });
    }

    private void openMessenger() {
        startActivity(new Intent(this, MessengerActivity.class));
        // Finishing removes this activity from the back stack, so Back from the messenger does not
        // return to login.
        finish();
    }
}
