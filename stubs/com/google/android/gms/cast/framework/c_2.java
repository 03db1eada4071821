// Stand-in for Google Cast's CastStateListener, under the short name its callers use.
package com.google.android.gms.cast.framework;

public interface c_2 {
    // onCastStateChanged
    void o0(int state);
}
