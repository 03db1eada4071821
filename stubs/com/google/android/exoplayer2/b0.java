// Stand-in for ExoPlayer 2.11's ExoPlayerFactory, under the short names its callers use.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class b0 {
    // newSimpleInstance
    public static z0 f(Context context, DefaultTrackSelector trackSelector) {
        return new z0();
    }
}
