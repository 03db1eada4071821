/*
 * Holds an ad row's view, exposing the TemplateView found by the my_template id so an ad can be
 * drawn into it.
 */
package com.tellelin.model;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.TemplateView;
import com.tellelin.R;

public class AdViewHolder extends RecyclerView.ViewHolder {
    public TemplateView template;

    public AdViewHolder(View itemView) {
        super(itemView);

        template = (TemplateView) itemView.findViewById(R.id.my_template);
    }
}
