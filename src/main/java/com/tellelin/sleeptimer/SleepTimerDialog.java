/*
 * Shows a sleep-timer dialog with a minute picker that starts or stops TimerService and follows
 * its countdown. show() asks ServiceChecker whether the timer is already running. If it is, show()
 * restores the last stored minute count, locks the picker and registers a receiver for the
 * service's countdown broadcast. Each tick broadcast moves the picker to remainingMinutes and
 * lowers it by one, and the end broadcast puts the dialog back into its start state. The neutral
 * button toggles between start and stop, and the positive button closes the dialog. The fields
 * running, remainingMinutes, receiverRegistered and scrolling are shared between the button
 * listeners, the receiver and the scroll listener.
 */
package com.tellelin.sleeptimer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tellelin.R;
import com.tellelin.servicecheck.ServiceChecker;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Objects;

public class SleepTimerDialog {

    private final Context context;
    private final Activity activity;
    private final SharedPreferences preferences;

    private AlertDialog dialog;
    private View dialogView;
    private NumberPicker numberPicker;

    /**
     * The number the next tick will show: it is displayed first and then lowered. Starting from 5,
     * successive ticks show 5, 4, 3 and so on.
     */
    private int remainingMinutes;
    private boolean running = false;
    /**
     * Guards each unregisterReceiver call, because unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;
    /**
     * True while the picker is flinging. While it is set, the neutral button will not start the
     * timer and does not close the dialog.
     */
    boolean scrolling = false;
    private Intent timerIntent;

    private final BroadcastReceiver countdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context contxt, Intent intent) {
            onCountdownBroadcast(intent);
        }
    };

    public SleepTimerDialog(Context context) {

        this.context = context;
        // The context passed in must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        // This is the same "MyPreferences" file in which TimerService stores the current minute
        // count under "time".
        preferences = Objects.requireNonNull(activity).getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

    }

    private void onCountdownBroadcast(Intent intent) {

        Bundle b = intent.getExtras();
        if (b != null) {
            // The service sends false on each tick and true once the countdown has finished.
            boolean endTimer = intent.getBooleanExtra("countdown", false);

            if (!endTimer) {

                numberPicker.setValue(remainingMinutes);
                remainingMinutes = remainingMinutes - 1;

            } else {

                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText(R.string.startbuttondialog);
                running = false;

                numberPicker.setEnabled(true);
                numberPicker.setTextColor(activity.getResources().getColor(R.color.primaryText));
                // The minimum is reset to 1 before the value is set, because it was 0 while the
                // timer ran.
                numberPicker.setMinValue(1);
                numberPicker.setValue(1);

            }
        }
    }

    public void show() {

        dialogView = LayoutInflater.from(context).inflate(R.layout.sleep_dialog, null, false);
        numberPicker = dialogView.findViewById(R.id.number_picker_dialog);

        //Timer state
        running = ServiceChecker.isTimerServiceRunning(context);

        if (running) {

            // The service stores the number it has just displayed. For example, a stored 3 is
            // shown now, and the next tick shows 2.
            remainingMinutes = preferences.getInt("time", 1);
            numberPicker.setValue(remainingMinutes);
            remainingMinutes = remainingMinutes - 1;

            // Transparent text hides the numbers while the timer runs. A minimum of 0 lets the
            // picker reach zero.
            numberPicker.setTextColor(activity.getResources().getColor(android.R.color.transparent));
            numberPicker.setEnabled(false);
            numberPicker.setMinValue(0);

            Objects.requireNonNull(activity).registerReceiver(countdownReceiver, new IntentFilter("com.tellelin.sleeptimer.countdown_br"));
            receiverRegistered = true;
        }

        AlertDialog.Builder materialAlertDialogBuilder = new AlertDialog.Builder(context);
        materialAlertDialogBuilder.setIcon(R.drawable.ic_sleep_dialog);
        materialAlertDialogBuilder.setTitle(R.string.sleepTimer);
        materialAlertDialogBuilder.setView(dialogView);
        // Both builder listeners are empty placeholders. Real View.OnClickListeners are attached
        // after show() instead, so that a click no longer dismisses the dialog automatically and
        // the code decides when to close it.
        materialAlertDialogBuilder.setPositiveButton(R.string.cancelbuttonloadaboutdialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        materialAlertDialogBuilder.setNeutralButton(running ? R.string.stopbuttondialog : R.string.startbuttondialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Back presses and outside taps do nothing, so closing goes through a button that also
        // unregisters the receiver.
        materialAlertDialogBuilder.setCancelable(false);
        dialog = materialAlertDialogBuilder.create();

        // Must come before getButton, which returns null until the dialog is shown.
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (receiverRegistered) {
                    ((Activity) Objects.requireNonNull(activity)).unregisterReceiver(countdownReceiver);
                }
                dialog.dismiss();
            }
        });

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts only when the timer is stopped, RadioService is in the foreground and the
                // picker is not flinging. Otherwise the stop branch runs. For example, if the
                // timer is stopped and no radio is playing, the picker is reset, stopService is
                // called and the select_station toast is shown.
                if (!running && ServiceChecker.isRadioServiceForeground(context) && !scrolling) {

                    remainingMinutes = numberPicker.getValue();
                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText(R.string.stopbuttondialog);
                    running = true;

                    timerIntent = new Intent(activity, TimerService.class);
                    // The minute count goes under the "time" extra, which
                    // TimerService.onStartCommand reads.
                    timerIntent.putExtra("time", remainingMinutes);

                    numberPicker.setTextColor(activity.getResources().getColor(android.R.color.transparent));
                    numberPicker.setMinValue(0);
                    numberPicker.setEnabled(false);

                    ((Activity) Objects.requireNonNull(activity)).startService(timerIntent);
                    ((Activity) Objects.requireNonNull(activity)).registerReceiver(countdownReceiver, new IntentFilter("com.tellelin.sleeptimer.countdown_br"));
                    receiverRegistered = true;

                } else {

                    // The picker's text color follows the "theme" preference, which defaults to
                    // "light".
                    if (Objects.equals(preferences.getString("theme", "light"), "light")) {
                        numberPicker.setTextColor(activity.getResources().getColor(R.color.secondaryText));
                    } else {
                        numberPicker.setTextColor(activity.getResources().getColor(R.color.secondaryTextNight));
                    }

                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText(R.string.startbuttondialog);
                    running = false;

                    numberPicker.setEnabled(true);
                    numberPicker.setMinValue(1);

                    Intent stopIntent = new Intent(activity, TimerService.class);
                    ((Activity) Objects.requireNonNull(activity)).stopService(stopIntent);

                    if (!ServiceChecker.isRadioServiceForeground(context)) {
                        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.select_station), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs on both paths. On the start path it undoes the registration made just
                // above, since the dialog is then dismissed.
                if (receiverRegistered) {
                    ((Activity) Objects.requireNonNull(activity)).unregisterReceiver(countdownReceiver);
                    receiverRegistered = false;
                }
                if(!scrolling) dialog.dismiss();
            }
        });

        // A fling marks the picker as scrolling, idle clears it
        numberPicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker numberPicker, int state) {
                // Other scroll states, such as touch scrolling, leave the flag unchanged.
                if (state == NumberPicker.OnScrollListener.SCROLL_STATE_FLING) {
                    scrolling = true;
                } else if (state == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrolling = false;
                }
            }
        });
    }

}
