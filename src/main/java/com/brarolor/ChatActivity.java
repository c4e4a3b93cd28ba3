/*
 * Shows one conversation and sends new messages into it. The person's uid, licence plate and name
 * come from the intent extras. It sets the toolbar title and marks the conversation read. The
 * message list gets its adapter only after FirebaseDAO returns the conversation's Facebook id, so
 * the list stays empty until then. The send button passes non-empty text, the plate and the uid to
 * FirebaseDAO.sendMessage and then clears the field.
 */
package com.brarolor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.brarolor.adapter.FirebaseChatAdapter;
import com.brarolor.adapter.MessageHolder;
import com.brarolor.db.FirebaseDAO;
import com.brarolor.listener.OnCompleteRetrievingConversationFbId;
import com.brarolor.model.Message;
import com.brarolor.utils.StringUtils;
import com.brarolor.widget.ChatRecyclerView;

/**
 * One conversation with the person whose uid, licence plate and name come in the intent extras.
 * The newest message is at position 0, at the bottom of the reversed list.
 */
public class ChatActivity extends AppCompatActivity {

    private ChatRecyclerView mRecyclerChat;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        final String personUid = getIntent().getStringExtra("uid");
        final String licensePlate = getIntent().getStringExtra("licensePlate");
        String name = getIntent().getStringExtra("name");

        Toolbar toolbar = findViewById(R.id.toolbar);
        // A name such as "Ivo Paz" gives the title "Ivo", as ChatActivityTest checks. A null or
        // empty name falls back to the plate, for example "CH71BB".
        toolbar.setTitle(StringUtils.isNullOrEmpty(name) ? licensePlate : StringUtils.extractFirstName(name));
        setSupportActionBar(toolbar);

        mRecyclerChat = findViewById(R.id.recycler_chat);
        // Runs every time the screen is created, so opening a chat is what sets the read flag back
        // to true.
        FirebaseDAO.markConversationAsRead(personUid);
        // The adapter needs conversationFbId, so it can only be built inside this callback; the
        // asynchronous result decides when rows first appear.
        FirebaseDAO.getConversationFacebookId(personUid, new OnCompleteRetrievingConversationFbId() {
            @Override
            public void onResult(String conversationFbId) {
                // Ordering by the negative timestamp lists newest first. Times 100 and 200 become
                // -100 and -200, so -200, the newer one, sorts first and lands at position 0.
                mRecyclerChat.setAdapter(new FirebaseChatAdapter(Message.class, R.layout.message_item, MessageHolder.class,
                        FirebaseDAO.getFirebaseRef().child("conversations").child(personUid).child(Message.MESSAGES)
                                .orderByChild(Message.NEGATIVE_TIMESTAMP), licensePlate, conversationFbId));
            }
        });

        final EditText edtMessage = findViewById(R.id.edt_message);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String messageText = edtMessage.getText().toString();
                // Empty text sends nothing and leaves the field as it is.
                if (!StringUtils.isNullOrEmpty(messageText)) {
                    FirebaseDAO.sendMessage(messageText, licensePlate, personUid, mRecyclerChat);
                    // The field is cleared right after the call, without waiting for the write to
                    // finish.
                    edtMessage.setText(StringUtils.EMPTY_STRING);
                }
            }
        });
    }
}
