/*
 * ButterKnife binding for ChannelsFragment: finds the fast-scroll recycler by id, checks its type
 * and stores it in the fragment's recycler field; unbind clears nothing.
 */
package com.tellelin.channel;

import android.view.View;

import butterknife.Unbinder;

import com.tellelin.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class ChannelsFragment_ViewBinding implements Unbinder {

    public ChannelsFragment_ViewBinding(ChannelsFragment target, View source){
        target.recycler = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.channels_recyclerview, "field 'recycler'", FastScrollRecyclerView.class);
    }

    @Override
    public void unbind() {

    }
}
