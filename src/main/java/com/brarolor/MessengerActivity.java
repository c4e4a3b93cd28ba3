/*
 * Shows the signed-in user's conversations from the Firebase database and lets them open one,
 * swipe one away or start one by license plate. onCreate builds the toolbar, list and add button,
 * then copies the user's phone number and license plate from the database into default shared
 * preferences. While the application object's started flag is unset, it also sends a start
 * notification to this device's own token through SendMessageTask, whose success callback sets
 * that flag. DialogAddConversation finds the owner of a typed plate under licensePlates, records
 * the conversation and opens ChatActivity. The menu opens the profile or signs out of Facebook and
 * Firebase and returns to LoginActivity.
 */
package com.brarolor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.brarolor.adapter.ConversationHolder;
import com.brarolor.adapter.FirebaseConversationAdapter;
import com.brarolor.adapter.SimpleTouchCallback;
import com.brarolor.db.FirebaseDAO;
import com.brarolor.listener.ConversationItemClickListener;
import com.brarolor.listener.LicensePlateFindListener;
import com.brarolor.listener.NotificationSentSuccessfuly;
import com.brarolor.listener.PhoneNumberListener;
import com.brarolor.listener.RemoveConversationListener;
import com.brarolor.model.Conversation;
import com.brarolor.model.NotificationMessage;
import com.brarolor.model.StartNotificationMessage;
import com.brarolor.utils.StringUtils;
import com.brarolor.widget.ConversationRecyclerView;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * The activity serves as the listener for item clicks, notification success and removals; it
 * passes `this` to the conversation adapter, the swipe callback and SendMessageTask.
 */
public class MessengerActivity extends AppCompatActivity implements ConversationItemClickListener
        , NotificationSentSuccessfuly, RemoveConversationListener {
    private static final String TAG = MessengerActivity.class.getSimpleName();

    /**
     * Assigned in bindMessengerUIElements, which also gives it its adapter and swipe helper.
     */
    private ConversationRecyclerView mRecyclerConversation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the Facebook SDK only when it is not already running, so that LoginManager
        // is ready when logOut runs.
        if(!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        Log.d(TAG, "onCreate: ");
        setContentView(R.layout.activity_messenger);
        bindMessengerUIElements();
        // Requires a signed-in Firebase user, because initSharedPref calls getUid on
        // getCurrentUser() with no null check.
        initSharedPref();
        // The flag is set to true only through onSuccess, after the server reports success equal
        // to 1. A failed or unanswered send leaves it false, so the next onCreate sends again.
        if (!((BraroLorApp)getApplication()).isFirebaseMessagingServiceStarted()) {
            new SendMessageTask(this).execute(new StartNotificationMessage());
        } else {
            Log.d(TAG, "onCreate: FirebaseMessaging Service already started");
        }
    }

    private void initSharedPref() {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both lookups return through callbacks. Each result is written with apply(), so the write
        // is asynchronous and does not block the main thread. A null or empty result leaves the
        // stored preference unchanged.
        FirebaseDAO.getPhoneNumber(FirebaseAuth.getInstance().getCurrentUser().getUid(), new PhoneNumberListener() {
            @Override
            public void onReturnPhoneNumber(String phoneNumber) {
                if (!StringUtils.isNullOrEmpty(phoneNumber)) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString(ProfileActivity.PHONE_NUMBER, phoneNumber);
                    editor.apply();
                }
            }
        });
        FirebaseDAO.getLicensePlate(new LicensePlateFindListener() {
            @Override
            public void onResult(String licensePlate) {
                // An empty plate is only logged, and any plate already stored stays in place.
                if (StringUtils.isNullOrEmpty(licensePlate)) {
                    Log.e(TAG, "onResult: getLicensePlate: empty licensePlate");
                } else {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString(ProfileActivity.LICENSE_PLATE, licensePlate);
                    editor.apply();
                }
            }
        });
    }

    private void bindMessengerUIElements() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setLogo(R.mipmap.ic_launcher);
        }

        FloatingActionButton fab = findViewById(R.id.fab_add_conversation);
        fab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DialogAddConversation dialogAddConversation = new DialogAddConversation();
                dialogAddConversation.show(getSupportFragmentManager(), "AddConversation");
            }
        });

        mRecyclerConversation = findViewById(R.id.recycler_conversation);
        DatabaseReference dbRef = FirebaseDAO.getFirebaseRef();
        // The dialog is handed to the adapter and never dismissed in this activity, so closing it
        // depends on the adapter.
        ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.please_wait));
        // Binds the list to the conversations child, sorted ascending by negativeTimestamp. If
        // that field holds negated times, -200 sorts before -100, so the conversation at time 200
        // appears above the one at 100.
        FirebaseConversationAdapter firebaseConversationAdapter = new FirebaseConversationAdapter(Conversation.class,
                R.layout.conversation_item,
                ConversationHolder.class,
                dbRef.child("conversations").orderByChild("negativeTimestamp"),
                this, progressDialog);
        mRecyclerConversation.setAdapter(firebaseConversationAdapter);


        // Swipe gestures on the same list go to SimpleTouchCallback, which receives this activity.
        SimpleTouchCallback callback = new SimpleTouchCallback(this);
        ItemTouchHelper swipeHelper = new ItemTouchHelper(callback);
        swipeHelper.attachToRecyclerView(mRecyclerConversation);
    }

    @Override
    public void onConversationItemClick(String uid, String licensePlate, String name) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("licensePlate", licensePlate);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    @Override
    public void onSuccess(boolean success) {
        ((BraroLorApp)getApplication()).setFirebaseMessagingServiceStarted(true);
    }

    @Override
    public void onRemove(String personUid) {
        FirebaseDAO.removeConversation(personUid);
    }

    /**
     * Posts one notification message as a JSON body with "to" and "data". The class is static, so
     * it holds no implicit reference to the activity, only the listener it is given. The response
     * comes back as a Map, or null when nothing was sent.
     */
    public static class SendMessageTask
            extends AsyncTask<NotificationMessage, Void, Map<String, Object>> {

        /**
         * May be null; onPostExecute checks it before calling back.
         */
        private final NotificationSentSuccessfuly mListener;

        public SendMessageTask(NotificationSentSuccessfuly listener) {
            mListener = listener;
        }

        @Override
        protected Map doInBackground(NotificationMessage... params) {
            return sendNotification(params);
        }

        @Nullable
        public static Map sendNotification(NotificationMessage... params) {
            try {
                final RestTemplate restTemplate = new RestTemplate();
                // The Jackson converter lets the HashMap body go out as JSON and lets the JSON
                // reply come back as a Map.
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                final HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                headers.set("Authorization", "key=YOUR_FCM_SERVER_KEY");

                Map<String, Object> body = new HashMap<>();
                if (params != null) {
                    // Only the first message is sent; any further arguments are ignored.
                    NotificationMessage message = params[0];
                    Map<String, String> dataMap = new HashMap<>();

                    // The start message is sent to this device's own token
                    if (message instanceof StartNotificationMessage) {
                        body.put("to", FirebaseInstanceId.getInstance().getToken());
                    } else {
                        body.put("to", message.getTo());
                        dataMap.put("title", message.getTitle());
                        dataMap.put("content", message.getContent());
                    }
                    body.put("data", dataMap);

                    HttpEntity<Map<String, Object>> entity = new HttpEntity<>(body, headers);

                    // The endpoint can be overridden with the fcm.url system property; otherwise
                    // the fixed default is used.
                    return restTemplate.exchange(System.getProperty("fcm.url", "https://fcm.googleapis.com/fcm/send"), HttpMethod.POST, entity, Map.class).getBody();
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
            // Reached only when params is null or an exception was caught.
            Log.d(TAG, "doInBackground: no message was sent");
            return null;
        }

        @Override
        protected void onPostExecute(Map response) {
            Log.d(TAG, "onPostExecute: Response: " + response);
            if (response != null) {
                int success = (Integer) response.get("success");
                if (success == 1) {
                    Log.d(TAG, "onPostExecute: Send notification message success");
                    if (mListener != null) {
                        mListener.onSuccess(true);
                    }
                } else {
                    Log.d(TAG, "onPostExecute: Send notification message FAILED");
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.messenger_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Returns false for unknown items so the framework can keep handling them.
        switch (item.getItemId()) {
            case R.id.menu_profile:
                Intent intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                handled = true;
                break;
            case R.id.menu_sign_out:
                logOut();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Signs out of Facebook first, then Firebase. finish() removes this screen, so Back from
     * LoginActivity does not return to a signed-out conversation list. ProfileActivity.logout
     * follows the same steps.
     */
    private void logOut() {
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
     * Public and static so the fragment manager can re-create it through its no-argument
     * constructor. It asks for a plate and starts a conversation with that plate's owner.
     */
    public static class DialogAddConversation extends DialogFragment {
        @Override
        public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                           @Nullable Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.license_plate, container, false);

            final EditText edtLicensePlateTxt = rootView.findViewById(R.id.edt_licensePlate);
            AppCompatButton submitLicensePlate = rootView.findViewById(R.id.btn_submit_license_plate);
            submitLicensePlate.setText(getString(R.string.btn_license_plate_conversation));
            submitLicensePlate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String licensePlate = edtLicensePlateTxt.getText().toString();
                    if (StringUtils.isNullOrEmpty(licensePlate)) {
                        Toast.makeText(getContext(), getString(R.string.car_license_platre_required), Toast.LENGTH_SHORT).show();
                    } else {
                        // Normalizes the plate the same way ProfileActivity stores it, so " ab 12
                        // cd" is searched as "AB12CD".
                        String licensePlateWithoutSpaces = licensePlate.toUpperCase().replace(" ", "");
                        findLicensePlate(licensePlateWithoutSpaces);
                    }
                }
            });
            return rootView;
        }

        private void findLicensePlate(final String licensePlate) {
            // Climbs two levels from the FirebaseDAO reference to reach the sibling licensePlates
            // node. It filters by key, so at most one child matches, and that child's value is the
            // owner's uid.
            final Query licensePlateQuery = FirebaseDAO.getFirebaseRef().getParent().getParent()
                    .child("licensePlates").orderByKey().equalTo(licensePlate);
            // The listener removes itself after its first onDataChange, so the lookup acts once.
            // The dialog is dismissed whether or not the plate was found.
            licensePlateQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d(TAG, "onDataChange: findLicensePlate");
                    Log.d(TAG, "onDataChange: " + dataSnapshot);
                    if (dataSnapshot != null && dataSnapshot.getChildrenCount() > 0) {
                        for (DataSnapshot element : dataSnapshot.getChildren()) {
                            String uid = (String) element.getValue();
                            // An empty uid is only logged, and no conversation is created for it.
                            if (!StringUtils.isNullOrEmpty(uid)) {
                                Log.d(TAG, "onDataChange: UID: [" + uid + "] found for licensePlate: [" + licensePlate + "]");
                                addNewConversation(licensePlate, uid);
                            } else {
                                Log.d(TAG, "onDataChange: Empty license plate found");
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), getString(R.string.license_not_found), Toast.LENGTH_SHORT).show();
                    }
                    licensePlateQuery.removeEventListener(this);
                    DialogAddConversation.this.dismiss();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d(TAG, "onCancelled: " + databaseError.getMessage());
                }
            });
        }

        /**
         * Writes the conversation through FirebaseDAO before opening the chat. The write is not
         * awaited, so ChatActivity may start before it completes.
         */
        private void addNewConversation(String licensePlate, String uid) {
            Log.d(TAG, "addNewConversation: licensePlate: " + licensePlate + ", uid: " + uid);
            FirebaseDAO.addConversation(licensePlate, uid);
            Intent intent = new Intent(getContext(), ChatActivity.class);
            intent.putExtra("licensePlate", licensePlate);
            intent.putExtra("uid", uid);
            startActivity(intent);
        }
    }
}
