// Stand-in for Google Cast's CastContext: no Cast device is here, so the state is NO_DEVICES_AVAILABLE
// until a caller playing the device sets another (setCastState), which tells the state listeners.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastContext {
    private static CastContext sharedInstance;

    private final Context context;
    private final CastOptions castOptions;
    private final List<CastStateListener> listeners = new CopyOnWriteArrayList<>();
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    private CastContext(Context context, CastOptions castOptions) {
        this.context = context;
        this.castOptions = castOptions;
    }

    // One per application, made from the OptionsProvider the manifest's meta-data names.
    public static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        // The stub builds a new instance whenever the application context differs and accepts
        // calls from any thread; Cast's CastContext keeps one instance and requires the main
        // thread.
        if (sharedInstance == null || sharedInstance.context != app) {
            try {
                String name = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                        .metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
                OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
                sharedInstance = new CastContext(app, provider.getCastOptions(app));
            } catch (Exception e) {
                throw new IllegalStateException("No OptionsProvider named in the manifest's meta-data", e);
            }
        }
        return sharedInstance;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public int getCastState() {
        return castState;
    }

    public void addCastStateListener(CastStateListener listener) {
        listeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Cast's CastContext has no such setter; here listeners hear only real changes, on the
     * caller's thread.
     */
    public void setCastState(int state) {
        if (castState != state) {
            castState = state;
            for (CastStateListener listener : listeners) {
                listener.onCastStateChanged(state);
            }
        }
    }
}
