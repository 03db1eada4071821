/*
 * Looks up the fragment's empty-state view, list and search button by id in the inflated layout
 * and stores them in the fragment's fields. Utils.findRequiredViewAsType throws if a view is
 * missing or has the wrong type.
 */
package com.tellelin.recentlychannels;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellelin.R;

public class RecentlyChannelsFragment_ViewBinding implements Unbinder {
  public RecentlyChannelsFragment_ViewBinding(RecentlyChannelsFragment target, View view) {
    target.recEmpty = Utils.findRequiredViewAsType(view, R.id.layout_rec_empty, "field 'recEmpty'", ScrollView.class);
    target.recycler = Utils.findRequiredViewAsType(view, R.id.recently_channels_recyclerview, "field 'recycler'", RecyclerView.class);
    target.btngo = Utils.findRequiredViewAsType(view, R.id.btngo, "field 'btngo'", Button.class);
  }

  /**
   * Leaves the three fields pointing at the views.
   */
  @Override
  public void unbind() {

  }
}
