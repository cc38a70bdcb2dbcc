/*
 * Picks the runtime permission sets the app requests, varying each list by the device's SDK level,
 * and checks whether permissions or request results are granted. The getters return fresh arrays
 * to pass to a permission request. hasPermissions checks current grants, and allGranted reads the
 * int results that a permission callback receives.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.content.ContextCompat;

import app.dialog.Logger;

/**
 * Manifest permission sets and permission check helpers.
 */
public abstract class PermissionLists {

    public static String[] getPhonePermissions() {
        String[] permissionList;
        // permissions 배열에 필요한 권한을 추가

        String readPhoneState = Manifest.permission.READ_PHONE_STATE;

        // From Android R (API 30), READ_PHONE_NUMBERS replaces READ_PHONE_STATE in every list
        // below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            readPhoneState = Manifest.permission.READ_PHONE_NUMBERS;
        }

        // POST_NOTIFICATIONS is a runtime permission only from TIRAMISU (API 33), so it is added
        // only there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionList = new String[]{
                    readPhoneState,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.POST_NOTIFICATIONS
            };
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionList = new String[]{
                    readPhoneState,
                    Manifest.permission.CALL_PHONE
            };
        } else {
            // Below S the storage permissions are added; on API 30 this branch yields
            // WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, READ_PHONE_NUMBERS and CALL_PHONE.
            permissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    readPhoneState,
                    Manifest.permission.CALL_PHONE
            };
        }
        return permissionList;
    }

    public static String[] getStoragePermissions() {
        String[] permissionList;

        int version = Build.VERSION.SDK_INT;
        Logger.debug("PermissionManager", "권한 버전 :: " + version);

        // From TIRAMISU this returns only the notification permission, with no storage entry.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionList = new String[]{
                    Manifest.permission.POST_NOTIFICATIONS
            };
        } else {
            permissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
        return permissionList;
    }

    public static String[] getLocationPermissions() {
        String[] permissionList;

        // From S (API 31), Bluetooth scanning and connecting are runtime permissions, so they join
        // the location set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionList = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        } else {
            permissionList = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }
        return permissionList;
    }

    public static String[] getCameraPermissions() {
        String[] permissionList;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionList = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.CALL_PHONE
            };
        } else {
            permissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.CALL_PHONE
            };
        }
        return permissionList;
    }

    // 위치 관련 기본 권한만
    public static String[] getBasicLocationPermissions() {
        return new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
    }

    // 전화번호/통화용
    public static String[] getPhoneNumberPermissions() {
        // The S check is implied by the R check, so this condition means API 30 or higher; below
        // that, READ_PHONE_STATE is requested as well.
        String[] permissionList = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? new String[]{Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE}
                : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE};
        return permissionList;
    }

    /**
     * Returns true when the context or the permissions array is null, and for an empty list;
     * otherwise it stops at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            String[] permissionArray = permissions;
            int count = permissions.length;

            for(int index = 0; index < count; ++index) {
                String permission = permissionArray[index];
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    public static boolean allGranted(int[] grantResults) {
        for(int i = 0; i < grantResults.length; ++i) {
            // -1 is PackageManager.PERMISSION_DENIED. An empty results array, as delivered when a
            // request is interrupted, counts as all granted.
            if (grantResults[i] == -1) {
                return false;
            }
        }

        return true;
    }
}
