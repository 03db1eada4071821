/*
 * Shows the genre list in a grid whose column count follows orientation and device size. On first
 * view creation it binds the layout and queries Parse for up to 170 genres sorted by name. The
 * callback puts one ad row first, appends a row per genre, attaches a new GenreAdapter and hides
 * the progress bar. Later onCreateView calls hand back the stored view instead of reloading, and
 * onConfigurationChanged and onResume work on the layout manager and adapter built along that
 * path.
 */
package com.tellelin.genre;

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
import com.tellelin.model.GenreItem;
import com.tellelin.util.ChannelPreferences;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GenresFragment extends Fragment {


    @BindView(R.id.genres_recyclerview) FastScrollRecyclerView recycler;
    GenreAdapter adapter;
    private List<GenreItem> genreItems;
    private ProgressBar loadingProgress;
    private ChannelPreferences tabletHelper;
    private GridLayoutManager layoutManager;
    /**
     * Kept across view recreations so onCreateView can return the same view with its loaded list.
     */
    private View fragmentView;

    private ViewGroup container;

    /**
     * Three columns in landscape; in portrait, one on a phone and two otherwise, e.g. a portrait
     * tablet gets 2. Any other orientation leaves 0. Needs tabletHelper from onCreate and an
     * attached context.
     */
    private int getSpanCount() {
        int spanCount = 0;
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = 3;
        } else if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            if (tabletHelper.isPhone(Objects.requireNonNull(getContext()))) {
                spanCount = 1;
            } else {
                spanCount = 2;
            }
        }
        return spanCount;
    }

    private void loadGenres(){

        ParseQuery<Genre> genreQuery = ParseQuery.getQuery("Genres");
        genreQuery.orderByAscending("name");
        genreQuery.setLimit(170);
        // Tries the network first and falls back to cached results if that fails.
        genreQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);


        genreQuery.findInBackground(new FindCallback<Genre>() {
            @Override
            public void done(List<Genre> objects, ParseException e) {

                // An error or an empty result only logs, leaving the progress bar visible and
                // adapter null.
                if (e == null && objects.size() > 0) {

                    // first row holds a native ad
                    GenreItem adsBanner = new GenreItem();
                    adsBanner.type = 1;
                    // Index 0 puts the ad ahead of every genre.
                    genreItems.add(0 , adsBanner);

                    for (int i = 0 ; i < objects.size() ; i++){
                        GenreItem item = new GenreItem();
                        item.genre = objects.get(i);
                        item.type = 2;
                        genreItems.add(item);
                    }

                    // Until this runs, adapter stays null, which is why onCreateView and onResume
                    // check it.
                    adapter = new GenreAdapter(genreItems , R.layout.item_genres_fragment , getContext());
                    recycler.setAdapter(adapter);
                    loadingProgress.setVisibility(View.GONE);

                } else {
                    Log.e("Error" , "Error inesperado al leer la base de datos");
                }
            }
        });

    }

    public static GenresFragment newInstance(){
        GenresFragment fragment = new GenresFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabletHelper = new ChannelPreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view that still has a parent cannot be added to another, so it is detached before
        // being returned again.
        if (this.fragmentView != null) {
            // ui is already there, reuse it
            ViewGroup parentViewGroup = (ViewGroup) fragmentView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(this.fragmentView);
            }
            if(adapter != null)
            adapter.notifyDataSetChanged();
            return this.fragmentView;
        }

        this.fragmentView = inflater.inflate(R.layout.genres_fragment ,container , false);

        this.container = container;

        ButterKnife.bind(this , fragmentView);
        recycler.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(getContext() , getSpanCount());
        recycler.setLayoutManager(layoutManager);

        loadingProgress = this.fragmentView.findViewById(R.id.loadinggenres);

        // Created before loadGenres so the callback has a list to fill.
        genreItems = new ArrayList<>();

        loadGenres();

        return this.fragmentView;
    }

    @Override
    public void onDestroyView() {
        if (this.fragmentView != null) {
            ViewGroup parentViewGroup = (ViewGroup) this.fragmentView.getParent();
            if (parentViewGroup != null) {
                // Clears every child of the container, not only this fragment's view.
                parentViewGroup.removeAllViews();
            }
        }
        super.onDestroyView();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape sets 3 directly, while portrait recomputes through getSpanCount to choose
        // between phone and tablet widths.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager.setSpanCount(3);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager.setSpanCount(getSpanCount());
        }
        recycler.setLayoutManager(layoutManager);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null)
        adapter.notifyDataSetChanged();
    }
}
