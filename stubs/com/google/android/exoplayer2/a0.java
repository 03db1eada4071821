// Stand-in for ExoPlayer 2.11's ExoPlaybackException, under the short name its callers use.
package com.google.android.exoplayer2;

public final class a0 extends Exception {
    public a0(Throwable cause) {
        super(cause);
    }
}
