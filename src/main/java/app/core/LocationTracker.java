package app.core;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.renbevan.safetykeeper.R;

import app.dialog.CustomDialog;
import app.sollaria.ToastHelper;

import java.text.DateFormat;
import java.util.Date;

public class LocationTracker {
    public interface LocationListener{
        void onLocation(int code, Location location);
        void onError(int code, int error);
    }

    public String TAG = this.getClass().getSimpleName();

    public Context context;
    public o5.b_2 fusedClient;
    public o5.h_2 settingsClient;

    public Location lastLocation;
    public o5.d_2 locationCallback;
    public LocationRequest locationRequest;
    public LocationSettingsRequest settingsRequest;
    public LocationListener listener;

    public static long minInterval = 10000L;
    public static final long fastestInterval = minInterval / 2;

    public String lastUpdateTime;
    public Boolean requesting;

    public LocationTracker(Context context){
        this.context = context;
        requesting = false;
        lastUpdateTime = "";

        fusedClient = o5.e_2.a(context);
        settingsClient = o5.e_2.b(this.context);

        locationCallback = new o5.d_2() {
            @Override
            public void b(LocationResult result) {
                super.b(result);
                lastLocation = result.getLastLocation();
                for (int i = 0; i < result.getLocations().size(); i++) {
                    Location loc = result.getLocations().get(i);
                    Log.e(TAG, "gps for :: " + loc.getLatitude() + " , " + loc.getLongitude());
                }

                lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                if(lastLocation != null) {
                    if (listener != null) listener.onLocation(1, lastLocation);

                    // The summary text is built but not used.
                    new StringBuilder().append("gps :: ").append(lastLocation.getLatitude()).append(" , ")
                            .append(lastLocation.getLongitude()).append(" , ").append(lastUpdateTime).append(" , ")
                            .append(lastLocation.getProvider());
                }

            }
        };

        locationRequest = new LocationRequest();
        locationRequest.s0(minInterval);
        locationRequest.r0(fastestInterval);
        locationRequest.t0(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();

    }

    public float distanceBetween(double lat1, double lon1, double lat2, double lon2) {
        Location startPoint=new Location("point A");
        startPoint.setLatitude(lat1);
        startPoint.setLongitude(lon1);

        Location endPoint=new Location("point B");
        endPoint.setLatitude(lat2);
        endPoint.setLongitude(lon2);

        return  startPoint.distanceTo(endPoint);
    }


    public void setListener(LocationListener listener) {
        this.listener = listener;
    }


    public void startTracking(long interval) {
        if (requesting) {
            return;
        }
        LocationTracker.minInterval = interval;

        requesting = true;

        checkSettingsAndStart();
    }

    public final void checkSettingsAndStart() {
        settingsClient.a(settingsRequest).g((Activity) context, new v5.f_2<o5.f_2>() {
            @Override
            public void d(o5.f_2 locationSettingsResponse) {
                if (e0.a_2.a(context, ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && e0.a_2.a(context, ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    CustomDialog dialog = new CustomDialog(context);
                    dialog.showMessage(context.getString(R.string.dialog_alert_title), "위치권한을 체크해주세요.", 2);
                    dialog.setListener(new CustomDialog.DialogCallback() {
                        @Override
                        public void onResult(DialogInterface dialog, int button, int id, Object param) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:com.renbevan.safetykeeper"));
                            context.startActivity(intent);
                        }
                    });
                } else {
                    fusedClient.d(locationRequest, locationCallback, Looper.myLooper());
                }
            }
        }).e((Activity) context, new v5.e_2() {
            @Override
            public void e(Exception e) {
                int statusCode = ((o4.b_2) e).b();
                if(listener != null) listener.onError(-1, statusCode);
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            o4.g_2 resolvable = (o4.g_2) e;
                            //RESOLUTION_REQUIRED 다이얼로그를 띄우고 선택 결과를 요청코드 100으로 수신함
                            resolvable.c((Activity) context, 100);
                            ToastHelper.show(context, "위치 설정 오류");
                        } catch (IntentSender.SendIntentException e1) {
                            ToastHelper.show(context, "위치 설정 오류");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMsg = "위치 설정 재확인";
                        Log.e(TAG, errorMsg);
                        ToastHelper.show(context, "에러 : " + errorMsg);
                        requesting = false;
                        // falls through to also show the error code
                    default:
                        ToastHelper.show(context, "에러코드 : " + statusCode);
                }
            }
        });
    }

    public void stopUpdates() {
        if(!requesting) return;

        fusedClient.c(locationCallback).b((Activity)context, new v5.d_2() {
            @Override
            public void a(v5.i_2 task) {
                requesting = false;
            }
        });
    }
}
