/*
 * Shows one chat message as a bubble, styled as received or sent, with the sender's license plate,
 * picture and a relative timestamp. The adapter calls the setters on each bind. setReceived
 * rewrites the bubble's RelativeLayout rules, background and text color, and setTimestamp decides
 * whether the time starts visible. A click listener set once in the constructor lets the user
 * toggle the timestamp, and the next bind resets that toggle.
 */
package com.brarolor.adapter;

import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolor.R;
import com.brarolor.model.Message;
import com.brarolor.utils.StringUtils;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * ViewHolder for Message fields
 *
 */
public class MessageHolder extends RecyclerView.ViewHolder {
    private static final String TAG = Message.class.getSimpleName();

    private final TextView mMessageTxtView;

    private final TextView mCarIconTxtView;

    private final TextView mTimestampTextView;

    private final View mSenderRelLayout;

    private final ImageView mImgCarIcon;

    /**
     * Message text colors as the layout defined them, captured on the first setReceived call. They
     * restore sent bubbles after a received bind has turned the text white.
     */
    private ColorStateList defaultColor;

    public MessageHolder(View itemView) {
        super(itemView);
        this.mMessageTxtView = itemView.findViewById(R.id.txt_message);
        this.mCarIconTxtView = itemView.findViewById(R.id.txt_car_icon);
        this.mTimestampTextView = itemView.findViewById(R.id.txt_timestamp);
        this.mSenderRelLayout = itemView.findViewById(R.id.rel_sender);
        this.mImgCarIcon = itemView.findViewById(R.id.img_car_icon);
        // Toggles the timestamp on each tap of the row; GONE and INVISIBLE both count as hidden,
        // so either becomes VISIBLE.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibility = mTimestampTextView.getVisibility();
                if (visibility == View.GONE || visibility == View.INVISIBLE)
                    mTimestampTextView.setVisibility(View.VISIBLE);
                else
                    mTimestampTextView.setVisibility(View.GONE);
            }
        });
    }

    void setTextMessage(String textMessage) {
        // Null or empty text only logs an error and leaves the view's current text as it is.
        if (StringUtils.isNullOrEmpty(textMessage))
            Log.e(TAG, "setTextMessage: Empty text message");
        else
            this.mMessageTxtView.setText(textMessage);
    }

    void setReceived(boolean isReceived) {
        Log.d(TAG, "setReceived: " + isReceived);
        // The same params object is changed and set back at the end. Because the holder is reused,
        // each branch must clear the anchors the other branch adds; passing 0 to addRule removes a
        // rule.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mMessageTxtView.getLayoutParams();
        if (defaultColor == null)
            defaultColor = mMessageTxtView.getTextColors();
        if (isReceived) {
            this.mSenderRelLayout.setVisibility(View.VISIBLE);
            // Start/end rules exist only from API 17, so they are touched only there, while the
            // left/right rules apply on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                params.addRule(RelativeLayout.END_OF, R.id.txt_car_icon);
            }
            params.addRule(RelativeLayout.RIGHT_OF, R.id.txt_car_icon);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            this.mMessageTxtView.setBackground(ContextCompat.getDrawable(this.mMessageTxtView.getContext(), R.drawable.chat_item_received_bg));
            this.mMessageTxtView.setTextColor(ContextCompat.getColor(this.mMessageTxtView.getContext(), R.color.white));
        } else {
            // Sent bubbles sit against the parent's right (or end) edge with the sender block
            // hidden, after the anchors set by a received bind are removed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                params.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
                params.addRule(RelativeLayout.END_OF, 0);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.RIGHT_OF, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.mMessageTxtView.setBackground(ContextCompat.getDrawable(mMessageTxtView.getContext(), R.drawable.chat_item_bg));
            this.mMessageTxtView.setTextColor(defaultColor);
            this.mSenderRelLayout.setVisibility(View.GONE);
        }
        // Setting the params back makes the view apply the changed rules on its next layout.
        this.mMessageTxtView.setLayoutParams(params);
    }

    public void setLicensePlate(String licensePlate) {
        if (StringUtils.isNullOrEmpty(licensePlate))
            Log.d(TAG, "setLicensePlate: Empty licensePlate");
        else
            this.mCarIconTxtView.setText(licensePlate);
    }

    void setTimestamp(long timestamp, boolean mostRecentTimestamp) {
        this.mTimestampTextView.setText(DateUtils.getRelativeTimeSpanString(
                timestamp, System.currentTimeMillis(),
                DateUtils.FORMAT_ABBREV_ALL));
        // Only a row flagged as most recent starts with its time visible. The others start hidden,
        // which also clears any toggle a tap left on the previous row.
        if (mostRecentTimestamp)
            mTimestampTextView.setVisibility(View.VISIBLE);
        else
            mTimestampTextView.setVisibility(View.GONE);
    }

    void setFacebookId(String fbId) {
        if (StringUtils.isNullOrEmpty(fbId))
            this.mImgCarIcon.setImageResource(R.drawable.ic_conversation);
        else
            Picasso.with(itemView.getContext())
                    .load("https://graph.facebook.com/v2.2/" + fbId + "/picture?height=120&type=normal")
                    .transform(new CropCircleTransformation()).resize(120, 120).into(mImgCarIcon);
    }
}
