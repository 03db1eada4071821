// Stand-in for ExoPlayer 2.11's Timeline; only named as a type here.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
