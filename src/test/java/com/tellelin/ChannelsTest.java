/*
 * Drives MainActivity's channel screens under Robolectric against rows seeded into the Channels
 * and Genres tables. It covers paging a country's list with regular ad rows, grid columns per
 * screen size, genre navigation and its back label, and lists rebuilt from saved state. It also
 * covers a row's star, tap to play, recently-played limit and offline toast. Seeded channels use
 * the country codes ZY and AQ and seeded genres the zy column, which is what the cleanup after
 * each test deletes by.
 */
package com.tellelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tellelin.channel.ChannelAdapter;
import com.tellelin.channel.ChannelsFragment;
import com.tellelin.channel.ChannelsGenreFragment;
import com.tellelin.genre.GenreAdapter;
import com.tellelin.genre.GenresFragment;
import com.tellelin.player.RadioService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest extends ListScreens {

    /**
     * Runs after every test, passed or failed, so seeded rows do not carry over into the next
     * test.
     */
    @After
    public void deleteRows() {
        Seed.delete("Channels", "countryCode", "ZY");
        Seed.delete("Channels", "countryCode", "AQ");
        Seed.delete("Genres", "zy", "1");
    }

    /**
     * Waits until the loading view exists and is hidden, then hands back that list's adapter. The
     * tests read counts only after this wait.
     */
    private ChannelAdapter loaded(MainActivity main, int listId) {
        host.until(() -> main.findViewById(R.id.loadingchannels) != null && main.findViewById(R.id.loadingchannels).getVisibility() == View.GONE);
        return (ChannelAdapter) ((RecyclerView) main.findViewById(listId)).getAdapter();
    }

    @Test
    public void countryTabPagesAllChannelsWithAnAdEvery50() {
        // 2000 rows come in pages of 1000, 1000 and an empty one (skips 0, 1000, 2000)
        List<String> rows = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2000; i++) {
            // Zero-padding to four digits makes name order match index order, so names is already
            // the expected display order.
            names.add(String.format("Zy Page %04d", i));
            rows.add("{\"name\":\"" + names.get(i) + "\",\"countryCode\":\"ZY\"}");
        }
        Seed.create("Channels", rows);
        MainActivity main = main("ZY");
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_country);
        // Idling the looper runs the tab switch. The loading view must still be visible before the
        // pages arrive.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.loadingchannels).getVisibility());
        ChannelAdapter adapter = loaded(main, R.id.channels_recyclerview);

        // ads at 0, 50, ..., 2000 and each channel once
        assertEquals(2000 + 41, adapter.getItemCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 2041; i++) {
            // Type 1 is the ad row and 2 a channel. For example, position 51 shows channel 49,
            // that is 51 minus the ads at 0 and 50.
            assertEquals(i % 50 == 0 ? 1 : 2, adapter.getItemViewType(i));
            if (i % 50 != 0) {
                shown.add(adapter.getItem(i).channel.getName());
            }
        }
        // Equal lists prove no channel is skipped or repeated across the page boundary at 1000.
        assertEquals(names, shown);
    }

    @Test
    public void gridHasOneColumnOnAPhoneTwoOnATabletThreeInLandscape() {
        // Each pair is a resource qualifier string and its expected span count; the empty string
        // leaves the default configuration in place.
        for (String[] device : new String[][]{{"", "1"}, {"sw600dp-w600dp-h960dp-port", "2"}, {"sw600dp-w960dp-h600dp-land", "3"}}) {
            if (!device[0].isEmpty()) {
                // The new qualifiers apply to activities created afterwards, which is why main is
                // called after this.
                RuntimeEnvironment.setQualifiers(device[0]);
            }
            MainActivity main = main("ZY");
            tab(main, R.id.navigation_country);
            RecyclerView list = main.findViewById(R.id.channels_recyclerview);
            assertEquals(device[0], Integer.parseInt(device[1]), ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
            // Destroys this iteration's activity and drops its controller, so the next one starts
            // fresh under the new qualifiers.
            opened.remove(0).pause().stop().destroy();
        }
    }

    @Test
    public void genresOpenTheirChannelsAndTheBackLabelReturns() {
        List<String> genres = new ArrayList<>();
        for (int i = 0; i < 170; i++) {
            // The zy column marks these genres for deletion; genres already stored appear in the
            // list too.
            genres.add(String.format("{\"name\":\"Zy Genre %03d\",\"zy\":\"1\"}", i));
        }
        Seed.create("Genres", genres);
        // "contains": a channel of several genres is listed under each
        List<String> channels = new ArrayList<>(Arrays.asList(channel("Zy Tune 00", "ZY", "Pop, Zy Genre 000")));
        // Zy Genre 000 gets 26 channels, Tune 00 among them through its two-genre field.
        for (int i = 1; i < 26; i++) {
            channels.add(channel(String.format("Zy Tune %02d", i), "ZY", "Zy Genre 000"));
        }
        // Exactly 1000 rows for Zy Genre 001, matching the page size, so this list ends on a full
        // page.
        for (int i = 0; i < 1000; i++) {
            channels.add(channel(String.format("Zy Many %03d", i), "ZY", "Zy Genre 001"));
        }
        Seed.create("Channels", channels);
        MainActivity main = main("ZY");
        tab(main, R.id.navigation_explorer);
        RecyclerView list = main.findViewById(R.id.genres_recyclerview);
        host.until(() -> list.getAdapter() != null);
        GenreAdapter adapter = (GenreAdapter) list.getAdapter();

        // an ad row, then 170 of the 173 or more genres by name
        assertEquals(171, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(0));
        int zy = 0;
        // Strict less-than at each step proves the names are sorted with no duplicates. zy keeps
        // the position of Zy Genre 000 for the tap below.
        for (int i = 1; i < 171; i++) {
            assertTrue(i == 1 || adapter.getItem(i - 1).genre.getName().compareTo(adapter.getItem(i).genre.getName()) < 0);
            zy = adapter.getItem(i).genre.getName().equals("Zy Genre 000") ? i : zy;
        }
        row(list, zy).itemView.performClick();
        host.until(() -> main.findViewById(R.id.channels_genre_recyclerview) != null);
        // The genre's channel list adds exactly one back-stack entry, which the back label must
        // leave again.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        ChannelAdapter tunes = loaded(main, R.id.channels_genre_recyclerview);

        // ads at 0 and 25, each of the 26 channels once
        assertEquals(28, tunes.getItemCount());
        // Positions 1 to 24 hold Tune 00 to 23, and 26 to 27 hold Tune 24 and 25, giving the 28
        // rows.
        assertEquals(1, tunes.getItemViewType(25));
        assertEquals("Zy Tune 00", tunes.getItem(1).channel.getName());
        assertEquals("Zy Tune 25", tunes.getItem(27).channel.getName());
        TextView back = main.findViewById(R.id.txt_return);
        assertEquals("Zy Genre 000", back.getText().toString());
        back.performClick();
        host.settle(100);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof GenresFragment);

        // 1000 channels: the second page comes back empty; an ad takes the loop's last row
        // (1040 = 1000 + 40), so the last channel follows it
        RecyclerView genresAgain = main.findViewById(R.id.genres_recyclerview);
        host.until(() -> genresAgain.getAdapter() != null);
        // Relies on Zy Genre 001 sorting directly after Zy Genre 000 in the genre list.
        row(genresAgain, zy + 1).itemView.performClick();
        host.until(() -> main.findViewById(R.id.channels_genre_recyclerview) != null);
        ChannelAdapter many = loaded(main, R.id.channels_genre_recyclerview);
        assertEquals(1042, many.getItemCount());
        assertEquals("Zy Many 998", many.getItem(1040).channel.getName());
        assertEquals("Zy Many 999", many.getItem(1041).channel.getName());
    }

    @Test
    public void fragmentsRestoredFromSavedStateLoadTheirLists() {
        Seed.create("Channels", channel("Zy Kept", "ZY", "Zy Kept Genre"));
        MainActivity main = main("ZY");
        // One instance of each list fragment, built from the argument each needs.
        Fragment[] fragments = {ChannelsFragment.newInstance("ZY"), ChannelsGenreFragment.newInstance("Zy Kept Genre"), GenresFragment.newInstance()};
        int[] lists = {R.id.channels_recyclerview, R.id.channels_genre_recyclerview, R.id.genres_recyclerview};
        for (int i = 0; i < 3; i++) {
            // kept beside MainActivity's tabs, so recreating it restores this one
            main.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragments[i], "kept").commitNow();
            // Recreating destroys the activity and builds a new one from its saved state, so the
            // kept fragment must reload its list from its arguments alone.
            opened.get(0).recreate();
            // The controller now holds the new activity, so main is read again.
            main = (MainActivity) opened.get(0).get();
            Fragment kept = main.getSupportFragmentManager().findFragmentByTag("kept");
            RecyclerView list = kept.getView().findViewById(lists[i]);
            // More than one item means rows past the first row, which is an ad or header, have
            // loaded.
            host.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
            // Delivers a configuration change to the restored fragment; the test passes as long as
            // this does not throw.
            kept.onConfigurationChanged(main.getResources().getConfiguration());
        }
    }

    /** Two channels of Antarctica ("AQ"), the first with the image file of a seeded channel. */
    private RecyclerView antarctica(MainActivity main) {
        // Reads the image file name stored for the seeded Radio Paris channel through a Parse REST
        // query, so Alpha can point at a file that already exists.
        Matcher file = Pattern.compile("\"name\":\"([^\"]+\\.png)\"").matcher(Seed.call("GET", "classes/Channels?where="
                + URLEncoder.encode("{\"name\":\"Radio Paris\"}", StandardCharsets.UTF_8), null));
        assertTrue(file.find());
        // replace swaps every closing brace, so this relies on channel returning flat JSON with a
        // single one. The urlimage value is a Parse File pointer.
        Seed.create("Channels", channel("Zy Row Alpha", "AQ", "Jazz").replace("}", ",\"urlimage\":{\"__type\":\"File\",\"name\":\"" + file.group(1) + "\"}}"));
        Seed.create("Channels", channel("Zy Row Beta", "AQ", "Jazz"));
        tab(main, R.id.navigation_country);
        loaded(main, R.id.channels_recyclerview);
        return main.findViewById(R.id.channels_recyclerview);
    }

    @Test
    public void rowShowsTheChannelItsStarTogglesFavouritesAndATapPlays() {
        MainActivity main = main("AQ");
        // Position 1 is the first row after the ad and holds Alpha.
        View row = row(antarctica(main), 1).itemView;
        ImageView image = row.findViewById(R.id.image_channel);
        assertEquals("Zy Row Alpha", ((TextView) row.findViewById(R.id.name_channel)).getText().toString());
        assertEquals("Antarctica", ((TextView) row.findViewById(R.id.country_channel)).getText().toString());
        assertEquals("Zy City", ((TextView) row.findViewById(R.id.city_channel)).getText().toString());
        assertEquals("Jazz", ((TextView) row.findViewById(R.id.genre_channel)).getText().toString());
        // Glide shows the channel's Parse file in place of the placeholder
        host.until(() -> image.getDrawable() instanceof BitmapDrawable && drawable(image) != R.drawable.placeholder);

        ImageView star = row.findViewById(R.id.image_fav);
        assertEquals(R.drawable.ic_nofavorite, drawable(star));
        star.performClick();
        assertEquals(R.drawable.ic_favorite, drawable(star));
        // The Favourites store now lists Alpha, so the tap saved it rather than only changing the
        // icon.
        assertEquals(Arrays.asList("Zy Row Alpha"), names("Favourites"));

        // A tap records the station in Recently and starts the RadioService playing it.
        row.performClick();
        assertEquals(Arrays.asList("Zy Row Alpha"), names("Recently"));
        host.until(() -> host.run(RadioService.class).isPlaying());
        ImageView miniStar = main.findViewById(R.id.favtrigger);
        // The mini player's star shows favourite because Alpha was starred before it played.
        assertEquals(R.drawable.ic_favorite, drawable(miniStar));
        assertTrue(((TextView) main.findViewById(R.id.name_station)).getText().toString().startsWith("Zy Row Alpha"));

        // the mini player follows the star of the station it plays
        star.performClick();
        assertEquals(R.drawable.ic_nofavorite, drawable(star));
        assertEquals(R.drawable.ic_nofavorite, drawable(miniStar));
        assertEquals(Arrays.asList(), names("Favourites"));
        // Each star toggle is recorded as its new state and name, and the tap as played, in that
        // order and nothing more.
        assertEquals(Arrays.asList("true Zy Row Alpha", "played Zy Row Alpha", "false Zy Row Alpha"), events);
    }

    @Test
    public void tapsKeep25RecentlyAndMoveAReplayToNewest() {
        MainActivity main = main("AQ");
        RecyclerView list = antarctica(main);
        List<String> recently = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            // 25 stored names, oldest first, with Alpha second, so tapping it must move it rather
            // than add a 26th.
            recently.add(i == 1 ? "Zy Row Alpha" : "Zy Old " + i);
        }
        insert("Recently", recently.toArray(new String[0]));

        row(list, 1).itemView.performClick();
        recently.remove("Zy Row Alpha");
        recently.add("Zy Row Alpha");
        // Replaying Alpha moves it to the newest end and keeps the count at 25.
        assertEquals(recently, names("Recently"));
        row(list, 2).itemView.performClick();
        // At the limit, a new station drops the oldest entry, Zy Old 0.
        recently.remove(0);
        recently.add("Zy Row Beta");
        assertEquals(recently, names("Recently"));
        assertEquals(Arrays.asList("played Zy Row Alpha", "played Zy Row Beta"), events);
    }

    @Test
    public void withoutNetworkATapOnlyToasts() {
        MainActivity main = main("AQ");
        RecyclerView list = antarctica(main);
        // The shadowed ConnectivityManager now reports no active network.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(list, 1).itemView.performClick();
        host.settle(300);
        assertEquals(main.getString(R.string.errorconnectionmessage), ShadowToast.getTextOfLatestToast());
        // The tap records nothing, posts no event and leaves the mini player on its select-station
        // prompt.
        assertEquals(Arrays.asList(), names("Recently"));
        assertEquals(Arrays.asList(), events);
        assertTrue(((TextView) main.findViewById(R.id.name_station)).getText().toString().equals(main.getString(R.string.select_station)));
    }
}
