/*
 * Drives a compact playback bar. It reads the selected station from the "MyPreferences" shared
 * preferences, starts playback through RadioController, and restarts the one shared
 * MetadataFetcher so that track titles reach metadataListener and update the station label. Play
 * and favourite clicks also write to the local "Recently" and "Favourites" tables, and the
 * favourite toggle posts a ChannelStateEvent. EventBus delivers playback status strings, recently
 * played channels, consent changes and favourite changes between onStart and onStop. An
 * interstitial ad is shown at most once per 30-second cooldown, which is tracked by adReady, the
 * "show" preference and adTimer.
 */
package com.tellelin.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.cast.framework.CastContext;
import com.tellelin.R;
import com.tellelin.channel.Channel;
import com.tellelin.database.ChannelDatabaseHelper;
import com.tellelin.database.DatabaseConfig;
import com.tellelin.event.ChannelStateEvent;
import com.tellelin.event.ConsentUpdatedEvent;
import com.tellelin.event.FavouriteToggledEvent;
import com.tellelin.event.RecentlyPlayedEvent;
import com.tellelin.sleeptimer.TimerService;
import com.tellelin.util.ChannelPreferences;
import com.tellelin.servicecheck.ServiceChecker;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import stream.metadata.fetch.FetcherType;
import stream.metadata.fetch.MetadataFetcher;
import stream.metadata.fetch.MetadataListener;

public class MiniPlayerFragment extends Fragment {

    /**
     * Created in onCreate from the application context, connected in onResume and disconnected in
     * onDestroy.
     */
    private RadioController player;
    private ImageView playButton;
    private ImageView favouriteButton;
    /**
     * This field and the station fields below are cached copies of preference values, re-read at
     * each click and resume rather than kept in sync.
     */
    private String streamUrl;
    private String streamTitle;
    private SharedPreferences preferences;
    private String stationName;
    private String genre;
    private String countryCode;
    private String city;
    private String imageUrl;
    private String displayText;
    private ProgressBar loadingBar;
    private TextView stationNameView;
    private TextView infoView;
    private ImageView channelImageView;
    /**
     * Last title drawn, used to skip repeated metadata; it is reset to empty whenever a stream
     * (re)starts so the first title of the new stream is always drawn.
     */
    private String lastTitle = "";
    private InterstitialAd interstitialAd;
    /**
     * True once the ad cooldown has expired; mirrored into the "show" preference, which
     * onCreateView reads back, so the cooldown state outlives a recreated view.
     */
    private boolean adReady;
    private ChannelPreferences lastChannelStore;
    /**
     * Set only by playChannel; the play button compares its URL with the stored "urldirection".
     */
    private Channel currentChannel;
    private DatabaseConfig databaseConfig;
    private View rootView;
    private AdRequest adRequest;
    /**
     * Created and started once, by the first loadInterstitialAd call; later cooldowns are
     * restarted by the cancel/start pairs that follow each ad show.
     */
    CountDownTimer adTimer;

    /**
     * One listener instance is handed to the fetcher on every restart, so all title updates go
     * through onTitleReceived below.
     */
    private final MetadataListener metadataListener = new MetadataListener() {
        @Override
        public void onTitleReceived(String source, String title) {
            streamTitle = title;
            // Dashes are spaced first; the cut below works on that spaced copy, so
            // "Artist-Song Stream 2" becomes "Artist - Song ".
            streamTitle = streamTitle.replace("-", " - ");
            Log.d("TITLE: ", title);
            // The check reads the raw title but the cut reads the spaced copy: everything from the
            // first "Stream" to the end is taken, and replace then removes every occurrence of
            // that tail.
            if (title.contains("Stream")) {
                int i = streamTitle.indexOf("Stream");
                String result = streamTitle.substring(i);
                streamTitle = streamTitle.replace(result, "");
                Log.d("AUXTITLE: ", streamTitle);
            }

            // Re-read on each title because the stored station can change while the fetcher keeps
            // running.
            stationName = preferences.getString("name", "");

            // A repeated title, such as "Artist - Song " arriving twice, is ignored; an empty
            // title resets the label to the bare station name and clears lastTitle, so a later
            // return of the same title is drawn again.
            if (streamTitle.length() > 0 ) {
                if(!streamTitle.equals(lastTitle)) {
                    displayText = stationName + ": " + streamTitle;
                    stationNameView.setText(displayText);

                    lastTitle = streamTitle;
                }
            }
            else {
                stationName = preferences.getString("name", "");
                stationNameView.setText(stationName);
                lastTitle = "";
            }
        }

        @Override
        public void onStreamInfoReceived(String source, List<String> first, List<String> second, List<String> third, List<String> fourth, List<String> fifth) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if the fragment is not attached to an activity at this point.
        player = new RadioController(Objects.requireNonNull(getActivity()).getApplicationContext());
        lastChannelStore = new ChannelPreferences(Objects.requireNonNull(getActivity()).getApplicationContext());
        // Called only to initialise the shared cast context; the returned instance is not kept.
        CastContext.getSharedInstance(getActivity());
        databaseConfig = new DatabaseConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.miniplayer_fragment, container, false);
        // Every listener, onResume and the event handlers read this field, so they all depend on
        // onCreateView having run first.
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        interstitialAd = new InterstitialAd(Objects.requireNonNull(getActivity().getApplicationContext()));

        interstitialAd.setAdUnitId(getActivity().getResources().getString(R.string.interstitial));
        // Defaults to true, so with no stored value the first qualifying play may show an ad.
        adReady = preferences.getBoolean("show", true);

        stationNameView = rootView.findViewById(R.id.name_station);
        infoView = rootView.findViewById(R.id.infoch);
        channelImageView = rootView.findViewById(R.id.image_channel_playing);
        playButton = rootView.findViewById(R.id.playTrigger);
        favouriteButton = rootView.findViewById(R.id.favtrigger);
        loadingBar = rootView.findViewById(R.id.loading);

        // The click first refreshes every station field from preferences; the name falls back to
        // the "select station" text, which later checks treat as "nothing chosen".
        playButton.setOnClickListener(view -> {
            stationName = preferences.getString("name", Objects.requireNonNull(getActivity()).getResources().getString(R.string.select_station));
            streamUrl = preferences.getString("urldirection", "");
            countryCode = preferences.getString("countryCode", "");
            city = preferences.getString("city", "");
            imageUrl = preferences.getString("urlimage", "");
            genre = preferences.getString("genre", "");

            // An ad is shown only when the player is paused and a real station is selected; cancel
            // before start restarts the cooldown from the full 30 seconds.
            if (adReady && player.isPaused() && !stationName.equals(getString(R.string.select_station))) {
                interstitialAd.show();
                adReady = false;
                preferences.edit().putBoolean("show", false).apply();
                adTimer.cancel();
                adTimer.start();
            }

            String url;
            if ((currentChannel != null && currentChannel.getUrlDirection().equals(streamUrl))) {
                url = currentChannel.getUrlDirection();
            }
            else {
                url = streamUrl;
            }

            // An empty URL means no station was stored, so only a toast is shown.
            if (!url.isEmpty()) {
                player.playUrl(url);
                lastTitle ="";
                // The fetcher is a single shared instance, so a running session is stopped before
                // it is pointed at the new URL.
                if (MetadataFetcher.getInstance().isRunning()) MetadataFetcher.getInstance().stop();
                final MetadataFetcher vlcPlayer = MetadataFetcher.getInstance();
                vlcPlayer.setUrl(url);
                vlcPlayer.setListener(metadataListener);
                vlcPlayer.setFetcherType(FetcherType.VLC);
                vlcPlayer.start();

                ChannelDatabaseHelper dbHelper = new ChannelDatabaseHelper(getContext(), "DB", null, databaseConfig.version);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // Maintains the recent list: a station already present is deleted so the insert
                // below moves it to the end; a new station added to a full table first removes one
                // row. Example: with 25 rows and a new name, the first row's name is deleted, then
                // the insert brings the count back to 25.
                if(db != null) {
                    Cursor c = db.rawQuery(" SELECT * FROM Recently WHERE name=?", new String[]{stationName});

                    if(!c.moveToFirst()) {
                        long cont = DatabaseUtils.queryNumEntries(db, "Recently");

                        String num = String.valueOf(cont);
                        Log.v("num",num);

                        // Keep at most 25 recent stations by dropping the first stored entry
                        if (cont >= 25) {
                            Cursor oldest = db.rawQuery(" SELECT * FROM Recently", null);

                            if(oldest.moveToFirst()){
                                // Column 0 is used as the name to delete; every row carrying that
                                // name goes.
                                db.execSQL("DELETE FROM Recently WHERE name=?", new Object[]{oldest.getString(0)});

                                oldest.close();
                            }
                        }
                    }
                    else {
                        db.execSQL("DELETE FROM Recently WHERE name=?", new Object[]{stationName});
                    }

                    // Runs in both branches, so every successful play adds exactly one row for
                    // this station.
                    db.execSQL("INSERT INTO Recently (name, city, countryCode, genre, urlimage) VALUES (?,?,?,?,?)",
                            new Object[]{stationName, city, countryCode, genre, imageUrl});

                    c.close();
                    db.close();
                }
            }
            else {
                Toast.makeText(getContext(), getString( R.string.select_station), Toast.LENGTH_SHORT).show();
            }
        });

        // Toggles the favourite: an existing row is deleted and the state becomes false, otherwise
        // a row is inserted and it stays true; the icon and the posted event both use that result.
        favouriteButton.setOnClickListener(view -> {
            boolean favourite = true;

            stationName = preferences.getString("name", Objects.requireNonNull(getActivity()).getResources().getString(R.string.select_station));
            countryCode = preferences.getString("countryCode", "");
            city = preferences.getString("city", "");
            streamUrl = preferences.getString("urldirection", "");
            imageUrl = preferences.getString("urlimage", "");
            genre = preferences.getString("genre", "");

            // Nothing is stored or posted while no station is selected.
            if (!stationName.equals(getString(R.string.select_station))) {
                ChannelDatabaseHelper dbHelper = new ChannelDatabaseHelper(getContext(), "DB", null, databaseConfig.version);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                if(db != null) {
                    Cursor c = db.rawQuery(" SELECT * FROM Favourites WHERE name=?", new String[]{stationName});
                    String query;
                    Object[] args;
                    if (c.moveToFirst()) {
                        query = "DELETE FROM Favourites WHERE name=?";
                        args = new Object[]{stationName};
                        favourite = false;
                    }
                    else {
                        query = "INSERT INTO Favourites (name, city, countryCode,genre, urlimage) VALUES (?,?,?,?,?)";
                        args = new Object[]{stationName, city, countryCode, genre, imageUrl};
                    }
                    db.execSQL(query, args);
                    c.close();
                    db.close();
                }
                updateFavouriteIcon(favourite);

                Channel channel = new Channel(stationName, city, countryCode, genre, imageUrl, streamUrl);
                // Lets other subscribers mirror the new favourite state for this channel.
                EventBus.getDefault().post(new ChannelStateEvent(favourite, channel));
            }
        });

        // Builds and loads the first ad request; on the first call this also creates adTimer,
        // which both click paths later cancel and restart.
        loadInterstitialAd();

        return rootView;
    }

    /**
     * Disconnects the player, stops the fetcher and, when the radio service is no longer running
     * but the sleep timer service still is, stops both services.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (player!=null)
            player.disconnect();

        if (!ServiceChecker.isRadioServiceRunning(Objects.requireNonNull(getContext())) &&
                ServiceChecker.isTimerServiceRunning(getContext())) {
            Objects.requireNonNull(getActivity()).stopService(new Intent(getContext(), TimerService.class));
            Objects.requireNonNull(getActivity()).stopService(new Intent(getContext(), RadioService.class));
        }
        if (MetadataFetcher.getInstance().isRunning())
            MetadataFetcher.getInstance().stop();
    }

    /**
     * A channel picked elsewhere is played here, fetching its URL first if it has none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecentlyPlayedEvent event) {
        Channel channel = event.channel;

        resolveAndPlay(channel);
    }

    /**
     * Rebuilds the ad request so the new consent status decides whether ads are personalised.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConsentUpdatedEvent event) {
        loadInterstitialAd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FavouriteToggledEvent event) {
        boolean favourite = event.favourite;
        String name = event.name;

        // Only the station stored under "name" is on screen, so changes for other stations leave
        // the icon alone.
        String lastName = preferences.getString("name", "");

        if (lastName.equals(name))
            updateFavouriteIcon(favourite);
    }

    /**
     * Playback status arrives as plain strings. ERROR only shows a toast and leaves the widgets as
     * they are; otherwise the progress bar shows and the play button hides only for LOADING, and
     * the stop icon and marquee selection appear only for PLAYING. Example:
     * "PlaybackStatus_PAUSED" hides the bar and shows the play icon.
     */
    @Subscribe
    public void onEvent(String state) {
        if(state.equals("PlaybackStatus_ERROR")) {
            Toast.makeText(getContext(), Objects.requireNonNull(getActivity()).getResources().getString(R.string.no_stream), Toast.LENGTH_SHORT).show();
        }
        else {
            loadingBar.setVisibility(state.equals("PlaybackStatus_LOADING") ? View.VISIBLE : View.GONE);

            playButton.setImageResource(state.equals("PlaybackStatus_PLAYING") ?
                    R.drawable.ic_stop_colorprimary : R.drawable.ic_play_colorprimary);

            stationNameView.setSelected(state.equals("PlaybackStatus_PLAYING"));
            infoView.setSelected(state.equals("PlaybackStatus_PLAYING"));

            playButton.setVisibility(state.equals("PlaybackStatus_LOADING") ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reconnects the player, redraws the stored station and restarts the fetcher on the stored
     * URL, even when that URL is empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (player!=null)
            player.connect();

        stationName = preferences.getString("name", Objects.requireNonNull(getActivity()).getResources().getString(R.string.select_station));
        countryCode = preferences.getString("countryCode","");
        city = preferences.getString("city", "");
        streamUrl = preferences.getString("urldirection", "");
        imageUrl = preferences.getString("urlimage","");
        genre = preferences.getString("genre","");

        showChannelInfo(stationName,city,countryCode,genre,imageUrl);

        lastTitle ="";
        if (MetadataFetcher.getInstance().isRunning()) {
            MetadataFetcher.getInstance().stop();
        }
        final MetadataFetcher vlcPlayer = MetadataFetcher.getInstance();
        vlcPlayer.setUrl(streamUrl);
        vlcPlayer.setListener(metadataListener);
        vlcPlayer.setFetcherType(FetcherType.VLC);
        vlcPlayer.start();
    }

    /**
     * Paired with register in onStart; events posted while the fragment is stopped are not
     * received.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Unlike the play button, the ad condition here also fires when switching to a station other
     * than the stored one while playing. The channel is saved through lastChannelStore, the
     * fetcher is restarted, the info is redrawn, and playback is started last.
     */
    private void playChannel(Channel channel) {
        currentChannel = channel;
        if (adReady && (player.isPaused() || !currentChannel.getName().equals(preferences.getString("name", "")))) {
            interstitialAd.show();
            adReady = false;
            preferences.edit().putBoolean("show", false).apply();
            adTimer.cancel();
            adTimer.start();
        }

        lastChannelStore.saveChannel(channel);
        lastTitle ="";

        if (MetadataFetcher.getInstance().isRunning()) {
            MetadataFetcher.getInstance().stop();
        }
        final MetadataFetcher vlcPlayer = MetadataFetcher.getInstance();
        vlcPlayer.setUrl(currentChannel.getUrlDirection());
        vlcPlayer.setListener(metadataListener);
        vlcPlayer.setFetcherType(FetcherType.VLC);
        vlcPlayer.start();

        showChannelInfo(channel.getName(), channel.getCity(), channel.getCountryCode(),channel.getGenre(), channel.getUrlImage());

        player.playUrl(channel.getUrlDirection());
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void showChannelInfo(String title, String city, String countryCode, String category, String imageUrl) {
        stationNameView.setText(title);
        stationNameView.setSelected(true);

        if (!title.equals(getResources().getString(R.string.select_station))) {
            // Pairs the user's language with the station's country code so getDisplayCountry names
            // the country in that language; for example "en" with "FR" gives "France".
            Locale loc = new Locale(Locale.getDefault().getLanguage(), countryCode);
            // The "concatenate" resource is filled with three arguments in order: city, country
            // name and genre.
            String infoTitle = String.format(getString(R.string.concatenate), city, loc.getDisplayCountry(), category);

            infoView.setText(infoTitle);
            infoView.setSelected(true);

            infoView.setVisibility(View.VISIBLE);

            favouriteButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);

            Glide.with(Objects.requireNonNull(getContext()))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load(imageUrl)
                    .placeholder(R.drawable.placeholder)
                    .centerCrop()
                    .dontAnimate()
                    .thumbnail(1)
                    .into(channelImageView);

            ChannelDatabaseHelper dbHelper = new ChannelDatabaseHelper(getContext(), "DB", null, databaseConfig.version);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            Cursor c = db.rawQuery(" SELECT * FROM Favourites WHERE name=?", new String[]{title});

            // The station counts as a favourite when at least one Favourites row has this exact
            // name.
            boolean favourite = c.moveToFirst();
            updateFavouriteIcon(favourite);
            c.close();
            db.close();
        }
        else {
            channelImageView.setImageDrawable(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.placeholder));
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateFavouriteIcon(boolean favourite) {
        favouriteButton.setImageDrawable(favourite ? Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.ic_favorite) :
                Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.ic_nofavorite));
    }

    /**
     * PERSONALIZED and UNKNOWN consent get a plain request; NON_PERSONALIZED and any other status
     * add the AdMob extra "npa" = "1", which asks for non-personalised ads. The listener reloads
     * the same request after an ad closes or fails to load, so one is ready for the next show.
     */
    private void loadInterstitialAd() {
        AdRequest.Builder requestBuilder;

        switch (ConsentInformation.getInstance(getContext()).getConsentStatus()){
            case PERSONALIZED:
            case UNKNOWN:
                requestBuilder = new AdRequest.Builder();
                break;

            default:
            case NON_PERSONALIZED:
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                requestBuilder = new AdRequest.Builder().
                        addNetworkExtrasBundle(AdMobAdapter.class, extras);
                break;
        }

        adRequest = requestBuilder.build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(adRequest);
            }
            @Override
            public void onAdFailedToLoad(int i) {
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdOpened() {
            }
        });

        if (adTimer == null) {
            // 30000 ms total with unused 1000 ms ticks; on finish ads are allowed again, both in
            // memory and in the "show" preference.
            adTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    adReady = true;
                    preferences.edit().putBoolean("show", true).apply();
                }
            }.start();
        }
    }

    /**
     * Plays a channel directly when it has a URL, otherwise resolves the URL from Parse first.
     */
    private void resolveAndPlay(Channel channel) {
        // A channel without a URL is looked up in the Parse "Channels" class by its exact name and
        // by country code, which whereMatches compares as a regular expression.
        if (channel.getUrlDirection() == null || channel.getUrlDirection().equals("")) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Channels");

            query.whereEqualTo("name", channel.getName());
            query.whereMatches("countryCode", channel.getCountryCode());
            // Tries the network first and falls back to a cached result when the network fails.
            query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    // On a match the resolved URL is stored on the channel before playing; on an
                    // error or no match it is only logged and nothing plays.
                    if (e == null && parseObject != null) {
                        channel.setUrlDirection(parseObject.getString("urldirection"));
                        playChannel(channel);
                    } else {
                        Log.e("Error", "Error inesperado al leer la base de datos");
                    }
                }
            });
        }
        else {
            playChannel(channel);
        }
    }
}
