/*
 * Drives the profile screen under Robolectric and checks each result against the in-memory
 * database and the latest toast. Two users sign in, and the second opens the profile from the
 * messenger menu. Each preference change stores or clears the phone number, refuses a blank or
 * taken plate, or moves the plate index and signs out. A destroyed screen must no longer write,
 * and the new plate must still find the user from a conversation dialog.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

public class ProfileActivityTest extends AppTest {

    /**
     * commit() writes at once, and idle() then runs before the caller asserts, so the preference
     * listener and the database callbacks it posts have finished.
     */
    private static void change(ProfileActivity profile, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(profile).edit().putString(key, value).commit();
        idle();
    }

    @Test
    public void phoneNumberAndLicensePlateChanges() throws Exception {
        // The second user, me, is the one edited; other owns PR11BB so that plate can be tried
        // below as one already taken.
        String other = signIn("111,Ana,Silva", "pr 11 bb");
        String me = signIn("112,Bia,Costa", "pr 11 aa");
        MessengerActivity messenger = Robolectric.buildActivity(MessengerActivity.class).setup().get();
        shadowOf(messenger).clickMenuItem(R.id.menu_profile);
        Intent intent = shadowOf(messenger).getNextStartedActivity();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        ProfileActivity profile = controller.get();

        change(profile, ProfileActivity.PHONE_NUMBER, "555 0112");
        assertEquals("555 0112", AppTest.read("users/" + me + "/phoneNumber"));
        assertEquals(profile.getString(R.string.phone_number_changed_success), ShadowToast.getTextOfLatestToast());
        // An empty number removes the field rather than storing an empty string.
        change(profile, ProfileActivity.PHONE_NUMBER, "");
        assertNull(AppTest.read("users/" + me + "/phoneNumber"));

        // A plate of only a space counts as empty.
        change(profile, ProfileActivity.LICENSE_PLATE, " ");
        assertEquals(profile.getString(R.string.empty_license_plate), ShadowToast.getTextOfLatestToast());
        // "pr 11 bb" normalises to PR11BB, which other already owns, so both index entries stay as
        // they were.
        change(profile, ProfileActivity.LICENSE_PLATE, "pr 11 bb");
        assertEquals(profile.getString(R.string.license_plate_already_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(other, AppTest.read("licensePlates/PR11BB"));
        assertEquals(me, AppTest.read("licensePlates/PR11AA"));

        // The successful plate change below must delete this cached picture.
        File cached = new File(profile.getCacheDir(), "picture");
        cached.createNewFile();
        change(profile, ProfileActivity.LICENSE_PLATE, "pr 12 cc");
        assertFalse(cached.exists());
        assertEquals(profile.getString(R.string.license_plate_changed), ShadowToast.getTextOfLatestToast());
        assertNull(AppTest.read("licensePlates/PR11AA"));
        assertEquals(me, AppTest.read("licensePlates/PR12CC"));
        Map<?, ?> plates = (Map<?, ?>) AppTest.read("users/" + me + "/licensePlates");
        assertEquals("[PR12CC]", plates.values().toString());
        // A plate change ends the session: no Firebase user is left, and the next activity is
        // LoginActivity.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // Ana is signed in and the controller is destroyed, so a later preference change must not
        // reach the database.
        signIn("111,Ana,Silva", null);
        controller.destroy();
        change(profile, ProfileActivity.PHONE_NUMBER, "555 0111");
        assertNull(AppTest.read("users/" + other + "/phoneNumber"));
        messenger = Robolectric.buildActivity(MessengerActivity.class).setup().get();
        // The mixed-case "Pr 12 cC" still finds me through PR12CC.
        addConversationDialog(messenger, "Pr 12 cC");
        assertEquals(me, shadowOf(messenger).getNextStartedActivity().getStringExtra("uid"));
    }
}
