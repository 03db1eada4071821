/*
 * Finds the required name TextView in the row view and stores it in the holder's cn_name field;
 * unbind releases nothing.
 */
package com.tellelin.genre;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellelin.R;

public class GenreHolder_ViewBinding implements Unbinder {

    public GenreHolder_ViewBinding(GenreHolder genreHolder, View view) {
        genreHolder.cn_name = Utils.findRequiredViewAsType(view, R.id.name_element_genres , "field 'cn_name'" , TextView.class);
    }

    @Override
    public void unbind() {

    }
}
