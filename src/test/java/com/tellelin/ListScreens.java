/*
 * Shared setup for the list screen tests: main stores a country code in MyPreferences and opens
 * MainActivity through open, which sets up each controller, records it in opened and settles the
 * host. The first main call creates the Host and registers this instance on the default EventBus,
 * so the subscriber methods turn favourite and recently played events into strings in events.
 * Other helpers switch tabs, lay out list rows, read drawable resource ids, build channel JSON and
 * read or write named tables of the DB database. After each test, close destroys every opened
 * activity, newest first, and once main has run it unregisters and stops RadioService.
 */
package com.tellelin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tellelin.database.ChannelDatabaseHelper;
import com.tellelin.event.FavouriteToggledEvent;
import com.tellelin.event.RecentlyPlayedEvent;
import com.tellelin.player.RadioService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** What the list screen tests share: the host, MainActivity, waiting, rows, the two tables, events. */
public abstract class ListScreens {
    /**
     * Stream address put into the urldirection field of every JSON row that channel builds.
     */
    static final String STREAM = "http://localhost:1337/stream/zy";
    /**
     * Each controller set up through open, in order; close walks it backwards, and subclasses take
     * index 0 as the MainActivity that main opened.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();
    final List<Object> events = new ArrayList<>();
    /**
     * Stays null until main first runs; open and tab use it, so main must be called before either.
     */
    Host host;

    /** Opens MainActivity with that country stored, as a returning user sees it. */
    MainActivity main(String countryCode) {
        // Uses commit rather than apply, so the code is already stored when setup reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit().putString("countryCode", countryCode).commit();
        // Registers only once per instance, since EventBus rejects registering the same subscriber
        // twice.
        if (host == null) {
            host = new Host();
            EventBus.getDefault().register(this);
        }
        return open(Robolectric.buildActivity(MainActivity.class));
    }

    <T extends android.app.Activity> T open(ActivityController<T> controller) {
        opened.add(controller.setup());
        host.settle(100);
        return controller.get();
    }

    void tab(MainActivity main, int id) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(id);
        host.settle(100);
    }

    /** The laid-out row at that adapter position, scrolled into view. */
    RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Scrolling first lets the RecyclerView lay out a holder for a position that may start off
        // screen; until then the lookup returns null.
        list.scrollToPosition(position);
        host.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static String channel(String name, String countryCode, String genre) {
        // For example, the name "Zy Find 007" gives the name_search "zy find 007", a lowercase
        // copy stored next to the name.
        return "{\"name\":\"" + name + "\",\"name_search\":\"" + name.toLowerCase() + "\",\"countryCode\":\"" + countryCode
                + "\",\"city\":\"Zy City\",\"genre\":\"" + genre + "\",\"urldirection\":\"" + STREAM + "\"}";
    }

    static SQLiteDatabase db() {
        return new ChannelDatabaseHelper(RuntimeEnvironment.getApplication(), "DB", null, 1).getWritableDatabase();
    }

    static void insert(String table, String... names) {
        SQLiteDatabase db = db();
        for (String name : names) {
            // The name is bound as an argument, and the other four columns get fixed values, the
            // last an empty string.
            db.execSQL("INSERT INTO " + table + " VALUES (?, 'Zy City', 'ZY', 'Jazz', '')", new Object[]{name});
        }
        db.close();
    }

    /** The names in the table, oldest first. */
    static List<String> names(String table) {
        SQLiteDatabase db = db();
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM " + table, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        db.close();
        return names;
    }

    @Subscribe
    public void on(FavouriteToggledEvent event) {
        events.add(event.favourite + " " + event.name);
    }

    @Subscribe
    public void on(RecentlyPlayedEvent event) {
        events.add("played " + event.channel.getName());
    }

    @After
    public void close() {
        // Goes backwards so that a screen opened on top, such as search over MainActivity, is
        // destroyed before the one beneath it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        if (host != null) {
            EventBus.getDefault().unregister(this);
            // Sends the stop action to RadioService so that playback a test began does not carry
            // on into the next test.
            host.app.startService(new Intent("com.tellelin.player.ACTION_STOP", null, host.app, RadioService.class));
            host.settle(100);
        }
    }
}
