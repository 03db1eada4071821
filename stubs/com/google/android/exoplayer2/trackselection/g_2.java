// Stand-in for ExoPlayer 2.11's TrackSelectionArray, under the short name its callers use; only named as a type here.
package com.google.android.exoplayer2.trackselection;

public final class g_2 {
}
