/*
 * Tests of SearchActivity, reached from MainActivity's search menu item over channels seeded on
 * the backend with country code ZY. search seeds the rows, stores a station name, opens
 * MainActivity through main, and starts SearchActivity from the intent the menu item produced,
 * pausing and stopping MainActivity around it. Besides the inherited event strings, channel state
 * events are recorded as the active flag, "state" and the name. The seeded rows are deleted after
 * each test.
 */
package com.tellelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.tellelin.channel.ChannelAdapter;
import com.tellelin.event.ChannelStateEvent;
import com.tellelin.player.RadioService;

import org.greenrobot.eventbus.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends ListScreens {

    @After
    public void deleteRows() {
        // JUnit runs this before ListScreens.close, removing every ZY channel the test seeded.
        Seed.delete("Channels", "countryCode", "ZY");
    }

    /** Seeds channels "Zy Find 000" and on, then opens search from MainActivity's menu. */
    private SearchActivity search(int channels) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < channels; i++) {
            // %03d pads the index, so 7 gives "Zy Find 007" and the names compare in index order.
            rows.add(channel(String.format("Zy Find %03d", i), "ZY", "Jazz"));
        }
        Seed.create("Channels", rows);
        // A stored name gives the mini player a station, and it is the one reported in the first
        // state event.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit().putString("name", "Zy Find 007").commit();
        MainActivity main = main("ZY");
        shadowOf(main).clickMenuItem(R.id.search);
        // as on a device, MainActivity is paused and stopped under the search screen
        opened.get(0).pause();
        SearchActivity search = open(Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()));
        // Stopped only after the search screen is up, the order a device follows.
        opened.get(0).stop();
        return search;
    }

    @Subscribe
    public void on(ChannelStateEvent event) {
        // Recorded as, for example, "false state Zy Find 007".
        events.add(event.active + " state " + event.channel.getName());
    }

    @Test
    public void searchListsLowercaseMatchesWithAHeaderEvery25() {
        SearchActivity search = search(101);
        // Opening posts one state event, inactive, for the stored station and nothing else.
        assertEquals(List.of("false state Zy Find 007"), events);
        RecyclerView list = search.findViewById(R.id.searchChannels);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("ZY FIND", true);
        host.until(() -> list.getAdapter().getItemCount() > 0);

        // 100 of the 101 matches, headers at 0, 25, 50, 75 and 100, each channel once
        ChannelAdapter adapter = (ChannelAdapter) list.getAdapter();
        // 101 channels match but 100 are listed; with a header before each 25, that makes 100 + 5
        // = 105 items.
        assertEquals(105, adapter.getItemCount());
        for (int i = 0; i < 105; i++) {
            // View type 1 is a header at every multiple of 25 and 2 is a channel; position i holds
            // channel i - i / 25 - 1, so 26 gives 24 and 104 gives 99.
            assertEquals(i % 25 == 0 ? 1 : 2, adapter.getItemViewType(i));
            if (i % 25 != 0) {
                assertEquals(String.format("Zy Find %03d", i - i / 25 - 1), adapter.getItem(i).channel.getName());
            }
        }
        assertEquals(View.GONE, search.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void aTappedResultPlaysInTheSearchScreensMiniPlayer() {
        SearchActivity search = search(3);
        RecyclerView list = search.findViewById(R.id.searchChannels);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("zy find 002", true);
        // One match plus its header makes 2 items, so position 1 is the channel row.
        host.until(() -> list.getAdapter().getItemCount() == 2);
        row(list, 1).itemView.performClick();
        host.until(() -> "PlaybackStatus_PLAYING".equals(host.run(RadioService.class).getPlaybackStatus()));
        TextView name = search.findViewById(R.id.name_station);
        host.until(() -> name.getText().toString().startsWith("Zy Find 002: "));
        // Playing from search writes just that station to Recently.
        assertEquals(List.of("Zy Find 002"), names("Recently"));
    }

    @Test
    public void noMatchShowsEmptyAnEmptyQueryClearsWithoutAskingAndTheArrowGoesBack() {
        SearchActivity search = search(3);
        RecyclerView list = search.findViewById(R.id.searchChannels);
        View empty = search.findViewById(R.id.empty);
        SearchView box = search.findViewById(R.id.searchView);
        box.setQuery("zy nothing", true);
        host.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());

        box.setQuery("zy find", true);
        // Three matches and one header.
        host.until(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, empty.getVisibility());
        // SearchView submits no empty text, so the listener gets it directly; the box still reads
        // "zy find", so an answer to a request would fill the list again
        ReflectionHelpers.<SearchView.OnQueryTextListener>getField(box, "mOnQueryChangeListener").onQueryTextSubmit("");
        // The list empties at once and still reads 0 after settling, so no answer arrived to
        // refill it.
        assertEquals(0, list.getAdapter().getItemCount());
        host.settle(1500);
        assertEquals(0, list.getAdapter().getItemCount());

        ViewGroup toolbar = search.findViewById(R.id.appbarsearch);
        // The toolbar's back arrow is an ImageButton child; every such child is clicked, and the
        // activity should then be finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(search.isFinishing());
    }
}
