/*
 * Runs a foreground sleep-timer countdown in one-minute steps and stops RadioService when the
 * countdown ends. onStartCommand reads the minute count, posts the foreground notification and
 * starts a CountDownTimer. On each tick, the timer broadcasts countdown=false on
 * "com.tellelin.sleeptimer.countdown_br", updates the notification text, stores the shown minute
 * count under "time" in "MyPreferences", and lowers the count by one. When the timer finishes, it
 * broadcasts countdown=true, sends ACTION_STOP to RadioService if that service is in the
 * foreground, and stops itself. SleepTimerDialog listens for these broadcasts and reads the stored
 * count.
 */
package com.tellelin.sleeptimer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tellelin.R;
import com.tellelin.player.RadioService;
import com.tellelin.servicecheck.ServiceChecker;

public class TimerService extends Service {

    private NotificationManagerCompat notificationManager;
    private Notification notification;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * minutes × 60000 held as an int. For example, 15 minutes gives 900000.
     */
    private int totalMillis;
    private int remainingMinutes;
    private SharedPreferences prefs;

    CountDownTimer countdownTimer;
    /**
     * A single Intent is reused for every broadcast, and its "countdown" extra is overwritten
     * before each send.
     */
    Intent countdownIntent = new Intent("com.tellelin.sleeptimer.countdown_br");

    public TimerService() {
        countdownTimer = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Handler mHandler = new Handler();
        notificationManager = NotificationManagerCompat.from(this);
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j) {

        // Falls back to 1 minute when the extra is missing.
        remainingMinutes = intent.getIntExtra("time", 1);
        totalMillis = (remainingMinutes * 60) * 1000;

        // Cancels any notification already posted under id 666 before the new one is shown under
        // the same id.
        notificationManager.cancel(666);
        showNotification(remainingMinutes);

        // With a 60000 ms interval, onTick fires about once a minute, starting right after
        // start(). Each tick reports remainingMinutes and then lowers it, so a 15-minute timer
        // first reports 15.
        countdownTimer = new CountDownTimer(totalMillis, 60000) {

            public void onTick(long millisUntilFinished) {

                countdownIntent.putExtra("countdown", false);
                sendBroadcast(countdownIntent);

                // Chooses the singular or plural unit string.
                if (remainingMinutes == 1) {
                    notificationBuilder.setContentText(getString(R.string.stop_timer) + " " + remainingMinutes + " " + getString(R.string.minute));
                } else {
                    notificationBuilder.setContentText(getString(R.string.stop_timer) + " " + remainingMinutes + " " + getString(R.string.minutes));
                }

                // The value is stored before the decrement, so a newly opened dialog shows the
                // same number as the notification.
                prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("time", remainingMinutes);
                editor.apply();

                remainingMinutes = remainingMinutes - 1;
                // Posting again under id 666 updates the foreground notification in place.
                notificationManager.notify(666, notificationBuilder.build());

            }

            public void onFinish() {

                countdownIntent.putExtra("countdown", true);
                sendBroadcast(countdownIntent);

                // RadioService is sent ACTION_STOP only when it is running in the foreground.
                if (ServiceChecker.isRadioServiceForeground(getApplicationContext())) {

                    Intent intentAction = new Intent(getApplicationContext(), RadioService.class);
                    intentAction.setAction("com.tellelin.player.ACTION_STOP");
                    startService(intentAction);

                }

                // Removes the notification and then ends the service once the countdown is over.
                stopForeground(true);
                stopSelf();
            }
        }.start();

        // The system will not recreate this service if it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops further ticks and the finish callback when the service is stopped early, for
        // example from the dialog's stop button.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    private void showNotification(int time) {

        // Notification channels exist only from Android O. Creating a channel whose id already
        // exists does not create a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String secondary_channel_id = "SECONDARY_CHANNEL_ID";
            String secondary_channel_name = "SECONDARY";
            NotificationChannel mChannel =
                    new NotificationChannel(secondary_channel_id, secondary_channel_name, NotificationManager.IMPORTANCE_LOW);

            // Configure the notification channel.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(mChannel);
        }

        String secondary_channel_id = "SECONDARY_CHANNEL_ID";
        notificationBuilder = new NotificationCompat.Builder(this, secondary_channel_id);

        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setSmallIcon(R.drawable.ic_sleep_white);
        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name) + " - Sleep Timer");
        // This placeholder text is replaced by the resource-based text on the first tick.
        notificationBuilder.setContentText("Stop in " + time + " minutes!");
        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        notification = notificationBuilder.build();

        // Puts the service in the foreground under id 666, the same id that cancel and notify use.
        startForeground(666, notification);
    }
}
