/*
 * View holder for a genre row: the constructor binds the name TextView through ButterKnife, and
 * setName writes the genre name into it.
 */
package com.tellelin.genre;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellelin.R;

public class GenreHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.name_element_genres) TextView cn_name;
    View rootView;

    public GenreHolder(View view) {
        super(view);
        this.rootView = view;
        ButterKnife.bind(this , view);
    }

    public void setName(String name) {
        cn_name.setText(name);
    }


}
