// Stand-in for ExoPlayer 2.11's SimpleExoPlayer. It makes no sound: it opens the source over HTTP off the
// main thread, reads its bytes and tells its listeners on the main thread.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike ExoPlayer, no audio is decoded: the state stays buffering until the first 8192-byte read,
 * goes to ready after it and goes to ended once the stream is read to its end, whether
 * playWhenReady is set or not.
 */
public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private int playbackState = 1;
    private boolean playWhenReady;
    private Loader loader;

    SimpleExoPlayer() {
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

    public void prepare(MediaSource source) {
        close();
        loader = new Loader(source);
        setPlaybackState(2);
        Thread thread = new Thread(loader);
        thread.setDaemon(true);
        thread.start();
    }

    // the bytes keep flowing while paused
    public void setPlayWhenReady(boolean playWhenReady) {
        // A change made while idle is kept but not reported to listeners here, whereas ExoPlayer
        // reports a playWhenReady change in any state.
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            if (playbackState != 1) {
                report();
            }
        }
    }

    public void stop() {
        close();
        setPlaybackState(1);
    }

    public void release() {
        close();
        playbackState = 1;
    }

    // nothing is played aloud, so there is nothing to set
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
    }

    private void close() {
        if (loader != null) {
            loader.close();
            loader = null;
        }
    }

    private void setPlaybackState(int state) {
        if (playbackState != state) {
            playbackState = state;
            report();
        }
    }

    private void report() {
        boolean b = playWhenReady;
        int state = playbackState;
        handler.post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(b, state);
            }
        });
    }

    private class Loader implements Runnable {
        private final MediaSource source;
        private volatile HttpURLConnection connection;
        private volatile boolean closed;

        Loader(MediaSource source) {
            this.source = source;
        }

        @Override
        public void run() {
            try {
                connection = source.open();
                if (closed) {
                    return;
                }
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[8192];
                boolean first = true;
                while (in.read(buffer) != -1) {
                    if (first) {
                        first = false;
                        post(() -> setPlaybackState(3));
                    }
                }
                post(() -> setPlaybackState(4));
            } catch (IOException e) {
                if (!closed) {
                    post(() -> {
                        loader = null;
                        playbackState = 1;
                        for (Player.EventListener listener : listeners) {
                            listener.onPlayerError(new ExoPlaybackException(e));
                        }
                    });
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        // Runs on the main thread unless this loader was closed or replaced meanwhile.
        private void post(Runnable r) {
            handler.post(() -> {
                if (loader == this) {
                    r.run();
                }
            });
        }

        void close() {
            closed = true;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
