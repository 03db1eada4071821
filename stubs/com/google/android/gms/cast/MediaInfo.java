// Stand-in for Google Cast's MediaInfo, with its Builder under the short name `a` its callers use.
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private MediaMetadata metadata;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public static class a {
        private final MediaInfo mediaInfo;

        public a(String contentId) {
            mediaInfo = new MediaInfo(contentId);
        }

        // setStreamType
        public a d(int streamType) {
            return this;
        }

        // setContentType
        public a b(String contentType) {
            return this;
        }

        // setMetadata
        public a c(MediaMetadata metadata) {
            mediaInfo.metadata = metadata;
            return this;
        }

        // build
        public MediaInfo a() {
            return mediaInfo;
        }
    }
}
