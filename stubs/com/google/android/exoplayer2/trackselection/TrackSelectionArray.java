// Stand-in for ExoPlayer 2.11's TrackSelectionArray; only named as a type here.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
