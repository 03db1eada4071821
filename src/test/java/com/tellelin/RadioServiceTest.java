/*
 * Tests of RadioService, driven from a MainActivity whose mini player started playback. play opens
 * the activity on a station served by IcyStream, clicks play, keeps the service that host.run
 * returns and waits for PLAYING. expect settles and then waits for a PlaybackStatus_ string, while
 * action sends the service an intent whose action has the com.tellelin.player. prefix. The tests
 * drive the service by direct calls, intents, broadcasts, call state, Cast state and unbinding.
 * close stops playback, destroys the activity unless a test already did, and closes the stream.
 */
package com.tellelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.tellelin.player.RadioService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {
    private final Host host = new Host();
    private final IcyStream stream = new IcyStream();
    private ActivityController<MainActivity> controller;
    private RadioService service;

    /**
     * Declares Exception because the IcyStream field initializer can throw a checked exception.
     */
    public RadioServiceTest() throws Exception {
    }

    @After
    public void close() throws Exception {
        host.run(RadioService.class).stopPlayback();
        // unboundWhileIdleStopsItself destroys the activity itself, so it is not destroyed a
        // second time.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        stream.close();
    }

    /** Opens MainActivity on a stored station and plays it with the mini player's button. */
    private void play(String name) {
        // The stream url uses the station name as its path, so requests can be matched by "/" plus
        // the name.
        controller = IcyStream.open(host, name, stream.url(name));
        controller.get().findViewById(R.id.playTrigger).performClick();
        service = host.run(RadioService.class);
        expect("PLAYING");
    }

    private void expect(String status) {
        // Settling first matters when the wanted status equals the current one, as when switching
        // stations while PLAYING; polling at once would pass on the old state.
        host.settle(200);
        host.until(() -> ("PlaybackStatus_" + status).equals(service.getPlaybackStatus()));
    }

    private void action(String action) {
        // For example, "ACTION_PAUSE" becomes com.tellelin.player.ACTION_PAUSE.
        host.app.startService(new Intent(host.app, RadioService.class).setAction("com.tellelin.player." + action));
    }

    @Test
    public void playingShowsNotificationInForeground() {
        play("t8-notified");
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification carries the station name as its title and Jazz as its text.
        assertEquals("t8-notified", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Jazz", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_LARGE_ICON));
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void togglePlaybackPausesResumesAndSwitches() {
        play("t8-toggle");
        // Toggling the url already playing pauses, toggling it again resumes, and a different url
        // switches to that stream and keeps playing.
        service.togglePlayback(stream.url("t8-toggle"));
        expect("PAUSED");
        service.togglePlayback(stream.url("t8-toggle"));
        expect("PLAYING");
        service.togglePlayback(stream.url("t8-other"));
        expect("PLAYING");
        assertTrue(stream.requests.contains("/t8-other"));
        // a playlist plays its first entry
        service.togglePlayback(stream.url("t8-list.m3u"));
        host.until(() -> stream.requests.contains("/t8-list"));
        expect("PLAYING");
    }

    @Test
    public void mediaSessionActionsAndNoisyAudioReachThePlayer() {
        play("t8-session");
        action("ACTION_PAUSE");
        expect("PAUSED");
        action("ACTION_PLAY");
        expect("PLAYING");
        // An audio becoming noisy broadcast, as when headphones are unplugged, pauses the same way
        // ACTION_PAUSE does.
        host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        expect("PAUSED");
        action("ACTION_PLAY");
        expect("PLAYING");
        action("ACTION_STOP");
        expect("IDLE");
    }

    @Test
    public void callsStopPlayingStreamAndIdlePlaysItAgain() {
        play("t8-call");
        TelephonyManager telephony = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and off hook each bring the status to IDLE, and a return to CALL_STATE_IDLE
        // starts the same stream again.
        for (int call : new int[]{TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
            shadowOf(telephony).setCallState(call);
            expect("IDLE");
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
            expect("PLAYING");
        }
    }

    @Test
    public void castConnectMovesPlaybackToCastPlayerAndBack() {
        play("t8-cast");
        CastContext.getSharedInstance(host.app).setCastState(CastState.CONNECTED);
        host.settle(300);
        // The cast player and the local player are private fields, read by reflection.
        CastPlayer castPlayer = ReflectionHelpers.getField(service, "castPlayer");
        MediaInfo media = castPlayer.getQueue()[0].getMedia();
        // The first cast queue item carries the stream url as its content id and the station name
        // as its title.
        assertEquals(stream.url("t8-cast"), media.getContentId());
        assertEquals("t8-cast", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("PlaybackStatus_PLAYING", service.getPlaybackStatus());
        SimpleExoPlayer player = ReflectionHelpers.getField(service, "player");
        // While casting, the local player's state is expected to read 1; after disconnecting it
        // must read 3 with isPlaying true.
        assertEquals(1, player.getPlaybackState());
        CastContext.getSharedInstance(host.app).setCastState(CastState.NOT_CONNECTED);
        host.until(() -> player.getPlaybackState() == 3 && service.isPlaying());
    }

    @Test
    public void unboundWhileIdleStopsItself() {
        controller = IcyStream.open(host, "t8-idle", stream.url("t8-idle"));
        // The activity is destroyed without ever playing, so the unbound idle service is expected
        // to stop itself.
        controller.pause().stop().destroy();
        host.settle(300);
        assertFalse(host.isRunning(RadioService.class));
    }
}
