/*
 * Answers whether RadioService or TimerService is running by scanning the ActivityManager's list
 * of running services and comparing each entry's class name with the target class. Each static
 * method fetches the ActivityManager again from the given context and stores it in the shared
 * static field before scanning, so no call depends on an earlier one.
 */
package com.tellelin.servicecheck;

import android.app.ActivityManager;
import android.content.Context;

import com.tellelin.player.RadioService;
import com.tellelin.sleeptimer.TimerService;

/**
 *
 * Checks whether RadioService or the sleep timer's TimerService is running
 *
 */

public class ServiceChecker {

    /**
     * Overwritten at the start of each method, and no method reads it before setting it.
     */
    private static ActivityManager manager;

    //Check if RadioService is Running
    public static boolean isRadioServiceRunning(Context context) {

        manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE requests every entry rather than a capped number.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (RadioService.class.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }

        return false;

    }

    public static boolean isRadioServiceForeground(Context context) {

        manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (RadioService.class.getName().equals(service.service.getClassName()))
            {
                // Returns true only for a RadioService entry that is also flagged as foreground; a
                // RadioService running in the background gives false.
                if (service.foreground)
                {
                    return true;
                }
            }
        }

        return false;

    }

    //Check if SleepTimer Service is running
    public static boolean isTimerServiceRunning(Context context) {

        manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (TimerService.class.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }

        return false;

    }

}
