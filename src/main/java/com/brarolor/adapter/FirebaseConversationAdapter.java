/*
 * Binds each conversation returned by a database query to a ConversationHolder and routes row taps
 * to a listener. The base adapter calls populateViewHolder for each row and onDataChanged after
 * loads. Both hide the progress dialog passed in, so it closes whether the query yields rows or
 * none. Each bind installs a new click handler that captures that row's conversation, so a reused
 * row reports the conversation it currently shows.
 */
package com.brarolor.adapter;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;

import com.brarolor.listener.ConversationItemClickListener;
import com.brarolor.model.Conversation;
import com.brarolor.utils.StringUtils;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.Query;

/**
 * Generic custom adapter for Conversation
 *
 * <p/>
 * In this example, we are mapping the data from a Conversation into the
 * fields of a ConversationHolder.
 * </p>
 */
public class FirebaseConversationAdapter extends FirebaseRecyclerAdapter<Conversation, ConversationHolder> {

    private static final String TAG = FirebaseConversationAdapter.class.getSimpleName();

    private final ConversationItemClickListener itemClickListener;

    private final ProgressDialog progressDialog;

    public FirebaseConversationAdapter(Class<Conversation> modelClass, int modelLayout,
                                       Class<ConversationHolder> viewHolderClass, Query query,
                                       ConversationItemClickListener itemClickListener, ProgressDialog progressDialog) {
        super(modelClass, modelLayout, viewHolderClass, query);
        this.progressDialog = progressDialog;
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void populateViewHolder(final ConversationHolder conversationHolder, final Conversation conversation,
                                      int position) {
        // Hides the loading dialog as soon as any row is bound, without waiting for onDataChanged.
        progressDialog.hide();
        //Register the on click listener in the conversation holder
        conversationHolder.itemView.setOnClickListener(new ItemClickListener(conversation, itemClickListener));
        if (!StringUtils.isNullOrEmpty(conversation.getName())) {
            // The title uses the text before the first space, so a name "Ana Maria" gives "Ana". A
            // conversation with no name falls back to its license plate.
            int spaceIndex = conversation.getName().indexOf(" ");
            // Names without a space are shown whole
            String firstName = spaceIndex < 0 ? conversation.getName()
                    : conversation.getName().substring(0, spaceIndex);
            conversationHolder.setTitle(firstName);
        } else {
            conversationHolder.setTitle(conversation.getLicensePlate());
        }
        conversationHolder.setLicensePlate(conversation.getLicensePlate());
        conversationHolder.setTimestamp(conversation.getTimestamp());
        conversationHolder.setLastMessage(conversation.getLastMessage());
        // Unread conversations are drawn in black text, and ConversationHolder restores the
        // original color once they are read.
        conversationHolder.setRead(conversation.isRead());
        conversationHolder.setPersonUID(conversation.getUid());
        conversationHolder.setFacebookId(conversation.getFbId());
    }

    /**
     * Called once the query has loaded, also when it holds no conversation, so the loading dialog
     * never stays over an empty list.
     */
    @Override
    protected void onDataChanged() {
        progressDialog.hide();
    }

    /**
     * Click handler bound to a single conversation; it hands the uid, a display name and the raw
     * name to the listener.
     */
    private static class ItemClickListener implements View.OnClickListener {

        private final Conversation mConversation;

        private final ConversationItemClickListener mItemClickListener;

        ItemClickListener(Conversation conversation, ConversationItemClickListener itemClickListener) {
            mConversation = conversation;
            mItemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: ");
            String uid = mConversation.getUid();
            // The display name prefers the license plate. Plate "" and name "Ana Silva" give "Ana
            // Silva", while plate "ABC1234" gives "ABC1234" whatever the name.
            String displayName = StringUtils.isNullOrEmpty(mConversation.getLicensePlate()) ?
                    mConversation.getName() : mConversation.getLicensePlate();
            mItemClickListener.onConversationItemClick(uid, displayName, mConversation.getName());
        }
    }
}
