/*
 * Shows the favourite channels in a grid, with an empty-state layout and a button that opens
 * SearchActivity. Each onResume reloads the Favourites table into listItems, sorted by name behind
 * an ad header at index 0, and builds a new adapter over that list. While started, the fragment is
 * registered on EventBus, and each ChannelStateEvent inserts or removes a channel in the same list
 * in name order. Range-change notifications, sent from here or from DeleteConfirmListener, drive
 * an observer that shows the empty layout when only the header is left.
 */
package com.tellelin.favoriteschannels;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellelin.R;
import com.tellelin.SearchActivity;
import com.tellelin.channel.Channel;
import com.tellelin.database.ChannelDatabaseHelper;
import com.tellelin.database.DatabaseConfig;
import com.tellelin.event.ChannelStateEvent;
import com.tellelin.model.ListItem;
import com.tellelin.util.ChannelPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 *
 * Displays fav channels which user can click to play or delete from favs
 */

public class FavouriteChannelsFragment extends Fragment {

    @BindView(R.id.layout_fav_empty)
    ScrollView favEmpty;
    @BindView(R.id.btngo)
    Button btngo;
    @BindView(R.id.favorites_recyclerview)
    RecyclerView recycler;
    FavouriteChannelsAdapter adapter;
    /**
     * Filled from the database by loadFavourites and used only for sorting before the channels are
     * copied into listItems.
     */
    protected List<Channel> channels;
    /**
     * Shared with the adapter; index 0 holds the ad header, so channel entries start at index 1.
     */
    protected List<ListItem> listItems;
    private DatabaseConfig dbConfig;
    /**
     * Used only for its isPhone check in computeSpanCount.
     */
    private ChannelPreferences tabletDetector;
    private View rootView;
    private GridLayoutManager layoutManager;

    public static FavouriteChannelsFragment newInstance() {
        return new FavouriteChannelsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here because computeSpanCount, which onCreateView calls, depends on it.
        tabletDetector = new ChannelPreferences(getContext());
        dbConfig = new DatabaseConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.favorite_fragment, container, false);
        ButterKnife.bind(this, rootView);

        channels = new ArrayList<>();
        listItems = new ArrayList<>();
        recycler.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getContext(), computeSpanCount());
        recycler.setLayoutManager(layoutManager);

        // go button
        btngo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent i = new Intent(getContext(), SearchActivity.class);
                startActivity(i);
            }
        });

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape always gets three columns; portrait recomputes 1 for phones and 2 for
            // other devices.
            layoutManager.setSpanCount(3);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager.setSpanCount(computeSpanCount());
        }
        recycler.setLayoutManager(layoutManager);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChannelStateEvent event) {
        String channelName = event.channel.getName();
        // Position 0 is the ad header, so both scans and the insertion start at 1.
        int selectPosition = 1;
        int startPosition = 1;

        if (event.active) {
            // When inserting, selectPosition ends one past the last item whose name sorts before
            // the new name. For [ad, "Alpha", "Delta"] and "Beta": i=1 gives 2, i=2 does not
            // match, so "Beta" goes in at index 2.
            for (int i = startPosition; i < adapter.getItemCount(); i++) {
                if (channelName.compareTo(adapter.getItem(i).channel.getName()) > 0) {
                    selectPosition = i + 1;
                }
            }
            final ListItem listItem = new ListItem();
            listItem.channel = event.channel;
            listItems.add(selectPosition, listItem);
            adapter.notifyItemInserted(selectPosition);
        } else {
            // When removing, selectPosition becomes the index of the last item with the same name.
            for (int i = startPosition; i < adapter.getItemCount(); i++) {
                if (channelName.equals(adapter.getItem(i).channel.getName())) {
                    selectPosition = i;
                }
            }
            listItems.remove(selectPosition);
            adapter.notifyItemRemoved(selectPosition);
        }

        // This range change is what fires the observer registered in onResume, which updates the
        // empty layout.
        adapter.notifyItemRangeChanged(selectPosition, 1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both lists are rebuilt on every resume, so changes made elsewhere while the fragment was
        // paused show up. The adapter is then replaced with a new one over the refilled list.
        channels.clear();
        listItems.clear();
        loadFavourites();

        adapter = new FavouriteChannelsAdapter(listItems, R.layout.item_channel, getContext());
        recycler.setAdapter(adapter);

        // The header counts as an item, so a size above one means at least one favourite exists.
        // Otherwise the visibility set by the layout is left as it is.
        if (listItems.size() > 1) {
            favEmpty.setVisibility(View.GONE);
        }

        // Only range-change notifications update the empty layout, not inserts or removals, so
        // every change to the list is followed by notifyItemRangeChanged.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);

                // A count of 1 means only the ad header remains.
                if (adapter.getItemCount() == 1) {
                    favEmpty.setVisibility(View.VISIBLE);
                } else {
                    favEmpty.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadFavourites() {
        final ChannelDatabaseHelper dbHelper = new ChannelDatabaseHelper(getContext(), "DB", null, dbConfig.version);
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Columns are read by index 0 to 4 as name, city, country code, genre and image URL, so
        // this depends on the column order of the Favourites table.
        final Cursor cursor = database.rawQuery(" SELECT * FROM Favourites", null);

        if (cursor.moveToFirst()) {
            do {
                final String name = cursor.getString(0);
                final String city = cursor.getString(1);
                final String countryCode = cursor.getString(2);
                final String genre = cursor.getString(3);
                final String urlImage = cursor.getString(4);
                final Channel channel = new Channel(name, city, countryCode, genre, urlImage, "");
                channels.add(channel);
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();

        // String.compareTo is case-sensitive, so upper-case names sort before lower-case ones,
        // e.g. "Zeta" before "alpha". onEvent's insert scan uses the same comparison.
        Collections.sort(channels, new Comparator<Channel>() {
            @Override
            public int compare(Channel lhs, Channel rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        // the first item of the list shows an ad
        final ListItem header = new ListItem();
        // Type 1 makes the adapter bind this slot as an ad; channel entries get type 2.
        header.type = 1;
        listItems.add(0, header);

        for (int i = 0; i < channels.size(); i++) {
            final ListItem listItem = new ListItem();
            listItem.channel = channels.get(i);
            listItem.type = 2;
            listItems.add(listItem);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits ChannelStateEvent delivery to
        // the started period. The @Subscribe method runs on the main thread, where the list and
        // the adapter are changed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private int computeSpanCount() {
        // Returns 3 in landscape and, in portrait, 1 on phones and 2 on other devices; any other
        // orientation value leaves 0.
        int c = 0;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            c = 3;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (tabletDetector.isPhone(Objects.requireNonNull(getContext()))) {
                c = 1;
            } else {
                c = 2;
            }
        }

        return c;
    }
}
