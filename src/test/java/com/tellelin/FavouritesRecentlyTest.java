/*
 * Checks MainActivity's Favourites and Recently tabs under Robolectric. It covers the sorted list
 * of stored names, a tap that records and plays, and the star's confirm-before-delete dialog. It
 * also checks how both lists follow ChannelStateEvent posts on the EventBus. Only channels with
 * country code ZY are seeded, and the cleanup after each test removes them.
 */
package com.tellelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tellelin.channel.Channel;
import com.tellelin.channel.ChannelAdapter;
import com.tellelin.event.ChannelStateEvent;
import com.tellelin.favoriteschannels.FavouriteChannelsAdapter;
import com.tellelin.model.ListItem;
import com.tellelin.player.RadioService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavouritesRecentlyTest extends ListScreens {

    @After
    public void deleteRows() {
        Seed.delete("Channels", "countryCode", "ZY");
    }

    /** The channel names after the first row, which must be the ad or header row. */
    private static List<String> shown(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        assertEquals(1, adapter.getItemViewType(0));
        List<String> names = new ArrayList<>();
        for (int i = 1; i < adapter.getItemCount(); i++) {
            // The two list kinds use different adapters, so each is cast to reach its ListItem.
            ListItem item = adapter instanceof ChannelAdapter ? ((ChannelAdapter) adapter).getItem(i) : ((FavouriteChannelsAdapter) adapter).getItem(i);
            names.add(item.channel.getName());
        }
        return names;
    }

    private void post(boolean active, String name) {
        // Posts the event the lists react to, using the test stream address, then settles so
        // subscribers run before the test reads the list.
        EventBus.getDefault().post(new ChannelStateEvent(active, new Channel(name, "Zy City", "ZY", "Jazz", "", STREAM)));
        host.settle(50);
    }

    private void star(RecyclerView list, int position, int button) {
        row(list, position).itemView.findViewById(R.id.image_fav).performClick();
        // The star does not delete at once; it opens a dialog whose message must be the
        // delete-favourite prompt.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getContext().getString(R.string.deleteFavorite), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button picks the answer: BUTTON_NEGATIVE keeps the favourite and BUTTON_POSITIVE deletes
        // it.
        dialog.getButton(button).performClick();
        host.settle(100);
    }

    @Test
    public void favouritesAreSortedATapPlaysAndTheStarDeletesOnYes() {
        Seed.create("Channels", channel("Zy Fav (C)", "ZY", "Jazz"));
        // Stored out of order, and only Zy Fav (C) also exists as a channel row.
        insert("Favourites", "Zy Fav b", "Zy Fav (C)", "Zy Fav a");
        MainActivity main = main("ZY");
        RecyclerView list = main.findViewById(R.id.favorites_recyclerview);
        // Sorted by plain string order: '(' comes before lower-case letters, so (C) leads.
        assertEquals(Arrays.asList("Zy Fav (C)", "Zy Fav a", "Zy Fav b"), shown(list));
        assertEquals(View.GONE, main.findViewById(R.id.layout_fav_empty).getVisibility());

        // the stored row has no stream URL: the mini player finds it in Parse by its exact name
        row(list, 1).itemView.performClick();
        assertEquals(Arrays.asList("Zy Fav (C)"), names("Recently"));
        host.until(() -> host.run(RadioService.class).isPlaying());
        assertTrue(((TextView) main.findViewById(R.id.name_station)).getText().toString().startsWith("Zy Fav (C)"));

        // Position 2 is Zy Fav a; answering no changes neither the list nor the stored table.
        star(list, 2, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Zy Fav (C)", "Zy Fav a", "Zy Fav b"), shown(list));
        // The stored table keeps insertion order while the list shows the names sorted.
        assertEquals(Arrays.asList("Zy Fav b", "Zy Fav (C)", "Zy Fav a"), names("Favourites"));
        star(list, 2, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Zy Fav (C)", "Zy Fav b"), shown(list));
        assertEquals(Arrays.asList("Zy Fav b", "Zy Fav (C)"), names("Favourites"));
        // The tap posts played and only the confirmed delete posts a false state; declining posts
        // nothing.
        assertEquals(Arrays.asList("played Zy Fav (C)", "false Zy Fav a"), events);
    }

    @Test
    public void favouritesFollowChannelStateEventsInOrder() {
        MainActivity main = main("ZY");
        RecyclerView list = main.findViewById(R.id.favorites_recyclerview);
        View empty = main.findViewById(R.id.layout_fav_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        post(true, "Zy Fav B");
        post(true, "Zy Fav a");
        post(true, "Zy Fav C");
        // Each true event adds a row. Upper-case C sorts before lower-case a, so the order is B,
        // C, a.
        assertEquals(Arrays.asList("Zy Fav B", "Zy Fav C", "Zy Fav a"), shown(list));
        assertEquals(View.GONE, empty.getVisibility());
        // A false event removes just that row.
        post(false, "Zy Fav C");
        assertEquals(Arrays.asList("Zy Fav B", "Zy Fav a"), shown(list));
        post(false, "Zy Fav B");
        post(false, "Zy Fav a");
        // Removing the last favourite brings back the empty layout.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void recentlyShowsNewestFirstGoSearchesAndAStateEventRemovesARow() {
        MainActivity main = main("ZY");
        tab(main, R.id.navigation_recently);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_rec_empty).getVisibility());
        // The go button on the empty Recently tab starts SearchActivity.
        main.findViewById(R.id.btngo).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        insert("Recently", "Zy Old", "Zy Mid", "Zy New");
        // The rows were inserted after the tab was shown, so switching away and back makes it read
        // them.
        tab(main, R.id.navigation_favorites);
        tab(main, R.id.navigation_recently);
        RecyclerView list = main.findViewById(R.id.recently_channels_recyclerview);
        // Inserted oldest first, shown newest first.
        assertEquals(Arrays.asList("Zy New", "Zy Mid", "Zy Old"), shown(list));
        assertEquals(View.GONE, main.findViewById(R.id.layout_rec_empty).getVisibility());
        // A false state event removes the row from Recently too.
        post(false, "Zy Mid");
        assertEquals(Arrays.asList("Zy New", "Zy Old"), shown(list));
    }
}
