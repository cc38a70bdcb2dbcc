/*
 * Connects a map page shown in a WebView with the app. Methods marked @JavascriptInterface are
 * called from the page's script, and the static builders return javascript: URLs the app loads to
 * call back into the page. Page events, beacon scans and location lookups all report to one
 * MapCallback through onResult with a numeric code. Examples are 100 with parsed JSON for
 * openView, 1 with a matched scan result, 0 with a latitude/longitude array, and 4 when location
 * fails. The flags mLocating, mIsBeaconSearching and mIsBeaconStopCheck are shared between
 * start/stop calls and the asynchronous listeners, and decide whether a late result is still
 * delivered.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.renbevan.safetykeeper.R;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import app.ble.BleScanResult;
import app.ble.BleScanner;
import app.ble.listener.BleScanListener;
import app.core.IntentFactory;
import app.core.LocationTracker;
import app.history.SubwayRepository;
import app.sollaria.ActivityHelper;

public class MapWebInterface {
    
    final String tag = getClass().getSimpleName();
    Context context;
    CustomDialog dialog;
    ProgressHelper loadingDialog; // 현재위치찾는중, 현재위치 탐색중
    
    private BleScanner mBleScanner;
    /**
     * Set only by startLocationInterval when tracking starts and cleared by stopLocationInterval;
     * the tracker listener ignores fixes while it is false.
     */
    private boolean mLocating = false;
    /**
     * Set by stopScan and cleared when a scan starts; scan listeners check it so results arriving
     * after a stop are dropped.
     */
    private boolean mIsBeaconStopCheck = false;
    /**
     * True from scan start until stopScan, and makes a repeated startScan return without creating
     * another scanner.
     */
    private boolean mIsBeaconSearching = false;
    
    private LocationTracker locationTracker;

    MapCallback callback;
    /**
     * Creates the dialogs and the location tracker up front and installs the tracker listener
     * once, so every later startLocationInterval reuses it.
     */
    public MapWebInterface(Context context, MapCallback callback) {
        this.context = context;
        this.dialog = new CustomDialog(this.context);
        this.loadingDialog = new ProgressHelper(this.context);
        this.callback = callback;

        locationTracker = new LocationTracker(context);
        locationTracker.setListener(new LocationTracker.LocationListener() {
            @Override
            public void onLocation(int count, Location location) {
                Logger.debug(tag, "web onGpsReceive2();" + location + " , "+count+" , " + mLocating);
                // A null fix shows the alert directly and never reaches handleLocation, so no
                // callback code is sent for it.
                if(location == null) {
                    dialog.dismiss();
                    new CustomDialog(context).showMessage(
                        context.getString(R.string.dialog_alert_title),
                        "내 위치를 확인할 수 없습니다. GPS 활성화를 확인해주세요.", 2);
                }
                else { // 실제 수신된 gps
                    // Stops tracking before reporting, so mLocating turns false and further fixes
                    // from the same session are ignored; only the first fix is delivered, as code
                    // 0.
                    if (mLocating) {
                        stopLocationInterval();
                        handleLocation(location);
                    }
                }
            }
            
            @Override
            public void onError(int errorType, int errorCode) {
                // Errors are reported as code 4 through handleLocation whether or not a lookup is
                // in progress.
                dialog.dismiss();
                handleLocation(null);
            }
        });
    }

    // 웹뷰에서 실행할 스크립트 URL
    public static String buildCloseRouteScript() {
        return "javascript:closeRouteView()";
    }

    public static String buildMoveStationScript(String station) {
        // JSONObject.quote wraps the text in double quotes and escapes it, so a name containing a
        // quote or backslash still forms one valid script string.
        return "javascript:moveStation(" + JSONObject.quote(station) + ")";
    }

    public static String buildRemoveHighlightScript() {
        return "javascript:removeHighlight()";
    }

    public static String buildRouteResultScript(String route, String result) {
        Logger.debug("TAG", "[길찾기]: 라우팅 노선도 " + route + " , : " + result);
        // result is inserted unquoted, so it must already be valid script text such as a JSON
        // object; only route is quoted.
        return "javascript:routeResult(" + JSONObject.quote(route) + " , " + result + ")";
    }

    public static String buildSearchStationScript(String query, String option) {
        return "javascript:searchStation(" + JSONObject.quote(query) + " , " + JSONObject.quote(option) + ")";
    }

    public static String buildShowHighlightScript(String target) {
        return "javascript:showHighlight(" + JSONObject.quote(target) + ")";
    }
    
    // 웹 요청 결과를 화면으로 전달
    public interface MapCallback {
        void onResult(int resultCode, Object resultData);
    }
    
    @JavascriptInterface
    public void openView(String data) {
        try {
            // Text that is not a JSON object is logged and dropped, and no callback fires.
            JSONObject obj = new JSONObject(data);
            callback.onResult(100, obj);
        } catch (JSONException e) {
            Logger.error(tag, "json parse error [japp 60]");
        }
    }
    
    @JavascriptInterface
    public void closeView() {
        callback.onResult(200, null);
    }
    
    @JavascriptInterface
    public void routeTransferMarker(String data) {
        // Passed on as the raw string without parsing.
        callback.onResult(300, data);
    }
    
    @JavascriptInterface
    public void appDlg(String msg) {
        // 웹에서 app dialog 요청
        new CustomDialog(context).showMessage(context.getString(R.string.dialog_alert_title), msg, 2);
    }
    
    @JavascriptInterface
    public void moveStation(String stationId) {
        try {
            // The argument is parsed as a JSON object; non-JSON input is logged and no code 800 is
            // sent.
            JSONObject stationData = new JSONObject(stationId);
            callback.onResult(800, stationData);
        } catch (JSONException e) {
            Logger.error(tag, "json parse error [japp 77]");
        }
    }
    
    
    @JavascriptInterface
    public void isDone() {
        callback.onResult(400, null);
    }
    
    
    @JavascriptInterface
    public void finish() {
        callback.onResult(3, null);
    }
    
    @JavascriptInterface
    public void startScan(final int timeout) {
        Logger.error(tag, "startScan , " + mIsBeaconSearching + " , ");
        // The setup runs later in a posted Runnable. There the mIsBeaconSearching check makes a
        // second startScan during an active scan do nothing.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
            
                if (mIsBeaconSearching) {
                    return;
                }
                
                mBleScanner = new BleScanner(context, new BleScanListener() {
                    @Override
                    public void onBleScanResult(BleScanResult mBleScanResult) {
                    
                    }
                    
                    @Override
                    public void onBleScanBatchResult(BleScanResult mBleScanResult) {
                        // Batch results are handled on the main looper, where the stop flag, the
                        // repository lookup and the dialogs are used.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.info(tag, " mIsBeaconStopCheck :: " + mIsBeaconStopCheck);
                                // Drops batches that arrive after stopScan.
                                if (mIsBeaconStopCheck) {
                                    return;
                                }
                                SubwayRepository repository =
                                    new SubwayRepository(context);
                                LinkedList<String> stationSet =
                                    repository.getBeaconByMac(mBleScanResult.getAddress());
                                Logger.info(tag, "apdb(이벤트) :: " + stationSet);
                                // A non-null list means the scanned MAC is known to the
                                // repository. The first match stops the scan, which sets the stop
                                // flag so later batches are ignored, and reports code 1 with the
                                // scan result.
                                if (stationSet != null) {
                                    // 이벤트값으로 넘기기
                                    if (mBleScanner != null) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        loadingDialog.dismissLoading();
                                        stopScan();
                                        callback.onResult(1, mBleScanResult);
                                    }
                                }
                            }
                        });
                    }
                    
                    @Override
                    public void onBleNotScanResult(int mScanTimeout, String msg) {
                        Logger.debug(tag, "onBleScanBatchResult stamp :: " + mScanTimeout +
                            " , " + msg);
                        // A scan that ends without a usable result reports code 2, unless stopScan
                        // already ran.
                        if (!mIsBeaconStopCheck) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            loadingDialog.dismissLoading();
                            stopScan();
                            callback.onResult(2, null);
                        }
                    }
                });
                
                // With Bluetooth off, only the enable screen is started: the flags stay as they
                // were and no scan runs, so a later startScan can try again.
                if (!mBleScanner.isBluetoothEnabled()) {
                    dialog.dismiss();
                    context.startActivity(IntentFactory.getInstance().createBluetoothEnableIntent());
                } else {
                    // Flags are set before the scan starts so its results are not dropped by an
                    // earlier stop; timeout and 2000 are passed on unchanged.
                    mIsBeaconSearching = true;
                    mIsBeaconStopCheck = false;
                    mBleScanner.startScan(timeout, 2000);
                    loadingDialog.showMessage("현재 위치를 탐색중입니다.");
                    loadingDialog.setListener(
                        new ProgressHelper.DismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Here dialog is the dismissed DialogInterface parameter, not the
                                // dialog field; closing the spinner stops the scan.
                                dialog.dismiss();
                                stopScan();
                            }
                        });
                }
            }
        });
    }
    
    @JavascriptInterface
    public void stopScan() {
        Logger.error(tag, "stopScan");
        // The stop flag makes listeners ignore any result the scanner still delivers; with no
        // scanner yet, only the flags change.
        mIsBeaconStopCheck = true;
        mIsBeaconSearching = false;
        if (mBleScanner != null) {
            mBleScanner.stopScan();
        }
    }
    
    /**
     * 사용자 위치 찾기
     *
     * @param timeout
     */
    @JavascriptInterface
    public void startLocationInterval(long timeout) {
        LocationManager manager =
            (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both providers off is checked first; otherwise the location mode must be high accuracy
        // before tracking starts. Each failing check only shows a dialog and returns without any
        // callback.
        boolean isGps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetwork = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        
        int mode = new ActivityHelper(context).getLocationMode();
        Logger.info(tag, "isGps :: " + isGps + " , mode ::" + mode + " , " + isNetwork);
        if (!isGps && !isNetwork) {
            dialog.showConfirmDialog(context.getString(R.string.dialog_alert_title),
                "해당 기능을 사용하시려면, 위치(GPS)를 '사용'으로 설정하시기 바랍니다.",
                "gps_setting");
            dialog.setListener(new CustomDialog.DialogCallback() {
                @Override
                public void onResult(DialogInterface dialog, int which, int data1, Object data2) {
                    // Only a which value of 100001 opens the system location settings; any other
                    // button result leaves the screen as is.
                    if (which == 100001) {
                        // 위치 설정 화면으로 이동
                        Intent settingsIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        context.startActivity(settingsIntent);
                    }
                }
            });
        }
        else if (mode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
            dialog.showConfirmDialog(context.getString(R.string.dialog_alert_title),
                "정확도 향상을 위해 GPS 위치인식방식을 '높은 정확도' 로 체크하시기 바랍니다.",
                "gps_setting");
            dialog.setListener(new CustomDialog.DialogCallback() {
                @Override
                public void onResult(DialogInterface dialog, int which, int data1, Object data2) {
                    if (which == 100001) {
                        // 위치 설정 화면으로 이동
                        Intent settingsIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        context.startActivity(settingsIntent);
                    }
                }
            });
        } else {
            // Closing the loading dialog cancels tracking through stopLocationInterval, so no fix
            // is reported afterwards.
            loadingDialog.showMessage("현재 위치를 찾고 있습니다.");
            loadingDialog.setListener(new ProgressHelper.DismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                    stopLocationInterval();
                }
            });
            // mLocating must be true before tracking starts, or the listener would discard an
            // early fix.
            mLocating = true;
            locationTracker.startTracking(timeout);
            Logger.debug(tag, "web startLocationInterval();");
        }
    }
    
    @JavascriptInterface
    public void stopLocationInterval() {
        // Clearing mLocating here is what makes the tracker listener ignore any fix still in
        // flight.
        dialog.dismiss();
        mLocating = false;
        locationTracker.stopUpdates();
        Logger.debug(tag, "web stopLocationInterval();");
    }
    
    /**
     * 위치 서비스 수신 후 결과 전달
     *
     * @param location : 수신된 위치, 실패 시 null
     */
    private void handleLocation(Location location) {
        // Always closes the loading dialog first. A fix becomes a two-element array, latitude then
        // longitude, e.g. {37.5, 127.0}, sent with code 0; null becomes code 4 with no data.
        Logger.info(tag, "location : " + location);
        loadingDialog.dismissLoading();
        if (location != null) {
            dialog.dismiss();
            double[] locInfo = {0, 0 };
            locInfo[0] = location.getLatitude();
            locInfo[1] = location.getLongitude();
            Logger.debug(tag, "web location :: " + location);
            callback.onResult(0, locInfo);
            
            
        } else {
            // 위치 정보 수집 실패
            callback.onResult(4, null);
        }
    }
}
