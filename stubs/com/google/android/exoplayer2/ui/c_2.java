// Stand-in for ExoPlayer 2.11's PlayerNotificationManager, under the short names its callers use. It builds a
// real notification (no action buttons) from the description adapter, posts it while a player is set, updates
// it when the player's state changes and hands it to the notification listener.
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

import com.google.android.exoplayer2.q0;

public class c_2 {
    private final Context context;
    private final String channelId;
    private final int notificationId;
    private final d_2 mediaDescriptionAdapter;
    private final f_2 notificationListener;
    private final q0.a playerListener = new q0.a() {
        @Override
        public void y(boolean playWhenReady, int playbackState) {
            postNotification();
        }
    };
    private q0 player;
    private int smallIconResourceId;
    private boolean started;

    private c_2(Context context, String channelId, int notificationId, d_2 mediaDescriptionAdapter,
                f_2 notificationListener) {
        this.context = context;
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.mediaDescriptionAdapter = mediaDescriptionAdapter;
        this.notificationListener = notificationListener;
    }

    // createWithNotificationChannel
    public static c_2 r(Context context, String channelId, int channelName, int channelDescription,
                        int notificationId, d_2 mediaDescriptionAdapter, f_2 notificationListener) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(channelName),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(context.getString(channelDescription));
            manager(context).createNotificationChannel(channel);
        }
        return new c_2(context, channelId, notificationId, mediaDescriptionAdapter, notificationListener);
    }

    // setPlayer
    public void I(q0 player) {
        if (this.player != null) {
            this.player.t(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.q(playerListener);
            postNotification();
        } else if (started) {
            started = false;
            manager(context).cancel(notificationId);
            notificationListener.d(notificationId, false);
        }
    }

    // setSmallIcon
    public void K(int resId) {
        smallIconResourceId = resId;
    }

    // Action, look and media-session settings: this stand-in's notification has no actions or media style.
    public void L(boolean b) {
    }

    public void O(boolean b) {
    }

    public void M(boolean b) {
    }

    public void N(boolean b) {
    }

    public void P(boolean b) {
    }

    public void F(int i) {
    }

    public void J(int i) {
    }

    public void Q(int i) {
    }

    public void H(MediaSessionCompat.Token token) {
    }

    private void postNotification() {
        boolean ongoing = player.getPlaybackState() == 3 && player.getPlayWhenReady();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIconResourceId)
                .setContentTitle(mediaDescriptionAdapter.b(player))
                .setContentText(mediaDescriptionAdapter.d(player))
                .setSubText(mediaDescriptionAdapter.e(player))
                .setContentIntent(mediaDescriptionAdapter.a(player))
                .setOngoing(ongoing);
        Bitmap largeIcon = mediaDescriptionAdapter.c(player, new b_2());
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        Notification notification = builder.build();
        manager(context).notify(notificationId, notification);
        started = true;
        notificationListener.a(notificationId, notification, ongoing);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // MediaDescriptionAdapter
    public interface d_2 {
        // createCurrentContentIntent
        PendingIntent a(q0 player);

        // getCurrentContentTitle
        CharSequence b(q0 player);

        // getCurrentLargeIcon
        Bitmap c(q0 player, b_2 callback);

        // getCurrentContentText
        CharSequence d(q0 player);

        // getCurrentSubText
        default CharSequence e(q0 player) {
            return com.google.android.exoplayer2.ui.d_2.a(this, player);
        }
    }

    // BitmapCallback; this stand-in takes the large icon only as returned
    public static final class b_2 {
        private b_2() {
        }
    }

    // NotificationListener
    public interface f_2 {
        // onNotificationPosted
        void a(int notificationId, Notification notification, boolean ongoing);

        // onNotificationCancelled
        void d(int notificationId, boolean dismissedByUser);
    }
}
