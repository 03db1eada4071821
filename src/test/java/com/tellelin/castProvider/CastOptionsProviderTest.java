/*
 * Checks that the Cast framework builds its shared CastContext options from the provider the
 * manifest declares. The receiver id comes from the app_id string, and the cast notification
 * offers toggle-playback and stop-casting. A tap on that notification opens MainActivity.
 */
package com.tellelin.castProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.tellelin.MainActivity;
import com.tellelin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CastOptionsProviderTest {
    @Test
    public void castContextReadsTheManifestsProvider() {
        Context app = RuntimeEnvironment.getApplication();
        CastOptions options = CastContext.getSharedInstance(app).getCastOptions();
        assertEquals(app.getString(R.string.app_id), options.getReceiverApplicationId());
        NotificationOptions notification = options.getCastMediaOptions().getNotificationOptions();
        assertEquals(Arrays.asList("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                "com.google.android.gms.cast.framework.action.STOP_CASTING"), notification.getActions());
        // These indices point into the action list above, so 0 and 1 put both actions in the
        // compact view.
        assertArrayEquals(new int[]{0, 1}, notification.getCompatActionIndices());
        assertEquals(MainActivity.class.getName(), notification.getTargetActivityClassName());
    }
}
