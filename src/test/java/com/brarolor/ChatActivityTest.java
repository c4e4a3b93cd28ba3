/*
 * Drives ChatActivity under Robolectric with two signed-in people and real database writes. It
 * checks the toolbar title, how sent and received rows look on each side, the read flag and
 * lastMessage written to the conversation entries, and the FCM payload a message produces. Helpers
 * build the activity from intent extras, type and press send, and lay out the list to fetch a row
 * by adapter position. The database keeps its data between tests, so each test uses its own
 * Facebook ids and plates.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolor.db.FirebaseDAO;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

public class ChatActivityTest extends AppTest {

    /**
     * Puts in exactly the three extras ChatActivity reads. setup() takes the activity through
     * create, start and resume.
     */
    private static ChatActivity chat(String uid, String licensePlate, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("uid", uid).putExtra("licensePlate", licensePlate).putExtra("name", name);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static void send(ChatActivity chat, String message) {
        ((EditText) chat.findViewById(R.id.edt_message)).setText(message);
        chat.findViewById(R.id.btn_send).performClick();
        // Idling lets main-thread work queued by the send finish before the assertions run.
        idle();
    }

    private static View row(ChatActivity chat, int position) {
        RecyclerView list = layout((RecyclerView) chat.findViewById(R.id.recycler_chat));
        // findViewHolderForAdapterPosition returns null for rows that were never laid out, which
        // is why the list is laid out first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void twoPeopleChatEachOnTheirOwnSide() {
        String gil = signIn("71,Gil,Nunes", "ch 71 bb");
        // The last person signed in is the current Firebase user, so the conversation and messages
        // below are sent as this second person.
        String ivo = signIn("72,Ivo,Paz", "ch 71 aa");
        FirebaseDAO.addConversation("CH71BB", gil);
        ChatActivity chat = chat(gil, "CH71BB", null);
        assertEquals("CH71BB", ((Toolbar) chat.findViewById(R.id.toolbar)).getTitle());
        send(chat, "hello Gil");
        View sent = row(chat, 0);
        assertEquals("hello Gil", text(sent, R.id.txt_message));
        // On the sender's own row the sender block is hidden and the car icon drawable is
        // ic_conversation.
        assertEquals(View.GONE, sent.findViewById(R.id.rel_sender).getVisibility());
        assertEquals(R.drawable.ic_conversation, shadowOf(((ImageView) sent.findViewById(R.id.img_car_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, sent.findViewById(R.id.txt_timestamp).getVisibility());
        // Clicking the row toggles the timestamp from visible to gone.
        sent.performClick();
        assertEquals(View.GONE, sent.findViewById(R.id.txt_timestamp).getVisibility());
        // The sender's entry for the receiver holds the new lastMessage.
        assertEquals("hello Gil", AppTest.read("users/" + ivo + "/conversations/" + gil + "/lastMessage"));
        // The receiver's entry for the sender is marked unread.
        assertEquals(Boolean.FALSE, AppTest.read("users/" + gil + "/conversations/" + ivo + "/read"));

        // A null plate skips the plate form; this person already registered one.
        signIn("71,Gil,Nunes", null);
        chat = chat(ivo, "CH71AA", "Ivo Paz");
        assertEquals("Ivo", ((Toolbar) chat.findViewById(R.id.toolbar)).getTitle());
        // Just creating the chat screen flips the receiver's read flag to true.
        assertEquals(Boolean.TRUE, AppTest.read("users/" + gil + "/conversations/" + ivo + "/read"));
        View received = row(chat, 0);
        assertEquals("hello Gil", text(received, R.id.txt_message));
        // The received row shows the sender block with the sender's plate as text, no icon
        // drawable, and white message text.
        assertEquals(View.VISIBLE, received.findViewById(R.id.rel_sender).getVisibility());
        assertEquals(chat.getResources().getColor(R.color.white), ((TextView) received.findViewById(R.id.txt_message)).getCurrentTextColor());
        assertEquals("CH71AA", text(received, R.id.txt_car_icon));
        assertNull(((ImageView) received.findViewById(R.id.img_car_icon)).getDrawable());
        send(chat, "hi Ivo");
        assertEquals("hi Ivo", text(row(chat, 0), R.id.txt_message));
        // Newest first: the reply sits at position 0 and the earlier message moves to position 1.
        assertEquals("hello Gil", text(row(chat, 1), R.id.txt_message));
        assertEquals("hi Ivo", AppTest.read("users/" + ivo + "/conversations/" + gil + "/lastMessage"));

        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recycler_chat);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is bound first to a received row and then to a sent row, as happens when a
        // row is recycled.
        RecyclerView.ViewHolder recycled = adapter.onCreateViewHolder(list, adapter.getItemViewType(1));
        adapter.onBindViewHolder(recycled, 1);
        adapter.onBindViewHolder(recycled, 0);
        int[] rules = ((RelativeLayout.LayoutParams) recycled.itemView.findViewById(R.id.txt_message).getLayoutParams()).getRules();
        // A value of 0 in getRules means no rule, so binding a sent row must clear the RIGHT_OF
        // and END_OF rules left by the received row.
        assertEquals(0, rules[RelativeLayout.RIGHT_OF]);
        assertEquals(0, rules[RelativeLayout.END_OF]);
    }

    @Test
    public void sentMessageNotifiesThePersonWithAToken() throws Exception {
        String gil = signIn("81,Gil,Nunes", "ch 81 bb");
        signIn("82,Ivo,Paz", "ch 81 aa");
        // The uid has no account behind it, and the loop below asserts that this message never
        // reaches the FCM server.
        send(chat("nobody-81", "CH81ZZ", null), "lost 81");
        send(chat(gil, "CH81BB", null), "ping 81");
        // The FCM request is made off the main thread, so the test polls until the server has
        // received it.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fcm.received().toString().contains("ping 81");
            }
        });
        for (Map<String, Object> message : fcm.received()) {
            Map<?, ?> data = (Map<?, ?>) message.get("data");
            assertFalse("lost 81".equals(data.get("content")));
            if ("ping 81".equals(data.get("content"))) {
                assertEquals("Ivo Paz", data.get("title"));
                // Both people sign in within one process and share one device token, so the
                // recipient's token equals the current instance token.
                assertEquals(FirebaseInstanceId.getInstance().getToken(), message.get("to"));
            }
        }
    }
}
