/*
 * Sets the fragment's three view fields by ID from the inflated layout when ButterKnife.bind runs
 * in onCreateView. A missing view or a view of the wrong type makes the lookup throw.
 */
package com.tellelin.favoriteschannels;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.tellelin.R;

public class FavouriteChannelsFragment_ViewBinding implements Unbinder {
    public FavouriteChannelsFragment_ViewBinding(FavouriteChannelsFragment target, View source) {
        target.favEmpty = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_fav_empty, "field 'favEmpty'", ScrollView.class);
        target.recycler = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.favorites_recyclerview, "field 'recycler'", RecyclerView.class);
        target.btngo = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btngo, "field 'btngo'", Button.class);
    }

    /**
     * Unbinding does nothing, so the fields keep their view references.
     */
    @Override
    public void unbind() {
    }
}
