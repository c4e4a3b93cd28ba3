package com.brarolor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import fcm.FcmSendServer;

/**
 * Runs the app under Robolectric with the stand-ins: the in-memory database lives for the whole
 * test process, so each test signs in people and uses plates of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static FcmSendServer fcm;

    @Before
    public void startFcm() throws Exception {
        if (fcm == null) {
            fcm = new FcmSendServer();
        }
        System.setProperty("fcm.url", fcm.url());
        signOut();
    }

    static void signOut() {
        LoginManager.getInstance().logOut();
        FirebaseAuth.getInstance().signOut();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main thread run until the condition holds, for work done on other threads.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Starts LoginActivity and presses its Facebook button with person ("id,first,last", or
     * empty for nobody) named by the run.
     */
    static LoginActivity facebookLogin(String person) {
        System.setProperty("facebook.user", person);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_facebook_login).performClick();
        idle();
        return login;
    }

    /**
     * Signs person ("id,first,last") in through LoginActivity, registering plate when asked for
     * one, and returns the Firebase uid.
     */
    static String signIn(String person, String plate) {
        signOut();
        LoginActivity login = facebookLogin(person);
        if (plate != null) {
            ((EditText) login.findViewById(R.id.edt_licensePlate)).setText(plate);
            login.findViewById(R.id.btn_submit_license_plate).performClick();
            idle();
        }
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * The value at path in the database, as the app's listeners would get it.
     */
    static Object read(String path) {
        final Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        FirebaseDatabase.getInstance().getReference().child(path).addValueEventListener(listener);
        idle();
        FirebaseDatabase.getInstance().getReference().child(path).removeEventListener(listener);
        return value[0];
    }

    /**
     * Lays the list out as a screen would, after the main thread has run.
     */
    static RecyclerView layout(RecyclerView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Types plate into the + button's dialog of messenger and submits it.
     */
    static void addConversationDialog(MessengerActivity messenger, String plate) {
        messenger.findViewById(R.id.fab_add_conversation).performClick();
        idle();
        View dialog = ((DialogFragment) messenger.getSupportFragmentManager().findFragmentByTag("AddConversation")).getView();
        ((EditText) dialog.findViewById(R.id.edt_licensePlate)).setText(plate);
        dialog.findViewById(R.id.btn_submit_license_plate).performClick();
        idle();
    }
}
