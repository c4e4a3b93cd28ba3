/*
 * Tests LoginActivity end to end. It covers how the launcher is resolved from the manifest and the
 * skip to the messenger once signed in. It also checks saving the profile and token, the cancel
 * and error toasts, validation and normalisation of the first plate, refusal of a duplicate plate,
 * and signing out from MessengerActivity.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brarolor.db.FirebaseDAO;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /**
     * The README's start command: the manifest's launcher under Robolectric.
     */
    @Test
    public void launcherShowsLoginThenGoesStraightToMessengerOnceSignedIn() throws Exception {
        // The activity class is resolved by name from the manifest's launch intent, so the test
        // follows whatever the manifest declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.brarolor");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(LoginActivity.class, launcher);
        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(first.findViewById(R.id.btn_facebook_login).isShown());

        signIn("1001,Ana,Silva", "st 01 aa");
        Activity again = Robolectric.buildActivity(launcher, launch).setup().get();
        // With a session present, the launcher finishes at once and its next started activity is
        // the messenger.
        assertTrue(again.isFinishing());
        assertEquals(MessengerActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookSignInSavesProfileAndToken() {
        // Passing null leaves any plate form unfilled; only the profile and token are checked.
        String uid = signIn("1002,Bia,Costa", null);
        assertEquals("Bia", AppTest.read("users/" + uid + "/firstName"));
        assertEquals("Costa", AppTest.read("users/" + uid + "/lastName"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), AppTest.read("registrations/" + uid));
    }

    @Test
    public void cancelAndErrorStayOnTheLoginScreen() {
        // An empty person makes the Facebook login cancel, which should show the cancelled toast.
        LoginActivity login = facebookLogin("");
        assertEquals(login.getString(R.string.login_cancelled), ShadowToast.getTextOfLatestToast());
        // The error path is called directly because the login run only produces a cancel.
        login.onAuthenticationError(new FacebookException("network"));
        assertEquals(login.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Neither path signs anyone into Firebase or starts another activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void firstPlateIsAskedForAndSavedUpperCase() {
        LoginActivity login = facebookLogin("1003,Caio,Dias");
        // Submitting the untouched, empty field only shows the required-plate toast and keeps the
        // activity open.
        login.findViewById(R.id.btn_submit_license_plate).performClick();
        assertEquals(login.getString(R.string.car_license_platre_required), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.edt_licensePlate)).setText("fp 12 ab");
        login.findViewById(R.id.btn_submit_license_plate).performClick();
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Saving writes two places: an index licensePlates/<PLATE> pointing to the uid, and a list
        // under the user.
        assertEquals(uid, AppTest.read("licensePlates/FP12AB"));
        assertTrue(AppTest.read("users/" + uid + "/licensePlates").toString().contains("FP12AB"));
        assertEquals(MessengerActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // A second person submitting the same plate gets the already-exists toast, and the index
        // keeps the first owner.
        signIn("1004,Duda,Reis", "FP12AB");
        assertEquals(login.getString(R.string.license_plate_already_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(uid, AppTest.read("licensePlates/FP12AB"));
        // A direct call with a lower-case plate and another id also leaves the index with the
        // first owner.
        FirebaseDAO.saveLicensePlateUnderProfile("fp12ab", "1004", login);
        idle();
        assertEquals(uid, AppTest.read("licensePlates/FP12AB"));
    }

    @Test
    public void signOutThenAnotherPersonSeesTheirOwnData() {
        String ana = signIn("1005,Eva,Lima", "so 01 aa");
        MessengerActivity messenger = Robolectric.buildActivity(MessengerActivity.class).setup().get();
        // Signing out from the menu must finish the messenger, start LoginActivity and clear both
        // the Facebook token and the Firebase user.
        shadowOf(messenger).clickMenuItem(R.id.menu_sign_out);
        assertTrue(messenger.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(messenger).getNextStartedActivity().getComponent().getClassName());
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        String other = signIn("1006,Fabio,Melo", "so 02 bb");
        assertEquals("Fabio", AppTest.read("users/" + other + "/firstName"));
        // The next person's sign-in writes only their own data; the first person's profile is
        // still there.
        assertEquals("Eva", AppTest.read("users/" + ana + "/firstName"));
        assertEquals(other, AppTest.read("licensePlates/SO02BB"));
    }
}
