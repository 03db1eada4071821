// Stand-in for ExoPlayer 2.11's SimpleExoPlayer, under the short names its callers use. It makes no sound:
// it opens the source over HTTP off the main thread, reads its bytes and tells its listeners on the main thread.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.e1.i_2;
import com.google.android.exoplayer2.source.l;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class z0 implements q0 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<q0.a> listeners = new CopyOnWriteArrayList<>();
    private int playbackState = 1;
    private boolean playWhenReady;
    private Loader loader;

    z0() {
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

    // prepare
    public void d0(l source) {
        close();
        loader = new Loader(source);
        setPlaybackState(2);
        Thread thread = new Thread(loader);
        thread.setDaemon(true);
        thread.start();
    }

    // setPlayWhenReady; the bytes keep flowing while paused
    public void v(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            if (playbackState != 1) {
                report();
            }
        }
    }

    // stop
    public void c() {
        close();
        setPlaybackState(1);
    }

    // release
    public void f0() {
        close();
        playbackState = 1;
    }

    // setAudioAttributes: nothing is played aloud, so there is nothing to set
    public void i0(i_2 audioAttributes, boolean handleAudioFocus) {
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
            for (q0.a listener : listeners) {
                listener.y(b, state);
            }
        });
    }

    private class Loader implements Runnable {
        private final l source;
        private volatile HttpURLConnection connection;
        private volatile boolean closed;

        Loader(l source) {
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
                        for (q0.a listener : listeners) {
                            listener.j(new a0(e));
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
