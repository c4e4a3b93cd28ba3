/*
 * Holds the views of one conversation row and fills them from plain values: a title, license
 * plate, relative timestamp, last message, read state and a profile picture. An adapter calls the
 * setters on each bind. Since a holder is reused across rows, each setter overwrites what the
 * previous row left. The person's uid is only kept in a field, so the bound row can later report
 * whom it shows.
 */
package com.brarolor.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolor.R;
import com.brarolor.utils.StringUtils;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * Conversation holder, that contains the necessary instances to show a conversation item inside a list
 */
public class ConversationHolder extends RecyclerView.ViewHolder {
    private final TextView mTitleTxtView;

    private final TextView mTimestampTxtView;

    private final TextView mLastMessageTxtView;

    private final TextView mLicensePlateTxtView;

    private final ImageView imgConversation;

    /**
     * Text color the timestamp view had before any read state was applied; zero means it has not
     * been captured yet.
     */
    private int defaultColor;

    private String personUID;

    public ConversationHolder(View itemView) {
        super(itemView);
        mTitleTxtView = itemView.findViewById(R.id.txt_conversation);
        mTimestampTxtView = itemView.findViewById(R.id.txt_timestamp);
        mLastMessageTxtView = itemView.findViewById(R.id.txt_last_message);
        mLicensePlateTxtView = itemView.findViewById(R.id.txt_license_plate);
        imgConversation = itemView.findViewById(R.id.img_car);
    }

    public void setTitle(String title) {
        mTitleTxtView.setText(title);
    }

    void setTimestamp(long timestamp) {
        // Formats relative to the current clock with abbreviated units, so a timestamp 300000 ms
        // before now reads as about five minutes ago.
        mTimestampTxtView.setText(DateUtils.getRelativeTimeSpanString(
                timestamp, System.currentTimeMillis(),
                DateUtils.FORMAT_ABBREV_ALL));
    }

    void setLastMessage(String lastMessage) {
        mLastMessageTxtView.setText(lastMessage);
    }

    void setRead(boolean read) {
        // Captured before any color change, so the layout's own color is saved once rather than
        // the black that an unread bind sets.
        if (defaultColor == 0)
            defaultColor = mTimestampTxtView.getCurrentTextColor();
        if (!read) {
            mTimestampTxtView.setTextColor(Color.BLACK);
            mLastMessageTxtView.setTextColor(Color.BLACK);
            mTitleTxtView.setTextColor(Color.BLACK);
        } else {
            mTimestampTxtView.setTextColor(defaultColor);
            mLastMessageTxtView.setTextColor(defaultColor);
            mTitleTxtView.setTextColor(defaultColor);
        }
    }

    public void setPersonUID(String uid) {
        this.personUID = uid;
    }

    public String getPersonUID() {
        return this.personUID;
    }

    public void setLicensePlate(String licensePlate) {
        mLicensePlateTxtView.setText(licensePlate);
    }

    public void setFacebookId(String fbId) {
        if (!StringUtils.isNullOrEmpty(fbId)) {
            Picasso.with(itemView.getContext())
                    .load("https://graph.facebook.com/v2.2/" + fbId + "/picture?height=120&type=normal")
                    .transform(new CropCircleTransformation()).resize(120, 120).into(imgConversation);
        }
        else {
            // Cancels any load still running for this reused view, so a picture requested for an
            // earlier row cannot replace the placeholder.
            Picasso.with(itemView.getContext()).cancelRequest(imgConversation);
            imgConversation.setImageResource(R.drawable.ic_conversation);
        }
    }
}
