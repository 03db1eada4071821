// Stand-in for ExoPlayer 2.11's ProgressiveMediaSource and its Factory (t.b_2), under the short names its
// callers use: the media is the URL itself.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.h1.f_2;
import com.google.android.exoplayer2.upstream.s;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class t implements l {
    private final s dataSourceFactory;
    private final Uri uri;

    private t(s dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public HttpURLConnection open() throws IOException {
        return dataSourceFactory.open(uri.toString());
    }

    public static final class b_2 {
        private final s dataSourceFactory;

        public b_2(s dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        // setExtractorsFactory: nothing is extracted here
        public b_2 b(f_2 extractorsFactory) {
            return this;
        }

        // createMediaSource
        public t a(Uri uri) {
            return new t(dataSourceFactory, uri);
        }
    }
}
