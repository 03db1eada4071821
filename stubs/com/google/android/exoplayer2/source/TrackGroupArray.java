// Stand-in for ExoPlayer 2.11's TrackGroupArray; only named as a type here.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
