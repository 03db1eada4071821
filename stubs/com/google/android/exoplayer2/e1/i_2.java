// Stand-in for ExoPlayer 2.11's AudioAttributes with its Builder (i_2.b_2), under the short names its callers use;
// nothing is played aloud here, so the values are not kept.
package com.google.android.exoplayer2.e1;

public final class i_2 {
    public static final class b_2 {
        // setContentType
        public b_2 b(int contentType) {
            return this;
        }

        // setUsage
        public b_2 c(int usage) {
            return this;
        }

        // build
        public i_2 a() {
            return new i_2();
        }
    }
}
