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

import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.a0;
import com.google.android.exoplayer2.a1;
import com.google.android.exoplayer2.b0;
import com.google.android.exoplayer2.e1.i_2;
import com.google.android.exoplayer2.h1.f_2;
import com.google.android.exoplayer2.k1.i0;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.q0;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.l;
import com.google.android.exoplayer2.source.t;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.g_2;
import com.google.android.exoplayer2.ui.c_2;
import com.google.android.exoplayer2.ui.d_2;
import com.google.android.exoplayer2.upstream.q;
import com.google.android.exoplayer2.upstream.s;
import com.google.android.exoplayer2.z0;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastState;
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
 * Plays the stream and shows its notification, and moves playback between the local player and a
 * cast device as the cast state changes. It also stores the latest playback state as a string and
 * posts it on the EventBus.
 */
public class RadioService extends Service implements q0.a {

    @SuppressLint("SwitchIntDef")
    @Override
    public void y(boolean b, int i) {
        // Maps the player state to a status string. State 3 is split into playing or paused by the
        // play flag. Any state other than 2, 3 or 4 reports idle.
        switch (i) {
            case 2:
                playbackStatus = "PlaybackStatus_LOADING";
                break;
            case 3:
                if (b){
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

        // Every callback is posted, even when the status is unchanged, so subscribers may get the
        // same string more than once.
        EventBus.getDefault().post(playbackStatus);
    }

    @Override
    public void u(boolean b) {

    }

    @Override
    public void d(n0 n0Params) {

    }

    @Override
    public void f(int i) {

    }

    @Override
    public void z0(int i) {

    }

    @Override
    public void j(a0 e) {
        // Only the event is posted here. playbackStatus keeps its previous value, so
        // getPlaybackStatus and isPlaying do not report the error.
        EventBus.getDefault().post("PlaybackStatus_ERROR");
    }

    @Override
    public void l() {
        q0.a.super.l();
    }

    @Override
    public void K(TrackGroupArray trackGroupArray, g_2 gTrackSelector) {

    }

    /**
     * Service binder
     */
    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    private com.google.android.exoplayer2.ui.c_2 notificationManager;

    private c_2.d_2 descriptionAdapter;

    private final com.google.android.exoplayer2.upstream.q bandwidthMeter = new q();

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

    private com.google.android.exoplayer2.g1.a.a mediaSessionConnector;
    private WifiManager.WifiLock wifiLock;

    Intent countdownIntent = new Intent("com.tellelin.sleeptimer.countdown_br");

    private String playbackStatus;

    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent i) {
            RadioService.this.pausePlayback();
        }
    };

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String ignored) {
            switch (state) {

                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    // Only a stream that is playing gets marked. The idle branch then restarts
                    // just the playback that this listener itself interrupted.
                    if(RadioService.this.isPlaying()) {
                        RadioService.this.pausedByCall = true;
                        RadioService.this.play();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // An idle state arrives without an earlier ringing or off-hook while playing.
                    // In that case pausedByCall stays false and nothing restarts.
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
        return i0.P(this, RadioService.class.getSimpleName());
    }


    private z0 player;

    private com.google.android.exoplayer2.ext.cast.a castPlayer;

    private com.google.android.gms.cast.framework.CastContext castContext;

    private com.google.android.gms.cast.framework.c_2 castSessionListener;


    /**
     * Releases wifi lock.
     */
    private void releaseWifiLock() {
        // The lock is acquired only when not held, in playUrl, so a single release balances it.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onStop() {
            play();
            // Resuming from the media session cancels a running sleep timer. The broadcast tells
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
            super.onPause();
            pausePlayback();
        }

        @Override
        public void onPlay() {
            super.onPlay();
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
        SharedPreferences preferences = getSharedPreferences("MyPreferences",MODE_PRIVATE);
        Channel channel = new Channel(preferences.getString("name", ""), preferences.getString("city", ""),
                preferences.getString("countryCode", ""), preferences.getString("genre", ""),
                preferences.getString("urlimage", ""), preferences.getString("urldirection", ""));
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
        // playbackStatus is null until onCreate sets it to idle, so this must not run before then.
        return playbackStatus.equals("PlaybackStatus_PLAYING");
    }


    public void pausePlayback() {
        // Only the player that matches the current cast state is touched. In any other cast state,
        // neither player changes, but the status still becomes paused and the lock is released.
        if (castContext.c() == CastState.CONNECTED){
            castPlayer.v(false);
        }
        else {
            if (castContext.c() == CastState.NOT_CONNECTED || castContext.c() == CastState.NO_DEVICES_AVAILABLE) {
                player.v(false);
            }
        }

        // Set directly rather than posted on the EventBus, so subscribers learn of the pause only
        // through a later player callback.
        playbackStatus = "PlaybackStatus_PAUSED";
        releaseWifiLock();
    }

    /**
     * Plays given stream url.
     *
     * @param streamUrl Stream url to be played.
     */
    public void playUrl(String streamUrl) {

        // Detaches the old notification from the player before the source changes.
        // showNotification builds a new one.
        if (notificationManager != null) {
            notificationManager.I(null);
        }

        this.streamUrl = streamUrl;

        // Acquired before the cast-state check, so the lock is also taken when neither branch
        // below runs.
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        if (castContext.c() == CastState.CONNECTED){
            // The cast metadata comes from the saved station, not from the URL argument.
            imageUrl = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("urlimage", "");
            stationName = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("name", "");
            genre = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("genre", "");

            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
            mediaMetadata.y(MediaMetadata.KEY_TITLE, stationName);
            mediaMetadata.l(new WebImage(Uri.parse(imageUrl), 400, 400));
            MediaInfo.a mediaInfoBuilder = new MediaInfo.a(streamUrl);
            mediaInfoBuilder.d(MediaInfo.STREAM_TYPE_BUFFERED);
            mediaInfoBuilder.b("audio");
            mediaInfoBuilder.c(mediaMetadata);
            MediaInfo mediaInfo = mediaInfoBuilder.a();

            MediaQueueItem[] mediaItems = new MediaQueueItem[]{new MediaQueueItem.a(mediaInfo).a()};

            // A new cast player is built for each cast play and registered as a listener on this
            // service, once the previous one is released and no longer tells it.
            castPlayer.t(this);
            castPlayer.S();
            castPlayer = new com.google.android.exoplayer2.ext.cast.a(castContext);
            castPlayer.q(this);
            castPlayer.Q(mediaItems, 0, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF);
        }
        else if (castContext.c() == CastState.NOT_CONNECTED || castContext.c() == CastState.NO_DEVICES_AVAILABLE) {

            com.google.android.exoplayer2.upstream.s dataSourceFactory = new com.google.android.exoplayer2.upstream.s(this,
                    userAgent(), bandwidthMeter);


            l audioSource;
            if (streamUrl.contains("m3u8") || streamUrl.contains("m3u")) {
                HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
                audioSource = hlsMediaSourceFactory.a(Uri.parse(streamUrl));
            } else {

                final f_2 extractor = new f_2();

                t.b_2 extractorMediaSourceFactory = new t.b_2(dataSourceFactory);
                extractorMediaSourceFactory.b(extractor);
                audioSource = extractorMediaSourceFactory.a (Uri.parse(streamUrl));
            }

            player.d0(audioSource);
            player.v(true);

            // Only local playback shows a notification. The cast branch shows none.
            showNotification();
        }
    }

    /**
     * Toggles playback.
     *
     * @param streamUrl
     */
    public void togglePlayback(String streamUrl) {
        // A null current URL counts as a different stream. Same URL: pause or resume. Other URL:
        // pause if playing, then play the new one.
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
        if (streamUrl != null) {
            playUrl(streamUrl);
        }
    }

    /**
     * Shows notification.
     */
    public void showNotification() {
        // Overwrites streamUrl with the saved station URL. After local playback, this.streamUrl,
        // which togglePlayback compares against, is the stored value rather than the playUrl
        // argument.
        streamUrl = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("urldirection", "");
        imageUrl = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("urlimage", "");
        stationName = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("name", "");
        genre = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("genre", "");

        // With no image URL, the notification is built at once with the placeholder bitmap.
        // Otherwise it appears only after the image loads.
        if (imageUrl.isEmpty()) {

            descriptionAdapter  = new c_2.d_2() {
                @Override
                public CharSequence b(q0 player) {
                    return  stationName;
                }

                @Override
                public CharSequence d(q0 player) {
                    return genre;
                }

                @Override
                public CharSequence e(q0 player) {
                    return d_2.a(this, player);
                }

                @Override
                public Bitmap c(q0 player, c_2.b_2 callback) {
                    Bitmap emptyimage =  null;
                    emptyimage = BitmapFactory.decodeResource(getResources() , R.drawable.placeholder);
                    return emptyimage;
                }

                @Override
                public PendingIntent a(q0 player) {

                    Intent intent = new Intent(RadioService.this, MainActivity.class);
                    PendingIntent pendingIntent =
                            PendingIntent.getActivity(RadioService.this, 0, intent, 0);
                    return pendingIntent;
                }
            };

            notificationManager = null;

            // Notification channel "0" and notification id 1. notificationListener must already
            // exist, which onCreate ensures.
            notificationManager = com.google.android.exoplayer2.ui.c_2.r(this,
                    "0",
                    R.string.channelName,
                    R.string.channelDescription,
                    1,
                    (c_2.d_2) descriptionAdapter,
                    notificationListener);

            // A new connector is attached to the same media session each time the notification is
            // rebuilt.
            mediaSessionConnector = new com.google.android.exoplayer2.g1.a.a(getMediaSession());
            mediaSessionConnector.N(player);

            notificationManager.L(false);
            notificationManager.K(R.drawable.ic_notification);
            notificationManager.O(true);
            notificationManager.M(false);
            notificationManager.N(false);
            notificationManager.F(0);
            notificationManager.J(0);
            notificationManager.P(false);
            notificationManager.Q(0);

            notificationManager.H(getMediaSession().getSessionToken());

            notificationManager.I(player);
        }

        // The image load runs in every case. On success, the notification is rebuilt with the
        // downloaded bitmap. On failure, nothing is rebuilt.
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
                        descriptionAdapter = new c_2.d_2() {
                            @Override
                            public CharSequence b(q0 player) {
                                return  stationName;
                            }

                            @Override
                            public CharSequence d(q0 player) {
                                return genre;
                            }

                            @Override
                            public CharSequence e(q0 player) {
                                return d_2.a(this, player);
                            }

                            @Override
                            public Bitmap c(q0 player, c_2.b_2 callback) {

                                return urlImage;
                            }

                            @Override
                            public PendingIntent a(q0 player) {

                                Intent intent = new Intent(RadioService.this, MainActivity.class);
                                PendingIntent pendingIntent =
                                        PendingIntent.getActivity(RadioService.this, 0, intent, 0);
                                return pendingIntent;
                            }


                        };
                        // Replaces the manager, and with it the adapter, because the adapter holds
                        // the bitmap.
                        notificationManager = null;
                        notificationManager = com.google.android.exoplayer2.ui.c_2.r(RadioService.this,
                                "0",
                                R.string.channelName,
                                R.string.channelDescription,
                                1,
                                (c_2.d_2) descriptionAdapter,
                                notificationListener);

                        mediaSessionConnector = new com.google.android.exoplayer2.g1.a.a(getMediaSession());
                        mediaSessionConnector.N(player);

                        notificationManager.L(false);
                        notificationManager.K(R.drawable.ic_notification);
                        notificationManager.O(true);
                        notificationManager.M(false);
                        notificationManager.N(false);
                        notificationManager.F(0);
                        notificationManager.J(0);
                        notificationManager.P(false);
                        notificationManager.Q(0);

                        notificationManager.H(getMediaSession().getSessionToken());

                        notificationManager.I(player);

                    }

                });


    }
    private c_2.f_2 notificationListener;

    @Override
    public void onCreate() {
        super.onCreate();

        String appName = getResources().getString(R.string.app_name);
        String appId = getResources().getString(R.string.app_id);

        pausedByCall = false;

        // Created but not acquired here. playUrl acquires it, and pause, play and releaseWifiLock
        // release it.
        this.wifiLock = ((WifiManager) Objects.requireNonNull(getApplicationContext().
                getSystemService(Context.WIFI_SERVICE))).createWifiLock(
                WifiManager.WIFI_MODE_FULL, "mcScPAmpLock");

        // Start a new MediaSession
        this.mediaSession = new MediaSessionCompat(this, RadioService.class.getSimpleName());
        this.transportControls = this.mediaSession.getController().getTransportControls();
        // The session is active and its callback is set before any start command uses
        // transportControls.
        this.mediaSession.setActive(true);
        this.mediaSession.setCallback(mediaSessionCallback);

        this.telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Call-state events can arrive from here on. The idle branch only reads pausedByCall.
        this.telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        new Handler();

        // Player initiation
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new com.google.android.exoplayer2.trackselection.a.d_2());
        player = b0.f(getApplicationContext(), trackSelector);
        player.q(this);

        //cast player
        castContext = com.google.android.gms.cast.framework.CastContext.getSharedInstance(this);
        castPlayer = new com.google.android.exoplayer2.ext.cast.a(castContext);
        castPlayer.q(this);
        // Loads the saved station so replayCurrent and the cast handover have a URL before any
        // playUrl call.
        streamUrl = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("urldirection", "");
        imageUrl = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("urlimage", "");
        stationName = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("name", "");
        genre = getSharedPreferences("MyPreferences",MODE_PRIVATE).getString("genre", "");

        // Moves a playing stream to the cast device on connect and back to the local player on disconnect
        castSessionListener = new com.google.android.gms.cast.framework.c_2(){
            @Override
            public void o0(int state) {
                // On connect, a playing local stream is stopped and restarted on the cast device.
                // pausedByCast records that the move happened.
                if (state == CastState.CONNECTED) {
                    if (isPlaying()) {
                        player.c();
                        playUrl(streamUrl);
                        pausedByCast = true;
                    }
                }
                else {
                    // Only a disconnect after such a move brings playback back to the local
                    // player. Other cast states are ignored.
                    if (state == CastState.NOT_CONNECTED) {
                        if (isPlaying() && pausedByCast) {
                            castPlayer.U();
                            playUrl(streamUrl);
                            pausedByCast = false;
                        }
                    }
                }
            }
        };


        castContext.a(castSessionListener);


        registerReceiver(noisyReceiver,new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        // From here on, isPlaying and onUnbind can read the status safely.
        playbackStatus = "PlaybackStatus_IDLE";


        i_2.b_2 audioAttributesBuilder = new i_2.b_2();
        audioAttributesBuilder.c(1);
        audioAttributesBuilder.b(2);
        i_2 audioAttributes = audioAttributesBuilder.a();
        this.player.i0(audioAttributes, true);




        notificationListener = new c_2.f_2() {
            @Override
            public void a(int notificationId, Notification notification, boolean ongoing) {
                // An ongoing notification keeps the service in the foreground. Otherwise the
                // foreground state is dropped but the notification stays.
                if (ongoing) {
                    startForeground(notificationId, notification);
                } else {
                    stopForeground(false);
                }
            }
            @Override
            public void d(int notificationId, boolean dismissedByUser) {

                // Cancelling the notification ends the service. A user dismissal also stops the
                // sleep timer.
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
            notificationManager.I(null);
        }
        castPlayer.S();
        castPlayer.t(this);
        player.f0();
        player.t(this);
        castContext.removeCastStateListener(castSessionListener);

        if (telephonyManager != null) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        mediaSession.release();

        unregisterReceiver(noisyReceiver);

        // Tells timer listeners the countdown ended whenever the timer service is still running.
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
        // A paused or playing service keeps running after the last unbind, because RadioController
        // also starts it. Only an idle service stops.
        if (playbackStatus.equals("PlaybackStatus_IDLE"))  {
            stopSelf();
        }
        // The base class returns false, so onRebind is not called on later binds.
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
        String action = intent.getAction();
        // A missing or empty action does nothing. Actions are matched case-insensitively.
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
    public void play() {
        if (castContext.c() == CastState.CONNECTED){
            castPlayer.U();
        }
        else {
            if (castContext.c() == CastState.NOT_CONNECTED
                    || castContext.c() == CastState.NO_DEVICES_AVAILABLE) {

                player.c();
            }
        }
        releaseWifiLock();
    }

    @Override
    public void c(int i) {
        q0.a.super.c(i);
    }

    @Override
    public void n(a1 timeline, int i) {
        q0.a.super.n(timeline, i);
    }

    @Override
    public void e(boolean b) {
        q0.a.super.e(b);
    }

    @Override
    @Deprecated
    public void C(a1 timeline, Object o, int i) {
        q0.a.super.C(timeline, o, i);
    }
    @Override
    public void Q(boolean b) {
        q0.a.super.Q(b);
    }

}
