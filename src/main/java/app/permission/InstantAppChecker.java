/*
 * Reports whether the app runs as an instant app, caching one answer for each application context
 * under a class-level lock.
 */
package app.permission;

import com.google.android.gms.common.util.PlatformVersion;

import android.content.Context;

public abstract class InstantAppChecker {

    public static Context cachedContext;
    public static Boolean cachedResult;

    // The result is cached for the application context it was computed for.
    public static synchronized boolean isInstantApp2(Context context) {
        Context appContext = context.getApplicationContext();
        // The cache is reused only for the identical application context; any other context
        // recomputes. Before O, finding the instant apps runtime class means true, and
        // ClassNotFoundException means false.
        if (cachedContext == null || cachedResult == null || cachedContext != appContext) {
            cachedResult = null;
            try {
                if (PlatformVersion.isAtLeastO()) {
                    cachedResult = appContext.getPackageManager().isInstantApp();
                } else {
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    cachedResult = true;
                }
            } catch (ClassNotFoundException e) {
                cachedResult = false;
            }
            cachedContext = appContext;
        }
        return cachedResult;
    }
}
