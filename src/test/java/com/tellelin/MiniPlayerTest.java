/*
 * Tests of the mini player bar in MainActivity, playing streams served by a local IcyStream.
 * IcyStream.open returns the activity controller for a station name and stream url, and it is
 * assigned to controller, which close relies on. status reads RadioService's playback status
 * through host.run, and rows counts matching rows in the app's DB file. Some tests click the bar's
 * buttons; others post playback status strings straight onto the default EventBus to show that the
 * bar follows them. close unregisters, stops playback, destroys the activity and closes the
 * stream.
 */
package com.tellelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellelin.event.ChannelStateEvent;
import com.tellelin.player.RadioService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {
    private final Host host = new Host();
    private final IcyStream stream = new IcyStream();
    /**
     * Filled only by the favourite test, the one test that registers this instance.
     */
    private final List<ChannelStateEvent> events = new ArrayList<>();
    private ActivityController<MainActivity> controller;

    /**
     * Declares Exception because the IcyStream field initializer can throw a checked exception,
     * and Java makes the constructor declare it.
     */
    public MiniPlayerTest() throws Exception {
    }

    @Subscribe
    public void on(ChannelStateEvent event) {
        events.add(event);
    }

    @After
    public void close() throws Exception {
        // Only one test registers, and unregistering a subscriber that never registered only logs
        // in EventBus, so this runs every time.
        EventBus.getDefault().unregister(this);
        host.run(RadioService.class).stopPlayback();
        controller.pause().stop().destroy();
        stream.close();
    }

    private View view(int id) {
        return controller.get().findViewById(id);
    }

    private String status() {
        return host.run(RadioService.class).getPlaybackStatus();
    }

    private String text() {
        return ((TextView) view(R.id.name_station)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private long rows(String table, String where, String... args) {
        // Opened read only on the DB file, apart from the app's own handle, just to count rows.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath("DB").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        long rows = DatabaseUtils.queryNumEntries(db, table, where, args);
        db.close();
        return rows;
    }

    @Test
    public void playPlaysStoredStationAndWritesRecently() {
        stream.title = "Artist-Song";
        controller = IcyStream.open(host, "T8 Jazz", stream.url("jazz"));
        // a station stored after the screen showed, as a tapped row stores it, is the one written
        host.app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putString("city", "Lyon").putString("genre", "Pop").putString("urlimage", "zy.png").commit();
        // The click comes after the preferences write, so the Recently row gets Lyon, Pop and
        // zy.png rather than what was stored when the screen opened.
        view(R.id.playTrigger).performClick();
        host.until(() -> "PlaybackStatus_PLAYING".equals(status()));
        assertEquals(R.drawable.ic_stop_colorprimary, icon(R.id.playTrigger));
        assertEquals(View.GONE, view(R.id.loading).getVisibility());
        assertEquals(1, rows("Recently", "name=? AND city=? AND genre=? AND urlimage=?", "T8 Jazz", "Lyon", "Pop", "zy.png"));
        // The ICY title "Artist-Song" is expected as "T8 Jazz: Artist - Song", that is the station
        // name, a colon, and the title with spaces around the dash.
        host.until(() -> text().equals("T8 Jazz: Artist - Song"));
    }

    @Test
    public void statusStringsDriveTheBar() {
        controller = IcyStream.open(host, "T8 Bar", stream.url("bar"));
        // Status strings are posted directly with no playback behind them, so the bar must react
        // to the event alone.
        EventBus.getDefault().post("PlaybackStatus_LOADING");
        assertEquals(View.VISIBLE, view(R.id.loading).getVisibility());
        assertEquals(View.GONE, view(R.id.playTrigger).getVisibility());
        EventBus.getDefault().post("PlaybackStatus_PLAYING");
        assertEquals(View.GONE, view(R.id.loading).getVisibility());
        assertEquals(R.drawable.ic_stop_colorprimary, icon(R.id.playTrigger));
        // Each end state follows a PLAYING post, so the change back to the play icon is seen each
        // time.
        for (String state : new String[]{"PlaybackStatus_PAUSED", "PlaybackStatus_STOPPED"}) {
            EventBus.getDefault().post("PlaybackStatus_PLAYING");
            EventBus.getDefault().post(state);
            assertEquals(View.VISIBLE, view(R.id.playTrigger).getVisibility());
            assertEquals(R.drawable.ic_play_colorprimary, icon(R.id.playTrigger));
        }
    }

    @Test
    public void icyTitlesShowAfterTheStationName() {
        stream.title = "Artist-Song";
        // a playlist's titles come from its first entry
        controller = IcyStream.open(host, "T8 Titles", stream.url("titles.m3u"));
        host.until(() -> text().equals("T8 Titles: Artist - Song"));
        // A new title mid-stream replaces the text; for "Best Hits Stream 24" the expected text is
        // "T8 Titles: Best Hits " with its trailing space.
        stream.title = "Best Hits Stream 24";
        host.until(() -> text().equals("T8 Titles: Best Hits "));
        // An empty title leaves just the station name, with no colon.
        stream.title = "";
        host.until(() -> text().equals("T8 Titles"));
    }

    @Test
    public void playWithoutStationOrStreamShowsToasts() {
        // With no station stored, play shows select_station; once a name and a stream url that the
        // test expects to fail are stored, the next click leads to no_stream.
        controller = IcyStream.open(host, null, null);
        view(R.id.playTrigger).performClick();
        assertEquals(host.app.getString(R.string.select_station), ShadowToast.getTextOfLatestToast());
        host.app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putString("name", "T8 Gone").putString("urldirection", "http://127.0.0.1:1/gone").commit();
        view(R.id.playTrigger).performClick();
        host.until(() -> host.app.getString(R.string.no_stream).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void favouriteButtonTogglesRowIconAndPostsEvent() {
        controller = IcyStream.open(host, "T8 Fav", stream.url("fav"));
        // Registered only after open, so events holds just the two toggles below.
        EventBus.getDefault().register(this);
        view(R.id.favtrigger).performClick();
        // The first click adds a Favourites row and shows the filled icon; the second removes the
        // row and restores the empty icon.
        assertEquals(1, rows("Favourites", "name=?", "T8 Fav"));
        assertEquals(R.drawable.ic_favorite, icon(R.id.favtrigger));
        view(R.id.favtrigger).performClick();
        assertEquals(0, rows("Favourites", "name=?", "T8 Fav"));
        assertEquals(R.drawable.ic_nofavorite, icon(R.id.favtrigger));
        assertEquals(2, events.size());
        // Events arrive in click order, active true then false, and they carry the station.
        assertTrue(events.get(0).active);
        assertFalse(events.get(1).active);
        assertEquals("T8 Fav", events.get(1).channel.getName());
    }
}
