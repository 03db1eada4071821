// Stand-in for ExoPlayer 2.11's Player, with its EventListener.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    // 1 idle, 2 buffering, 3 ready, 4 ended
    int getPlaybackState();

    boolean getPlayWhenReady();

    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onSeekProcessed() {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        }

        /**
         * Empty in this stub, while ExoPlayer's default builds the manifest from a one-window
         * timeline and passes it to the deprecated three-argument form below.
         */
        default void onTimelineChanged(Timeline timeline, int reason) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        @Deprecated
        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }
    }
}
