// Stand-in for Google Cast's MediaQueueItem, with its Builder under the short name `a` its callers use.
package com.google.android.gms.cast;

public class MediaQueueItem {
    private final MediaInfo media;

    private MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public static class a {
        private final MediaInfo media;

        public a(MediaInfo media) {
            this.media = media;
        }

        // build
        public MediaQueueItem a() {
            return new MediaQueueItem(media);
        }
    }
}
