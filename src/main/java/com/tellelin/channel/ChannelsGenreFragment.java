/*
 * Lists the channels of one genre in a fast-scroll grid, with a back label that returns to the
 * genre list. onCreateView inflates and caches rootView, sets an adapter over the shared items
 * list and queries Parse's Channels class for records whose genre contains the chosen text, paging
 * 1000 at a time through skipOffset. Once a short page arrives, channels are mixed with an ad row
 * every 25 positions, and a new adapter replaces the first. EventBus delivers ChannelStateEvent
 * between onStart and onStop to redraw one row.
 */
package com.tellelin.channel;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellelin.R;
import com.tellelin.event.ChannelStateEvent;
import com.tellelin.genre.GenresFragment;
import com.tellelin.model.ListItem;
import com.tellelin.util.ChannelPreferences;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelsGenreFragment extends Fragment {

    @BindView(R.id.channels_genre_recyclerview) FastScrollRecyclerView recycler;
    ChannelAdapter adapter;
    private ChannelPreferences deviceUtils;
    /**
     * Grows across every page; items is derived from it only once the last page is in.
     */
    private List<Channel> channels;
    private List<ListItem> items;
    private ProgressBar loadingBar;
    private TextView backButton;
    private String genre;
    private View rootView;
    private GridLayoutManager layoutManager;
    /**
     * Passed to setSkip on every query; it starts at 0 and gains 1000 after each full page.
     */
    private int skipOffset = (0);
    private ViewGroup container;

    /**
     *
     * @param genre
     * Pass in the genre of the channels
     */

    public static ChannelsGenreFragment newInstance(String genre){
        ChannelsGenreFragment fragment = new ChannelsGenreFragment();
        Bundle args = new Bundle();
        // onCreate reads the genre back under this key.
        args.putString("selected_genre", genre);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceUtils = new ChannelPreferences(getContext());
        if(getArguments() != null) {
            genre = getArguments().getString("selected_genre");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A cached view skips inflation, binding and the query, and is detached from its old
        // parent before being returned. adapter was created alongside rootView, so it is non-null
        // here.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
            adapter.notifyDataSetChanged();
            return rootView;
        }
        rootView = inflater.inflate(R.layout.channels_genre_fragment, container, false);

        // Binding, adapter setup, the query and the back label are set on every new view, a
        // restored fragment's too.
        this.container = container;

        ButterKnife.bind(this, rootView);

        recycler.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getContext(), getColumnCount());
        recycler.setLayoutManager(layoutManager);
        channels = new ArrayList<>();
        items = new ArrayList<>();
        // Covers the empty items list until the callback sets a new adapter on the same list.
        adapter = new ChannelAdapter(items, R.layout.item_channel, getContext());
        recycler.setAdapter(adapter);

        Objects.requireNonNull(getContext())
                .getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        loadingBar = rootView.findViewById(R.id.loadingchannels);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Channels");
        // whereContains keeps records whose genre text includes the chosen genre as a substring;
        // NETWORK_ELSE_CACHE falls back to the local cache if the network fails.
        query.whereContains("genre",genre);
        query.orderByAscending("name");
        query.setSkip(skipOffset);
        query.setLimit(1000);
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findInBackground(createFindCallback());

        backButton = rootView.findViewById(R.id.txt_return);
        // The back label shows the genre. Tapping it swaps a new GenresFragment into
        // content_fragment without adding to the back stack, and does nothing once the fragment
        // has no activity.
        backButton.setText(genre);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_fragment, new GenresFragment());
                    transaction.commit();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {

        // Clearing the parent leaves the cached view free to be attached again by onCreateView.
        if (rootView != null) {
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is fixed at three columns and portrait recomputes one or two; other
        // orientations keep the span.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            layoutManager.setSpanCount(3);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            layoutManager.setSpanCount(getColumnCount());
        }
        recycler.setLayoutManager(layoutManager);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChannelStateEvent event) {

        String channelName = event.channel.getName();

        // -1 means not found; the scan starts at 1 since position 0 is always an ad (0 % 25 == 0).
        int channelIndex = -1;

        for (int i = 1; i < adapter.getItemCount(); i++) {
            /* ad items carry no channel */
            if(adapter.getItem(i).getChannel() != null
                    && channelName.equals(adapter.getItem(i).getChannel().getName())) {
                // Later matches overwrite earlier ones, so only the last row with that name is
                // redrawn.
                channelIndex = i;
            }
        }

        if(channelIndex != -1) {
            adapter.notifyItemChanged(channelIndex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts until onStop, so events sent while the fragment is stopped do not
        // reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private int getColumnCount(){
        // Landscape gives 3, portrait gives 1 on phones or 2 otherwise, and any other orientation
        // gives 0.
        int columnCount = 0;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            columnCount = 3;
        } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            if(deviceUtils.isPhone(getContext())){
                columnCount = 1;
            } else {
                columnCount = 2;
            }
        }
        return columnCount;
    }

    /**
     *
     * Callback of parse database query result
     */

    FindCallback<ParseObject> createFindCallback() {

        return new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // A null list comes only with an error, so e is checked first. An empty page ends
                // the paging like a short one; an error only logs, and the loading bar stays
                // visible.
                if (e == null) {

                    for (int i = 0; i < list.size(); i++) {
                        // A record without an urlimage file stores an empty image URL; otherwise
                        // the file's URL is used.
                        if(list.get(i).getParseFile("urlimage") == null){

                            channels.add(new Channel(list.get(i).getString("name"),
                                    list.get(i).getString("city"),
                                    list.get(i).getString("countryCode"),
                                    list.get(i).getString("genre"),
                                    "",
                                    list.get(i).getString("urldirection")));

                        } else {
                            channels.add(new Channel(list.get(i).getString("name"),
                                    list.get(i).getString("city"),
                                    list.get(i).getString("countryCode"),
                                    list.get(i).getString("genre"),
                                    list.get(i).getParseFile("urlimage").getUrl(),
                                    list.get(i).getString("urldirection")));
                        }

                    }

                    // Exactly 1000 rows means the page was full and another may follow. For
                    // example, 1500 matching channels arrive as 1000 then 500, and the second
                    // callback builds the list.
                    if (list.size() == 1000) {

                        skipOffset = skipOffset + 1000;

                        ParseQuery<ParseObject> query = ParseQuery.getQuery("Channels");
                        query.whereContains("genre", genre);
                        query.orderByAscending("name");
                        query.setSkip(skipOffset);
                        query.setLimit(1000);
                        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
                        query.findInBackground(createFindCallback());

                    } else {

                        /* adding AD after every 25 element */
                        int count = channels.size() + (channels.size() / 25) + 1;

                        /* ads inserted so far */
                        int offset = 0;

                        // Example: 60 channels give count 60 + 2 + 1 = 63. Ads take positions 0,
                        // 25 and 50, and the remaining 60 positions hold channels 0 to 59.
                        for (int i = 0; i < count; i++) {
                            ListItem item = new ListItem();
                            if (i % 25 == 0) {
                                item.type = 1;
                                offset++;
                            } else {
                                // At i = 26, two ads (at 0 and 25) come before it, so channel 24
                                // goes here.
                                item.channel = channels.get(i - offset);
                                item.type = 2;
                            }
                            items.add(item);
                        }

                        /* append the last channel when an ad took the loop's last position */
                        if (count - offset < channels.size()) {
                            // Example: 49 channels give count 49 + 1 + 1 = 51, yet ads fall at 0,
                            // 25 and 50, so only 48 fit and channel 48 is appended after the last
                            // ad.
                            ListItem listItem = new ListItem();
                            listItem.channel = channels.get(channels.size() - 1);
                            listItem.type = 2;
                            items.add(listItem);
                        }

                        // From here the grid and onEvent use this adapter, and the loading bar
                        // hides only on this final page.
                        adapter = new ChannelAdapter(items, R.layout.item_channel, getContext());
                        recycler.setAdapter(adapter);

                        loadingBar.setVisibility(View.GONE);
                    }
                } else {
                    Log.e("Error","Error inesperado al leer la base de datos");
                }
            }
        };
    }
}
