// Stand-in for ExoPlayer 2.11's Util, under the short names its callers use.
package com.google.android.exoplayer2.k1;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class i0 {
    // getUserAgent
    public static String P(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.11";
    }
}
