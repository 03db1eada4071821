// Stand-in for ExoPlayer 2.11's PlayerNotificationManager. It builds a real notification (no action buttons)
// from the description adapter, posts it while a player is set, updates it when the player's state changes and hands it to the notification listener.
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.Player;

public class PlayerNotificationManager {
    private final Context context;
    private final String channelId;
    private final int notificationId;
    private final MediaDescriptionAdapter mediaDescriptionAdapter;
    private final NotificationListener notificationListener;
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            postNotification();
        }
    };
    private Player player;
    private int smallIconResourceId;
    private boolean started;

    private PlayerNotificationManager(Context context, String channelId, int notificationId,
                                      MediaDescriptionAdapter mediaDescriptionAdapter,
                                      NotificationListener notificationListener) {
        this.context = context;
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.mediaDescriptionAdapter = mediaDescriptionAdapter;
        this.notificationListener = notificationListener;
    }

    public static PlayerNotificationManager createWithNotificationChannel(Context context, String channelId,
            int channelName, int channelDescription, int notificationId,
            MediaDescriptionAdapter mediaDescriptionAdapter, NotificationListener notificationListener) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(channelName),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(context.getString(channelDescription));
            manager(context).createNotificationChannel(channel);
        }
        return new PlayerNotificationManager(context, channelId, notificationId, mediaDescriptionAdapter, notificationListener);
    }

    public void setPlayer(Player player) {
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
            postNotification();
        } else if (started) {
            started = false;
            manager(context).cancel(notificationId);
            notificationListener.onNotificationCancelled(notificationId, false);
        }
    }

    public void setSmallIcon(int resId) {
        smallIconResourceId = resId;
    }

    // Action, look and media-session settings: this stand-in's notification has no actions or media style.
    public void setUseChronometer(boolean useChronometer) {
    }

    public void setUsePlayPauseActions(boolean usePlayPauseActions) {
    }

    public void setUseNavigationActions(boolean useNavigationActions) {
    }

    public void setUseNavigationActionsInCompactView(boolean useNavigationActions) {
    }

    public void setUseStopAction(boolean useStopAction) {
    }

    public void setFastForwardIncrementMs(long fastForwardMs) {
    }

    public void setRewindIncrementMs(long rewindMs) {
    }

    public void setVisibility(int visibility) {
    }

    public void setMediaSessionToken(MediaSessionCompat.Token token) {
    }

    /**
     * Unlike ExoPlayer's manager, which removes its notification while the player is idle, this
     * stub rebuilds and posts it on every reported state, idle and ended included, and never uses
     * a large icon delivered later through the callback.
     */
    private void postNotification() {
        boolean ongoing = player.getPlaybackState() == 3 && player.getPlayWhenReady();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIconResourceId)
                .setContentTitle(mediaDescriptionAdapter.getCurrentContentTitle(player))
                .setContentText(mediaDescriptionAdapter.getCurrentContentText(player))
                .setSubText(mediaDescriptionAdapter.getCurrentSubText(player))
                .setContentIntent(mediaDescriptionAdapter.createCurrentContentIntent(player))
                .setOngoing(ongoing);
        Bitmap largeIcon = mediaDescriptionAdapter.getCurrentLargeIcon(player, new BitmapCallback());
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        Notification notification = builder.build();
        manager(context).notify(notificationId, notification);
        started = true;
        notificationListener.onNotificationPosted(notificationId, notification, ongoing);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public interface MediaDescriptionAdapter {
        PendingIntent createCurrentContentIntent(Player player);

        CharSequence getCurrentContentTitle(Player player);

        Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);

        CharSequence getCurrentContentText(Player player);

        default CharSequence getCurrentSubText(Player player) {
            return null;
        }
    }

    // this stand-in takes the large icon only as returned
    public static final class BitmapCallback {
        private BitmapCallback() {
        }
    }

    public interface NotificationListener {
        void onNotificationPosted(int notificationId, Notification notification, boolean ongoing);

        void onNotificationCancelled(int notificationId, boolean dismissedByUser);
    }
}
