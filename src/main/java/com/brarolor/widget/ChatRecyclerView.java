/*
 * A RecyclerView with the two-argument constructor used for XML layout inflation; its setAdapter
 * override only delegates to RecyclerView.
 */
package com.brarolor.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ChatRecyclerView extends RecyclerView {

  public ChatRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setAdapter(Adapter adapter) {
    super.setAdapter(adapter);
  }
}
