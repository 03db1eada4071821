/*
 * Each key holds one whole list as a single JSON string in the private preference file opened once
 * in the constructor, and Gson converts in both directions.
 */
package com.tellelin.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 *
 *  Saves string lists as JSON in SharedPreferences
 */

public class StringListStore {

    private SharedPreferences prefs;

    public StringListStore(Context c) {
        prefs = c.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    public List<String> loadList(String keyChannelName) {
        Gson gson     = new Gson();
        // When nothing is stored under the key, json is null and Gson returns null, so callers get
        // null rather than an empty list.
        String json     = prefs.getString(keyChannelName, null);
        // The TypeToken keeps the ArrayList<String> element type, so Gson builds a list of
        // strings.
        Type type       = new com.google.gson.reflect.TypeToken<ArrayList<String> >() {}.getType();
        List<String> l = gson.fromJson(json, type);

        return l;
    }

    public void saveList(List<String> l,String keyChannelName) {
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(l);

        editor.putString(keyChannelName, json);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a loadList right after this sees the new list.
        editor.apply();
    }
}
