// Stand-in for ExoPlayer 2.11's AdaptiveTrackSelection with its Factory (a.d_2), under the short names its
// callers use; there are no tracks to select here.
package com.google.android.exoplayer2.trackselection;

public class a {
    public static class d_2 {
    }
}
