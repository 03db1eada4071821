// Stand-in for ExoPlayer 2.11's DefaultDataSourceFactory, under the short name its callers use: opens HTTP
// connections with the given user agent.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class s {
    private final String userAgent;

    public s(Context context, String userAgent, q listener) {
        this.userAgent = userAgent;
    }

    public HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        return connection;
    }
}
