/*
 * Tests the conversation list in MessengerActivity. It covers newest-first order, how read and
 * unread rows look, the phone and plate copied into preferences, and the loading dialog closing
 * even when the list is empty. It also covers adding a conversation by plate, opening a chat by
 * tapping a row, the one-time start message to FCM, and swipe removal on both sides.
 * conversations(n) builds a fixed three-person scene, and the fields keep the uids it creates.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolor.db.FirebaseDAO;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

public class MessengerActivityTest extends AppTest {

    private String me;
    private String gil;
    private String hana;

    /**
     * "n" keeps each test's people and plates apart: me has a conversation with hana, then one
     * with gil, who then writes to me.
     */
    private MessengerActivity conversations(int n) throws Exception {
        gil = signIn(n + "2,Gil,Nunes", "ml " + n + " bb");
        hana = signIn(n + "3,Hana,Ota", "ml " + n + " cc");
        me = signIn(n + "1,Ivo,Paz", "ml " + n + " aa");
        // Written directly so the test can check later that the messenger copies it into
        // preferences; n = 41 gives "55541".
        FirebaseDatabase.getInstance().getReference().child("users/" + me + "/phoneNumber").setValue("555" + n);
        FirebaseDAO.addConversation("ML" + n + "CC", hana);
        // Marks the hana conversation read while "me" is the current user, so only the gil row
        // stays unread.
        FirebaseDAO.markConversationAsRead(hana);
        // The 5 ms pauses keep the timestamps distinct, which makes the newest-first order of the
        // two rows fixed.
        Thread.sleep(5);
        FirebaseDAO.addConversation("ML" + n + "BB", gil);
        Thread.sleep(5);
        // Switches to gil so the message below is sent from gil's account to me; no view is
        // passed.
        signIn(n + "2,Gil,Nunes", null);
        FirebaseDAO.sendMessage("hi Ivo", "ML" + n + "AA", me, null);
        signIn(n + "1,Ivo,Paz", null);
        MessengerActivity messenger = Robolectric.buildActivity(MessengerActivity.class).setup().get();
        // Laying out here means the rows can be looked up by position straight away.
        layout(messenger);
        return messenger;
    }

    private static RecyclerView layout(MessengerActivity messenger) {
        return layout((RecyclerView) messenger.findViewById(R.id.recycler_conversation));
    }

    private static TextView text(RecyclerView list, int position, int id) {
        // Returns null-safe only for positions that have been laid out.
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listsConversationsNewestFirst() throws Exception {
        MessengerActivity messenger = conversations(41);
        RecyclerView list = layout(messenger);
        // Two rows: gil's conversation, which is newer, comes first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Gil", text(list, 0, R.id.txt_conversation).getText().toString());
        assertEquals("hi Ivo", text(list, 0, R.id.txt_last_message).getText().toString());
        // The unread row's title is black and the read row's is not.
        assertEquals(Color.BLACK, text(list, 0, R.id.txt_conversation).getCurrentTextColor());
        // The hana row shows the plate both as its title and in the plate field.
        assertEquals("ML41CC", text(list, 1, R.id.txt_conversation).getText().toString());
        assertEquals("ML41CC", text(list, 1, R.id.txt_license_plate).getText().toString());
        assertNotEquals(Color.BLACK, text(list, 1, R.id.txt_conversation).getCurrentTextColor());
        ImageView picture = (ImageView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_car);
        assertEquals(R.drawable.ic_conversation, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // The loading dialog has been shown and then dismissed once the data arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("55541", PreferenceManager.getDefaultSharedPreferences(messenger).getString(ProfileActivity.PHONE_NUMBER, null));
        assertEquals("ML41AA", PreferenceManager.getDefaultSharedPreferences(messenger).getString(ProfileActivity.LICENSE_PLATE, null));
    }

    @Test
    public void loadingDialogGoesAwayOverAnEmptyList() {
        signIn("421,Jon,Rios", "ml 42 aa");
        MessengerActivity messenger = Robolectric.buildActivity(MessengerActivity.class).setup().get();
        assertEquals(0, layout(messenger).getAdapter().getItemCount());
        // An empty result must still dismiss the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newConversationByPlate() {
        String kim = signIn("431,Kim,Sato", "ml 43 bb");
        String me = signIn("432,Leo,Tavares", "ml 43 aa");
        MessengerActivity messenger = Robolectric.buildActivity(MessengerActivity.class).setup().get();
        idle();
        // A plate of a single space counts as missing and only produces the required toast.
        addConversationDialog(messenger, " ");
        assertEquals(messenger.getString(R.string.car_license_platre_required), ShadowToast.getTextOfLatestToast());

        addConversationDialog(messenger, "zz 43 zz");
        // A well-formed plate that nobody registered gives the not-found toast and opens nothing.
        assertEquals(messenger.getString(R.string.license_not_found), ShadowToast.getTextOfLatestToast());

        // A registered plate opens ChatActivity with the owner's uid and the normalised plate
        // "ML43BB".
        addConversationDialog(messenger, "ml 43 bb");
        Intent chat = shadowOf(messenger).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(kim, chat.getStringExtra("uid"));
        assertEquals("ML43BB", chat.getStringExtra("licensePlate"));
        assertEquals("ML43BB", AppTest.read("users/" + me + "/conversations/" + kim + "/licensePlate"));
        // Both sides get an entry: the other person's entry for me holds my full name, my plate
        // and my Facebook id, which is "432", taken from "432,Leo,Tavares".
        assertEquals("Leo Tavares", AppTest.read("users/" + kim + "/conversations/" + me + "/name"));
        assertEquals("ML43AA", AppTest.read("users/" + kim + "/conversations/" + me + "/licensePlate"));
        assertEquals("432", AppTest.read("users/" + kim + "/conversations/" + me + "/fbId"));
    }

    @Test
    public void tappingARowOpensItsChat() throws Exception {
        RecyclerView list = layout(conversations(44));
        MessengerActivity messenger = (MessengerActivity) list.getContext();
        // Row 0 is gil's newer conversation; tapping it passes his uid, plate and full name to the
        // chat.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chat = shadowOf(messenger).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(gil, chat.getStringExtra("uid"));
        assertEquals("ML44BB", chat.getStringExtra("licensePlate"));
        assertEquals("Gil Nunes", chat.getStringExtra("name"));
    }

    @Test
    public void startMessageIsSentOnce() throws Exception {
        int before;
        // Waits until the FCM server's count stays the same for 300 ms, so messages still arriving
        // from earlier tests are not counted here.
        do { // lets earlier tests' messages arrive first
            before = fcm.received().size();
            Thread.sleep(300);
        } while (fcm.received().size() != before);
        signIn("451,Mia,Vaz", "ml 45 aa");
        final MessengerActivity messenger = Robolectric.buildActivity(MessengerActivity.class).setup().get();
        // The flag on BraroLorApp is set once the start message has gone out.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((BraroLorApp) messenger.getApplication()).isFirebaseMessagingServiceStarted();
            }
        });
        // Exactly one new message: addressed to this device's token, with empty data.
        assertEquals(before + 1, fcm.received().size());
        Map<?, ?> start = fcm.received().get(before);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), start.get("to"));
        assertTrue(((Map<?, ?>) start.get("data")).isEmpty());

        // A second messenger in the same process sees the flag already set and sends nothing, so
        // the count stays at before + 1.
        Robolectric.buildActivity(MessengerActivity.class).setup();
        Thread.sleep(300);
        idle();
        assertEquals(before + 1, fcm.received().size());
    }

    @Test
    public void swipingARowRemovesTheConversationOnBothSides() throws Exception {
        RecyclerView list = layout(conversations(46));
        // ItemTouchHelper keeps its callback in a private field, read here from the helper
        // attached as item decoration 0.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0));
        // Row 1 is the older conversation with hana; swiping it left should remove that
        // conversation.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        idle();
        // The entries on both sides are deleted, not just the current user's.
        assertNull(AppTest.read("users/" + me + "/conversations/" + hana));
        assertNull(AppTest.read("users/" + hana + "/conversations/" + me));
        // Laying the list out again shows only gil's conversation remaining.
        assertEquals(1, layout((MessengerActivity) list.getContext()).getAdapter().getItemCount());
        assertEquals("Gil", text(list, 0, R.id.txt_conversation).getText().toString());
    }
}
