// Stand-in for ExoPlayer 2.11's PlaybackParameters; only named as a type here.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
