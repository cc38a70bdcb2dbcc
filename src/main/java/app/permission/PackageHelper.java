/*
 * Wraps the PackageManager, AppOpsManager and permission checks for one stored context. It adds
 * helpers that decide whether the current binder caller is an instant app and whether a package
 * belongs to a uid.
 */
package app.permission;

import com.google.android.gms.common.util.PlatformVersion;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

public class PackageHelper {
    public final Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    /**
     * During an incoming IPC this grants if either the caller or this app holds the permission;
     * outside an IPC it checks only this app.
     */
    public int checkSelfPermission(String permission) {
        return context.checkCallingOrSelfPermission(permission);
    }

    public int checkPermission2(String permission, String packageName) {
        return context.getPackageManager().checkPermission(permission, packageName);
    }

    public ApplicationInfo getApplicationInfo2(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public CharSequence getApplicationLabel2(String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    public PackageInfo getPackageInfo2(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public boolean isCallerInstantApp() {
        // A call from this app's own process uses the cached self check from InstantAppChecker.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantAppChecker.isInstantApp2(context);
        } else {
            // For another caller, the uid is mapped to a package name; before O, or when no name
            // is found, the answer is false.
            if (PlatformVersion.isAtLeastO()) {
                String name = context.getPackageManager().getNameForUid(Binder.getCallingUid());
                if (name != null) {
                    return context.getPackageManager().isInstantApp(name);
                }
            }
            return false;
        }
    }

    /**
     * From KitKat, checkPackage throws SecurityException when the uid does not own the package,
     * which becomes false; a missing service throws out of the method instead. Older versions scan
     * the uid's package list and return false for a null name or a null list.
     */
    public final boolean isPackageOfUid(int uid, String packageName) {
        if (PlatformVersion.isAtLeastKitKat()) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

                if (appOpsManager == null) {
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }

                appOpsManager.checkPackage(uid, packageName);
                return true;
            } catch (SecurityException _ignored) {
            }

            return false;
        }

        PackageManager pm = context.getPackageManager();

        String[] packages = pm.getPackagesForUid(uid);
        if (packageName != null && packages != null) {
            for (int i = 0; i < packages.length; i++) {
                if (packageName.equals(packages[i]))
                    return true;
            }
        }

        return false;
    }
}
