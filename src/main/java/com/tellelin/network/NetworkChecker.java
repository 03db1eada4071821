/*
 * Reads the system connectivity service afresh on every call and keeps no state.
 */
package com.tellelin.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has an active, connected network.
 */
public class NetworkChecker {

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // No active network at all and a present but unconnected one both give false.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
