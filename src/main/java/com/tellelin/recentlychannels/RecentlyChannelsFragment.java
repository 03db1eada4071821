/*
 * Shows the user's recently played channels, read from the local Recently table, as a grid with a
 * header row followed by one row per channel. onCreate prepares the device and database helpers;
 * onCreateView binds the views, builds the grid layout and wires the search button. Every onResume
 * empties both lists, reloads them from the database and installs a fresh adapter. Between onStart
 * and onStop the fragment is registered on the default EventBus, and each ChannelStateEvent
 * removes the row whose channel name matches. The column count depends on orientation and on
 * whether the device is a phone.
 */
package com.tellelin.recentlychannels;

import android.annotation.SuppressLint;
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
import com.tellelin.model.ListItem;
import com.tellelin.channel.Channel;
import com.tellelin.channel.ChannelAdapter;
import com.tellelin.database.ChannelDatabaseHelper;
import com.tellelin.database.DatabaseConfig;
import com.tellelin.event.ChannelStateEvent;
import com.tellelin.util.ChannelPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("NonConstantResourceId")
public class RecentlyChannelsFragment extends Fragment {

    /**
     * Replaced by a new instance on every onResume; onEvent removes rows through whichever adapter
     * is current.
     */
    ChannelAdapter adapter;
    /**
     * Backing list of the adapter: index 0 is always the header item (type 1), followed by one
     * type 2 item per entry of channels, in the same order.
     */
    protected List<ListItem> rows;
    /**
     * Filled by loadRecentChannels in reverse cursor order, so the last row the query returns
     * comes first.
     */
    protected List<Channel> channels;
    private GridLayoutManager layoutManager;
    SQLiteDatabase database;
    ChannelDatabaseHelper dbHelper;
    @BindView(R.id.recently_channels_recyclerview)
    RecyclerView recycler;
    @BindView(R.id.layout_rec_empty)
    ScrollView recEmpty;
    @BindView(R.id.btngo)
    Button btngo;
    private View rootView;
    private DatabaseConfig dbConfig;
    private ChannelPreferences deviceHelper;

    /**
     * Appends to channels and rows without clearing them, so callers must empty both first, as
     * onResume does. It reads every row of Recently, walks the cursor from its last row back to
     * its first, and then builds the header plus one grid row per channel.
     */
    private void loadRecentChannels() {

        //Load recently channels
        dbHelper = new ChannelDatabaseHelper(getContext(), "DB", null, dbConfig.version);
        database = dbHelper.getWritableDatabase();
        // Columns are read by position, so name, city, countryCode, genre and urlimage must stay the
        // first five columns of the table.
        Cursor c_rec = database.rawQuery(" SELECT * FROM Recently", null);

        // moveToLast returns false for an empty table, so the loop is skipped and rows ends up
        // holding only the header item.
        if (c_rec.moveToLast()) {
            do {
                String name = c_rec.getString(0);
                String city = c_rec.getString(1);
                String countryCode = c_rec.getString(2);
                String genre = c_rec.getString(3);
                String urlImage = c_rec.getString(4);

                Channel obj = new Channel(name, city, countryCode, genre, urlImage, "");
                channels.add(obj);

            } while (c_rec.moveToPrevious());
        }

        c_rec.close();
        // The cursor and database are closed before the rows are built, because the Channel
        // objects already hold the strings they need.
        database.close();

        //Create first row
        ListItem item = new ListItem();
        // The header is added even when there are no channels, so rows.size() is always
        // channels.size() + 1. This is also why onEvent starts its search at index 1.
        item.type = 1;
        rows.add(0, item);

        //Add rows
        for (int i = 0; i < channels.size(); i++) {
            ListItem listItem = new ListItem();
            listItem.channel = channels.get(i);
            listItem.type = 2;
            rows.add(listItem);
        }
    }

    /**
     * Chooses the grid's column count: 3 in landscape, and in portrait 1 on a phone and 2
     * otherwise.
     */
    private int spanCount() {

        int spanCount = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = 3;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // requireNonNull throws if the fragment is not attached to a context at this point.
            if (deviceHelper.isPhone(Objects.requireNonNull(getContext()))) {
                spanCount = 1;
            } else {
                spanCount = 2;
            }
        }
        return spanCount;
    }

    public static RecentlyChannelsFragment newInstance() {
        return new RecentlyChannelsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are created here so they exist before onCreateView calls spanCount and
        // before onResume loads data.
        deviceHelper = new ChannelPreferences(getContext());
        dbConfig = new DatabaseConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recently_channels_fragment, container, false);
        ButterKnife.bind(this, rootView);
        // New lists for each new view. They stay empty until onResume fills them.
        channels = new ArrayList<>();
        rows = new ArrayList<>();

        recycler.setHasFixedSize(true);
        //Grid layout
        layoutManager = new GridLayoutManager(getContext(), spanCount());
        recycler.setLayoutManager(layoutManager);

        btngo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);

            }
        });

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape always uses 3 columns. Portrait recomputes through spanCount so the phone
            // check applies, which keeps the values the same as those used at creation.
            layoutManager.setSpanCount(3);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager.setSpanCount(spanCount());
        }
        recycler.setLayoutManager(layoutManager);
    }

    /**
     * Runs on the main thread so the adapter can be changed directly. Rows are matched by channel
     * name, and the header at index 0 is skipped. Because the loop does not stop early, the last
     * row with a matching name is the only one removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChannelStateEvent event) {

        String selected_channel_id = event.channel.getName();
        int index = -1;
        for (int i = 1; i < adapter.getItemCount(); i++) {
            String id = adapter.getItem(i).getChannel().getName();
            if (selected_channel_id.equals(id)) {
                index = i;
            }
        }
        if (index != -1) {
            adapter.removeItem(index);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Required because loadRecentChannels appends; without these calls, each return to the
        // fragment would add the same channels again.
        channels.clear();
        rows.clear();

        loadRecentChannels();
        adapter = new ChannelAdapter(rows, R.layout.item_channel, getContext());
        recycler.setAdapter(adapter);

        // This method only ever hides the empty-state view. It never shows it again.
        if (channels.size() != 0) {
            recEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events are delivered only while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
