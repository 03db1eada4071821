/*
 * Saves the selected channel's fields as strings in the "MyPreferences" shared preferences, one
 * key per field, and tells phones from tablets with the isTablet boolean resource.
 */
package com.tellelin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellelin.R;
import com.tellelin.channel.Channel;

public class ChannelPreferences {

    private final Context context;
    private SharedPreferences preferences;

    public ChannelPreferences(Context context) {
        this.context = context;
    }

    public void saveChannel(Channel channel) {
        // Same file and "countryCode" key the country picker writes, so saving a channel replaces
        // the picked country code.
        preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("name", channel.getName());
        editor.putString("countryCode", channel.getCountryCode());
        editor.putString("city", channel.getCity());
        editor.putString("genre", channel.getGenre());
        editor.putString("urlimage", channel.getUrlImage());
        editor.putString("urldirection", channel.getUrlDirection());
        // apply commits in the background and reports no result.
        editor.apply();
    }

    public boolean isPhone(Context context) {
        // Reads the resource through the passed context, not the stored one.
        return !context.getResources().getBoolean(R.bool.isTablet);
    }
}
