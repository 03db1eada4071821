// Stand-in for ExoPlayer 2.11's AdaptiveTrackSelection with its Factory; there are no tracks to select here.
package com.google.android.exoplayer2.trackselection;

public class AdaptiveTrackSelection {
    public static class Factory {
    }
}
