package me.galtevio.tvindosiar;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in: Robolectric's device has no Google Play services, so the ad SDK 8.4.0's remote context is null.
 * Asking the package manager for it from the SDK's worker while TvApps.onCreate still holds Robolectric's
 * application lock deadlocks with the main thread's loadAd, so this gives the device's answer at once.
 */
@Implements(className = "com.google.android.gms.common.zze")
public class NoPlayServices {
    @Implementation
    public static Context getRemoteContext(Context context) {
        return null;
    }
}
