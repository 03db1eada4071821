// Stand-in for ExoPlayer 2.11's CastPlayer. No Cast device is here: it holds the queue it
// is given and tells its listeners, on the main thread, the play state it is put in.
package com.google.android.exoplayer2.ext.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the Cast-backed player, loadItems ignores the start index, position and repeat mode and
 * reports ready at once, and setPlayWhenReady reports ready even with no queue loaded.
 */
public class CastPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaQueueItem[] queue;
    private int playbackState = 1;
    private boolean playWhenReady;

    public CastPlayer(CastContext castContext) {
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public MediaQueueItem[] getQueue() {
        return queue;
    }

    public void loadItems(MediaQueueItem[] items, int startIndex, long positionMs, int repeatMode) {
        queue = items;
        report(true, 3);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        report(playWhenReady, 3);
    }

    public void stop() {
        report(false, 1);
    }

    // nothing is held open
    public void release() {
    }

    private void report(boolean b, int state) {
        playWhenReady = b;
        playbackState = state;
        handler.post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(b, state);
            }
        });
    }
}
