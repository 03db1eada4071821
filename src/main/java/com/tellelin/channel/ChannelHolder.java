/*
 * Holds one channel row's views and fills them from channel data. The constructor binds six views
 * through ButterKnife and keeps the row in rootView. The text setters write their fields directly,
 * setCountry turns a country code into a display name, loadImage fetches the logo asynchronously
 * with Glide, and setFavourite picks one of two favourite icons.
 */
package com.tellelin.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.tellelin.R;

import java.util.Locale;

public class ChannelHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.country_channel)
    TextView cn_country;
    @BindView(R.id.city_channel)
    TextView cn_city;
    @BindView(R.id.genre_channel)
    TextView cn_genre;
    @BindView(R.id.image_channel)
    ImageView cn_image;
    @BindView(R.id.name_channel)
    TextView cn_name;
    @BindView(R.id.image_fav)
    ImageView cn_fav;
    View rootView;

    public ChannelHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        // ButterKnife.bind runs ChannelHolder_ViewBinding, which fills the @BindView fields that
        // every setter relies on.
        ButterKnife.bind(this, itemView);
    }

    public void setCountry(String country) {
        // getDisplayCountry names the country in the device's display language, so "ES" reads
        // "Spain" on an English device.
        cn_country.setText(new Locale(Locale.getDefault().getLanguage(), country).getDisplayCountry());
    }

    public void setCity(String city) {
        cn_city.setText(city);
    }

    public void setGenre(String genre) {
        cn_genre.setText(genre);
    }

    public void loadImage(String imgUrl, Context context) {

        if (context != null) {
            // A null context skips the load. The placeholder shows until the bitmap arrives, with
            // no fade, and DiskCacheStrategy.ALL keeps both source and decoded data on disk.
            RequestBuilder request = Glide.with(context)
                    .asBitmap()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .load(imgUrl)
                    .placeholder(R.drawable.placeholder)
                    .dontAnimate()
                    .thumbnail(1.0f);
            request.into(cn_image);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void setFavourite(boolean isFavourite, Context context){
        if(isFavourite) {
            cn_fav.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite));
        } else {
            cn_fav.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_nofavorite));
        }
    }

    public void setName(String name){
        cn_name.setText(name);
    }
}
