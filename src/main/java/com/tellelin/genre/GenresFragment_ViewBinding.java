/*
 * Finds the required fast-scroll RecyclerView by id in the fragment's view and stores it in the
 * recycler field; unbind does nothing.
 */
package com.tellelin.genre;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellelin.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class GenresFragment_ViewBinding implements Unbinder {

    public GenresFragment_ViewBinding(GenresFragment genresFragment, View view) {
        genresFragment.recycler = Utils.findRequiredViewAsType(view , R.id.genres_recyclerview, "field 'recycler'" , FastScrollRecyclerView.class);
    }

    @Override
    public void unbind() {

    }
}
