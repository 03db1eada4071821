/*
 * Binds ListItem rows to a RecyclerView, creating the ad layout for type 1 and the channel layout
 * otherwise, and labels fast-scroll sections with a channel's first letter. Binding a channel row
 * reads the Favourites table to show its favourite state, then attaches two listeners. The
 * favourite icon toggles the Favourites row and posts a FavouriteToggledEvent. A row tap, when
 * online, rewrites the channel's Recently row and posts a RecentlyPlayedEvent. Each database
 * access opens its own helper on "DB" with the DatabaseConfig version and closes it afterwards,
 * and ad rows load a native ad on each bind into the holder's template.
 */
package com.tellelin.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.tellelin.R;
import com.tellelin.database.ChannelDatabaseHelper;
import com.tellelin.database.DatabaseConfig;
import com.tellelin.event.FavouriteToggledEvent;
import com.tellelin.event.RecentlyPlayedEvent;
import com.tellelin.model.AdViewHolder;
import com.tellelin.model.ListItem;
import com.tellelin.network.NetworkChecker;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Supplies the schema version passed to each ChannelDatabaseHelper this adapter opens.
     */
    private final DatabaseConfig dbConfig;
    /**
     * The caller's list, held without copying, so removeItem changes the same list the caller sees
     * and positions here are adapter positions.
     */
    private final List<ListItem> channels;
    /**
     * Checked for null in onBindViewHolder, where a null value skips the favourite lookup, both
     * click listeners and ad loading.
     */
    private final Context context;

    public ChannelAdapter(List<ListItem> channels, int itemLayout, Context context) {
        this.channels = channels;
        this.context = context;
        dbConfig = new DatabaseConfig();
    }

    public ListItem getItem(int position) {
        return channels.get(position);
    }

    /**
     * Returns the upper-cased first character of the channel name, so "radio one" gives "R"; ad
     * rows, whose channel is null, get an empty label.
     */
    @SuppressLint("DefaultLocale")
    @NonNull
    @Override
    public String getSectionName(int position) {
        String section = "";
        if (channels.get(position).channel != null) {
            section = channels.get(position).channel.getName().substring(0, 1).toUpperCase();
        }
        return section;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // View type 1 gets the ad layout with an AdViewHolder; any other type gets the channel
        // layout with a ChannelHolder.
        if (viewType == 1) {
            viewHolder = new AdViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ads, parent, false));
        } else {
            viewHolder = new ChannelHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_channel, parent, false));
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type field drives both the layout choice here and the branch taken in
        // onBindViewHolder.
        return channels.get(position).type;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        // Type 2 rows are bound from item.channel; every other type falls to the ad branch, which
        // casts the holder to AdViewHolder.
        if (getItemViewType(position) == 2) {
            final ListItem item = getItem(position);
            final ChannelHolder channelViewHolder = (ChannelHolder) viewHolder;
            channelViewHolder.loadImage(item.channel.getUrlImage(), context);
            channelViewHolder.setName(item.channel.getName());
            String countryCode = item.channel.getCountryCode();
            String language = Locale.getDefault().getLanguage();
            // Pairs the device language with the stored code; getCountry returns that code
            // upper-cased, so language "en" with "de" shows "DE".
            Locale locale = new Locale(language, countryCode);
            String countryName = locale.getCountry();
            channelViewHolder.setCountry(countryName);
            channelViewHolder.setCity(item.channel.getCity());
            channelViewHolder.setGenre(item.channel.getGenre());
            if (context != null) {
                final String name = item.channel.getName();
                boolean favourite;
                // A fresh helper and connection are opened just to test whether any Favourites row
                // has this name.
                ChannelDatabaseHelper dbChannel = new ChannelDatabaseHelper(context, "DB", null, dbConfig.version);
                SQLiteDatabase db = dbChannel.getWritableDatabase();
                final Cursor cursor = db.rawQuery(" SELECT * FROM Favourites WHERE name=?",
                        new String[]{String.valueOf(name)});
                // True when at least one matching row exists.
                favourite = cursor.moveToFirst();
                channelViewHolder.setFavourite(favourite, context);
                // Both are closed before the listeners are attached; each listener opens its own
                // connection when clicked.
                cursor.close();
                db.close();
                // The listener is replaced on every bind, so a recycled holder acts on the channel
                // it now shows, captured through the final name and item.
                viewHolder.itemView.findViewById(R.id.image_fav).
                        setOnClickListener(new View.OnClickListener() {
                            boolean favourite = true;

                            @Override
                            public void onClick(View v) {
                                ChannelDatabaseHelper dbChannel = new ChannelDatabaseHelper(context, "DB", null, dbConfig.version);
                                SQLiteDatabase db = dbChannel.getWritableDatabase();
                                if (db != null) {
                                    String sqlQuery;
                                    Object[] sqlArgs;
                                    Cursor cursor = db.rawQuery(" SELECT * FROM Favourites WHERE name=?",
                                            new String[]{String.valueOf(name)});
                                    // A row for the name means the channel is a favourite now, so
                                    // this click deletes it; otherwise it is inserted with the
                                    // channel's city, country code, genre and image URL.
                                    boolean removed = cursor.moveToFirst();
                                    if (removed) {
                                        favourite = false;
                                        sqlQuery = "DELETE FROM Favourites WHERE name=?";
                                        sqlArgs = new Object[]{String.valueOf(name)};
                                    } else {
                                        favourite = true;
                                        sqlQuery = "INSERT INTO Favourites (name, city, countryCode, genre, urlimage) VALUES " +
                                                "(?, ?, ?, ?, ?)";
                                        sqlArgs = new Object[]{String.valueOf(name), item.channel.getCity(), item.channel.getCountryCode(), item.channel.getGenre(), item.channel.getUrlImage()};
                                    }
                                    // Runs whichever DELETE or INSERT was chosen, with bound
                                    // arguments.
                                    db.execSQL(sqlQuery, sqlArgs);
                                    cursor.close();
                                    db.close();
                                }
                                ((ChannelHolder) viewHolder).setFavourite(favourite, context);
                                // Posted after the icon is updated, carrying the new state and the
                                // channel name.
                                EventBus.getDefault().post(new FavouriteToggledEvent(favourite, name));
                            }
                        });
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetworkChecker checker = new NetworkChecker();
                        // Without a connection the tap only shows a toast and leaves Recently
                        // unchanged.
                        if (checker.isNetworkAvailable(context)) {
                            ChannelDatabaseHelper dbChannel = new ChannelDatabaseHelper(context, "DB", null, dbConfig.version);
                            SQLiteDatabase db = dbChannel.getWritableDatabase();

                            if (db != null) {
                                String sqlQuery;
                                Cursor cursor = db.rawQuery(" SELECT * FROM Recently WHERE name=?",
                                        new String[]{String.valueOf(name)});
                                // An existing row for this name is deleted, so the insert below
                                // leaves a single row for it.
                                if (cursor.moveToFirst()) {
                                    sqlQuery = "DELETE FROM Recently WHERE name=?";
                                    db.execSQL(sqlQuery, new Object[]{String.valueOf(name)});
                                } else {
                                    // Keep at most 25 recent entries by dropping the first stored one
                                    if ((int) DatabaseUtils.queryNumEntries(db, "Recently") >= 25) {
                                        // Deletes by the first column of the first row this
                                        // unordered query returns; with 25 rows stored and a new
                                        // name, one row is removed before the insert.
                                        Cursor cursorTwo = db.rawQuery(" SELECT * FROM Recently", null);
                                        if (cursorTwo.moveToFirst()) {
                                            db.execSQL("DELETE FROM Recently WHERE name=?", new Object[]{cursorTwo.getString(0)});
                                            cursorTwo.close();
                                        }
                                    }
                                }
                                // Reached on both paths, so a replayed channel and a first play
                                // both end with a fresh Recently row.
                                sqlQuery = "INSERT INTO Recently (name, city, countryCode, genre, urlimage) VALUES " +
                                        "(?, ?, ?, ?, ?)";
                                db.execSQL(sqlQuery, new Object[]{String.valueOf(name), item.channel.getCity(), item.channel.getCountryCode(), item.channel.getGenre(), item.channel.getUrlImage()});
                                cursor.close();
                                db.close();
                                // Posted only when the database opened, carrying the whole channel
                                // object.
                                EventBus.getDefault().post(new RecentlyPlayedEvent(item.channel));
                            }
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.errorconnectionmessage), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        } else {
            if (context != null) {
                // A new AdLoader is built on every bind of an ad row, using the native ad unit id
                // from resources.
                AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.adNative));
                builder.forUnifiedNativeAd(
                        new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                // Applies a default template style, then hands the loaded ad to
                                // the TemplateView of the holder captured at bind time.
                                NativeTemplateStyle templateStyle = new
                                        NativeTemplateStyle.Builder().build();
                                AdViewHolder holder = (AdViewHolder) viewHolder;
                                TemplateView templateView = holder.template;
                                templateView.setStyles(templateStyle);
                                templateView.setNativeAd(unifiedNativeAd);
                            }
                        });
                AdLoader adLoader = builder.build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Removes from the shared list and notifies only that position, so later rows shift up without
     * a full rebind.
     */
    public void removeItem(int position) {
        channels.remove(position);
        notifyItemRemoved(position);
    }
}
