/*
 * Runs radio stream playback as a bound and started Android service, sending audio to a local
 * ExoPlayer or, when a cast session is connected, to a CastPlayer. Each play, pause and stop path
 * picks its target by reading the cast state at the moment of the call, and both players report
 * back through this class's listener callbacks, which turn player states into status strings kept
 * in playbackStatus and posted on EventBus. Station details come from the MyPreferences shared
 * preferences, and the media session, phone-call listener, noisy-audio receiver and cast-state
 * listener all route into playUrl, pausePlayback, stopPlayback or replayCurrent. onCreate must run
 * first, because it builds the players, session and listeners those methods use.
 */
package com.tellelin.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.common.images.WebImage;
import com.tellelin.MainActivity;
import com.tellelin.R;
import com.tellelin.channel.Channel;
import com.tellelin.event.ChannelStateEvent;
import com.tellelin.sleeptimer.TimerService;
import com.tellelin.servicecheck.ServiceChecker;

import org.greenrobot.eventbus.EventBus;

import java.util.Objects;

/**
 * Registered as the event listener of the local player and of every cast player built, so the same
 * callbacks handle status from whichever player is active.
 */
public class RadioService extends Service implements Player.EventListener {

    @SuppressLint("SwitchIntDef")
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Case 3 splits on playWhenReady, so a prepared stream that is being held counts as PAUSED
        // rather than PLAYING; any value not listed falls back to IDLE.
        switch (playbackState) {
            case 2:
                playbackStatus = "PlaybackStatus_LOADING";
                break;
            case 3:
                if (playWhenReady){
                    playbackStatus = "PlaybackStatus_PLAYING";
                }
                else {
                    playbackStatus = "PlaybackStatus_PAUSED";
                }
                break;
            case 4:
                playbackStatus = "PlaybackStatus_STOPPED";
                break;
            default:
                playbackStatus = "PlaybackStatus_IDLE";
                break;
        }

        // Posted on every state change, and isPlaying reads the same field, so EventBus
        // subscribers and direct callers see the same status.
        EventBus.getDefault().post(playbackStatus);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Posts an error status without changing playbackStatus, so isPlaying still reflects the
        // last state change.
        EventBus.getDefault().post("PlaybackStatus_ERROR");
    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelections) {

    }

    /**
     * Service binder
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the running service instance itself; RadioController casts the binder to this
         * class to reach it.
         */
        public RadioService getService() {
            return RadioService.this;
        }
    }

    private PlayerNotificationManager notificationManager;

    private PlayerNotificationManager.MediaDescriptionAdapter descriptionAdapter;

    private final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    private TelephonyManager telephonyManager;

    // Service binder
    private final IBinder binder = new LocalBinder();

    /**
     * Current streaming URL.
     */
    private String streamUrl;
    private String imageUrl;
    private String stationName;
    private String genre;

    /**
     * True if playback was paused by a mobile call.
     */
    private boolean pausedByCall = false;

    /**
     * True if local playback was moved to a cast device.
     */
    private boolean pausedByCast = false;

    private MediaSessionConnector mediaSessionConnector;
    private WifiManager.WifiLock wifiLock;

    /**
     * Reused for every countdown broadcast; the countdown extra is set to true before each send.
     */
    Intent countdownIntent = new Intent("com.tellelin.sleeptimer.countdown_br");

    /**
     * Set to IDLE in onCreate and afterwards updated by pausePlayback and the player callbacks;
     * isPlaying and onUnbind call equals on it.
     */
    private String playbackStatus;

    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent i) {
            // Registered for ACTION_AUDIO_BECOMING_NOISY in onCreate; pauses rather than stops, so
            // the prepared source stays loaded in the player.
            RadioService.this.pausePlayback();
        }
    };

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String ignored) {
            switch (state) {

                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    // Only a call that interrupts playing audio sets pausedByCall, so a call that
                    // comes during silence will not start playback when it ends.
                    if(RadioService.this.isPlaying()) {
                        RadioService.this.pausedByCall = true;
                        // stopPlayback stops the player, so resuming after the call goes through
                        // replayCurrent and prepares the stream again.
                        RadioService.this.stopPlayback();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Without the flag, every idle event would start playback even when no call
                    // had interrupted it.
                    if(!RadioService.this.pausedByCall) {
                        break;
                    }
                    RadioService.this.pausedByCall = false;
                    RadioService.this.replayCurrent();
                    break;
            }
        }
    };

    private String userAgent(){
        // Built on each call; playUrl passes it as the user agent of the HTTP data source.
        return Util.getUserAgent(this, RadioService.class.getSimpleName());
    }


    private SimpleExoPlayer player;

    private CastPlayer castPlayer;

    private CastContext castContext;

    private CastStateListener castStateListener;


    /**
     * Releases wifi lock.
     */
    private void releaseWifiLock() {
        // Checks isHeld first because releasing a lock that is not held throws, and pause, stop
        // and destroy can all reach this method.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onStop() {
            // Stops rather than pauses, so a later play goes back through replayCurrent and
            // prepares the stream again.
            stopPlayback();
            // Stopping from the media session cancels a running sleep timer. The broadcast tells
            // the timer's listeners the countdown ended.
            if (ServiceChecker.isTimerServiceRunning(RadioService.this.getApplicationContext()) == true) {
                stopService(new Intent(RadioService.this, TimerService.class));
                countdownIntent.putExtra("countdown", true);
                sendBroadcast(countdownIntent);
            }
            super.onStop();
        }

        @Override
        public void onPause() {
            // Pause keeps the loaded source, unlike onStop.
            super.onPause();
            pausePlayback();
        }

        @Override
        public void onPlay() {
            super.onPlay();
            // Plays the remembered URL from scratch through playUrl instead of resuming the
            // current source.
            replayCurrent();
        }
    }


    private MediaSessionCompat mediaSession;
    private MediaControllerCompat.TransportControls transportControls;
    private final MediaSessionCallback mediaSessionCallback = new MediaSessionCallback();

    public RadioService() {
    }

    /**
     * Returns the saved station, active while it plays.
     */
    public ChannelStateEvent getStateEvent() {
        // Reads the same MyPreferences keys as onCreate and showNotification; any missing key
        // becomes an empty string.
        SharedPreferences preferences = getSharedPreferences("MyPreferences",MODE_PRIVATE);
        Channel channel = new Channel(preferences.getString("name", ""), preferences.getString("city", ""),
                preferences.getString("countryCode", ""), preferences.getString("genre", ""),
                preferences.getString("urlimage", ""), preferences.getString("urldirection", ""));
        // The active flag is taken from isPlaying at call time, so a loading or paused station is
        // reported as inactive.
        return new ChannelStateEvent(isPlaying(), channel);
    }

    /**
     * Return playback status.
     */
    public String getPlaybackStatus() {
        return playbackStatus;
    }

    /**
     * Returns true if service is playing.
     */
    public boolean isPlaying() {
        // Exact string match, so LOADING, PAUSED, STOPPED and IDLE all count as not playing.
        return playbackStatus.equals("PlaybackStatus_PLAYING");
    }


    public void pausePlayback() {
        // CONNECTED targets the cast player and NOT_CONNECTED or NO_DEVICES_AVAILABLE the local
        // player; any other cast state, such as connecting, touches neither player.
        if (castContext.getCastState() == CastState.CONNECTED){
            castPlayer.setPlayWhenReady(false);
        }
        else {
            if (castContext.getCastState() == CastState.NOT_CONNECTED || castContext.getCastState() == CastState.NO_DEVICES_AVAILABLE) {
                player.setPlayWhenReady(false);
            }
        }

        // Set directly instead of waiting for a player callback, so isPlaying turns false at once
        // even when no player was paused.
        playbackStatus = "PlaybackStatus_PAUSED";
        releaseWifiLock();
    }

    /**
     * Plays given stream url.
     *
     * @param streamUrl Stream url to be played.
     */
    public void playUrl(String streamUrl) {

        // Detaches the old notification player first; only a local play attaches a player again,
        // through showNotification.
        if (notificationManager != null) {
            notificationManager.setPlayer(null);
        }

        this.streamUrl = streamUrl;

        // Acquires only when not already held, so repeated plays keep a single hold that one
        // releaseWifiLock call can drop.
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        if (castContext.getCastState() == CastState.CONNECTED){
            // Title and image come from the saved station in preferences, not from the streamUrl
            // argument.
            imageUrl = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("urlimage", "");
            stationName = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("name", "");
            genre = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("genre", "");

            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, stationName);
            mediaMetadata.addImage(new WebImage(Uri.parse(imageUrl), 400, 400));
            MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(streamUrl);
            mediaInfoBuilder.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
            mediaInfoBuilder.setContentType("audio");
            mediaInfoBuilder.setMetadata(mediaMetadata);
            MediaInfo mediaInfo = mediaInfoBuilder.build();

            // Wraps the single station into the one-item queue format that CastPlayer.loadItems
            // expects.
            MediaQueueItem[] mediaItems = new MediaQueueItem[]{new MediaQueueItem.Builder(mediaInfo).build()};

            // A new cast player is built for each cast play and registered as a listener on this
            // service, once the previous one is released and no longer tells it.
            castPlayer.removeListener(this);
            castPlayer.release();
            castPlayer = new CastPlayer(castContext);
            castPlayer.addListener(this);
            // Starts the queue at index 0, position 0, with repeat turned off.
            castPlayer.loadItems(mediaItems, 0, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF);
        }
        else if (castContext.getCastState() == CastState.NOT_CONNECTED || castContext.getCastState() == CastState.NO_DEVICES_AVAILABLE) {

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    userAgent(), bandwidthMeter);


            MediaSource audioSource;
            // A URL containing m3u, which also matches m3u8, goes to the HLS source; any other
            // URL, for example one ending in .mp3, goes through the progressive extractor path.
            if (streamUrl.contains("m3u8") || streamUrl.contains("m3u")) {
                HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
                audioSource = hlsMediaSourceFactory.createMediaSource(Uri.parse(streamUrl));
            } else {

                final DefaultExtractorsFactory extractor = new DefaultExtractorsFactory();

                ProgressiveMediaSource.Factory extractorMediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                extractorMediaSourceFactory.setExtractorsFactory(extractor);
                audioSource = extractorMediaSourceFactory.createMediaSource(Uri.parse(streamUrl));
            }

            // prepare replaces whatever source was loaded before; playWhenReady starts playback
            // once buffered, and the status reaches PLAYING through onPlayerStateChanged.
            player.prepare(audioSource);
            player.setPlayWhenReady(true);

            // Only the local branch shows the notification; the cast branch leaves the
            // notification without a player.
            showNotification();
        }
    }

    /**
     * Toggles playback.
     *
     * @param streamUrl
     */
    public void togglePlayback(String streamUrl) {
        // Same URL toggles: a playing stream pauses, otherwise it plays again. A different URL
        // pauses any playing stream and then plays the new one. For example, with A playing,
        // calling with B pauses A and plays B, and calling with B again pauses B.
        if((this.streamUrl != null) && (this.streamUrl.equals(streamUrl))) {
            if(isPlaying()) {
                pausePlayback();
            } else {
                playUrl(this.streamUrl);
            }
        } else {
            if(isPlaying()) {
                pausePlayback();
            }
            playUrl(streamUrl);
        }
    }

    /**
     * Plays current stream url.
     */
    public void replayCurrent() {
        // Skips only when no URL is stored; onCreate already loads one from preferences, possibly
        // an empty one.
        if (streamUrl != null) {
            playUrl(streamUrl);
        }
    }

    /**
     * Shows notification.
     */
    public void showNotification() {
        // Overwrites streamUrl with the saved station URL, so after a local play the remembered
        // URL is the saved one even if playUrl was given a different one.
        streamUrl = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("urldirection", "");
        imageUrl = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("urlimage", "");
        stationName = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("name", "");
        genre = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("genre", "");

        // With no image URL the notification is built right away with the placeholder drawable as
        // its large icon; Glide is still asked for the image, and only a successful load builds
        // the image version.
        if (imageUrl.isEmpty()) {

            descriptionAdapter  = new PlayerNotificationManager.MediaDescriptionAdapter() {
                @Override
                public CharSequence getCurrentContentTitle(Player player) {
                    return  stationName;
                }

                @Override
                public CharSequence getCurrentContentText(Player player) {
                    return genre;
                }

                @Override
                public CharSequence getCurrentSubText(Player player) {
                    return PlayerNotificationManager.MediaDescriptionAdapter.super.getCurrentSubText(player);
                }

                @Override
                public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                    Bitmap emptyimage =  null;
                    emptyimage = BitmapFactory.decodeResource(getResources() , R.drawable.placeholder);
                    return emptyimage;
                }

                @Override
                public PendingIntent createCurrentContentIntent(Player player) {

                    Intent intent = new Intent(RadioService.this, MainActivity.class);
                    PendingIntent pendingIntent =
                            PendingIntent.getActivity(RadioService.this, 0, intent, 0);
                    return pendingIntent;
                }
            };

            notificationManager = null;

            // Uses channel id "0" and notification id 1, the same as the image version below, so
            // either build posts under the same notification id.
            notificationManager = PlayerNotificationManager.createWithNotificationChannel(this,
                    "0",
                    R.string.channelName,
                    R.string.channelDescription,
                    1,
                    descriptionAdapter,
                    notificationListener);

            // A fresh connector is built on each show and tied to the local player, linking the
            // media session to it.
            mediaSessionConnector = new MediaSessionConnector(getMediaSession());
            mediaSessionConnector.setPlayer(player);

            // No chronometer, stop or navigation actions, only play and pause.
            notificationManager.setUseChronometer(false);
            notificationManager.setSmallIcon(R.drawable.ic_notification);
            notificationManager.setUsePlayPauseActions(true);
            notificationManager.setUseNavigationActions(false);
            notificationManager.setUseNavigationActionsInCompactView(false);
            // Zero increments leave out the fast-forward and rewind actions.
            notificationManager.setFastForwardIncrementMs(0);
            notificationManager.setRewindIncrementMs(0);
            notificationManager.setUseStopAction(false);
            // VISIBILITY_PRIVATE hides the notification's details on a secure lock screen.
            notificationManager.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

            notificationManager.setMediaSessionToken(getMediaSession().getSessionToken());

            // Attached after every option is set, so the notification posted for this player
            // already uses them.
            notificationManager.setPlayer(player);
        }

        // DiskCacheStrategy.ALL stores the downloaded image, so later shows of the same station
        // can load it from the cache.
        com.bumptech.glide.Glide
                .with(this)
                .asBitmap()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .load(imageUrl)
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Bitmap urlImage, Transition<? super Bitmap> transition) {
                        // Replaces the adapter and manager with ones that return the loaded bitmap
                        // as the large icon; the setup that follows matches the placeholder
                        // branch.
                        descriptionAdapter = new PlayerNotificationManager.MediaDescriptionAdapter() {
                            @Override
                            public CharSequence getCurrentContentTitle(Player player) {
                                return  stationName;
                            }

                            @Override
                            public CharSequence getCurrentContentText(Player player) {
                                return genre;
                            }

                            @Override
                            public CharSequence getCurrentSubText(Player player) {
                                return PlayerNotificationManager.MediaDescriptionAdapter.super.getCurrentSubText(player);
                            }

                            @Override
                            public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {

                                return urlImage;
                            }

                            @Override
                            public PendingIntent createCurrentContentIntent(Player player) {

                                Intent intent = new Intent(RadioService.this, MainActivity.class);
                                PendingIntent pendingIntent =
                                        PendingIntent.getActivity(RadioService.this, 0, intent, 0);
                                return pendingIntent;
                            }


                        };
                        notificationManager = null;
                        notificationManager = PlayerNotificationManager.createWithNotificationChannel(RadioService.this,
                                "0",
                                R.string.channelName,
                                R.string.channelDescription,
                                1,
                                descriptionAdapter,
                                notificationListener);

                        mediaSessionConnector = new MediaSessionConnector(getMediaSession());
                        mediaSessionConnector.setPlayer(player);

                        notificationManager.setUseChronometer(false);
                        notificationManager.setSmallIcon(R.drawable.ic_notification);
                        notificationManager.setUsePlayPauseActions(true);
                        notificationManager.setUseNavigationActions(false);
                        notificationManager.setUseNavigationActionsInCompactView(false);
                        notificationManager.setFastForwardIncrementMs(0);
                        notificationManager.setRewindIncrementMs(0);
                        notificationManager.setUseStopAction(false);
                        notificationManager.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

                        notificationManager.setMediaSessionToken(getMediaSession().getSessionToken());

                        notificationManager.setPlayer(player);

                    }

                });


    }
    /**
     * Shared by every notification manager built here; it moves the service into and out of the
     * foreground as the notification changes.
     */
    private PlayerNotificationManager.NotificationListener notificationListener;

    @Override
    public void onCreate() {
        super.onCreate();

        pausedByCall = false;

        // Created but not acquired here. playUrl acquires it, and pause, stop and releaseWifiLock
        // release it.
        this.wifiLock = ((WifiManager) Objects.requireNonNull(getApplicationContext().
                getSystemService(Context.WIFI_SERVICE))).createWifiLock(
                WifiManager.WIFI_MODE_FULL, "mcScPAmpLock");

        // Start a new MediaSession
        this.mediaSession = new MediaSessionCompat(this, RadioService.class.getSimpleName());
        // onStartCommand sends its play, pause and stop actions through these controls, and they
        // arrive in mediaSessionCallback.
        this.transportControls = this.mediaSession.getController().getTransportControls();
        this.mediaSession.setActive(true);
        this.mediaSession.setCallback(mediaSessionCallback);

        this.telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Call-state changes reach phoneStateListener until onDestroy switches the registration to
        // LISTEN_NONE.
        this.telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        new Handler();

        // Player initiation
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        // The local player lives for the whole service lifetime; playUrl only prepares new sources
        // into it.
        player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
        player.addListener(this);

        //cast player
        castContext = CastContext.getSharedInstance(this);
        // This first cast player is replaced by a new one on every cast play in playUrl.
        castPlayer = new CastPlayer(castContext);
        castPlayer.addListener(this);
        // Loads the saved station, so replayCurrent and the cast listener have a URL before any
        // playUrl call.
        streamUrl = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("urldirection", "");
        imageUrl = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("urlimage", "");
        stationName = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("name", "");
        genre = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("genre", "");

        // Moves a playing stream to the cast device on connect and back to the local player on disconnect
        castStateListener = new CastStateListener(){
            @Override
            public void onCastStateChanged(int state) {
                // On connect, a playing local stream is stopped and replayed, and playUrl now
                // takes the cast branch; pausedByCast records that this listener moved it. On
                // disconnect, the stream returns to the local player only if it was moved this way
                // and is still reported as playing.
                if (state == CastState.CONNECTED) {
                    if (isPlaying()) {
                        player.stop();
                        playUrl(streamUrl);
                        pausedByCast = true;
                    }
                }
                else {
                    if (state == CastState.NOT_CONNECTED) {
                        if (isPlaying() && pausedByCast) {
                            castPlayer.stop();
                            playUrl(streamUrl);
                            pausedByCast = false;
                        }
                    }
                }
            }
        };


        castContext.addCastStateListener(castStateListener);


        // Unregistered in onDestroy.
        registerReceiver(noisyReceiver,new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        // Set before any player callback, so isPlaying and onUnbind have a value to compare
        // against.
        playbackStatus = "PlaybackStatus_IDLE";


        AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
        audioAttributesBuilder.setUsage(1);
        audioAttributesBuilder.setContentType(2);
        AudioAttributes audioAttributes = audioAttributesBuilder.build();
        // Passing true lets the player handle audio focus itself.
        this.player.setAudioAttributes(audioAttributes, true);




        notificationListener = new PlayerNotificationManager.NotificationListener() {
            @Override
            public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                // An ongoing notification keeps the service in the foreground; a non-ongoing one
                // leaves the foreground but keeps the notification shown.
                if (ongoing) {
                    startForeground(notificationId, notification);
                } else {
                    stopForeground(false);
                }
            }
            @Override
            public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {

                // Any cancellation ends the service and removes the notification; a dismissal by
                // the user also stops the sleep timer service.
                RadioService.this.stopSelf();
                RadioService.this.stopForeground(true);

                if (dismissedByUser) {
                    Intent intent = new Intent(getApplicationContext(), TimerService.class);
                    stopService(intent);
                }
            }
        };



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pauses through the current cast state, then releases both players that onCreate built.
        pausePlayback();
        if (notificationManager != null) {
            notificationManager.setPlayer(null);
        }
        castPlayer.release();
        // Both players and the cast-state listener are detached here, so no callback reaches this
        // service after it is destroyed.
        castPlayer.removeListener(this);
        player.release();
        player.removeListener(this);
        castContext.removeCastStateListener(castStateListener);

        // Null only if onCreate did not get as far as fetching the telephony service.
        if (telephonyManager != null) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        mediaSession.release();

        unregisterReceiver(noisyReceiver);

        // Tells countdown listeners that the timer ended while the timer service is still running;
        // unlike MediaSessionCallback.onStop, it does not stop that service.
        if (ServiceChecker.isTimerServiceRunning(this.getApplicationContext()) == true) {
            countdownIntent.putExtra("countdown", true);
            sendBroadcast(countdownIntent);

        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Only an IDLE status stops the service when the last client unbinds; any other status
        // keeps it running as a started service.
        if (playbackStatus.equals("PlaybackStatus_IDLE"))  {
            stopSelf();
        }
        return (super.onUnbind(intent));
    }

    /**
     * Returns media session.
     *
     * @return Media session.
     */
    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions are matched case-insensitively, and a null or empty action returns without doing
        // anything. START_NOT_STICKY keeps the system from recreating the service after killing it
        // unless new commands are pending.
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) return START_NOT_STICKY;
        if (action.equalsIgnoreCase("com.tellelin.player.ACTION_PLAY")) {
            transportControls.play();
        } else if (action.equalsIgnoreCase("com.tellelin.player.ACTION_PAUSE")) {
            transportControls.pause();
        } else if (action.equalsIgnoreCase("com.tellelin.player.ACTION_STOP")) {
            transportControls.stop();
        }
        return START_NOT_STICKY;
    }

    /**
     * Stops playback on the cast device or the local player.
     */
    public void stopPlayback() {
        // Same cast-state routing as pausePlayback, but stop drops the loaded source, and
        // playbackStatus is left to the player callbacks.
        if (castContext.getCastState() == CastState.CONNECTED){
            castPlayer.stop();
        }
        else {
            if (castContext.getCastState() == CastState.NOT_CONNECTED
                    || castContext.getCastState() == CastState.NO_DEVICES_AVAILABLE) {

                player.stop();
            }
        }
        // Releases the lock even when neither player was reached because the cast state was in
        // between.
        releaseWifiLock();
    }

    /**
     * This override and the ones after it only call the interface's default implementations.
     */
    @Override
    public void onPlaybackSuppressionReasonChanged(int i) {
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(i);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int i) {
        Player.EventListener.super.onTimelineChanged(timeline, i);
    }

    @Override
    public void onIsPlayingChanged(boolean b) {
        Player.EventListener.super.onIsPlayingChanged(b);
    }

    @Override
    @Deprecated
    public void onTimelineChanged(Timeline timeline, Object o, int i) {
        Player.EventListener.super.onTimelineChanged(timeline, o, i);
    }
    @Override
    public void onShuffleModeEnabledChanged(boolean b) {
        Player.EventListener.super.onShuffleModeEnabledChanged(b);
    }

}
