/*
 * Supplies the Cast framework's options: the receiver application id read from the app_id string
 * resource, and a media notification with play/pause toggle and stop-casting actions that opens
 * MainActivity when tapped. No additional session providers are given.
 */
package com.tellelin.castProvider;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.tellelin.MainActivity;
import com.tellelin.R;

import java.util.Arrays;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        NotificationOptions.Builder builder = new NotificationOptions.Builder();
        // The int array picks actions by index for the compact notification, so both toggle (0)
        // and stop (1) appear there as well.
        builder.setActions(Arrays.asList("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK"
                , "com.google.android.gms.cast.framework.action.STOP_CASTING"), new int[]{0,1});
        builder.setTargetActivityClassName(MainActivity.class.getName());
        NotificationOptions notificationOptions = builder.build();
        // The notification settings reach the framework only by being wrapped in CastMediaOptions,
        // which then goes into CastOptions.
        CastMediaOptions.Builder mediaBuilder = new CastMediaOptions.Builder();
        mediaBuilder.setNotificationOptions(notificationOptions);
        CastMediaOptions mediaOptions = mediaBuilder.build();
        CastOptions.Builder optionBuilder = new CastOptions.Builder();
        optionBuilder.setReceiverApplicationId(context.getString(R.string.app_id));
        optionBuilder.setCastMediaOptions(mediaOptions);
        return optionBuilder.build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
