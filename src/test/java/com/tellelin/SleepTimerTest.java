/*
 * Drives MainActivity's sleep timer under Robolectric, with Host running the app's services and
 * IcyStream feeding the radio. Most tests first start playback with play, then work the timer
 * dialog opened from the menu. Its picker sets minutes, its neutral button starts or stops the
 * timer, and the shared preference "time" holds the remaining minutes. minute moves the main
 * looper's clock on by a minute and lets the host deliver service starts and stops. close stops
 * playback and tears down the activity and the stream after each test.
 */
package com.tellelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.shawnlin.numberpicker.NumberPicker;
import com.tellelin.player.RadioService;
import com.tellelin.servicecheck.ServiceChecker;
import com.tellelin.sleeptimer.TimerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    /**
     * Host must exist before prefs reads host.app, and field initializers run in declaration
     * order.
     */
    private final Host host = new Host();
    private final IcyStream stream = new IcyStream();
    private final SharedPreferences prefs = host.app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    /**
     * Set by play or by the test itself; close uses it, so every test must open the activity.
     */
    private ActivityController<MainActivity> controller;

    public SleepTimerTest() throws Exception {
    }

    @After
    public void close() throws Exception {
        // run gives the radio service, or creates a fresh one if it was stopped, so stopPlayback
        // always has a target.
        host.run(RadioService.class).stopPlayback();
        controller.pause().stop().destroy();
        stream.close();
    }

    private void play() {
        controller = IcyStream.open(host, "T8 Sleep", stream.url("sleep"));
        controller.get().findViewById(R.id.playTrigger).performClick();
        // Playback must reach the foreground before the timer is used, since without it the timer
        // refuses to start, as the last test shows.
        host.until(() -> ServiceChecker.isRadioServiceForeground(host.app));
    }

    private AlertDialog dialog() {
        shadowOf(controller.get()).clickMenuItem(R.id.menu_more_sleep);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static NumberPicker picker(AlertDialog dialog) {
        return dialog.findViewById(R.id.number_picker_dialog);
    }

    private static Button button(AlertDialog dialog) {
        return dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
    }

    private void start(int minutes) {
        AlertDialog dialog = dialog();
        picker(dialog).setValue(minutes);
        button(dialog).performClick();
        // The stored minutes equalling the chosen value marks the timer as started.
        host.until(() -> prefs.getInt("time", 0) == minutes);
    }

    private void minute() {
        // idleFor moves the simulated clock and fires the timer's per-minute work. settle then
        // lets Host deliver the service starts or stops that work asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        host.settle(200);
    }

    /** How many countdown receivers the app holds: an open dialog's, or none. */
    private long receivers() {
        return shadowOf(host.app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getIntentFilter().hasAction("com.tellelin.sleeptimer.countdown_br")).count();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void timerCountsDownAndStopsTheRadioAtTheEnd() {
        play();
        // With 2 minutes, the first minute() leaves 1 and the second ends the timer.
        start(2);
        assertEquals("Stop in 2 minutes!", text(shadowOf(host.run(TimerService.class)).getLastForegroundNotification()));
        // The dialog is reopened while the timer runs, so the later checks show that an open
        // dialog follows the countdown.
        AlertDialog dialog = dialog();
        minute();
        assertEquals(1, prefs.getInt("time", 0));
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The per-minute update is read from the notification manager rather than from the
        // service's foreground notification, and its wording differs from the start text.
        assertEquals("Stop in 1 minute", text(shadowOf(notifications).getNotification(666)));
        assertEquals(1, picker(dialog).getValue());
        minute();
        // Ending goes through host deliveries, so the test waits for both the timer service to be
        // gone and the radio to go idle.
        host.until(() -> !host.isRunning(TimerService.class) && "PlaybackStatus_IDLE".equals(host.run(RadioService.class).getPlaybackStatus()));
        assertEquals(host.app.getString(R.string.startbuttondialog), button(dialog).getText().toString());
        assertTrue(picker(dialog).isEnabled());
        // After the end, the still-open dialog keeps its receiver; only dismissing it with the
        // positive button unregisters it.
        assertEquals(1, receivers());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, receivers());
    }

    @Test
    public void reopenedDialogReattachesAndStopEndsTheTimer() {
        play();
        // A 5-minute timer leaves room to check, after a minute, that a stopped timer no longer
        // counts down.
        start(5);
        AlertDialog dialog = dialog();
        assertEquals(host.app.getString(R.string.stopbuttondialog), button(dialog).getText().toString());
        assertEquals(5, picker(dialog).getValue());
        // While a timer runs, the reopened dialog shows the stored minutes, locks the picker and
        // offers stop.
        assertFalse(picker(dialog).isEnabled());
        assertEquals(1, receivers());
        button(dialog).performClick();
        host.settle(200);
        assertFalse(host.isRunning(TimerService.class));
        assertEquals(0, receivers());
        minute();
        // The stored value stays at 5, so the stopped timer did not tick.
        assertEquals(5, prefs.getInt("time", 0));
    }

    @Test
    public void startWithoutRadioInForegroundShowsSelectStation() {
        // Opened without a station or stream, so the radio service never reaches the foreground.
        controller = IcyStream.open(host, null, null);
        button(dialog()).performClick();
        host.settle(200);
        assertEquals(host.app.getString(R.string.select_station), ShadowToast.getTextOfLatestToast());
        assertFalse(host.isRunning(TimerService.class));
    }
}
