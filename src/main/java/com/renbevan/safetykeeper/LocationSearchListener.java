package com.renbevan.safetykeeper;

import android.content.DialogInterface;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.util.List;

import app.core.PermissionLists;
import app.dialog.CustomDialog;
import app.dialog.Logger;

/**
 * Answer to the location confirm dialog of MainActivity.ensureLocationPermission. The positive
 * button (10001) asks for the basic location permissions and, once they are granted, opens the
 * wheelchair charger list for kind. A denial shows the permission-required message and the
 * settings dialog; any other button does nothing.
 */
public class LocationSearchListener implements CustomDialog.DialogCallback {

    public final MainActivity activity;
    public final String kind;

    public LocationSearchListener(MainActivity activity, String kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onResult(DialogInterface dialog, int button, int code, Object extra) {
        if (button == 10001) {
            TedPermission.create().setPermissionListener(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    activity.openWheelChargeList(kind);
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    Logger.warn("LocationSearchListener", "location permission denied : " + deniedPermissions);
                    MainActivity.showAlert(activity, activity.getString(R.string.main_bt_req_permission));
                    activity.showPermissionDialog();
                }
            }).setPermissions(PermissionLists.getBasicLocationPermissions()).check();
        }
    }
}
