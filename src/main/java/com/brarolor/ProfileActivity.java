/*
 * Shows the preference screen from R.xml.preferences and reacts when the phone_number or
 * license_plate entries in default shared preferences change. A new phone number is written to the
 * database, with a toast only on success. A new license plate is uppercased and stripped of
 * spaces, then saved. After that save succeeds, the app cache directory is deleted and the user is
 * signed out to LoginActivity. The change listener is registered in onCreate and unregistered in
 * onDestroy, so edits are acted on only while this screen exists.
 */
package com.brarolor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.brarolor.db.FirebaseDAO;
import com.brarolor.utils.StringUtils;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;

public class ProfileActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Both keys are shared with MessengerActivity, which fills them from the database when it
     * starts.
     */
    public static final String PHONE_NUMBER = "phone_number";
    public static final String LICENSE_PLATE = "license_plate";
    private static final String TAG = ProfileActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Puts the preference fragment in the root content view, so the whole screen is the
        // preference list.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    public static class MyPreferenceFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(final Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String changedProperty) {
        Log.d(TAG, "onSharedPreferenceChanged: " + sharedPreferences + ", changedProperty:" + changedProperty);
        // A null or empty key is only logged; nothing is written.
        if (StringUtils.isNullOrEmpty(changedProperty)) {
            Log.d(TAG, "onSharedPreferenceChanged: null change detected");
        } else {
            boolean isPhoneNumberChange = changedProperty.equals(PHONE_NUMBER);
            boolean isLicensePlateChange = changedProperty.equals(LICENSE_PLATE);
            if (isPhoneNumberChange) {
                // The stored value is passed on unchanged, so it may be empty or null.
                String phoneNumberValue = sharedPreferences.getString(changedProperty, null);
                // The toast appears once the write task completes, and only when it succeeded.
                FirebaseDAO.setNewPhoneNumber(phoneNumberValue, new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (task.isSuccessful())
                            Toast.makeText(ProfileActivity.this, getString(R.string.phone_number_changed_success), Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (isLicensePlateChange) {
                String licensePlate = sharedPreferences.getString(changedProperty, null);
                if (StringUtils.isNullOrEmpty(licensePlate)) {
                    Log.d(TAG, "onSharedPreferenceChanged: Empty shared pref LicensePlate");
                    // Nothing is written for an empty plate, so the empty value stays in
                    // preferences.
                    Toast.makeText(this, getString(R.string.empty_license_plate), Toast.LENGTH_SHORT).show();
                } else {
                    // Stored like the plates that the new-conversation dialog looks up: upper
                    // case with no spaces.
                    String licensePlateWithoutSpaces = licensePlate.toUpperCase().replace(" ", "");
                    Log.d(TAG, "onSharedPreferenceChanged: Setting new license plate " + licensePlateWithoutSpaces);
                    // Nothing happens here on failure. Only success clears the cache and signs the
                    // user out, which forces a fresh login under the new plate.
                    FirebaseDAO.setNewLicensePlate(licensePlateWithoutSpaces, this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            ProfileActivity.clearCache(ProfileActivity.this);
                            logout();
                        }
                    });
                }
            }
        }
    }

    /**
     * Signs out of Facebook and then Firebase, opens LoginActivity and closes this screen, the
     * same steps as MessengerActivity.logOut.
     */
    private void logout() {
        Log.d(TAG, "logOut: Loggind out");
        LoginManager faceBookLoginManager = LoginManager.getInstance();
        if (faceBookLoginManager != null) {
            faceBookLoginManager.logOut();
            Log.d(TAG, "logOut: Logged out from Facebook");
        }

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth != null) {
            firebaseAuth.signOut();
            Log.d(TAG, "logOut: Logged out from Firebase");
        }

        Log.d(TAG, "logOut: Redirecting to LoginActivity");
        Intent redirectToLogin = new Intent(this, LoginActivity.class);
        startActivity(redirectToLogin);
        finish();
    }

    /**
     * Any exception, and the boolean result of deleteDir, is discarded, so the caller goes on to
     * log out either way.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }

    /**
     * Deletes depth-first: for cache/a/b.txt it removes b.txt, then a, then cache itself, since a
     * directory can be deleted only once it is empty. It stops at the first failure and leaves the
     * remaining entries. It returns false for null or for a path that is neither a file nor a
     * directory.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        }
        else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
