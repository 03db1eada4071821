/*
 * Shows one country's channels in a fast-scroll grid. onCreateView inflates and caches rootView,
 * sets an adapter over the shared items list and queries the Parse Channels class. Each callback
 * appends a page of up to 1000 channels and, while pages come back full, requests the next one
 * with skipOffset advanced. After the last page, channels are interleaved with ad rows into items
 * and a new adapter is set. Between onStart and onStop, a ChannelStateEvent from EventBus redraws
 * the matching row, and span counts follow orientation and device type.
 */
package com.tellelin.channel;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellelin.R;
import com.tellelin.event.ChannelStateEvent;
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

public class ChannelsFragment extends Fragment {

    @BindView(R.id.channels_recyclerview)
    FastScrollRecyclerView recycler;
    /**
     * Replaced when paging ends; the first instance only covers the empty list while the query
     * runs.
     */
    ChannelAdapter adapter;
    private ChannelPreferences deviceUtils;
    private List<Channel> channels;
    private List<ListItem> items;
    private ProgressBar loadingBar;
    private String countryCode;
    private View rootView;
    private GridLayoutManager layoutManager;
    /**
     * Counts records already requested; each full page adds 1000, and the next query skips that
     * many.
     */
    private int skipOffset = (0);
    private ViewGroup container;

    /**
     *
     * @param countryCode
     * Pass in the country code of the country
     */

    public static ChannelsFragment newInstance(String countryCode) {
        ChannelsFragment fragment = new ChannelsFragment();
        Bundle args = new Bundle();
        // onCreate reads the code back under this same key.
        args.putString("countryCode", countryCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceUtils = new ChannelPreferences(getContext());
        if (getArguments() != null) {
            countryCode = getArguments().getString("countryCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A cached view is returned as is, so binding and the query happen once per instance. It
        // is detached first because a view cannot be added to a second parent.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }

            if(adapter != null)
                adapter.notifyDataSetChanged();

            return rootView;
        }

        rootView = inflater.inflate(R.layout.channels_fragment, container, false);

        // Binding, adapter setup and the query run on every new view, a restored fragment's too.
        this.container = container;
        ButterKnife.bind(this, rootView);

        recycler.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(getContext(), getColumnCount());
        recycler.setLayoutManager(layoutManager);
        channels = new ArrayList<>();
        items = new ArrayList<>();
        // items is empty here; the callback fills this same list before setting a new adapter on
        // it.
        adapter = new ChannelAdapter(items, R.layout.item_channel, getContext());
        recycler.setAdapter(adapter);

        loadingBar = rootView.findViewById(R.id.loadingchannels);

        // whereMatches filters countryCode by regular expression, and NETWORK_ELSE_CACHE falls
        // back to Parse's local cache when the network request fails.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Channels");
        query.orderByAscending("name");
        query.whereMatches("countryCode", countryCode);
        query.setLimit(1000);
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findInBackground(createFindCallback());

        return rootView;
    }

    @Override
    public void onDestroyView() {

        // removeAllViews empties the whole parent, not only rootView, leaving the cached view
        // parentless for the next onCreateView.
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
        // Landscape always takes three columns and portrait recomputes one or two; other
        // orientations keep the current span.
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

        // 0 means not found: items puts an ad at position 0 (0 % 50 == 0), so no channel sits
        // there and the scan starts at 1.
        int channelIndex = 0;

        // If several rows share the name, only the last one is redrawn.
        for (int i = 1; i < adapter.getItemCount(); i++) {
            if(adapter.getItem(i).getChannel() != null) {
                if (channelName.equals(adapter.getItem(i).getChannel().getName())) {
                    channelIndex = i;
                }
            }
       }

        if(channelIndex != 0) {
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
        // Paired with the unregister in onStop, so events are handled only while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private int getColumnCount(){
        // Landscape gives 3 and portrait gives 1 on phones or 2 otherwise; any other orientation
        // returns 0.
        int columnCount = 0;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            columnCount = 3;
        } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            if(deviceUtils.isPhone(Objects.requireNonNull(getContext()))){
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
                // the paging like a short one; an error only logs and the loading bar stays
                // visible.
                if (e == null) {

                    for (int i = 0; i < list.size(); i++) {

                        // A record without an urlimage file gets an empty image URL; otherwise the
                        // file's URL is stored.
                        if(list.get(i).getParseFile("urlimage") == null){

                            channels.add(new Channel(list.get(i).getString("name"),
                                    list.get(i).getString("city"),
                                    list.get(i).getString("countryCode"),
                                    list.get(i).getString("genre"),
                                    "" ,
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

                    // A full page means more records may follow. For example, 2300 channels arrive
                    // as pages of 1000, 1000 and 300, and only the third callback builds the list;
                    // an exact multiple of 1000 ends on an empty page.
                    if (list.size() == 1000) {

                        skipOffset = skipOffset + 1000;

                        ParseQuery<ParseObject> query = ParseQuery.getQuery("Channels");
                        query.setSkip(skipOffset);
                        query.setLimit(1000);
                        query.orderByAscending("name");
                        query.whereMatches("countryCode", countryCode);
                        query.setLimit(1000);
                        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
                        query.findInBackground(createFindCallback());

                    } else {

                        /* Creating ad every 50 items */
                        int count = channels.size() + (channels.size() / 50) + 1;

                        /* ads inserted so far */
                        int offset = 0;

                        // Example: 120 channels give count 120 + 2 + 1 = 123. Positions 0, 50 and
                        // 100 are ads, offset ends at 3, and the other 120 positions take channels
                        // 0 to 119.
                        for (int i = 0; i < count; i++) {

                            ListItem item = new ListItem();
                            if (i % 50 == 0) {
                                item.type = 1;
                                offset++;
                            } else {
                                // offset counts the ads already placed, so at i = 51 it is 2 and
                                // channel 49 lands here.
                                item.channel = channels.get(i - offset);
                                item.type = 2;
                            }
                            items.add(item);
                        }

                        /* append the last channel when an ad took the loop's last position */
                        if (count - offset < channels.size()) {
                            // Example: 99 channels give count 101, but ads fall at 0, 50 and 100,
                            // so only 98 fit and channel 98 is added here after the last ad. With
                            // no channels, items holds a single ad.
                            ListItem listItem = new ListItem();
                            listItem.channel = channels.get(channels.size() - 1);
                            listItem.type = 2;
                            items.add(listItem);
                        }

                        // onEvent and onResume use this new adapter from now on.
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
