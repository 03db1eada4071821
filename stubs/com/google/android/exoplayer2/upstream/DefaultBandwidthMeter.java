// Stand-in for ExoPlayer 2.11's DefaultBandwidthMeter; it measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
