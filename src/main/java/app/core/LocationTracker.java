/*
 * Wraps the fused location provider to deliver periodic high-accuracy fixes to one
 * LocationListener. The constructor prepares the callback, the request and the settings request.
 * startTracking marks the tracker busy and calls checkSettingsAndStart, which asks the settings
 * client whether device settings satisfy the request; it then subscribes to updates, shows a
 * permission dialog, or reports the failure. The requesting flag is shared by all these paths, so
 * a second start is ignored until a failure, a missing permission or stopUpdates clears it. The
 * context must be an Activity, because the task listeners and the resolution dialog cast it.
 */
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
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.renbevan.safetykeeper.R;

import app.dialog.CustomDialog;
import app.sollaria.ToastHelper;

import java.text.DateFormat;
import java.util.Date;

public class LocationTracker {
    /**
     * onLocation receives code 1 with each new fix, and onError receives code -1 with the status
     * code from the failed settings check.
     */
    public interface LocationListener{
        void onLocation(int code, Location location);
        void onError(int code, int error);
    }

    public String TAG = this.getClass().getSimpleName();

    public Context context;
    public FusedLocationProviderClient fusedClient;
    public SettingsClient settingsClient;

    /**
     * Most recent fix from the provider; null until the first callback delivers one.
     */
    public Location lastLocation;
    public LocationCallback locationCallback;
    public LocationRequest locationRequest;
    public LocationSettingsRequest settingsRequest;
    public LocationListener listener;

    /**
     * Static, so it is shared by every tracker, and startTracking overwrites it with the interval
     * last requested.
     */
    public static long minInterval = 10000L;
    /**
     * Computed once when the class loads, from the initial 10000 ms, so it stays at 5000 ms even
     * after startTracking changes minInterval.
     */
    public static final long fastestInterval = minInterval / 2;

    public String lastUpdateTime;
    /**
     * True from startTracking until a failure, a missing permission or the completion of
     * stopUpdates; startTracking checks it to avoid subscribing twice.
     */
    public Boolean requesting;

    public LocationTracker(Context context){
        this.context = context;
        requesting = false;
        lastUpdateTime = "";

        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        settingsClient = LocationServices.getSettingsClient(this.context);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                super.onLocationResult(result);
                // getLastLocation can be null when the result holds no locations, hence the null
                // check before the listener is notified.
                lastLocation = result.getLastLocation();
                for (int i = 0; i < result.getLocations().size(); i++) {
                    Location loc = result.getLocations().get(i);
                    Log.e(TAG, "gps for :: " + loc.getLatitude() + " , " + loc.getLongitude());
                }

                // Records the local wall-clock time of this delivery, formatted in the default
                // locale's time style.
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

        // With a 10000 ms interval and a 5000 ms fastest interval, the provider aims for a fix
        // every 10 s but may deliver one as often as every 5 s when other apps request updates.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(minInterval);
        locationRequest.setFastestInterval(fastestInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        // Built once here and reused by each settings check.
        settingsRequest = builder.build();

    }

    /**
     * Returns the distance in meters through Location.distanceTo; the provider names are only
     * labels. For example, two points one degree of latitude apart give roughly 111 km.
     */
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


    /**
     * A call made while already requesting is ignored, including its new interval. Otherwise the
     * interval replaces both the static default and this request's interval before the settings
     * check starts.
     */
    public void startTracking(long interval) {
        if (requesting) {
            return;
        }
        LocationTracker.minInterval = interval;
        locationRequest.setInterval(interval);

        requesting = true;

        checkSettingsAndStart();
    }

    public final void checkSettingsAndStart() {
        // Both listeners are bound to the Activity, so they run on its main thread and are removed
        // if the Activity stops before the check completes.
        settingsClient.checkLocationSettings(settingsRequest).addOnSuccessListener((Activity) context, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Updates start if either fine or coarse location is granted; only when both are
                // denied does the flow stop and offer the settings screen.
                if (ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    requesting = false;
                    CustomDialog dialog = new CustomDialog(context);
                    dialog.showMessage(context.getString(R.string.dialog_alert_title), "위치권한을 체크해주세요.", 2);
                    // Any result from the dialog opens this app's system details page, where the
                    // user can grant location.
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
                    // Looper.myLooper() is the looper of the thread running this success listener,
                    // so location results arrive on that thread.
                    fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                }
            }
        }).addOnFailureListener((Activity) context, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Cleared first, so that a later startTracking can retry after the user fixes the
                // settings.
                requesting = false;
                // Assumes the failure is an ApiException; any other exception type makes this cast
                // throw.
                int statusCode = ((ApiException) e).getStatusCode();
                if(listener != null) listener.onError(-1, statusCode);
                switch (statusCode) {
                    // The user can fix this in a system dialog. The choice returns to the
                    // Activity's onActivityResult with request code 100, and subscribing again
                    // needs another startTracking call.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            //RESOLUTION_REQUIRED 다이얼로그를 띄우고 선택 결과를 요청코드 100으로 수신함
                            resolvable.startResolutionForResult((Activity) context, 100);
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

    /**
     * Does nothing unless requesting. The flag is cleared only when removal completes, so a
     * startTracking call made in between is still ignored.
     */
    public void stopUpdates() {
        if(!requesting) return;

        fusedClient.removeLocationUpdates(locationCallback).addOnCompleteListener((Activity)context, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                requesting = false;
            }
        });
    }
}
