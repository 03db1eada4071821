/*
 * Wraps binding to the playback service: connect binds and starts it, the connection callback
 * stores the bound service in a static field shared by every controller, and the other methods
 * forward to that service. The service reference arrives later, when Android calls
 * onServiceConnected, so calls other than connect and disconnect rely on that callback having
 * already run.
 */
package com.tellelin.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

public class RadioController {

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Static, so a service obtained through one controller is also visible to controllers
            // created afterwards, even before they connect.
            RadioController.service = ((RadioService.LocalBinder) service).getService();
            RadioController.this.bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            RadioController.this.bound = false;
        }
    };

    private static RadioService service;

    private boolean bound;

    private final Context context;

    /**
     * Constructor.
     *
     * @param context
     */
    public RadioController(Context context) {
        this.context = context;
        this.bound = false;
    }

    /**
     * Binds to service.
     */
    public void connect() {
        Intent intent = new Intent(this.context, RadioService.class);
        // Records whether the bind request was accepted, not that onServiceConnected has already
        // delivered the service.
        this.bound = this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
        // Started as well as bound, so the service keeps running after the last client unbinds
        // until it stops itself.
        this.context.startService(intent);
        // On a first connect the static service is still null and nothing is posted; on later
        // connects the last known status string is re-posted to EventBus subscribers.
        if (service != null) {
            EventBus.getDefault().post(service.getPlaybackStatus());
        }
    }


    /**
     *  Get service
     *
     **/
    public RadioService getService(){
        return service;
    }


    /**
     * Check playback is paused or stopped
     *
     * @return
     */
    public boolean isPaused() {
        return !service.isPlaying();
    }

    /**
     * Play stream
     *
     * @param streamUrl
     */
    public void playUrl(String streamUrl) {
        // Goes through togglePlayback, so the same URL pauses or resumes while a different URL
        // switches stations.
        service.togglePlayback(streamUrl);
    }


    /**
     * Disconnect
     *
     */

    public void disconnect() {
        // Unbinds only when a bind was recorded; the static service reference is kept after
        // disconnecting.
        if (this.bound) {
            this.context.unbindService(this.connection);
            this.bound = false;
        }
    }

}
