// Stand-in for ExoPlayer 2.11's CastPlayer, under the short names its callers use. No Cast device is here: it
// holds the queue it is given and tells its listeners, on the main thread, the play state it is put in.
package com.google.android.exoplayer2.ext.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.q0;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class a implements q0 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<q0.a> listeners = new CopyOnWriteArrayList<>();
    private MediaQueueItem[] queue;
    private int playbackState = 1;
    private boolean playWhenReady;

    public a(CastContext castContext) {
    }

    @Override
    public void q(q0.a listener) {
        listeners.add(listener);
    }

    @Override
    public void t(q0.a listener) {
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

    // loadItems
    public void Q(MediaQueueItem[] items, int startIndex, long positionMs, int repeatMode) {
        queue = items;
        report(true, 3);
    }

    // setPlayWhenReady
    public void v(boolean playWhenReady) {
        report(playWhenReady, 3);
    }

    // stop
    public void U() {
        report(false, 1);
    }

    // release: nothing is held open
    public void S() {
    }

    private void report(boolean b, int state) {
        playWhenReady = b;
        playbackState = state;
        handler.post(() -> {
            for (q0.a listener : listeners) {
                listener.y(b, state);
            }
        });
    }
}
