/*
 * Searches Parse "Channels" rows by name and lays the results out in a grid, with a header row
 * before each block of up to 24 channels. A submitted query clears the previous results and runs
 * an asynchronous substring match on the lowercased text. The callback converts the rows to
 * Channel objects and rebuilds the adapter's item list. The column count follows the orientation
 * and the device type. Channel state events from the bus, received between onStart and onStop,
 * redraw the matching row.
 */
package com.tellelin;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellelin.channel.Channel;
import com.tellelin.channel.ChannelAdapter;
import com.tellelin.event.ChannelStateEvent;
import com.tellelin.model.ListItem;
import com.tellelin.player.RadioController;
import com.tellelin.util.ChannelPreferences;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends AppCompatActivity {
    /**
     * Rows for the adapter: type 1 is a header and type 2 carries a channel. The list is changed
     * in place, and each change is followed by a notify call on the adapter.
     */
    private List<ListItem> adapterItems;
    private ChannelAdapter channelAdapter;
    /**
     * Flat search results, before any header rows are inserted.
     */
    private List<Channel> channels;
    private ChannelPreferences deviceUtils;
    private TextView emptyText;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SearchView search;
    private RadioController service;
    private SharedPreferences settings;
    private String theme;
    private Toolbar toolbar;

    /**
     * Landscape gives 3 columns. Portrait gives 1 on a phone and 2 otherwise. Any other
     * orientation value gives 0.
     */
    private int calculateSpanCount() {
        int spanCount = 1;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = 3;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = this.deviceUtils.isPhone(getApplicationContext()) ? 1 : 2;
        } else {
            spanCount = 0;
        }
        return spanCount;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape sets 3 columns and portrait computes them again; other orientations keep the
        // current count.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.layoutManager.setSpanCount(3);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridLayoutManager gridLayoutManager = this.layoutManager;
            gridLayoutManager.setSpanCount(calculateSpanCount());
        }
        this.recyclerView.setLayoutManager(this.layoutManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.settings = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        this.theme = this.settings.getString("theme", "light");
        if (this.theme.equals("light")) {
            setTheme(R.style.AppThemeLight);
        } else {
            setTheme(R.style.AppThemeNight);
        }
        setContentView(R.layout.activity_search);
        this.deviceUtils = new ChannelPreferences(this);
        this.emptyText = (TextView) findViewById(R.id.empty);
        // The span count is computed after deviceUtils exists, because calculateSpanCount uses it
        // in portrait.
        this.layoutManager = new GridLayoutManager(getApplicationContext(), calculateSpanCount());
        this.recyclerView = (RecyclerView) findViewById(R.id.searchChannels);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.channels = new ArrayList();
        this.adapterItems = new ArrayList();
        this.channelAdapter = new ChannelAdapter(this.adapterItems, R.layout.item_channel, getApplicationContext());
        this.recyclerView.setAdapter(this.channelAdapter);
        this.toolbar = (Toolbar) findViewById(R.id.appbarsearch);
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.ic_action_back);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.onBackPressed();
            }
        });
        this.search = (SearchView) findViewById(R.id.searchView);
        this.search.requestFocus();
        // Only a submitted query starts a search; text changes return false and do nothing.
        this.search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Old results are cleared and the grid emptied at once, so they do not stay on
                // screen while the query runs. An empty query stops here and leaves the grid
                // empty.
                SearchActivity.this.emptyText.setVisibility(View.GONE);
                SearchActivity.this.channels.clear();
                SearchActivity.this.adapterItems.clear();
                SearchActivity.this.channelAdapter.notifyDataSetChanged();
                if (!query.isEmpty()) {
                    ParseQuery<ParseObject> search = ParseQuery.getQuery("Channels");
                    search.orderByAscending("name_search");
                    // The query is lowercased before the substring match. Results are capped at
                    // 100 rows and served from the cache when the network fails.
                    search.whereContains("name_search", query.toLowerCase());
                    search.setLimit(100);
                    search.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
                    search.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> list, ParseException e) {
                            // Clearing again makes each callback replace, not add to, whatever an
                            // earlier callback left in the lists.
                            SearchActivity.this.channels.clear();
                            SearchActivity.this.adapterItems.clear();
                            if (e == null) {
                                if (list.size() == 0) {
                                    SearchActivity.this.emptyText.setVisibility(View.VISIBLE);
                                } else {
                                    SearchActivity.this.emptyText.setVisibility(View.GONE);
                                    // If the search box was emptied while the query ran, the
                                    // results are dropped and the grid stays empty.
                                    if (!SearchActivity.this.search.getQuery().toString().isEmpty()) {
                                        for (int i = 0; i < list.size(); i++) {
                                            // Rows without an image file get an empty image URL.
                                            if (list.get(i).getParseFile("urlimage") == null) {
                                                SearchActivity.this.channels.add(new Channel(list.get(i).getString("name"), list.get(i).getString("city"), list.get(i).getString("countryCode"), list.get(i).getString("genre"), "", list.get(i).getString("urldirection")));
                                            } else {
                                                SearchActivity.this.channels.add(new Channel(list.get(i).getString("name"), list.get(i).getString("city"), list.get(i).getString("countryCode"), list.get(i).getString("genre"), list.get(i).getParseFile("urlimage").getUrl(), list.get(i).getString("urldirection")));
                                            }
                                        }
                                        // a header row every 25 positions, channels in between
                                        int sectionCount = SearchActivity.this.channels.size() + ((SearchActivity.this.channels.size() / 25) + 1);
                                        // Example: 30 channels give 30 + 1 + 1 = 32 rows, with
                                        // headers at positions 0 and 25 and channels at 1-24 and
                                        // 26-31. Each channel's index is its position minus the
                                        // headers counted so far.
                                        int headerCount = 0;
                                        for (int position = 0; position < sectionCount; position++) {
                                            ListItem listItem = new ListItem();
                                            if (position % 25 == 0) {
                                                listItem.type = 1;
                                                headerCount++;
                                            } else {
                                                listItem.channel = SearchActivity.this.channels.get(position - headerCount);
                                                listItem.type = 2;
                                            }
                                            SearchActivity.this.adapterItems.add(listItem);
                                        }
                                        // The last channel is appended when a header took the
                                        // loop's last row.
                                        if (sectionCount - headerCount < SearchActivity.this.channels.size()) {
                                            // Example: 49 channels give 49 + 1 + 1 = 51 rows.
                                            // Headers at 0, 25 and 50 leave room for only 48
                                            // channels, so the 49th is added here. This happens
                                            // when the count is 24 more than a multiple of 25,
                                            // from 49 upward.
                                            ListItem listItem2 = new ListItem();
                                            listItem2.channel = SearchActivity.this.channels.get(SearchActivity.this.channels.size() - 1);
                                            listItem2.type = 2;
                                            SearchActivity.this.adapterItems.add(listItem2);
                                        }
                                    }
                                }
                            } else {
                                Log.e("Error", "Error inesperado al leer la base de datos");
                            }
                            // Runs on success, on an empty result and on error alike, so the grid
                            // always shows the cleared or refilled lists.
                            SearchActivity.this.channelAdapter.notifyDataSetChanged();
                        }
                    });
                }
                return true;
            }
        });
        // The state event is posted before this activity registers in onStart, so it reaches only
        // subscribers already on the bus.
        this.service = new RadioController(this);
        EventBus.getDefault().post(this.service.getService().getStateEvent());
    }

    /**
     * Finds the last adapter row whose channel has the event's name and redraws it. The scan
     * starts at 1 because position 0 is a header whenever there are results, and index 0 also
     * means no row was found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChannelStateEvent event) {
        String name = event.channel.getName();
        int index = 0;
        for (int i = 1; i < this.channelAdapter.getItemCount(); i++) {
            if (this.channelAdapter.getItem(i).channel != null && name.equals(this.channelAdapter.getItem(i).channel.getName())) {
                index = i;
            }
        }
        if (index != 0) {
            this.channelAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Registered only while visible, so events posted while this activity is stopped are not
     * received here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
