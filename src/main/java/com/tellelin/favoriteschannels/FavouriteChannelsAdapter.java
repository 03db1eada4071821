/*
 * Backs the favourites grid, where items of type 1 are ad slots and all other items wrap a
 * channel. onCreateViewHolder and onBindViewHolder switch on that type, either loading a native ad
 * into an AdViewHolder or filling a ChannelHolder. Tapping a channel records it in the Recently
 * table, kept to about 25 rows, and posts a RecentlyPlayedEvent. Tapping its heart goes through
 * DeleteFavouriteListener and DeleteConfirmListener, which edit the items list and notify this
 * adapter. The fragment owns that list and mutates it in place too.
 */
package com.tellelin.favoriteschannels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.tellelin.R;
import com.tellelin.channel.ChannelHolder;
import com.tellelin.database.ChannelDatabaseHelper;
import com.tellelin.database.DatabaseConfig;
import com.tellelin.event.RecentlyPlayedEvent;
import com.tellelin.model.AdViewHolder;
import com.tellelin.model.ListItem;
import com.tellelin.network.NetworkChecker;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * Displays fav channels which user can click to play or delete from favs
 */

public class FavouriteChannelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Supplies the database version passed to each ChannelDatabaseHelper opened here and in
     * DeleteConfirmListener.
     */
    final DatabaseConfig dbConfig;
    /**
     * This is the same list object the fragment fills and edits, so removals made here and inserts
     * made there are seen by both.
     */
    final List<ListItem> items;
    final Context context;

    FavouriteChannelsAdapter(final List<ListItem> items, final int itemLayout, final Context context) {
        this.items = items;
        this.context = context;
        this.dbConfig = new DatabaseConfig();
    }

    public ListItem getItem(int i) {
        return items.get(i);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String getSectionName(int position) {
        // Gives the fast-scroll bubble the upper-cased first letter of the name, e.g. "rock fm"
        // gives "R". Items without a channel, such as the ad slot, get an empty label.
        String name = "";
        if (items.get(position).channel != null) {
            name = items.get(position).channel.getName().substring(0, 1).toUpperCase();
        }

        return name;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type stored in the ListItem is used directly as the view type, so it must match the
        // value 1 checked for ads in onCreateViewHolder and onBindViewHolder.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final int type = getItemViewType(i);
        if (type == 1) {
            if (context != null) {
                // A new native ad request is built on every bind of the ad slot. When the ad
                // loads, the listener applies a default style and the ad to the holder's
                // TemplateView.
                AdLoader adLoader = new AdLoader.Builder(context, context.getResources().getString(R.string.adNative))
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                                // The cast relies on onCreateViewHolder() creating an AdViewHolder for type 1.
                                TemplateView template = ((AdViewHolder) viewHolder).template;
                                template .setStyles(styles);
                                template .setNativeAd(unifiedNativeAd);
                            }
                        })
                        .build();

                adLoader.loadAd(new AdRequest.Builder().build());
            }
        } else {
            final ListItem listItem = getItem(i);
            final ChannelHolder holder = (ChannelHolder) viewHolder;
            holder.setName(listItem.channel.getName());
            // A Locale is built only to normalise the stored code: getCountry returns it
            // upper-cased, so "fr" is shown as "FR".
            holder.setCountry(new Locale(Locale.getDefault().getLanguage(), listItem.channel.getCountryCode()).getCountry());
            holder.setCity(listItem.channel.getCity());
            // Every row in this list is a favourite, so the heart is always drawn as set.
            holder.setFavourite(true, context);
            holder.loadImage(listItem.channel.getUrlImage(), context);
            holder.setGenre(listItem.channel.getGenre());

            // remove channel from favourites on click
            viewHolder.itemView.findViewById(R.id.image_fav).setOnClickListener(new DeleteFavouriteListener(this, listItem, viewHolder));

            // New listeners are attached on each bind, replacing the ones left from the holder's
            // previous item.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final NetworkChecker networkChecker = new NetworkChecker();
                    // Without a network connection a toast is shown and Recently is not touched.
                    if (networkChecker.isNetworkAvailable(context)) {
                        final ChannelDatabaseHelper dbHelper = new ChannelDatabaseHelper(context, "DB", null, dbConfig.version);
                        final SQLiteDatabase database = dbHelper.getWritableDatabase();
                        if (database != null) {
                            final Cursor cursor = database.rawQuery(" SELECT * FROM Recently WHERE name=?", new String[]{listItem.channel.getName()});
                            // A channel already in Recently has its row deleted, so the insert
                            // below adds it again as a fresh row rather than a duplicate.
                            if (cursor.moveToFirst()) {
                                database.execSQL("DELETE FROM Recently WHERE name=?", new Object[]{listItem.channel.getName()});
                            } else {
                                // Otherwise, when Recently already holds 25 or more rows, the
                                // first row of an unordered SELECT is deleted, using its first
                                // column as the name. For example, with 25 rows one is removed and
                                // the insert brings the count back to 25.
                                final long recentCount = DatabaseUtils.queryNumEntries(database, "Recently");
                                if ((int) recentCount >= 25) {
                                    final Cursor cursor2 = database.rawQuery(" SELECT * FROM Recently", null);
                                    if (cursor2.moveToFirst()) {
                                        database.execSQL("DELETE FROM Recently WHERE name=?", new Object[]{cursor2.getString(0)});
                                        cursor2.close();
                                    }
                                }
                            }

                            // The insert runs in both branches, so the tapped channel always ends
                            // up in Recently.
                            database.execSQL("INSERT INTO Recently (name, city, countryCode, genre, urlimage) VALUES (?,?,?,?,?)",
                                    new Object[]{
                                    listItem.channel.getName(),
                                    listItem.channel.getCity(),
                                    listItem.channel.getCountryCode(),
                                    listItem.channel.getGenre(),
                                    listItem.channel.getUrlImage()});
                            cursor.close();
                            database.close();
                            // The event is posted only after the insert has run and the database
                            // is closed.
                            EventBus.getDefault().post(new RecentlyPlayedEvent(listItem.channel));
                        }
                    } else {
                        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.errorconnectionmessage), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Type 1 gets the ad layout; every other type, including the 2 used for channels, gets the
        // channel layout.
        if (type == 1) {
            return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ads, viewGroup, false));
        }

        return new ChannelHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_channel, viewGroup, false));
    }
}
