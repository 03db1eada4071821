// Stand-in for ExoPlayer 2.11's HlsMediaSource: reads the m3u/m3u8 playlist and plays its first entry.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HlsMediaSource implements MediaSource {
    private final DefaultDataSourceFactory dataSourceFactory;
    private final Uri uri;

    private HlsMediaSource(DefaultDataSourceFactory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    /**
     * ExoPlayer's HlsMediaSource parses playlist tags and loads segment after segment; this stub
     * opens only the first non-blank line not starting with '#', resolved against the playlist
     * URL.
     */
    @Override
    public HttpURLConnection open() throws IOException {
        HttpURLConnection playlist = dataSourceFactory.open(uri.toString());
        String entry = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(playlist.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while (entry == null && (line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    entry = line;
                }
            }
        } finally {
            playlist.disconnect();
        }
        if (entry == null) {
            throw new IOException("No entry in playlist " + uri);
        }
        return dataSourceFactory.open(new URL(new URL(uri.toString()), entry).toString());
    }

    public static final class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }
}
