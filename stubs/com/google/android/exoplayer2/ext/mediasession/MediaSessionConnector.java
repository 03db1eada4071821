// Stand-in for ExoPlayer 2.11's MediaSessionConnector; it connects nothing here: the media session keeps
// its own callback.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

public final class MediaSessionConnector {
    public MediaSessionConnector(MediaSessionCompat mediaSession) {
    }

    public void setPlayer(Player player) {
    }
}
