// Stand-in for ExoPlayer 2.11's MediaSource.
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface MediaSource {
    // Opens the connection that carries the media; the player calls it off the main thread.
    HttpURLConnection open() throws IOException;
}
