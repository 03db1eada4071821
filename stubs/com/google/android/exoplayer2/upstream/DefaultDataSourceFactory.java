// Stand-in for ExoPlayer 2.11's DefaultDataSourceFactory: opens HTTP connections with the given user agent.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultDataSourceFactory {
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
    }

    /**
     * Only http and https URLs work in this stub, since other schemes fail the cast to
     * HttpURLConnection; ExoPlayer's factory also reads files, assets and content URIs.
     */
    public HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        return connection;
    }
}
