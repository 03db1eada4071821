// Stand-in for ExoPlayer 2.11's DefaultExtractorsFactory; nothing is extracted here.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
