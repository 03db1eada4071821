// Stand-in for ExoPlayer 2.11's DefaultBandwidthMeter, under the short name its callers use; it measures nothing.
package com.google.android.exoplayer2.upstream;

public final class q {
}
