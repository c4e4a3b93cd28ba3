package com.brarolor.adapter;

import com.brarolor.model.Message;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.Query;

/**
 * Binds every message of one conversation. All rows share the plate and picture id given at
 * construction.
 */
public class FirebaseChatAdapter extends FirebaseRecyclerAdapter<Message, MessageHolder> {
    private final String mLicensePlate;

    private final String fbId;

    /**
     * @param modelClass      Firebase will marshall the data at a location into an instance of a class that you provide
     * @param modelLayout     This is the layout used to represent a single item in the list. You will be responsible for populating an
     *                        instance of the corresponding view with the data from an instance of modelClass.
     * */
    public FirebaseChatAdapter(Class<Message> modelClass, int modelLayout, Class<MessageHolder> viewHolderClass,
                               Query query, String licensePlate, String fbid) {
        super(modelClass, modelLayout, viewHolderClass, query);
        mLicensePlate = licensePlate;
        this.fbId = fbid;
    }

    @Override
    protected void populateViewHolder(MessageHolder messageHolder, Message message, int position) {
        messageHolder.setTextMessage(message.getTextMessage());
        messageHolder.setReceived(message.isReceived());
        messageHolder.setLicensePlate(this.mLicensePlate);
        // Only position 0 shows its timestamp. Other rows start hidden until tapped.
        boolean isFirst = position == 0;
        messageHolder.setTimestamp(message.getTimestamp(), isFirst);
        messageHolder.setFacebookId(fbId);
    }
}
