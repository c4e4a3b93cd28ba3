/*
 * An ItemTouchHelper callback for the conversation list with dragging turned off and swiping
 * turned on in both directions. A swiped row is cast to ConversationHolder, and its person uid
 * goes to the RemoveConversationListener given at construction, which does the actual removal.
 */
package com.brarolor.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.brarolor.listener.RemoveConversationListener;

/**
 * Swiping a conversation row to either side hands the row's person uid to the listener.
 */
public class SimpleTouchCallback extends ItemTouchHelper.SimpleCallback {

    private final RemoveConversationListener mRemoveConversationListener;

    public SimpleTouchCallback(RemoveConversationListener removeConversationListener) {
        // Drag flags are 0 (no dragging); swipe flags allow left and right.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        mRemoveConversationListener = removeConversationListener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false rejects every move.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Assumes every row is a ConversationHolder; any other holder type would throw
        // ClassCastException here.
        mRemoveConversationListener.onRemove(((ConversationHolder) viewHolder).getPersonUID());
    }
}
