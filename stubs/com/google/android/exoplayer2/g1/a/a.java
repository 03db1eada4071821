// Stand-in for ExoPlayer 2.11's MediaSessionConnector, under the short names its callers use; it connects
// nothing here: the media session keeps its own callback.
package com.google.android.exoplayer2.g1.a;

import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.q0;

public final class a {
    public a(MediaSessionCompat mediaSession) {
    }

    // setPlayer
    public void N(q0 player) {
    }
}
