// Stand-in for Google Cast's SessionProvider: only named as a type here.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
