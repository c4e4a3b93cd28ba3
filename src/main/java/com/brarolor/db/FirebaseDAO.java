/*
 * Reads and writes the signed-in user's data in the Firebase Realtime Database: profile names,
 * license plates, phone number, conversations, messages and push-notification tokens. Every path
 * hangs off mFirebaseRef, the users/<uid> node that ensureFirebaseInstance builds from the current
 * FirebaseAuth user; getParent() reaches the users node and getParent().getParent() the root,
 * whose licensePlates node maps a plate to its owner's uid and whose registrations node maps a uid
 * to a messaging token. Each conversation is stored twice, once under each participant, so adding,
 * sending and removing write both copies. Reads attach a value listener and detach it in the first
 * callback, which turns each lookup into a one-shot asynchronous read reported through a listener
 * interface. getPhoneNumber and getLicensePlate do not call ensureFirebaseInstance and need the
 * reference set by an earlier call.
 */
package com.brarolor.db;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.brarolor.MessengerActivity;
import com.brarolor.R;
import com.brarolor.listener.LicensePlateCheckListener;
import com.brarolor.listener.LicensePlateFindListener;
import com.brarolor.listener.OnCompleteRetrievingConversationFbId;
import com.brarolor.listener.PhoneNumberListener;
import com.brarolor.model.Message;
import com.brarolor.model.NotificationMessage;
import com.brarolor.utils.StringUtils;
import com.brarolor.widget.ChatRecyclerView;
import com.facebook.Profile;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDAO {


    /**
     * Name of the child of the database root that holds one node per Firebase user uid;
     * mFirebaseRef points at one of its children.
     */
    public static final String USERS = "users";
    public static final int ONE_MINUTE = 60 * 1000;
    /**
     * Minimum time between two notifications to the same person.
     */
    private static final long DEV_ONE_MINUTE = 0;
    private static final String REGISTRATIONS = "registrations";
    private static final String TAG = FirebaseDAO.class.getSimpleName();
    private static final String PHONE_NUMBER = "phoneNumber";
    /**
     * The users/<uid> node of the signed-in user, shared by every method; it is null until
     * ensureFirebaseInstance first sees a signed-in user.
     */
    private static DatabaseReference mFirebaseRef;
    /**
     * Per remote uid, the time in milliseconds of the last notification reported as successful. It
     * is written from the background thread in notifyRemotePerson and read on the caller's thread
     * in sendMessage, so it is wrapped in a synchronized map.
     */
    private static Map<String, Long> lastMessageSent = Collections.synchronizedMap(new HashMap<String, Long>());


    /**
     * Registers a plate for the current user only if no one owns it yet. The plate is uppercased
     * in both writes: once pushed into the user's own licensePlates list and once as a key under
     * the root licensePlates node, with the given id as the value. If the plate is taken, only a
     * toast is shown.
     */
    public static void saveLicensePlateUnderProfile(final String licensePlate, final String id, final Context context) {
        Log.d(TAG, "saveLicensePlateUnderProfile: " + licensePlate);
        ensureFirebaseInstance();

        // A null or empty plate or id only logs; nothing is written and no existence check is
        // made.
        if (StringUtils.isNullOrEmpty(licensePlate) || StringUtils.isNullOrEmpty(id)) {
            Log.e(TAG, "saveLicensePlateUnderProfile: Empty license plate or Fbid (fbId:" + id + ", " + licensePlate + ")");
        } else {
            checkIfLicensePlateAlreadyExist(licensePlate, new LicensePlateCheckListener() {

                @Override
                public void onResult(boolean exist) {
                    if (!exist) {
                        // push() adds the plate under a new generated key, so repeated calls add
                        // entries to the user's list rather than replacing one.
                        mFirebaseRef.child("licensePlates").push().setValue(licensePlate.toUpperCase());
                        // This root entry is what checkIfLicensePlateAlreadyExist looks up, so it
                        // is what makes the plate count as taken for later calls.
                        mFirebaseRef.getParent().getParent().child("licensePlates").child(licensePlate.toUpperCase()).setValue(id);
                    } else {
                        Toast.makeText(context, context.getString(R.string.license_plate_already_exist), Toast.LENGTH_SHORT).show();
                    }
                }


            });

        }
    }

    /**
     * This method checks if there is another UUID is already registered with a certain license plate.
     *
     * @param licensePlate that will be checked.
     * @param licensePlateCheckListener This is a async interface for responding back the result of the check.
     */
    private static void checkIfLicensePlateAlreadyExist(final String licensePlate, final LicensePlateCheckListener licensePlateCheckListener) {
       // The lookup key is the uppercased plate, so "ab123" and "AB123" hit the same root entry.
       ensureFirebaseInstance();
        final DatabaseReference licensePlates = mFirebaseRef.getParent().getParent().child("licensePlates").child(licensePlate.toUpperCase());
        // A value listener fires once with the current data, and it is removed in the finally
        // block, so this acts as a single read; the check result arrives asynchronously, after
        // this method has returned.
        licensePlates.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    Log.d(TAG, "onDataChange: checkIfLicensePlateAlreadyExist");
                    // If the snapshot were null the listener would not be called at all; any
                    // non-null value at the key, whatever its type, counts as taken.
                    if (dataSnapshot != null) {
                        if (dataSnapshot.getValue() != null) {
                            licensePlateCheckListener.onResult(true);
                        } else {
                            licensePlateCheckListener.onResult(false);
                        }
                    }
                } finally {
                    licensePlates.removeEventListener(this);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancellation the check listener is never called, so callers such as
                // setNewLicensePlate get no result and write nothing.
                licensePlates.removeEventListener(this);
                Log.d(TAG, "onCancelled: checkIfLicensePlateAlreadyExist" + databaseError);
            }
        });
    }

    /**
     * Writes the first and last name fields under the current user's node; the id is only checked
     * for emptiness and is not stored, and each name is written only when non-empty, so an empty
     * name leaves any stored value as it was.
     */
    public static void saveProfile(final String id, final String firstName, final String lastName) {
        Log.d(TAG, "saveProfile: FbId: " + id + ", firstName: " + firstName + ", lastName: " + lastName);
        ensureFirebaseInstance();

        if (StringUtils.isNullOrEmpty(id)) {
            Log.e(TAG, "saveProfile: FacebookId is empty");
        } else {
            if (!StringUtils.isNullOrEmpty(firstName)) {
                mFirebaseRef.child("firstName").setValue(firstName);
            }

            if (!StringUtils.isNullOrEmpty(lastName)) {
                mFirebaseRef.child("lastName").setValue(lastName);
            }


        }

    }



    /**
     * Creates the reference to the current user's node in the firebase database in case it was not created yet.
     * The reference stays null while there is no logged in firebase user.
     */
    private static void ensureFirebaseInstance() {
        // The reference is rebuilt whenever another user has signed in, so each person reads and
        // writes only their own node. While no user is signed in it stays as it was (null before
        // the first sign-in), and callers that dereference null throw.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The node's key is the uid it was built for: with a reference built for uid "A", a later
        // sign-in as "B" makes getKey() "A" differ from "B" and triggers a rebuild.
        if (mFirebaseRef == null || user != null && !user.getUid().equals(mFirebaseRef.getKey())) {
            Log.d(TAG, "ensureFirebaseInstance: Creating a new Firebase instance");

            if (user != null) {
                mFirebaseRef = FirebaseDatabase.getInstance().getReference().child(USERS).child(user.getUid());
            } else {
                Log.e(TAG, "ensureFirebaseInstance: Empty current user UUID");
            }


        }

    }

    /**
     * Callers get null if no user has signed in since the process started.
     */
    public static DatabaseReference getFirebaseRef() {
        ensureFirebaseInstance();
        return mFirebaseRef;
    }

    /**
     * Creates the local conversation entry for the remote uid and a mirror entry under the remote
     * user's node that describes the local user. Both sides get the same timestamp and its
     * negation; an ascending order on negativeTimestamp lists the newest first, for example -2000
     * before -1000.
     */
    public static void addConversation(String remoteLicensePlate, String uid) {
        ensureFirebaseInstance();
        Log.d(TAG, "addConversation: licensePlate: " + remoteLicensePlate + ", uid: " + uid);
        long timestamp = System.currentTimeMillis();

        // Saving the conversation under the local user
        DatabaseReference conversations = mFirebaseRef.child("conversations").child(uid);
        conversations.child("licensePlate").setValue(remoteLicensePlate);
        conversations.child("timestamp").setValue(timestamp);
        conversations.child("uid").setValue(uid);
        // For timestamp 1700000000000 this stores -1700000000000.
        conversations.child("negativeTimestamp").setValue(-1 * timestamp);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (currentUser != null) {
            // Creating a parallel conversation from the remote user to the local user
            final DatabaseReference personConversation = mFirebaseRef.getParent().child(uid).child("conversations").child(currentUser.getUid());

            personConversation.child("name").setValue(currentUser.getDisplayName());
            personConversation.child("timestamp").setValue(timestamp);
            personConversation.child("negativeTimestamp").setValue(-1 * timestamp);
            // The mirror stores the local user's Facebook profile id, which the remote side later
            // reads back with getConversationFacebookId.
            personConversation.child("fbId").setValue(Profile.getCurrentProfile().getId());
            personConversation.child("uid").setValue(currentUser.getUid());


            // The local user's own plate is fetched asynchronously and added to the mirror only if
            // one is found, so the mirror's licensePlate appears after the other fields, or never
            // if the user has none.
            getLicensePlate(new LicensePlateFindListener() {
                @Override
                public void onResult(String licensePlate) {
                    if (!StringUtils.isNullOrEmpty(licensePlate)) {
                        personConversation.child("licensePlate").setValue(licensePlate);
                    }else{
                        Log.e(TAG, "onResult: No license plate for the logged in user");
                    }
                }
            });
        } else {
            Log.d(TAG, "addConversation: Current User is null. Conversation was not saved");
        }


    }


    /**
     * Stores a message in both copies of the conversation, updates their last-message and
     * timestamp fields, marks the remote copy unread, and then may send a push notification to the
     * remote user. The recycler view, if given, scrolls to position 0 once the local write
     * completes.
     */
    public static void sendMessage(String messageText, String remoteLicensePlate, String personUid, final ChatRecyclerView mRecyclerChat) {
        ensureFirebaseInstance();
        Log.d(TAG, "sendMessage: Sending message [" + messageText + "], to: " + personUid + ", licensePlate: " + remoteLicensePlate);
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            Log.e(TAG, "sendMessage: Empty current user. Sending message failed");
        } else {
            String localUid = currentUser.getUid();
            // Saving the message to the local user's conversation

            mFirebaseRef.child("conversations").child(personUid).child("messages").push().setValue(new Message(messageText, false)).
                    addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (mRecyclerChat != null) {
                                // Runs on completion whether the write succeeded or failed; the
                                // null check allows callers without a chat view.
                                mRecyclerChat.smoothScrollToPosition(0);
                            }
                        }
                    });
            mFirebaseRef.child("conversations").child(personUid).child("lastMessage").setValue(messageText);
            // One time value is reused for both copies so their timestamp and negativeTimestamp
            // fields match.
            long currentTime = System.currentTimeMillis();
            mFirebaseRef.child("conversations").child(personUid).child("timestamp").setValue(currentTime);
            mFirebaseRef.child("conversations").child(personUid).child("negativeTimestamp").setValue(-1 * currentTime);

            // Saving the message to the remote user's conversation
            DatabaseReference conversation = mFirebaseRef.getParent().child(personUid).child("conversations").child(localUid);
            conversation.child("name").setValue(currentUser.getDisplayName());
            conversation.child("messages").push().setValue(new Message(messageText, true));
            conversation.child("lastMessage").setValue(messageText);
            conversation.child("timestamp").setValue(currentTime);
            conversation.child("negativeTimestamp").setValue(-1 * currentTime);
            // Only the remote copy is set unread; the local user clears their own flag with
            // markConversationAsRead.
            conversation.child("read").setValue(false);
            conversation.child("fbId").setValue(Profile.getCurrentProfile().getId());

            long now = System.currentTimeMillis();
            // An absent entry becomes 0, so the first message to a uid always sees a gap equal to
            // the current time and notifies.
            Long lastNotificationTime = lastMessageSent.get(personUid);
            if(lastNotificationTime==null){
                lastNotificationTime = 0L;
            }
            // Notify the remote person that there is a new message
            if (now - lastNotificationTime > DEV_ONE_MINUTE) {
                notifyRemotePerson(messageText, personUid);
            } else {
                Log.d(TAG, "sendMessage: Already notified less than a minute ago. It will not send another message");
            }


            Log.d(TAG, "sendMessage: Saved message");
        }


    }

    /**
     * Looks up the remote user's messaging token under the root registrations node, which
     * addFCMToken fills, builds a notification with the sender's display name as title and the
     * message as content, and sends it on a new thread. Nothing is sent unless the stored value is
     * a String.
     */
    private static void notifyRemotePerson(final String message,final String personUid) {

        final DatabaseReference registrations = mFirebaseRef.getParent().getParent().child(REGISTRATIONS).child(personUid);
        registrations.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    Log.d(TAG, "onDataChange: notifyRemotePerson " + dataSnapshot);

                    if (dataSnapshot != null) {
                        Object tokenObject = dataSnapshot.getValue();
                        // A missing token gives a null value and any non-String value is ignored,
                        // so no notification is sent in either case.
                        if (tokenObject instanceof String) {

                            String recipientToken = (String) tokenObject;
                            final NotificationMessage notificationMessage = new NotificationMessage();

                            notificationMessage.setTo(recipientToken);
                            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                            if (currentUser != null) {

                                notificationMessage.setTitle(currentUser.getDisplayName());
                            } else {
                                Log.d(TAG, "onDataChange: Empty current user display name");
                            }
                            notificationMessage.setContent(message);

                            // Sending runs on its own thread so the database callback returns
                            // without waiting for it; the result is only logged, apart from
                            // recording the send time.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Map sendNotificationResult = MessengerActivity.SendMessageTask.sendNotification(notificationMessage);
                                    if (sendNotificationResult != null) {
                                        Object successObject = sendNotificationResult.get("success");
                                        if (successObject != null) {
                                            // Only a "success" value of 1 counts; it then stamps
                                            // lastMessageSent for this uid, which sendMessage
                                            // compares against for later messages.
                                            int results = (int) successObject;
                                            if (results == 1) {
                                                Log.d(TAG, "onDataChange: Notification Message was sent successfully");
                                                lastMessageSent.put(personUid, System.currentTimeMillis());
                                            } else {
                                                Log.e(TAG, "onDataChange: Problems with the notifications");
                                            }

                                        }
                                    } else {
                                        Log.e(TAG, "onDataChange: Problems with the notifications");
                                    }
                                }
                            }).start();

                            Log.d(TAG, "onDataChange: sendingFirebaseMessage ");
                        }
                    }
                } finally {
                    // Removing the listener in finally keeps this a single read even when building
                    // the message throws.
                    registrations.removeEventListener(this);
                }
           }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "onCancelled: notifyRemotePerson" + databaseError);
                registrations.removeEventListener(this);
            }
        });

    }

    /**
     * Stores the token under the root registrations node for the given uid, overwriting any
     * earlier token; notifyRemotePerson reads it from there.
     */
    public static void addFCMToken(String uid, String refreshedToken) {
        ensureFirebaseInstance();

        mFirebaseRef.getParent().getParent().child(REGISTRATIONS).child(uid).setValue(refreshedToken);


    }

    /**
     * A null or empty number deletes the phoneNumber field instead of storing an empty value; in
     * both branches the listener receives the write's completion, successful or not.
     */
    public static void setNewPhoneNumber(String phoneNumber, OnCompleteListener listener) {

        ensureFirebaseInstance();
        if (StringUtils.isNullOrEmpty(phoneNumber)) {
            mFirebaseRef.child(PHONE_NUMBER).removeValue().addOnCompleteListener(listener);
        } else {
            mFirebaseRef.child(PHONE_NUMBER).setValue(phoneNumber).addOnCompleteListener(listener);
        }
    }


    /**
     * Replaces the license plates of the current user with the given one, unless it is already in use.
     *
     * @param newLicensePlate the license plate to register
     * @param context used for showing the result toast
     * @param onSuccessListener called once the new license plate was saved, and not when the write fails
     */
    public static void setNewLicensePlate(@NonNull final String newLicensePlate, final Context context, final OnSuccessListener<Void> onSuccessListener) {
        // The database work starts only after the asynchronous existence check; this method
        // returns before any of it happens.
        ensureFirebaseInstance();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            Log.e(TAG, "setNewLicensePlate: Setting new license plate failed. Reason: empty firebase user");
        } else {
            final String localUuid = firebaseUser.getUid();
            if (!StringUtils.isNullOrEmpty(localUuid)) {
                checkIfLicensePlateAlreadyExist(newLicensePlate, new LicensePlateCheckListener() {
                    @Override
                    public void onResult(boolean exist) {
                        Log.d(TAG, "onResult: setNewLicensePlate: " + newLicensePlate + " exits = " + exist);
                        // Three writes are started without waiting on each other: clearing and
                        // refilling the user's own list, deleting the user's other plates from the
                        // root index, and adding the new root entry.
                        if (!exist) {
                            Log.d(TAG, "onResult: Removing all of the current license plates");
                            // The push waits for the removal to complete, because pushing first
                            // would let the removal delete the new entry as well.
                            mFirebaseRef.child("licensePlates").removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    Log.d(TAG, "onComplete: Removed all license plates");
                                    mFirebaseRef.child("licensePlates").push().setValue(newLicensePlate);
                                    Log.d(TAG, "onComplete: Adding new license plate " + newLicensePlate);
                                }
                            });

                            // Removing older license plates from the licensePlates node (root)
                            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

                            // Ordering the root licensePlates node by value and matching the uid
                            // selects every plate key this user owns.
                            final Query query = mFirebaseRef.getParent().getParent().child("licensePlates").orderByValue().equalTo(uid);
                            query.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    Log.d(TAG, "onDataChange: " + dataSnapshot);
                                    // Removed before processing, so the delete loop runs against a
                                    // single snapshot and not again on later changes.
                                    query.removeEventListener(this);
                                    removeAllLicensesFromUser(dataSnapshot);
                                }

                                private void removeAllLicensesFromUser(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot != null && dataSnapshot.getChildrenCount() > 0) {
                                        for (DataSnapshot currentChild : dataSnapshot.getChildren()) {
                                            if (currentChild != null) {
                                                String licensePlate = currentChild.getKey();
                                                if (!StringUtils.isNullOrEmpty(licensePlate)) {
                                                    // Skipping keys equal to the new plate, ignoring
                                                    // case, keeps the entry written below from being
                                                    // deleted if the snapshot already includes it.
                                                    if (!licensePlate.equalsIgnoreCase(newLicensePlate)) {
                                                        Log.d(TAG, "onDataChange: Removing license plate " + licensePlate);
                                                        mFirebaseRef.getParent().getParent().child("licensePlates").child(licensePlate).removeValue();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Log.e(TAG, "onCancelled: ", databaseError.toException());
                                    query.removeEventListener(this);
                                }
                            });


                            // adding the new license plate
                            mFirebaseRef.getParent().getParent().child("licensePlates").child(newLicensePlate).setValue(localUuid).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful())
                                        onSuccessListener.onSuccess(null);
                                }
                            });


                            // The toast is shown as soon as the writes are started, before any of
                            // them has completed.
                            Toast.makeText(context, context.getString(R.string.license_plate_changed), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.license_plate_already_exist), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads users/<personUid>/phoneNumber once and reports it, or null when it is missing or
     * empty. It relies on mFirebaseRef already being set; an empty uid only logs and the listener
     * is never called.
     */
    public static void getPhoneNumber(String personUid, final PhoneNumberListener phoneNumberListener) {
        if (StringUtils.isNullOrEmpty(personUid)) {
            Log.d(TAG, "getPhoneNumber: Empty personUid");
        } else {
            final DatabaseReference ref = mFirebaseRef.getParent().child(personUid).child(PHONE_NUMBER);
            ref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        try {
                            Object phoneObject = dataSnapshot.getValue();
                            if (phoneObject != null) {
                                // The stored value is cast to String, so a value of another type
                                // throws here; the catch removes the listener before rethrowing.
                                String phoneNumber = (String) phoneObject;
                                if (!StringUtils.isNullOrEmpty(phoneNumber)) {
                                    phoneNumberListener.onReturnPhoneNumber(phoneNumber);
                                } else {
                                    Log.d(TAG, "onDataChange: Phone number empty");
                                    phoneNumberListener.onReturnPhoneNumber(null);
                                }

                            } else {
                                Log.d(TAG, "onDataChange: Phone number empty");
                                phoneNumberListener.onReturnPhoneNumber(null);
                            }
                        } catch (Throwable e) {
                            ref.removeEventListener(this);
                            throw e;
                        }

                    }
                    // Normal exit path: the listener is removed after the single report, so later
                    // changes to the number are not delivered.
                    ref.removeEventListener(this);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(TAG, "onCancelled: ", databaseError.toException());
                    ref.removeEventListener(this);
                }
            });
        }
    }

    /**
     * Sets read on the local copy of the conversation, the flag that sendMessage sets to false on
     * the recipient's copy.
     */
    public static void markConversationAsRead(String personUid) {
        ensureFirebaseInstance();

        if (!StringUtils.isNullOrEmpty(personUid)) {
            mFirebaseRef.child("conversations").child(personUid).child("read").setValue(true);
            Log.d(TAG, "markConversationAsRead: SUCCESS");
        } else {
            Log.e(TAG, "markConversationAsRead: EmptyPerson UUID");
        }
    }

    /**
     * Deletes the local conversation and, once that delete completes, the mirror under the remote
     * user; the second delete runs whether or not the first succeeded.
     */
    public static void removeConversation(final String personUid) {
        if (StringUtils.isNullOrEmpty(personUid)) {
            Log.e(TAG, "removeConversation: Empty person uid");
        } else {
            ensureFirebaseInstance();
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            if (currentUser != null) {
                final String selfUid = currentUser.getUid();

                if (!StringUtils.isNullOrEmpty(selfUid)) {
                    mFirebaseRef.child("conversations").child(personUid).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Removing the remote conversation
                            mFirebaseRef.getParent().child(personUid).child("conversations").child(selfUid).removeValue();
                            Log.d(TAG, "removeConversation: SUCCESS");

                        }
                    });

                } else {
                    Log.d(TAG, "removeConversation: Empty self Uid");
                }
            } else {
                Log.d(TAG, "removeConversation: Empty username");
            }
        }
    }


    /**
     * Reports the value of the first child in the user's pushed licensePlates list; push keys sort
     * by creation, so this is the oldest remaining entry, and setNewLicensePlate leaves only one.
     * An empty list or a cancelled read never calls the listener. Needs mFirebaseRef already set.
     */
    public static void getLicensePlate(final LicensePlateFindListener licensePlateFindListener) {

        final DatabaseReference licensePlateRef = mFirebaseRef.child("licensePlates");
        licensePlateRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot != null && dataSnapshot.getChildrenCount() > 0) {
                        DataSnapshot licensePlateChild = dataSnapshot.getChildren().iterator().next();
                        // The value is cast to String, matching the strings written by
                        // saveLicensePlateUnderProfile and setNewLicensePlate.
                        licensePlateFindListener.onResult((String) licensePlateChild.getValue());
                    }else{
                        Log.e(TAG, "onDataChange: empty data snapshot");
                    }
                } finally {
                    licensePlateRef.removeEventListener(this);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                licensePlateRef.removeEventListener(this);
            }
        });

    }

    /**
     * Reads the fbId field of the local copy of a conversation, which the remote user's
     * sendMessage or addConversation wrote as their Facebook profile id. A missing or non-String
     * value reports null; a cancelled read reports nothing.
     */
    public static void getConversationFacebookId(String personUid, final OnCompleteRetrievingConversationFbId onCompleteRetrievingConversationFbId) {
        ensureFirebaseInstance();
        final DatabaseReference fbId = mFirebaseRef.child("conversations").child(personUid).child("fbId");
        fbId.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Removed first, so this acts as a single read even if the result listener throws.
                fbId.removeEventListener(this);
                if (dataSnapshot == null) {
                    onCompleteRetrievingConversationFbId.onResult(null);
                }else{
                    Object value = dataSnapshot.getValue();
                    if (value != null && value instanceof String){
                        onCompleteRetrievingConversationFbId.onResult((String) value);
                    }else{
                        onCompleteRetrievingConversationFbId.onResult(null);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                fbId.removeEventListener(this);
                Log.e(TAG, "onCancelled: ", databaseError.toException());
            }
        });

    }

}
