// Stand-in for ExoPlayer 2.11's AudioAttributes with its Builder; nothing is played aloud here, so the
// values are not kept.
package com.google.android.exoplayer2.audio;

public final class AudioAttributes {
    public static final class Builder {
        public Builder setContentType(int contentType) {
            return this;
        }

        public Builder setUsage(int usage) {
            return this;
        }

        public AudioAttributes build() {
            return new AudioAttributes();
        }
    }
}
