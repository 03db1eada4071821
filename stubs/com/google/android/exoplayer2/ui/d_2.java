// Stand-in for the companion of ExoPlayer 2.11's PlayerNotificationManager.MediaDescriptionAdapter that holds its
// default getCurrentSubText, under the short names its callers use.
package com.google.android.exoplayer2.ui;

import com.google.android.exoplayer2.q0;

public final class d_2 {
    public static CharSequence a(c_2.d_2 adapter, q0 player) {
        return null;
    }
}
