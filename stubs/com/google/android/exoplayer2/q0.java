// Stand-in for ExoPlayer 2.11's Player, with its EventListener as q0.a, under the short names its callers use.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.g_2;

public interface q0 {
    // addListener
    void q(a listener);

    // removeListener
    void t(a listener);

    // 1 idle, 2 buffering, 3 ready, 4 ended
    int getPlaybackState();

    boolean getPlayWhenReady();

    interface a {
        // onPlayerStateChanged
        default void y(boolean playWhenReady, int playbackState) {
        }

        default void u(boolean b) {
        }

        default void d(n0 playbackParameters) {
        }

        default void f(int i) {
        }

        default void z0(int i) {
        }

        // onPlayerError
        default void j(a0 error) {
        }

        default void l() {
        }

        default void K(TrackGroupArray trackGroups, g_2 trackSelections) {
        }

        default void c(int i) {
        }

        default void n(a1 timeline, int reason) {
        }

        default void e(boolean b) {
        }

        @Deprecated
        default void C(a1 timeline, Object manifest, int reason) {
        }

        default void Q(boolean b) {
        }
    }
}
