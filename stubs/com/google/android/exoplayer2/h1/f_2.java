// Stand-in for ExoPlayer 2.11's DefaultExtractorsFactory, under the short name its callers use; nothing is
// extracted here.
package com.google.android.exoplayer2.h1;

public final class f_2 {
}
