/*
 * ButterKnife binding for ChannelHolder: the constructor finds each of the six row views by id in
 * the item view, checks its type and stores it in the holder's package-private field. The quoted
 * name labels the failure if a view is missing or of another type.
 */
package com.tellelin.channel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.tellelin.R;

public class ChannelHolder_ViewBinding implements Unbinder {

    public ChannelHolder_ViewBinding(ChannelHolder target, View source) {
        target.cn_image = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.image_channel, "field 'cn_image'", ImageView.class);
        target.cn_name = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.name_channel, "field 'cn_name'", TextView.class);
        target.cn_fav = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.image_fav, "field 'cn_fav'", ImageView.class);
        target.cn_country = butterknife.internal.Utils.findRequiredViewAsType(source,R.id.country_channel,"field 'cn_country'", TextView.class);
        target.cn_city = butterknife.internal.Utils.findRequiredViewAsType(source,R.id.city_channel,"field 'cn_city'", TextView.class);
        target.cn_genre = butterknife.internal.Utils.findRequiredViewAsType(source,R.id.genre_channel,"field 'cn_genre'", TextView.class);
    }

    /**
     * Nothing is cleared here, so the holder keeps its views.
     */
    @Override
    public void unbind() {

    }
}
